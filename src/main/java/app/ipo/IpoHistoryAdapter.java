/*
 * Binds a list of IPO application entries to list rows and lets the user cancel an application
 * from its row. Each row view is inflated once and its child views are cached in a ViewHolder tag;
 * every getView call then rewrites all fields from the entry at that position. A row's cancel
 * button opens a two-button dialog, and confirming sends an unsubscribe request whose
 * UnsubscribeCallback reads this adapter's activity and refreshListener. setAppList swaps the
 * whole backing list and redraws.
 */
package app.ipo;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.trade.api.response.IpoApplicationsResponse.ApplicationEntry;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.eipo.EIPOStatusStruct;

import java.util.List;

import app.trade.TradeUtil;

import app.trade.request.IpoUnsubscribeRequest;

import app.order.request.UnsubscribeRequest;

public class IpoHistoryAdapter extends BaseAdapter {

    /**
     * Taken from AuxiliaryUtil at construction, so the adapter stays tied to the activity current
     * at that moment; it supplies the inflater, the resources and the success text shown by
     * UnsubscribeCallback.
     */
    Activity activity;
    List<ApplicationEntry> entries;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Shown in place of an empty allotment result.
     */
    String emptyText = "---";
    /**
     * Called by UnsubscribeCallback once the success dialog is dismissed, so the owner can reload
     * the list.
     */
    RefreshListener refreshListener;
    public IpoHistoryAdapter(List<ApplicationEntry> entries, RefreshListener refreshListener) {
        this.activity = AuxiliaryUtil.getCurActivity();
        this.entries = entries;
        this.inflater = LayoutInflater.from(activity);
        this.resources = activity.getResources();
        this.refreshListener = refreshListener;
    }
    private void requestUnsubscribe(ApplicationEntry appEnrtry)
    {
        // The request carries the login session id plus the entry's detail and application
        // reference ids, and its outcome goes to a new UnsubscribeCallback bound to this adapter.
        IpoUnsubscribeRequest.getInstance().request(new UnsubscribeCallback(this),
                new UnsubscribeRequest(TradeLoginManager.getValue("sessionId"),
                        appEnrtry.getAppDetailRefID(),appEnrtry.getAppRefID()));
    }
    private void confirmUnsubscribe(ApplicationEntry appEnrtry, View view)
    {
        TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
        dialog.setCancelListener(() -> dialog.dismiss());
        // Nothing is sent unless the user confirms; the view argument is not used.
        dialog.setConfirmListener(() -> requestUnsubscribe(appEnrtry));
        dialog.showMsg( AuxiliaryUtil.getString(R.string.eipoapplication_unsubscribe_text));
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ApplicationEntry entry = entries.get(i);
        ViewHolder holder;
        // Recycled views already carry their ViewHolder tag, so findViewById runs only when a row
        // is first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.com_talrotia_eipo_history_ipo_list, null);
            holder = new ViewHolder();
            holder.allottedShare = view.findViewById(R.id.eipo_allotted_share);
            holder.status = view.findViewById(R.id.eipo_status);
            holder.creationDate = view.findViewById(R.id.eipo_creation_date);
            holder.quantity = view.findViewById(R.id.eipo_quantity);
            holder.subStockCode = view.findViewById(R.id.eipo_sub_stockcode);
            holder.subStockName = view.findViewById(R.id.eipo_sub_stockname);
            holder.allottment = view.findViewById(R.id.eipo_allottment);
            holder.appMethod = view.findViewById(R.id.eipo_app_method);
            holder.listingDate = view.findViewById(R.id.eipo_listingDate);
            holder.allottedShareLayout = view.findViewById(R.id.eipo_allotted_share_lin);
            holder.cancelButton = view.findViewById(R.id.eipo_cancel_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        EIPOStatusStruct.getEIPOStatusStruct(activity,entry.getStatus());
        holder.status.setText(entry.getAppStatusName());

        holder.creationDate.setText(TradeUtil.iPODateLongFormatter(entry.getSubmissionDate()));
        // A null or empty quantity counts as zero, e.g. "2000" parses to 2000.0 before formatting
        // while "" gives 0; text that is not a number makes Double.parseDouble throw.
        double quantity =  entry.getAppQty()!=null && !entry.getAppQty().equals("") ? Double.parseDouble(entry.getAppQty()) : 0;
        holder.quantity.setText(TradeUtil.getFormattedQty(quantity));
        holder.subStockCode.setText(entry.getStockCode());
        holder.subStockName.setText(entry.getStockName());
        String allottment = (entry.getAllotResultTw().equals("") ? emptyText : entry.getAllotResultTw());
        holder.allottment.setText(allottment);
        // Only the exact value "Y" selects the margin label; any other value shows the cash label.
        String appMethod = entry.getIsMargin().equals("Y") ? AuxiliaryUtil.getString(R.string.eipoapplication_method_margin) : AuxiliaryUtil.getString(R.string.eipoapplication_method_cash) ;
        holder.appMethod.setText(appMethod);
        holder.listingDate.setText(TradeUtil.iPODateFormatter(entry.getListingDate()));
        // Reset on every bind because the view may be a recycled row.
        holder.allottedShareLayout.setVisibility(View.VISIBLE);

        double allottedShare = entry.getQtyAlloted()!=null && !entry.getQtyAlloted().equals("") ? Double.parseDouble(entry.getQtyAlloted()) : 0;
        holder.allottedShare.setText(TradeUtil.getFormattedQty(allottedShare));
        // Comparing from the literal keeps a null allow-cancel flag on the hidden branch.
        if("Y".equals(entry.getAllowAppCancel())) {
            holder.cancelButton.setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift.
            holder.cancelButton.setVisibility(View.INVISIBLE);
        }
        // Reattached on each bind so a recycled row cancels the entry it now shows, not the one it
        // was first built for.
        holder.cancelButton.setOnClickListener(v -> confirmUnsubscribe(entry, v));
        return view;
    }

    public void setAppList(List<ApplicationEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setAppList.
        return i;
    }

    /**
     * Cached child views of one row layout, stored as that row view's tag.
     */
    class ViewHolder
    {
        AppCompatTextView status, creationDate, quantity, allottment, appMethod,allottedShare, listingDate;
        TransTextView subStockCode, subStockName;
        LinearLayout allottedShareLayout;
        Button cancelButton;
    }
    /**
     * Implemented by the owning fragment to reload the history.
     */
    interface RefreshListener{
        void onRefreshRequest();
    }
}
