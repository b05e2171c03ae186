/*
 * Shows a per-price turnover chart for the parent fragment's stock: each row pairs a price with
 * two horizontal bars for its ams and nonAms volumes, and the row at the current nominal price is
 * highlighted. sendRequest fetches the chart as newline-separated CSV text, keeps the rows in
 * transList with the largest ams plus nonAms sum in maxTurnover, and posts a handler message so
 * that _refreshUI hands both to TransChartAdapter on the handler thread. The nominal price arrives
 * separately. In the ss quote mode it comes from a subscription; otherwise a one-shot request's
 * field "34" flows through handleQuoteStruct and handleUI into nominalPrice. stockCode is copied
 * from the parent in onCreate and the adapter is built in onCreateView, so requests and refreshes
 * rely on both having run.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.request.RequestApi;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransChartFragment extends BaseRefreshFragment {

    private StockQuoteFragment2 parentFragment;

    private View rootView;
    private TransChartAdapter adapter;
    private List<String[]> transList = new ArrayList<String[]>();
    /**
     * Largest ams plus nonAms sum over the last parsed rows; the adapter divides its bar space by
     * it so that this row's two bars together span 45% of the screen's short side.
     */
    private double maxTurnover;

    private String stockCode;
    /**
     * Nominal price text, rounded to three places in handleQuoteStruct so it can be compared as a
     * string with each row's formatted price in getView.
     */
    private String nominalPrice;

    private int amsColor;
    private int nonAmsColor;
    private int activeAmsColor;
    private int activeNonAmsColor;

    private int priceColor;

    private int nominalBgColor;
    /**
     * What code of the handler message sent once chart data has been parsed; _refreshUI acts only
     * on this code.
     */
    private final int refreshMsgWhat = 102;

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        // Runs on the handler after the chart response: it stops the loading and pull-to-refresh
        // indicators before handing the rows to the adapter, which recomputes its scale and
        // maximum rows.
        if (msg.what == refreshMsgWhat) {
            setLoadingVisibility(false);
            if (isRefreshing) {
                compeleteRefresh();
            }
            adapter.setFiveTopTurnoverData(transList, maxTurnover);
        }
    }

    @Override
    public void sendRequest(boolean isReconnect) {

        RequestApi.requestTransChartList(new Response.Listener<String>() {

            @Override
            public void onResponse(String responseBody) {
                // The list is cleared even for an empty response, so an empty body ends in an
                // empty chart rather than the previous one.
                transList.clear();

                if (responseBody != null && responseBody.length() > 0) {
                    maxTurnover = 0;
                    // Regex for a newline; String.split drops trailing empty strings, so a final
                    // line break adds no row.
                    String lineSep = "\\n";
                    String[] chartLines = responseBody.split(lineSep);

                    if (chartLines.length > 0) {
                        for (String row : chartLines) {
                            //transactionTime,price,ams,nonAms
                            String[] items = row.split("\\,");
                            try {
                                // Only rows with at least four fields count towards the maximum,
                                // but every row is kept and getView blanks the short ones.
                                // Example: rows "10:00,5.10,300,200" and "10:01,5.11,100,50" give
                                // maxTurnover 500.
                                if (items.length > 3) {
                                    if (StringUtil.parseDouble(items[2]) + StringUtil.parseDouble(items[3]) > maxTurnover) {
                                        maxTurnover = StringUtil.parseDouble(items[2]) + StringUtil.parseDouble(items[3]);
                                    }
                                }
                                transList.add(items);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Sent after every response, including empty ones, so the loading indicator is
                // cleared even when no rows arrive.
                mHandler.sendEmptyMessage(refreshMsgWhat);
            }
        }, stockCode);

        // In the ss quote mode the nominal price comes from a subscription that removeRequest
        // removes and that is not re-sent on reconnect. Otherwise a one-shot request delivers
        // quote structs that are filtered here and applied on the handler thread.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (!isReconnect) {
                UsIndustryRequests.requestQuoteNominal(stockCode);
            }
        } else {
            RequestApi.requestTransCurNominal(new RefreshContentLibFragment.QuoteResponseListener() {

                @Override
                public void handleTime(String[] times) {

                }

                @Override
                public void handleQuoteData(QuoteQueue queue) {
                    if (queue.size() > 0) {
                        final HashMap<String, Object> retMaps = new HashMap<String, Object>();
                        for (QuoteStruct item : queue.getQueue()) {
                            handleQuoteStruct(item, retMaps);
                        }
                        if (retMaps.size() > 0) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    handleUI(retMaps);
                                }
                            });

                        }
                    }
                }

                @Override
                public void errorResponse() {

                }
            }, stockCode);
        }

        if (parentFragment != null) {
            parentFragment.getNameBar();
        }
    }


    @Override
    public boolean isAllStreaming() {
        return false;
    }

    @Override
    public void handleQuoteStruct(QuoteStruct item, HashMap<String, Object> retMaps) {
        String code = item.getCode();
        // Structs for other codes are ignored and leave isNeedRefresh unchanged.
        if (!stockCode.equals(code)) {
            return;
        }
        Map<String, Object> newVals = item.getFieldValueMap();
        if (newVals.containsKey("34")) {
            // Field "34" holds the nominal price; a null value becomes an empty string, which
            // matches no row's price.
            retMaps.put("34", newVals.get("34") == null ? "" : StringUtil.formatRoundNumber(newVals.get("34"), 3));
        }
        isNeedRefresh = retMaps.size() > 0;
    }

    @Override
    public void handleUI(HashMap<String, Object> retMaps) {
        if (retMaps.containsKey("34")) {
            nominalPrice = retMaps.get("34").toString();
            // Redraws so that the row whose price text equals the new nominal price takes the
            // highlight.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Expects to be nested in a StockQuoteFragment2; its stockCode is copied once, here.
        parentFragment = (StockQuoteFragment2) getParentFragment();
        if (parentFragment != null) {
            stockCode = parentFragment.stockCode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_quote_trans_chart,
                container, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        parentFragment = null;
    }

    @Override
    public void removeRequest() {
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            UsIndustryRequests.removeQuoteNominal(stockCode);
        }
    }

    private void initViews() {
        // Theme colours with fallbacks: opaque black for the plain colours, the plain colours for
        // the active ones, and transparent for the nominal background.
        TypedArray arr = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_quote_ams,
                R.attr.com_talrotia_quote_non_ams,
                R.attr.com_talrotia_quote_active_ams, R.attr.com_talrotia_quote_active_non_ams,
                R.attr.com_talrotia_quote_trans_nominal_bg,
                R.attr.com_talrotia_quote_trans_price});

        amsColor = arr.getColor(0, 0xFF000000);
        nonAmsColor = arr.getColor(1, 0xFF000000);
        activeAmsColor = arr.getColor(2, amsColor);
        activeNonAmsColor = arr.getColor(3, nonAmsColor);
        nominalBgColor = arr.getColor(4, 0x0000);
        priceColor = arr.getColor(5, 0xFF000000);
        arr.recycle();

        int lineColor = AppUtils.getColor(R.color.com_talrotia_quote_line);
        // Box with a 1-pixel stroke in the line colour, filled with the nominal background colour,
        // used as view5's background.
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke(1, lineColor);
        gd.setColor(nominalBgColor);
        View view5 = rootView.findViewById(R.id.view5);
        AppUtils.setBackgroundDrawable(view5, gd);


        MyListViewItemNoMove listView = (MyListViewItemNoMove) rootView
                .findViewById(R.id.list);

        // The remark footer is added only outside the ss quote mode.
        if(!ConfigurationUtils.isHkQuoteTypeSs()) {
            LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
            View footerView = inflater.inflate(
                    R.layout.com_talrotia_support_remark, null);
            TransTextView time = (TransTextView) footerView.findViewById(R.id.time);
            time.setText(AppUtils.getString(R.string.com_talrotia_tip_dashboard_hk_stock));
            time.setVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? View.GONE : View.VISIBLE);
            listView.addFooterView(footerView);
        }

        adapter = new TransChartAdapter();
        listView.setAdapter(adapter);

        initPullToRefresh(rootView);
        // The pull-to-refresh swipe set up by initPullToRefresh is handed to the list.
        listView.setSwipe(swipe);
    }

    /**
     * Binds each chart row to a price cell and two bars whose widths are volume times scale.
     * setFiveTopTurnoverData copies the rows, computes the scale and finds the rows holding the
     * single largest ams and nonAms values, which get the active colours.
     */
    private class TransChartAdapter extends BaseAdapter {

        List<String[]> transactions = new ArrayList<String[]>();
        double scale;

        /**
         * Initialised to true and not changed here; when false, the nonAms views are not looked up
         * and prices use two decimals instead of three.
         */
        private boolean showNonAms = true;
        /**
         * Index of the row with the largest ams value, or -1 when none is above zero; it is
         * highlighted only while amsMax is also true, and a later tie with that maximum clears
         * amsMax.
         */
        private int maxAmsIndex;
        private int maxNonAmsIndex;
        private boolean amsMax;
        private boolean nonAmsMax;

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int pos) {
            return transactions.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {

            ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
                view = inflater.inflate(R.layout.com_talrotia_quote_transactions_listitem, parent, false);
                AppUtils.reSizeView(view, 0, 28);
                view.requestLayout();
                holder = new ViewHolder();

                holder.changeView = (TransTextView) view.findViewById(R.id.remark_change);

                holder.amsColorView = (TransTextView) view.findViewById(R.id.ams_color);

                holder.amsView = (TransTextView) view.findViewById(R.id.AMS);


                if (showNonAms) {
                    holder.nonAmsColorView = (TransTextView) view.findViewById(R.id.nonams_color);
                    holder.nonAmsView = (TransTextView) view.findViewById(R.id.Non_AMS);
                }

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // With scale 0 no data is bound and the view is returned as it is.
            if (scale != 0) {
                String[] record = transactions.get(pos);//trans chart list
                // Rows with fewer than four fields are shown blank, with zero-width bars and the
                // normal price style.
                if (record.length < 4) {
                    holder.changeView.setText("");
                    holder.changeView.setBackgroundColor(0x00);
                    holder.changeView.setTextColor(priceColor);
                    holder.changeView.setFakeBoldText(false);
                    holder.amsView.setText("");
                    holder.amsColorView.setWidth(0, 0);

                    if (showNonAms) {
                        holder.nonAmsView.setText("");
                        holder.nonAmsColorView.setWidth(0, 0);
                    }
                } else {
                    // record[1] is the price column; it is rounded the same way as nominalPrice so
                    // that equal prices produce equal strings.
                    String time = StringUtil.formatRoundNumber(record[1], showNonAms ? 3 : 2);
                    holder.changeView.setText(time);

                    if (time.equals(nominalPrice)) {
                        holder.changeView.setBackgroundColor(nominalBgColor);
                        holder.changeView.setTextColor(0xff000000);
                        holder.changeView.setFakeBoldText(true);
                    } else {
                        holder.changeView.setBackgroundColor(0x00);
                        holder.changeView.setTextColor(priceColor);
                        holder.changeView.setFakeBoldText(false);
                    }

                    holder.amsView.setText(record[2] == null ? "" : StringUtil.bigNumFormatByComma(Long.valueOf(StringUtil.parseToLong(record[2]))));
                    // Bar width in pixels: with scale 0.00243 and an ams of 100000, amsWidth is
                    // 243 before calcBarWidth applies its minimum.
                    double amsWidth = scale * StringUtil.parseDouble(record[2], 0);

                    holder.amsColorView.setWidth(calcBarWidth(amsWidth), ViewGroup.LayoutParams.MATCH_PARENT);
                    AppUtils.reSizeView(holder.amsColorView, 0, 17);

                    if (showNonAms) {
                        holder.nonAmsView.setText(record[3] == null ? "" : StringUtil.bigNumFormatByComma(Long.valueOf(StringUtil.parseToLong(record[3]))));
                        double nonAmsWidth = scale * StringUtil.parseDouble(record[3], 0);
                        holder.nonAmsColorView.setWidth(calcBarWidth(nonAmsWidth), ViewGroup.LayoutParams.MATCH_PARENT);
                        AppUtils.reSizeView(holder.nonAmsColorView, 0, 17);

                        // A bar takes its active colour only on the row holding a unique maximum.
                        holder.amsColorView.setBackgroundColor(amsMax && maxAmsIndex == pos ? activeAmsColor : amsColor);
                        holder.nonAmsColorView.setBackgroundColor(nonAmsMax && maxNonAmsIndex == pos ? activeNonAmsColor : nonAmsColor);

                    }
                }
            }
            return view;
        }

        /**
         * Gives any positive bar at least 1/200 of the short side, using integer division. With a
         * short side of 1080 the floor is 5, so a width of 2 becomes 5, while 0 stays 0 and wider
         * bars are truncated to int.
         */
        private int calcBarWidth(double width) {
            if (width > 0) {
                if (getMaxBarWidth() / width > 200) {//compatibility for too small bar
                    return getMaxBarWidth() / 200;
                }
            }
            return (int) width;
        }


        private class ViewHolder {

            TransTextView changeView;

            TransTextView amsColorView;
            TransTextView nonAmsColorView;

            TransTextView amsView;
            TransTextView nonAmsView;
        }

        public void setFiveTopTurnoverData(List<String[]> transactions, double max) {
            // Maps the largest ams plus nonAms sum to 45% of the screen's short side: a short side
            // of 1080 and a max of 200000 give 486 / 200000 = 0.00243.
            scale = getMaxBarWidth() * 0.45 / max;

            this.transactions.clear();
            this.transactions.addAll(transactions);
            maxNonAmsIndex = -1;
            maxAmsIndex = -1;
            long maxAms = 0;
            long maxNonAms = 0;
            // Tracks strict maxima. Values 5, 3, 5 leave maxAmsIndex 0 but amsMax false because
            // the later 5 ties, while 5, 5, 7 end with index 2 and amsMax true. Zero volumes never
            // become a maximum, since the running maxima start at 0.
            for (int i = 0; i < transactions.size(); i++) {
                String[] strings = transactions.get(i);
                if (strings.length > 2) {
                    long ams = StringUtil.parseToLong(strings[2]);
                    if (ams > maxAms) {
                        maxAms = ams;
                        maxAmsIndex = i;
                        amsMax = true;
                    } else if (ams == maxAms) {
                        amsMax = false;
                    }
                }
                if (strings.length > 3) {
                    long nonAms = StringUtil.parseToLong(strings[3]);
                    if (nonAms > maxNonAms) {
                        maxNonAms = nonAms;
                        maxNonAmsIndex = i;
                        nonAmsMax = true;
                    } else if (nonAms == maxNonAms) {
                        nonAmsMax = false;
                    }
                }

            }
            notifyDataSetChanged();
        }

        private int getMaxBarWidth() {
            return AppUtils.screenShortSide;
        }

    }


}
