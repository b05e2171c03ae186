/*
 * Shows IPO enquiry results as one scrolling list in which current, future and closed offerings
 * follow each other in that order. setData stores the response and precomputes the total row
 * count. getItem and getView map a flat position onto the right sub-list by subtracting the sizes
 * of earlier lists. bindItem fills a recycled row, shows a section header only on the first row of
 * each sub-list, and sends clicks to the Callback, which setCallback must provide or clicks do
 * nothing.
 */
package com.talrotia.library.mq.eipo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.talrotia.android.iq.trade.api.response.IpoEnquiryResponse;
import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

import java.util.List;

import app.trade.TradeUtil;

public class IpoSubscriptionAdapter extends BaseAdapter {
    private IpoEnquiryResponse ipoResponse;
    /**
     * Sum of the three list sizes, recomputed only in setData. Items added to the response's lists
     * afterwards are not counted until setData runs again.
     */
    private int itemCount;
    private Callback callback;


    /**
     * Receives row events. Subscription and more-info events pass the offering's IPO id as
     * companyCode and always "HK" as marketCode.
     */
    interface Callback {
        void onSubscriptionClick(String companyCode, String marketCode, String stockCode);

        void onMoreInfoClick(String companyCode, String marketCode, String stockCode);

        void onViewClick(int position);
    }


    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        if (ipoResponse == null) return 0;
        // Walks the lists in current, future, closed order, subtracting each list's size from
        // index. With sizes 2, 3 and 1, position 3 becomes index 1 of the future list and position
        // 5 becomes index 0 of the closed list. A null or empty list adds nothing.
        int index = position;
        List<IpoEnquiryResponse.Ipo> list = ipoResponse.getCurrentIPO();
        if (list != null) {
            if (index <= (list.size() - 1)) {
                return list.get(index);
            } else {
                index -= list.size();
            }
        }

        list = ipoResponse.getFutureIPO();
        if (list != null) {
            if (index <= (list.size() - 1)) {
                return list.get(index);
            } else {
                index -= list.size();
            }
        }

        list = ipoResponse.getCloseIPO();
        if (list != null) {
            if (index <= (list.size() - 1)) {
                return list.get(index);
            }
        }

        // Reached when the position is past the end of all three lists.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a row's id changes whenever earlier lists change size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // Inflates the row and looks up its child views once, keeping them in a ViewHolder tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_talrotia_eipo_subscription_ipo_list_item, parent, false);
            viewHolder.rootView = view;
            viewHolder.sectionHeader = (TransTextView) view.findViewById(R.id.eipo_stockcode_desc);
            viewHolder.tabHeadLayout = (LinearLayout)view.findViewById(R.id.eipo_item_sub_tabHead);
            viewHolder.stockCode = (TransTextView) view.findViewById(R.id.eipo_sub_stockcode);
            viewHolder.stockName = (TransTextView) view.findViewById(R.id.eipo_sub_stockname);
            viewHolder.moreButton = (TransTextView) view.findViewById(R.id.eipo_sub_more);
            viewHolder.netDateLabel = (TransTextView) view.findViewById(R.id.eipo_sub_netdate_description);
            viewHolder.netDate = (TransTextView) view.findViewById(R.id.eipo_sub_netdate);
            viewHolder.marginDateLabel = (TransTextView) view.findViewById(R.id.eipo_sub_margindate_description);
            viewHolder.marginDate = (TransTextView) view.findViewById(R.id.eipo_sub_margindate);
            viewHolder.allottedShareLayout = (RelativeLayout)view.findViewById(R.id.eipo_allotted_share_lin);
            viewHolder.prospectusButton = (Button) view.findViewById(R.id.eipo_prospectus_btn);
            viewHolder.progressBar = (ProgressBar)view.findViewById(R.id.download_progress);
            viewHolder.subscribeButton = (Button) view.findViewById(R.id.eipo_subscribe_btn);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Without data the row is returned unbound, and a recycled view keeps its earlier
        // contents.
        if (ipoResponse == null) return view;
        int index = position;

        List<IpoEnquiryResponse.Ipo> list = ipoResponse.getCurrentIPO();
        if (list != null) {
            if (index <= (list.size() - 1)) {
                // In the current list position equals index, so position 0 is its first row. The
                // later lists test index, which by then is relative to their own list.
                bindItem(parent.getContext(), viewHolder, list.get(index), position, position == 0 ? ViewHolder.ItemFlag.FIRST_ITEM_OF_CURRENT_LIST : null);
                return view;
            } else {
                index -= list.size();
            }
        }

        list = ipoResponse.getFutureIPO();
        if (list != null) {
            if (index <= (list.size() - 1)) {
                bindItem(parent.getContext(), viewHolder, list.get(index), position, index == 0 ? ViewHolder.ItemFlag.FIRST_ITEM_OF_FUTURE_LIST : null);
                return view;
            } else {
                index -= list.size();
            }
        }

        list = ipoResponse.getCloseIPO();
        if (list != null) {
            if (index <= (list.size() - 1)) {
                bindItem(parent.getContext(), viewHolder, list.get(index), position, index == 0 ? ViewHolder.ItemFlag.FIRST_ITEM_OF_CLOSED_LIST : null);
            }
        }

