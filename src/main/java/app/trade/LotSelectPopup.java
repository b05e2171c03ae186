/*
 * Centred popup with a buy list and a sell list, each showing four quantities that setData derives
 * from a value and lot size. Tapping a row with a real quantity sends its index and text to the
 * LotSelectListener and closes the popup, while "--" rows ignore taps. show adds the popup to
 * AppUtils.popupWindows and the dismiss listener removes it.
 */
package app.trade;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class LotSelectPopup extends PopupWindow {
    private View anchorView;
    private View popupView;
    ListView buyList;
    ListView sellList;
    private LotAdapter buyAdapter;
    private LotAdapter sellAdapter;
    LotSelectListener callback;
    private int textColorNormal;

    private int bidColor = -1;
    private int askColor = -1;
    private int bidNoDataColor = -1;
    private int askNoDataColor = -1;
    private int valueNoDataColor = -1;

    public LotSelectPopup(View anchorView) {
        super(AuxiliaryUtil.getCurActivity());
        this.anchorView = anchorView;
        initViews();
    }

    /**
     * Row texts per side, four entries each; the click listeners read these fields, so setData
     * replaces them together with the adapter data to keep taps and rows in step.
     */
    String[] buyValues = new String[4];
    String[] sellValues = new String[4];
    /**
     * Whole numbers with comma grouping, e.g. 10000.0 becomes "10,000"; any fraction is rounded
     * away.
     */
    protected NumberFormat numberFormat = new DecimalFormat("#,###,###");

    /**
     * Writes "--" into the current arrays in place, which both blanks the rows and makes every row
     * ignore taps.
     */
    public void clearData() {
        for (int i = 0; i < 4; i++) {
            buyValues[i] = "--";
        }
        buyAdapter.setData(buyValues, true);
        for (int i = 0; i < 4; i++) {
            sellValues[i] = "--";
        }
        sellAdapter.setData(sellValues, false);
    }

    public void initViews() {
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.popupWindows.remove(LotSelectPopup.this);
            }
        });
        popupView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_select_lot_popup, null);
        setContentView(popupView);
        setWidth(AppUtils.screenShortSide - 30);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        buyList = popupView.findViewById(R.id.list_buy);
        buyAdapter = new LotAdapter(buyValues, true);
        sellList = popupView.findViewById(R.id.list_sell);
        sellAdapter = new LotAdapter(sellValues, false);
        bidColor = AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid);
        askColor = AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask);
        // Colours are read by position in this attribute array: 0 normal text, 1 bid no-data, 2
        // ask no-data, 3 value no-data; -1 is used when the theme lacks one, and the array is
        // recycled once read.
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_txt01,
                R.attr.com_talrotia_bid_nodata,R.attr.com_talrotia_ask_nodata,R.attr.com_talrotia_valnodata});

        textColorNormal = ta.getColor(0, -1);

        bidNoDataColor = ta.getColor(1, -1);
        askNoDataColor = ta.getColor(2, -1);
        valueNoDataColor = ta.getColor(3, -1);
        ta.recycle();


        buyList.setAdapter(buyAdapter);
        buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Empty or "--" rows are ignored; a real row needs setmCallback to have been
                // called first, since callback is used without a null check.
                if (StringUtil.isEmpty(buyValues[position]) || "--".equals(buyValues[position])) return;
                callback.changeSelect(position, buyValues[position]);
                dismiss();
            }
        });
        sellList.setAdapter(sellAdapter);
        sellList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (StringUtil.isEmpty(sellValues[position]) || "--".equals(sellValues[position])) return;
                callback.changeSelect(position, sellValues[position]);
                dismiss();
            }
        });
    }

    /**
     * Builds the four options for one side: the full amount, then about a half, third and quarter
     * of it, each rounded down to whole lots when lot is positive. Example: value 10500, lot 1000
     * gives 10000, 5000, 3000 and 2000, shown as "10,000", "5,000", "3,000", "2,000". A value of
     * zero or less fills the side with "--".
     */
    public void setData(double value, int lot, boolean isBuy) {
        String[] tops = new String[4];
        if (value > 0) {
            double value1 = 0;
            double value2 = 0;
            double value3 = 0;
            double value4 = 0;
            if (lot > 0) {
                value1 = Math.floor(value / lot) * lot;
                value2 = Math.floor(value / (lot * 2)) * lot;
                value3 = Math.floor(value / (lot * 3)) * lot;
                value4 = Math.floor(value / (lot * 4)) * lot;
            } else {
                value1 = value;
                value2 = Math.floor(value / 2);
                value3 = Math.floor(value / 3);
                value4 = Math.floor(value / 4);
            }

            // Duplicates are dropped in order, each check zeroing the later entries: with 3, 1, 1,
            // 0 the second check sets the third and fourth to 0, leaving "3", "1", "--", "--".
            if (value1 == value2) {
                value2 = value3 = value4 = 0;
            }
            if (value2 == value3) {
                value3 = value4 = 0;
            }
            if (value3 == value4) {
                value4 = 0;
            }
            tops[0] = value1 == 0 ? "--" : numberFormat.format(value1);
            tops[1] = value2 == 0 ? "--" : numberFormat.format(value2);
            tops[2] = value3 == 0 ? "--" : numberFormat.format(value3);
            tops[3] = value4 == 0 ? "--" : numberFormat.format(value4);
        } else {
            tops[0] = tops[1] = tops[2] = tops[3] = "--";
        }
        // A fresh array replaces the field rather than being copied in, so later taps read the
        // values now on screen.
        if (isBuy) {
            buyValues = tops;
            buyAdapter.setData(tops, isBuy);
        } else {
            sellValues = tops;
            sellAdapter.setData(tops, isBuy);
        }

    }

    /**
     * Registers the popup in the shared list before showing it centred over the anchor's window.
     */
    public void show() {
        AppUtils.popupWindows.add(this);
        showAtLocation(anchorView, Gravity.CENTER, 0, 0);
    }

    public void setmCallback(LotSelectListener mCallback) {
        this.callback = mCallback;
    }

    /**
     * Adapter for one side: titles come from the side's string array resource and the values array
     * is indexed by row, so it must have at least as many entries as titles.
     */
    class LotAdapter extends BaseAdapter {
        String[] values;
        String[] titles;
        boolean isBuy;

        public LotAdapter(String[] values, boolean isBuy) {
            this.values = values;
            this.titles = AuxiliaryUtil.getArray(isBuy ? R.array.trade_buy : R.array.trade_sell);
            this.isBuy = isBuy;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_onhand_item, viewGroup, false);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(com.talrotia.centaline.android.R.id.title);
                holder.valueView = view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final String title = titles[i];
            holder.titleView.setText(title);

            // A missing, empty or "--" value shows "--" in that side's no-data colours; otherwise
            // the value gets the share suffix and the side's normal colours.
            if (values == null || StringUtil.isEmpty(values[i]) || values[i].equals("--")) {
                holder.valueView.setText("--");
                if (isBuy) {
                    holder.titleView.setTextColor(bidNoDataColor);
                    holder.valueView.setTextColor(valueNoDataColor);
                } else {
                    holder.titleView.setTextColor(askNoDataColor);
                    holder.valueView.setTextColor(valueNoDataColor);
                }
            } else {
                holder.valueView.setText(values[i] + AuxiliaryUtil.getString(R.string.share));
                if (isBuy) {
                    holder.titleView.setTextColor(bidColor);
                    holder.valueView.setTextColor(textColorNormal);
                } else {
                    holder.titleView.setTextColor(askColor);
                    holder.valueView.setTextColor(textColorNormal);
                }
            }

            return view;
        }

        /**
         * Titles are reloaded for the given side, then the list is told to redraw.
         */
        public void setData(String[] values, boolean isBuy) {
            this.values = values;
            this.isBuy = isBuy;
            this.titles = AuxiliaryUtil.getArray(isBuy ? R.array.trade_buy : R.array.trade_sell);
            notifyDataSetChanged();
        }

        class ViewHolder {
            TransTextView titleView;
            TransTextView valueView;
        }
    }

    /**
     * Receives the tapped row's index and its formatted text, such as "5,000", grouping commas
     * included.
     */
    public interface LotSelectListener {
        void changeSelect(int i, String value);
    }
}
