/*
 * Shows a market panel with bars for up, unchanged, down and no-turnover counts, a short-sell
 * label that reads as morning or as a date, short-sell turnover and ratio, and a net-flow figure.
 * initView must run first. It inflates the layout, caches the views, picks the up/down colours and
 * reads the configuration flag that decides how sendRequest asks for data. sendRequest either
 * subscribes the two codes through UsIndustryRequests or asks RequestApi for them with
 * quoteCallback. quoteCallback folds each returned quote into one map through setReturnData and
 * posts handleUI to the handler saved by sendRequest, which redraws from whichever keys that map
 * holds.
 */
package app.brilerel;

import android.content.res.TypedArray;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.data.PricePercent;
import app.market.data.UpDownCount;
import app.request.RequestApi;
import app.request.UsIndustryRequests;

/**
 * 沽空
 */
public class HkShortSellPart extends QuoteRequestBase{
    private View rootView;
    View downBar;
    View nochgBar;
    View upBar;
    View noTrvBar;
    View upDownValueView;
    TextView upTv;
    TextView downTv;
    TextView nochgTv;
    TextView noTrvTv;
    TextView upValue;
    TextView nochgValue;
    TextView downValue;
    TextView noTrvValue;
    TransTextView netflowText;
    TransTextView shortSellDataText;
    TransTextView shortSellTrvText;
    TransTextView shortSellRatioText;
    private boolean isHkQuoteType;
    /**
     * Reused list of subscribed codes; removeRequest passes this same list to unsubscribe, so it
     * must still hold what sendRequest put in it.
     */
    private List<String> codes=new ArrayList<>();

    /**
     * The handler is saved even when nothing is requested, because quoteCallback posts to it. In
     * subscription mode a change call (ischange true) sends nothing and keeps the current codes;
     * otherwise the list is cleared and refilled, so repeat calls never hold duplicates. The other
     * mode sends both codes as one comma-separated string and asks for net flow of HSIS.AOI alone.
     */
    @Override
    public void sendRequest(int type, Handler handler, String title,boolean ischange) {
        this.handler=handler;
        if (isHkQuoteType) {
            if (!ischange) {
                codes.clear();
                codes.add("HSIS.AOI");
                codes.add("MAIN");
                UsIndustryRequests.requestMarketADUIBar(codes);
            }
        }else{
            RequestApi.requestMarketHKADUIBar(quoteCallback, "HSIS.AOI,MAIN");
            RequestApi.requestMarketNetFlow(quoteCallback, "HSIS.AOI");
        }
    }

    @Override
    public void removeRequest() {
        // Unsubscribes only in subscription mode; requests made through RequestApi are not
        // cancelled here.
        if(isHkQuoteType)
            UsIndustryRequests.removeMarketADUIBar(codes);
    }