        return view;
    }

    public static class ViewHolder {
        public enum ItemFlag{
            FIRST_ITEM_OF_CURRENT_LIST,
            FIRST_ITEM_OF_FUTURE_LIST,
            FIRST_ITEM_OF_CLOSED_LIST,
        }

        View rootView;
        //headers
        TransTextView sectionHeader;
        LinearLayout tabHeadLayout;
        TransTextView stockCode;
        TransTextView stockName;
        TransTextView moreButton;

        //dates
        TransTextView netDateLabel;
        TransTextView netDate;
        TransTextView marginDateLabel;
        TransTextView marginDate;

        //buttons
        RelativeLayout allottedShareLayout;
        Button prospectusButton;
        ProgressBar progressBar;
        Button subscribeButton;
    }

    /**
     * The count is recomputed before notifyDataSetChanged so the list view asks for the new number
     * of rows.
     */
    public void setData(IpoEnquiryResponse response) {
        ipoResponse = response;
        computeItemCount();
        notifyDataSetChanged();
    }

    private void computeItemCount() {
        if (ipoResponse == null) {
            itemCount = 0;
            return;
        }
        int newCount = 0;
        List<IpoEnquiryResponse.Ipo> list = ipoResponse.getCurrentIPO();
        if (list != null) {
            newCount += list.size();
        }

        list = ipoResponse.getFutureIPO();
        if (list != null) {
            newCount += list.size();
        }

        list = ipoResponse.getCloseIPO();
        if (list != null) {
            newCount += list.size();
        }
        itemCount = newCount;
    }

    private void bindItem(Context context, ViewHolder holder, IpoEnquiryResponse.Ipo ipo,int position, ViewHolder.ItemFlag itemFlag) {

        // Rows are recycled, so the header is hidden again on non-first rows. Otherwise a reused
        // first-row view would keep its header.
        if (itemFlag != null) {
            holder.sectionHeader.setVisibility(View.VISIBLE);
            switch (itemFlag) {
                case FIRST_ITEM_OF_CURRENT_LIST:
                    holder.sectionHeader.setText(context.getString(R.string.eiposubscription_section_current));
                    break;

                case FIRST_ITEM_OF_FUTURE_LIST:
                    holder.sectionHeader.setText(context.getString(R.string.eiposubscription_section_future));
                    break;

                case FIRST_ITEM_OF_CLOSED_LIST:
                    holder.sectionHeader.setText(context.getString(R.string.eiposubscription_section_closed));
                    break;
            }
        } else {
            holder.sectionHeader.setVisibility(View.GONE);
        }

        holder.stockCode.setText(ipo.getStockCode());
        holder.stockName.setText(ipo.getStockName());

        // Only the exact string "Y" counts as postponed. Null or any other value shows the
        // formatted cash cutoff time instead.
        boolean isPostponed = "Y".equals(ipo.getIsPostponed());

        String date = isPostponed ? context.getString(R.string.eiposubscription_label_postponed)
                : TradeUtil.iPODateFormatterLong(ipo.getCashCutoffTime(), context);

        holder.netDateLabel.setText(context.getResources().getString(R.string.eiposubscription_label_onlineappperiod));
        holder.netDate.setText(date);

        // The margin date is shown on every row, postponed or not, and its views are made visible
        // again on each bind.
        String mDate = TradeUtil.iPODateFormatterLong(ipo.getMarginCutoffTime(), context),
                mLabel = context.getResources().getString(R.string.eiposubscription_label_marginappperiod);

        holder.marginDateLabel.setText(mLabel);
        holder.marginDate.setText(mDate);
        holder.marginDateLabel.setVisibility(View.VISIBLE);
        holder.marginDate.setVisibility(View.VISIBLE);

        // Uses the same exact "Y" rule. The button is removed from the layout with GONE rather
        // than disabled.
        boolean enabled = "Y".equals(ipo.getAllowSubscribe());
        if (enabled) {
            holder.subscribeButton.setVisibility(View.VISIBLE);
        } else {
            holder.subscribeButton.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so each recycled view reports the offering and
        // position it currently shows.
        holder.subscribeButton.setOnClickListener((v)-> dispatchSubscribe(ipo,v));
        holder.moreButton.setOnClickListener((e)->dispatchMoreInfo(ipo,e));
        holder.rootView.setOnClickListener((v)-> dispatchView(position, v));
        // INVISIBLE hides the prospectus button but keeps its space in the layout.
        holder.prospectusButton.setVisibility(View.INVISIBLE);
    }


    private void dispatchSubscribe(IpoEnquiryResponse.Ipo ipo, View v) {
        // With no callback set, the click is ignored.
        if (callback == null) return;
        callback.onSubscriptionClick(ipo.getIpoId(), "HK", ipo.getStockCode());
    }

    private void dispatchMoreInfo(IpoEnquiryResponse.Ipo ipo, View v) {
        if (callback == null) return;

        callback.onMoreInfoClick(ipo.getIpoId(), "HK", ipo.getStockCode());
    }

    private void dispatchView(int position, View v) {
        if (callback == null) return;
        callback.onViewClick(position);
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
