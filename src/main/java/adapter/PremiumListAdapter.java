/*
 * Fills premium comparison rows that show a stock's quote on the left beside a paired quote on the
 * right, in one of three modes chosen by listType: DTDC, AH or ADR. setList copies the rows and
 * builds leftCodes and rightCodes, the browsing lists handed to the quote screen when a side is
 * tapped. setData replaces the quote map that getView reads by code. getView fills the left side
 * the same way in every mode, then renders the paired side and stores, on each tappable layout, a
 * tag with the code the click listeners open. Neither setter notifies observers, so the caller
 * must trigger the list refresh.
 */
package adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.marketdata.MarketDataStore;
import app.model.QuoteData;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PremiumListAdapter extends BaseAdapter {

    /**
     * Quote data by code; getView casts each value to QuoteData. setData replaces the whole map
     * with a copy of the caller's map.
     */
    private HashMap<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * Row order only. The quote each row shows is looked up in dataMap by the row's code, not read
     * from this object.
     */
    private List<QuoteData> items = new ArrayList<QuoteData>();

    /**
     * Selects header text, listeners and paired-side logic; values other than DTDC, AH and ADR get
     * none of them.
     */
    private String listType = "";
    /**
     * Browsing lists passed to the quote screen together with the tapped code; both are rebuilt on
     * every setList.
     */
    private List<String> leftCodes = new ArrayList<String>();
    private List<String> rightCodes = new ArrayList<String>();

    public PremiumListAdapter(String listType) {
        super();
        this.listType = listType;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_market_dtdc_listitem, parent, false);
            holder = new ViewHolder();
            holder.code = (TransTextView) view.findViewById(R.id.code);
            holder.name = (TransTextView) view.findViewById(R.id.name);
            holder.premType = (TransTextView) view.findViewById(R.id.prem_type);
            holder.prem = (TransTextView) view.findViewById(R.id.prem);
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
            holder.hkLayout = (LinearLayout) view.findViewById(R.id.left_hk);
            holder.dtdcLayout = (LinearLayout) view.findViewById(R.id.right_dtdc);

            holder.hkCode = ((TransTextView) view.findViewById(R.id.hk_code));
            holder.dtdcCode = ((TransTextView) view.findViewById(R.id.dtdc_code));
            holder.hkNominal = ((TransTextView) view.findViewById(R.id.hk_nominal));
            holder.dtdcNominal = ((TransTextView) view.findViewById(R.id.dtdc_nominal));
            holder.hkUpDown = ((ImageView) view.findViewById(R.id.hk_updown));
            holder.dtdcUpDown = ((ImageView) view.findViewById(R.id.dtdc_updown));
            holder.hkChg = ((TransTextView) view.findViewById(R.id.hk_chg));
            holder.dtdcChg = ((TransTextView) view.findViewById(R.id.dtdc_chg));

            holder.hkCodeT = ((TransTextView) view.findViewById(R.id.hk_code_t));
            holder.aCodeT = ((TransTextView) view.findViewById(R.id.a_code_t));
            holder.hkNominalT = ((TransTextView) view.findViewById(R.id.hk_nominal_t));
            holder.aNominalT = ((TransTextView) view.findViewById(R.id.a_nominal_t));
            holder.adrTitle = ((TransTextView) view.findViewById(R.id.a_adr_t));
            holder.adrPrice = (TransTextView) view.findViewById(R.id.adr_price);

            // Headers and listeners are set only when a row is inflated, because they depend only
            // on listType, which is not reassigned after construction.
            switch (listType) {
                case "DTDC":
                        holder.hkCodeT.setText("HKD");
                        holder.aCodeT.setText("CNY");
                        holder.hkNominalT.setText("");
                        holder.aNominalT.setText("");
                        holder.premType.setText(AppUtils.getString(R.string.com_talrotia_prem_dtdc));
                        holder.hkLayout.setOnClickListener(leftClickListener);
                        holder.dtdcLayout.setOnClickListener(rightClickListener);
                    break;
                case "AH":
                    holder.premType.setText(AppUtils.getString(R.string.com_talrotia_prem_ah));
                    holder.hkLayout.setOnClickListener(leftClickListener);
                    holder.dtdcLayout.setOnClickListener(rightClickListener);
                    break;
                // ADR hides both code headers and the right-side code, shows the ADR title, and
                // makes the title row a second left-side tap target.
                case "ADR":
                    holder.hkCodeT.setVisibility(View.GONE);
                    holder.aCodeT.setVisibility(View.GONE);
                    holder.hkCode.setVisibility(View.GONE);
                    holder.dtdcCode.setVisibility(View.GONE);
                    holder.aNominalT.setText("HKD");
                    holder.adrTitle.setVisibility(View.VISIBLE);
                    holder.premType.setText(AppUtils.getString(R.string.com_talrotia_prem_adr));
                    holder.dtdcLayout.setBackgroundColor(AppUtils.getColor(R.color.com_talrotia_transparent));
                    holder.aNominalT.setTextColor(AppUtils.getColorFromAttr(view.getContext(), R.attr.com_talrotia_txt01));
                    holder.titleLayout.setOnClickListener(leftClickListener);
                    holder.hkLayout.setOnClickListener(leftClickListener);
                    holder.dtdcLayout.setOnClickListener(rightClickListener);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AppUtils.reSizeView(holder.hkUpDown, AppUtils.paddingSmall, AppUtils.paddingMedium);
        AppUtils.reSizeView(holder.dtdcUpDown, AppUtils.paddingSmall, AppUtils.paddingMedium);
        // When dataMap has no quote for the row's code, the view is returned unchanged and keeps
        // any recycled contents.
        QuoteData data = (QuoteData) this.dataMap.get(items.get(index).getCode());
        if (data != null) {
            holder.name.setText(data.getName());
            holder.prem.setText(data.getS_Premium());
            holder.hkCode.setText(StringUtil.formatCode(data.getCode(), 5));
            // The nominal text is derived from the nominal and previous close. The change text
            // joins the change and percent strings with no separator; for example, "+0.20" and
            // "+1.5%" give "+0.20+1.5%".
            holder.hkNominal.setText(QuoteHelper.getNominalText(data.getNominal(), data.getPrvClose()));
            holder.hkChg.setText(data.getChg() + data.getChgPercent());
            // Index 0 is the text color, 1 the arrow drawable and 2 the arrow visibility, all
            // chosen from the change string.
            Object[] color = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, data.getChg());
            holder.hkNominal.setTextColor((Integer) color[0]);
            holder.hkChg.setTextColor((Integer) color[0]);
            holder.hkUpDown.setImageDrawable((Drawable) color[1]);
            holder.hkUpDown.setVisibility((Integer) color[2]);
            QuoteData pairedData;
            Object[] pairedColor;

            switch (listType) {
                case "DTDC":
                    // The paired DTDC quote is found by mapping the left code through
                    // MarketDataStore. If it is missing, the right side is cleared rather than
                    // left with a recycled row's values.
                    pairedData = (QuoteData) this.dataMap.get(MarketDataStore.getDTDCCode(items.get(index).getCode()));
                    if (pairedData == null) {
                        clearPairedSide(holder, data.getCode());
                        break;
                    }
                    holder.dtdcCode.setText(pairedData.getCode());
                    holder.dtdcNominal.setText(QuoteHelper.getNominalText(pairedData.getNominal(), pairedData.getPrvClose()));
                    holder.dtdcChg.setText(pairedData.getChg() + pairedData.getChgPercent());

                    color = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, pairedData.getChg());
                    holder.dtdcNominal.setTextColor((Integer) color[0]);
                    holder.dtdcChg.setTextColor((Integer) color[0]);
                    holder.dtdcUpDown.setImageDrawable((Drawable) color[1]);
                    holder.dtdcUpDown.setVisibility((Integer) color[2]);
                    // The tags hold the codes the left and right listeners open; the right tag is
                    // the paired quote's own code.
                    holder.hkLayout.setTag(data.getCode());
                    String dtdcCode = pairedData.getCode();
                    holder.dtdcLayout.setTag(dtdcCode);
                    break;
                case "AH":
                    pairedData = (QuoteData) this.dataMap.get(MarketDataStore.getAHCode(items.get(index).getCode()));
                    if (pairedData == null) {
                        clearPairedSide(holder, data.getCode());
                        break;
                    }
                    // The displayed code drops the first two characters of the paired code. When
                    // checkCodevalid returns 1 or 2, it is prefixed with the short sh or sz market
                    // label; any other result shows the bare remainder. A paired code of two
                    // characters or fewer shows an empty code.
                    String code = "";
                    if (!TextUtils.isEmpty(pairedData.getCode()) && pairedData.getCode().length() > 2) {
                        code = pairedData.getCode().substring(2);
                        if (AppUtils.checkCodevalid(code) == 1) code = AppUtils.getString(R.string.com_talrotia_sh_short) + code;
                        else if (AppUtils.checkCodevalid(code) == 2) code = AppUtils.getString(R.string.com_talrotia_sz_short) + code;
                    }
                    holder.dtdcCode.setText(code);
                    holder.dtdcNominal.setText(pairedData.getNominal());
                    holder.dtdcChg.setText(pairedData.getChg() + pairedData.getChgPercent());

                    pairedColor = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, pairedData.getChg());
                    holder.dtdcNominal.setTextColor((Integer) pairedColor[0]);
                    holder.dtdcChg.setTextColor((Integer) pairedColor[0]);
                    holder.dtdcUpDown.setImageDrawable((Drawable) pairedColor[1]);
                    holder.dtdcUpDown.setVisibility((Integer) pairedColor[2]);
                    holder.hkLayout.setTag(data.getCode());
                    // The tap code removes "A." and adds an SH. or SZ. prefix using the same
                    // check, mirroring how setList builds the AH entries of rightCodes. For
                    // example, "A.X" with check result 1 becomes "SH.X".
                    String aCode = pairedData.getCode().replace("A.", "");
                    switch (AppUtils.checkCodevalid(aCode)) {
                        case 1:
                            aCode = "SH." + aCode;
                            break;
                        case 2:
                            aCode = "SZ." + aCode;
                            break;
                    }
                    holder.dtdcLayout.setTag(aCode);
                    break;
                // ADR has no separate paired quote; both sides come from the same row's data. The
                // left side shows only the percent change and is recolored by it, and the right
                // side shows the ADR previous close and ADR percent change.
                case "ADR":
                    holder.code.setText(StringUtil.formatCode(data.getCode(), 5));
                    holder.hkChg.setText(data.getChgPercent());
                    pairedColor = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, data.getChgPercent());
                    holder.hkNominal.setTextColor((Integer) pairedColor[0]);
                    holder.hkChg.setTextColor((Integer) pairedColor[0]);
                    holder.hkUpDown.setImageDrawable((Drawable) pairedColor[1]);
                    holder.hkUpDown.setVisibility((Integer) pairedColor[2]);
                    holder.dtdcNominal.setText(data.getAdrPrvClose());
                    final String adrChgPercent = data.getAdrChgPercent();
                    holder.dtdcChg.setText(adrChgPercent);
                    pairedColor = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, data.getAdrChgPercent());
                    holder.dtdcNominal.setTextColor((Integer) pairedColor[0]);
                    holder.dtdcChg.setTextColor((Integer) pairedColor[0]);
                    holder.dtdcUpDown.setImageDrawable((Drawable) pairedColor[1]);
                    holder.dtdcUpDown.setVisibility((Integer) pairedColor[2]);
                    holder.hkLayout.setTag(data.getCode());
                    holder.titleLayout.setTag(data.getCode());
                    // The empty right tag makes right taps do nothing, while the title row and the
                    // left side both open the row's own code.
                    holder.dtdcLayout.setTag("");
                    break;
            }

        }
        return view;
    }

    // No paired quote yet: the right side is cleared and its tap does nothing.
    private void clearPairedSide(ViewHolder holder, String code) {
        holder.dtdcCode.setText("");
        holder.dtdcNominal.setText("");
        holder.dtdcChg.setText("");
        holder.dtdcUpDown.setVisibility(View.GONE);
        // The left tag is still set, so the left side stays tappable when the pair is missing.
        holder.hkLayout.setTag(code);
        holder.dtdcLayout.setTag("");
    }

    private class ViewHolder {
        TransTextView code;
        TransTextView name;
        TransTextView premType;
        TransTextView prem;
        LinearLayout titleLayout;
        LinearLayout hkLayout;
        LinearLayout dtdcLayout;

        TransTextView hkCode;
        TransTextView dtdcCode;
        TransTextView hkNominal;
        TransTextView dtdcNominal;
        ImageView hkUpDown;
        ImageView dtdcUpDown;
        TransTextView hkChg;
        TransTextView dtdcChg;

        TransTextView hkCodeT;
        TransTextView aCodeT;
        TransTextView hkNominalT;
        TransTextView aNominalT;

        TransTextView adrTitle;
        TransTextView adrPrice;
    }

    /**
     * Reads the tapped layout's tag and ignores an empty or null tag. Otherwise it opens quote
     * screen 1 on that code, with leftCodes as its browsing list.
     */
    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = (String)v.getTag();
            if(!TextUtils.isEmpty(code)) {
                QuoteHelper.InitQuoteData(leftCodes, code);
                AppUiHelper.startCommonAct(1);
            }
        }
    };

    /**
     * Works like leftClickListener but passes rightCodes, so a right-side tap browses the paired
     * codes.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = (String)v.getTag();
            if(!TextUtils.isEmpty(code)) {
                QuoteHelper.InitQuoteData(rightCodes, code);
                AppUiHelper.startCommonAct(1);
            }
        }
    };

    /**
     * Copies the list so later changes by the caller do not alter the rows, then rebuilds both
     * code lists in row order.
     */
    public void setList(List<QuoteData> list) {
        items = new ArrayList<QuoteData>(list);
        leftCodes.clear();
        rightCodes.clear();
        for (QuoteData item : items) {
            leftCodes.add(item.getCode());
            switch (listType) {
                case "DTDC":
                    rightCodes.add(MarketDataStore.getDTDCCode(item.getCode()));
                    break;
                case "AH":
                    String aCode = MarketDataStore.getAHCode(item.getCode());

                    // An AH row whose paired code is null or two characters or fewer adds nothing
                    // to rightCodes, so positions in rightCodes need not line up with items. Other
                    // codes drop their first two characters and get an SH. or SZ. prefix when
                    // checkCodevalid returns 1 or 2. For any other result the code is kept whole,
                    // first two characters included.
                    if (!(aCode == null || aCode.length() <= 2)) {
                        int type = AppUtils.checkCodevalid(aCode.substring(2));
                        switch (type) {
                            case 1:
                                aCode = "SH." + aCode.substring(2);
                                break;
                            case 2:
                                aCode = "SZ." + aCode.substring(2);
                                break;
                        }
                        rightCodes.add(aCode);
                    }
                    break;
                case "ADR":
                    // ADR puts the row's own code on both lists.
                    rightCodes.add(item.getCode());
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the quote map with a shallow copy. Rows show the new values only after the adapter
     * is refreshed.
     */
    public void setData(Map<String, Object> dataMap) {
        this.dataMap = new HashMap<String, Object>(dataMap);
    }
}