    /***
     * 收数
     */
    RefreshContentLibFragment.QuoteResponseListener quoteCallback = new RefreshContentLibFragment.QuoteResponseListener() {

        // Builds a fresh map per queue, so a later quote writing the same key replaces an earlier
        // one, then runs handleUI through the saved handler. An empty queue posts nothing and the
        // panel keeps its last values.
        @Override
        public void handleQuoteData(QuoteQueue queue) {
            HashMap<String, Object> aoiData = new HashMap<String, Object>();
            if (queue.size() > 0) {
                for (QuoteStruct quote : queue.getQueue()) {
                    setReturnData(quote, aoiData);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleUI(aoiData);
                    }
                });
            }
        }

        // Errors and trading-time updates are ignored; the panel keeps its previous content.
        @Override
        public void errorResponse() {

        }

        @Override
        public void handleTime(String[] forTradeStr) {
        }
    };

    /***
     * 解析数据
     */
    public void setReturnData(QuoteStruct quote, Map<String, Object> aoiData) {
        // Only HSIS.AOI and MAIN are read; any other code adds nothing. Keys stay the raw field
        // ids that updateBars and updateLabels look up: 160, 227 and 455 come from HSIS.AOI, while
        // 78 and 419 come from MAIN.
        String code=quote.getCode();
        if (code.equals("HSIS.AOI")) {
            Map fieldMap = quote.getFieldValueMap();
            if (fieldMap.containsKey("160")) {
                // A null or empty-string value is left out rather than cast to UpDownCount.
                if (fieldMap.get("160") != null && !"".equals(fieldMap.get("160"))) {
                    UpDownCount upDownCount = (UpDownCount) fieldMap.get("160");
                    if (upDownCount != null) {
                        aoiData.put("160", upDownCount);
                    }
                }
            }
            if (fieldMap.containsKey("227")) {
                // A null time is stored as an empty string, which then fails to parse in
                // updateLabels and leaves the label unchanged.
                aoiData.put("227", fieldMap.get("227") != null ? fieldMap.get("227").toString() : "");
            }
            if (fieldMap.containsKey("455")) {
                // Stored even when null, so updateLabels can blank the net-flow text.
                aoiData.put("455", (PricePercent) fieldMap.get("455"));
            }
        }else if(code.equals("MAIN")) {
            Map fieldMap = quote.getFieldValueMap();
            if (fieldMap.containsKey("78")) {
                // The value is parsed to a number and shortened with two decimals; null becomes an
                // empty string.
                aoiData.put("78", fieldMap.get("78") == null ? "" : (StringUtil.format2KBMIncludeLan(Double.valueOf(StringUtil.parseDouble(fieldMap.get("78").toString())), 2)));
            }
            if (fieldMap.containsKey("419")) {
                // Rounded to two decimals; updateLabels adds the percent sign.
                aoiData.put("419", fieldMap.get("419") != null ? StringUtil.formatRoundNumber(fieldMap.get("419").toString(),2) : "");
            }
        }
        // Set for every quote handled, whatever its code.
        isSubscribed = true;
    }

    public void handleUI(HashMap<String, Object> aoiData) {
        updateBars(aoiData);
        updateLabels(aoiData);
    }

    /**
     * Nothing changes when key 160 is absent, so the bars keep their last state. A null count, or
     * all four counts at zero or below, hides every bar. Otherwise all four are shown and sized,
     * and at least one count is then above 0, so findBiggest never divides by zero.
     */
    private void updateBars(Map<String, Object> aoiData) {
        if (aoiData.containsKey("160")) {
            UpDownCount upDownCount = (UpDownCount) aoiData.get("160");
            if (upDownCount != null) {
                // A missing count becomes 0, so it is treated like a zero count below.
                long up = upDownCount.getUp() == null ? 0 : upDownCount.getUp(), no = upDownCount.getNo() == null ? 0 : upDownCount.getNo(), down = upDownCount.getDown() == null ? 0 : upDownCount.getDown(), noTrv = upDownCount.getNoTrv() == null ? 0 : upDownCount.getNoTrv();
                if (down <= 0 && up <= 0 && no <= 0 && noTrv <= 0) {
                    hideBars();
                } else {
                    downBar.setVisibility(View.VISIBLE);
                    upBar.setVisibility(View.VISIBLE);
                    nochgBar.setVisibility(View.VISIBLE);
                    noTrvBar.setVisibility(View.VISIBLE);
                    findBiggest(up, no, down, noTrv);
                }
            } else {
                hideBars();
            }
        }
    }

    private void updateLabels(Map<String, Object> aoiData) {
        if (aoiData.containsKey("227")) {
            // The parsed hour picks the label: below 13 it shows the morning marker, otherwise
            // month and day padded to two digits (month 3, day 7 give 03-07). An empty or
            // unparsable value is caught and the label stays as it was.
            SimpleDateFormat format = StringUtil.getSimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            try {
                Date date = format.parse((String) aoiData.get("227"));
                int month = date.getMonth() + 1, day = date.getDate(), hours = date.getHours();
                String monthStr = month < 10 ? "0" + month : month + "";
                String dayStr = day < 10 ? "0" + day : day + "";
                if(hours<13){
                    shortSellDataText.setText(AppUtils.getString(R.string.com_talrotia_menu_market_short_sell)+ "(" + AppUtils.getString(R.string.com_talrotia_fid_am) + ")");
                }else {
                    shortSellDataText.setText(AppUtils.getString(R.string.com_talrotia_menu_market_short_sell) + "(" + monthStr + "-" + dayStr + ")");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (aoiData.containsKey("455")) {
            PricePercent pricePercent = (PricePercent) aoiData.get("455");
            if (pricePercent != null) {
                // Net flow is bid minus ask, so bid 120 and ask 150 give -30. The same value picks
                // the text colour through QuoteHelper.
                Double netflow = pricePercent.getBid() - pricePercent.getAsk();
                netflowText.setText(StringUtil.format2KBMIncludeLan(netflow, 2, true));
                netflowText.setTextColor(QuoteHelper.getColorByUpDown(netflow));
            } else {
                netflowText.setText("");
            }
        }
        if (aoiData.containsKey("78")) {
            shortSellTrvText.setText((String) aoiData.get("78"));
        }
        if (aoiData.containsKey("419")) {
            // A stored 12.35 is shown as the ratio label followed by 12.35%, all inside
            // parentheses.
            String percent = (String) aoiData.get("419") + "%";
            shortSellRatioText.setText("(" + AppUtils.getString(R.string.com_talrotia_dashboard_market_ratio) + percent + ")");
        }
    }


    /**
     * Each category uses one colour for its label, its bar and its count.
     */
    private void applyColors(int colorUp, int colorDown, int colorNo, int colorNoTrv) {
        upTv.setTextColor(colorUp);
        upBar.setBackgroundColor(colorUp);
        upValue.setTextColor(colorUp);
        nochgTv.setTextColor(colorNo);
        nochgBar.setBackgroundColor(colorNo);
        nochgValue.setTextColor(colorNo);
        downTv.setTextColor(colorDown);
        downBar.setBackgroundColor(colorDown);
        downValue.setTextColor(colorDown);
        noTrvTv.setTextColor(colorNoTrv);
        noTrvBar.setBackgroundColor(colorNoTrv);
        noTrvValue.setTextColor(colorNoTrv);
    }

    /**
     * Width is the count times the pixels-per-unit factor, truncated to int, with a floor of 1. A
     * count of 0 therefore still gets a 1 px bar.
     */
    private void setBarWidth(View bar, long value, Double factor) {
        LinearLayout.LayoutParams lay_up = (LinearLayout.LayoutParams) bar.getLayoutParams();
        if (Double.valueOf(value * factor) < 1) {
            lay_up.width = 1;
        } else {
            lay_up.width = (int) (value * factor);
        }
        bar.setLayoutParams(lay_up);
    }


    private void hideBars() {
        downBar.setVisibility(View.GONE);
        upBar.setVisibility(View.GONE);
        nochgBar.setVisibility(View.GONE);
        noTrvBar.setVisibility(View.GONE);
    }

    /**
     * Writes the four counts, then sizes the bars so that the largest bar plus its own count text
     * fill upDownValueView's width. The guard fails only when all four counts are -1.
     */
    private synchronized void findBiggest(long up, long nochg, long down, long notrv) {
        if (up != -1 || nochg != -1 || down != -1 || notrv != -1) {
            upValue.setText(up + "");
            nochgValue.setText(nochg + "");
            downValue.setText(down + "");
            noTrvValue.setText(notrv + "");
            double biggest = Math.max(Math.max(up, nochg), Math.max(down, notrv));
            // On ties the first match wins, in the order up, unchanged, down, no turnover.
            TextView biggestTextView = null;
            if (biggest == up) {
                biggestTextView = upValue;
            } else if (biggest == nochg) {
                biggestTextView = nochgValue;
            } else if (biggest == down) {
                biggestTextView = downValue;
            } else if (biggest == notrv) {
                biggestTextView = noTrvValue;
            }
            // Both specs are 0, which is unspecified mode, so this gives the text's natural width
            // without waiting for layout.
            biggestTextView.measure(0, 0);

            // 12 units of padding are scaled by the app resize factor and the screen density.
            int bigTextWidth = biggestTextView.getMeasuredWidth() + (int) (12 * AppUtils.getResize() * AppUtils.density);
            // Example: container 600 px, largest count 200, text plus padding 100 px gives factor
            // (600 - 100) / 200 = 2.5. That bar becomes 500 px and a count of 50 gets 125 px.
            // Before the container is laid out its width is 0, the factor goes negative and every
            // bar drops to the 1 px floor.
            Double factor = (upDownValueView.getWidth() - bigTextWidth) / biggest;
            setBarWidth(upBar, up, factor);
            setBarWidth(nochgBar, nochg, factor);
            setBarWidth(downBar, down, factor);
            setBarWidth(noTrvBar, notrv, factor);
        }
    }

    /**
     * Must run before sendRequest and before any data arrives. It sets isHkQuoteType, which
     * sendRequest branches on, and every view that the update methods write to.
     */
    public void initView(LinearLayout parentLayout) {
        isHkQuoteType = ConfigurationUtils.isHkQuoteTypeSs();
        LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
        rootView=inflater.inflate(R.layout.com_talrotia_market_hk_shortsell_part,null);
        AppUtils.reSizeView(rootView.findViewById(R.id.left_top_layout), 0, 100);
        rootView.findViewById(R.id.netflow_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUiHelper.startCommonAct(100);
            }
        });
        rootView.findViewById(R.id.short_sell_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen as the net-flow row, but first sets the shared selected
                // row index to 2.
                AppUtils.selectedRowIndex=2;
                AppUiHelper.startCommonAct(100);
            }
        });
        upDownValueView = rootView.findViewById(R.id.up_down_value);
        upTv = (TextView) rootView.findViewById(R.id.up_tv);
        upBar = rootView.findViewById(R.id.up_bar);
        upValue = (TextView) rootView.findViewById(R.id.up_value);
        nochgTv = (TextView) rootView.findViewById(R.id.nochg_tv);
        nochgBar = rootView.findViewById(R.id.nochg_bar);
        nochgValue = (TextView) rootView.findViewById(R.id.nochg_value);
        downTv = (TextView) rootView.findViewById(R.id.down_tv);
        downBar = rootView.findViewById(R.id.down_bar);
        downValue = (TextView) rootView.findViewById(R.id.down_value);
        noTrvTv = (TextView) rootView.findViewById(R.id.no_trv_tv);
        noTrvBar = rootView.findViewById(R.id.no_trv_bar);
        noTrvValue = (TextView) rootView.findViewById(R.id.no_trv_value);

        AppUtils.setTextSize(upTv, 14);
        AppUtils.setTextSize(nochgTv, 14);
        AppUtils.setTextSize(downTv, 14);
        AppUtils.setTextSize(noTrvTv, 14);
        AppUtils.setTextSize(upValue, 14);
        AppUtils.setTextSize(nochgValue, 14);
        AppUtils.setTextSize(downValue, 14);
        AppUtils.setTextSize(noTrvValue, 14);

        // Fixes only the bar height; widths are set later by setBarWidth.
        AppUtils.reSizeView(upBar, 0, 15);
        AppUtils.reSizeView(nochgBar, 0, 15);
        AppUtils.reSizeView(downBar, 0, 15);
        AppUtils.reSizeView(noTrvBar, 0, 15);

        netflowText = (TransTextView) rootView.findViewById(R.id.netflow);
        shortSellDataText = (TransTextView) rootView.findViewById(R.id.shortsell_data);
        shortSellTrvText = (TransTextView) rootView.findViewById(R.id.short_sell_trv);
        shortSellRatioText = (TransTextView) rootView.findViewById(R.id.short_sell_ratio);

        TypedArray attrs = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_up_txt,
                R.attr.com_talrotia_unchange_txt, R.attr.com_talrotia_down_txt,
                R.attr.com_talrotia_notrv_txt});
        int colorUp;
        int colorDown;
        int colorNo;
        int colorNoTrv;
        // With red-up colours the up and down attributes swap: up takes index 2 and down takes
        // index 0, while unchanged and no-turnover keep theirs. A missing attribute yields -1. The
        // array is recycled in both branches after its last read.
        if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
            colorDown = attrs.getColor(0, -1);
            colorNo = attrs.getColor(1, -1);
            colorUp = attrs.getColor(2, -1);
            colorNoTrv = attrs.getColor(3, -1);
            attrs.recycle();
        } else {
            colorUp = attrs.getColor(0, -1);
            colorNo = attrs.getColor(1, -1);
            colorDown = attrs.getColor(2, -1);
            colorNoTrv = attrs.getColor(3, -1);
            attrs.recycle();
        }
        applyColors(colorUp, colorDown, colorNo, colorNoTrv);

        parentLayout.addView(rootView);
    }
}
