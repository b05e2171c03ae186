/*
 * Inflates one row of the move status list and keeps its eight text views so an adapter can fill
 * them without looking them up again. The holder stores itself as the row view's tag, so a
 * recycled row view can return its holder through getTag.
 */
package com.talrotia.library.mq.bs.more.Stock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.centaline.android.R;

class ProductMoveStatusViewHolder {
    private View itemView;
    private AppCompatTextView tvMovestatusTime, tvMovestatusMarket, tvMovestatusInout;
    private AppCompatTextView tvMovestatusType, tvMovestatusCode, tvMovestatusName;
    private AppCompatTextView tvMovestatusOnhold, tvMovestatusStatus;

    /**
     * Inflates with attachToRoot false, so the parent supplies layout parameters but the row is
     * not added to it; the caller hands the row back to the list itself.
     */
    public ProductMoveStatusViewHolder(ViewGroup parent) {
        super();
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_stock_transfer_move_status_item, parent, false);

        tvMovestatusTime = (AppCompatTextView) itemView.findViewById(R.id.tv_movestatus_time);
        tvMovestatusMarket = (AppCompatTextView) itemView.findViewById(R.id.tv_movestatus_market);
        tvMovestatusInout = (AppCompatTextView) itemView.findViewById(R.id.tv_movestatus_inout);

        tvMovestatusType = (AppCompatTextView) itemView.findViewById(R.id.tv_movestatus_type);
        tvMovestatusCode = (AppCompatTextView) itemView.findViewById(R.id.tv_movestatus_code);
        tvMovestatusName = (AppCompatTextView) itemView.findViewById(R.id.tv_movestatus_name);

        tvMovestatusOnhold = (AppCompatTextView) itemView.findViewById(R.id.tv_movestatus_onhold);
        tvMovestatusStatus = (AppCompatTextView) itemView.findViewById(R.id.tv_movestatus_status);
        // Any later getTag on this row view returns this holder.
        itemView.setTag(this);
    }


    /**
     * Returns the inflated row view that the views below belong to.
     */
    public View getItemView() {
        return itemView;
    }

    public AppCompatTextView getTvMovestatusCode() {
        return tvMovestatusCode;
    }

    public AppCompatTextView getTvMovestatusInout() {
        return tvMovestatusInout;
    }

    public AppCompatTextView getTvMovestatusMarket() {
        return tvMovestatusMarket;
    }

    public AppCompatTextView getTvMovestatusName() {
        return tvMovestatusName;
    }

    public AppCompatTextView getTvMovestatusOnhold() {
        return tvMovestatusOnhold;
    }

    public AppCompatTextView getTvMovestatusStatus() {
        return tvMovestatusStatus;
    }

    public AppCompatTextView getTvMovestatusTime() {
        return tvMovestatusTime;
    }

    public AppCompatTextView getTvMovestatusType() {
        return tvMovestatusType;
    }
}
