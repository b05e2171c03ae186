/*
 * A dialog that lists sort-field keys with their labels, offers ascending and descending rows, and
 * passes the chosen field and order to a listener when the confirm button is tapped. Each
 * constructor calls configureWindow, which inflates the layout. It then calls initViews, which
 * binds views inside that layout, reads the theme colors, attaches the list adapter and fills the
 * label map. The committed pair (sortField, sortOrder) is kept apart from the working pair
 * (selectedField, pendingOrder). List and order taps change only the working pair. A confirm with
 * a listener set copies it into the committed pair. show() copies the committed pair back into the
 * working pair, so taps that were not confirmed are dropped on the next showing.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Keep;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.HashMap;

/**
 * Popup dialog that lets the user pick a sort field from a list of field keys
 * and an ascending / descending order.
 *
 * <ul>
 *   <li>Non-myOrder: both asc and desc rows are clickable. Tapping one marks
 *       it as the pending order.</li>
 *   <li>MyOrder: both rows are disabled, sort order is not meaningful.</li>
 * </ul>
 */
public class SortByFieldPopupWindow extends Dialog {

    /**
     * MY_ORDER is the one field key that refreshSortState locks. ASC and DESC are the order codes
     * that are compared there and passed to the listener.
     */
    @Keep
    public static final String MY_ORDER = "myOrder";
    @Keep
    public static final String ASC      = "A";
    @Keep
    public static final String DESC     = "D";

    /**
     * Trade list field keys. loadFullLabels gives each of these a label; loadShortLabels gives
     * none of them one.
     */
    @Keep
    public static final String STOCK_ON_HAND = "stock_on_hand";
    @Keep
    public static final String MARKET_VAL = "market_val";
    @Keep
    public static final String NOMINAL = "stock_nominal";
    @Keep
    public static final String AVG_PRICE = "avg_price";
    @Keep
    public static final String EXE_PRICE = "exe_price";
    @Keep
    public static final String REF_NO = "ref_no";
    @Keep
    public static final String EXE_TIME = "exe_time";
    @Keep
    public static final String ORDER_TIMR = "order_time";
    @Keep
    public static final String ORDER_TYPE = "order_type";
    @Keep
    public static final String STOCK_CODE = "stock_code";
    @Keep
    public static final String STOCK_NAME = "stock_name";
    @Keep
    public static final String PRICE = "price";
    @Keep
    public static final String BUY_SELL = "buy_sell";
    @Keep
    public static final String ORDER_STUTAS = "order_status";
    @Keep
    public static final String EXCHANGE_CODE = "exchange_code";
    @Keep
    public static final String GOOD_TIL = "good_til";
    @Keep
    public static final String SELL_QUEUE = "sell_queue";
    @Keep
    public static final String TRADE_MY_ORDER = "tradeMyOrder";

    /**
     * While this is null, confirm only dismisses the dialog and leaves the committed pair
     * unchanged.
     */
    OnSortFieldChangeListener listener;
    private View contentView;
    private boolean marginMode;

    /**
     * Committed pair. getNameString reads it and show() re-applies it. Within this class it
     * changes only in setSortFieldOrder and on a confirm while a listener is set.
     */
    public String sortField;
    public String sortOrder;

    /**
     * Working pair. List taps change selectedField and order taps change pendingOrder.
     * refreshSortState and the adapter draw from these two fields.
     */
    private String selectedField;
    private String pendingOrder = DESC;

    private ListView listView;
    private SortAdapter adapter;
    private View ascView, descView;
    private ImageView ascRadio, descRadio;
    private TransTextView ascText, descText;
    private TransTextView sureButton;
    /**
     * Row order of the list. Adapter positions index into this array, and each key needs an entry
     * in fieldLabels, otherwise fieldLabels.get returns null for its row.
     */
    private String[] fieldKeys;
    private HashMap<String, String> fieldLabels = new HashMap<String, String>();
    /**
     * Fallbacks that loadThemeColors keeps when the theme does not define the two sort color
     * attributes.
     */
    private int selectedColor   = Color.rgb(247, 144, 30);
    private int unselectedColor = Color.rgb(100, 99, 99);

    /**
     * marginMode stays false here, so the full label set is loaded. The dialog's context is the
     * current activity from AuxiliaryUtil.
     */
    @Keep
    public SortByFieldPopupWindow(String[] fieldKeys, boolean isLand) {
        super(AuxiliaryUtil.getCurActivity());
        // configureWindow must run before initViews, because it creates contentView and initViews
        // looks up every view inside it.
        configureWindow(isLand);
        initViews(fieldKeys);
    }

    /**
     * @param marginMode true -> short label set, false -> full label set.
     */
    @Keep
    public SortByFieldPopupWindow(String[] fieldKeys, boolean isLand, boolean marginMode) {
        super(AuxiliaryUtil.getCurActivity());
        // Must be set before initViews, which picks the label set from this flag.
        this.marginMode = marginMode;
        configureWindow(isLand);
        initViews(fieldKeys);
    }

    /** Live-field rows keep both arrows enabled so the user can click either.
     *  myOrder rows disable both arrows. */
    private void refreshSortState(String field, String order) {
        // Updates only the two order rows. The field list's bullets are redrawn by the adapter
        // after notifyDataSetChanged.
        if (MY_ORDER.equals(field)) {
            // Both options locked; order is irrelevant for myOrder.
            ascText.setTextColor(unselectedColor);
            descText.setTextColor(unselectedColor);
            ascRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
            descRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
            ascView.setClickable(false);
            descView.setClickable(false);
            return;
        }
        ascView.setClickable(true);
        descView.setClickable(true);
        // Example: order "A" lights the ascending row and dims the descending one. Any value other
        // than "A" or "D", such as "" or null, runs neither branch, so both rows keep the colors
        // and icons they last had.
        if (ASC.equals(order)) {
            ascText.setTextColor(selectedColor);
            descText.setTextColor(unselectedColor);
            ascRadio.setImageResource(R.drawable.com_talrotia_bullet_active);
            descRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
        } else if (DESC.equals(order)) {
            ascText.setTextColor(unselectedColor);
            descText.setTextColor(selectedColor);
            ascRadio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
            descRadio.setImageResource(R.drawable.com_talrotia_bullet_active);
        }
        // else: blank -> both remain clickable but none selected.
    }

    private void configureWindow(boolean isLand) {
        // Inflated with a null parent. The dialog window's layout params are set below instead.
        contentView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_sortbyfield_popup, null);
        // Dialog.requestWindowFeature has to be called before setContentView, so these two lines
        // keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Divides before multiplying. With a short side of 1081 the width is 1081 / 5 = 216, then
        // 216 * 4 = 864 pixels, and the remainder is dropped.
        lp.width = AppUtils.screenShortSide / 5 * 4;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // A BitmapDrawable with no bitmap draws nothing, so it takes the place of the default
        // dialog background.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        // Dismissing by an outside tap skips the listener, so the committed pair stays as it was.
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Both asc and desc rows use the same child ids, so name and radioButton are looked up inside
     * each row rather than in contentView. Click listeners are attached here, and refreshSortState
     * later turns clickability off or on.
     */
    public void initViews(String[] fieldKeys) {
        this.fieldKeys = fieldKeys;
        loadThemeColors();

        descView = contentView.findViewById(R.id.dec_view);
        ascView  = contentView.findViewById(R.id.asc_view);
        ascText  = (TransTextView) ascView.findViewById(R.id.name);
        descText = (TransTextView) descView.findViewById(R.id.name);
        ascRadio  = (ImageView) ascView.findViewById(R.id.radioButton);
        descRadio = (ImageView) descView.findViewById(R.id.radioButton);
        sureButton = (TransTextView) contentView.findViewById(R.id.sure);
        ascText.setText(AppUtils.getString(R.string.com_talrotia_sort_asc));
        descText.setText(AppUtils.getString(R.string.com_talrotia_sort_desc));

        descView.setOnClickListener(clickListener);
        ascView.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);

        listView = (ListView) contentView.findViewById(R.id.sort_list);
        adapter = new SortAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the fieldKeys field, not the parameter. Only selectedField changes and
                // pendingOrder keeps its value. Picking myOrder therefore locks the order rows,
                // and picking another field unlocks them and shows the earlier order.
                selectedField = SortByFieldPopupWindow.this.fieldKeys[position];
                refreshSortState(selectedField, pendingOrder);
                // Redraws the list so the adapter moves the active bullet to the new
                // selectedField.
                adapter.notifyDataSetChanged();
            }
        });

        // The labels are loaded after setAdapter. Rows are not drawn until the dialog is shown, so
        // they still find their labels.
        if (marginMode) {
            loadShortLabels();
        } else {
            loadFullLabels();
        }
    }

    /**
     * Any order other than "A", including "" or null, gives the descending text.
     */
    private String getSortOrderText(String order) {
        return ASC.equals(order) ? AppUtils.getString(R.string.com_talrotia_sort_asc) : AppUtils.getString(R.string.com_talrotia_sort_desc);
    }

    @Keep
    public String getNameString() {
        // Example: field "1" with order "A" gives the code label followed by the ascending text in
        // parentheses. A field with no entry in fieldLabels puts the text "null" before the
        // parenthesis, because string concatenation prints null that way.
        return fieldLabels.get(sortField) + "(" + getSortOrderText(sortOrder) + ")";
    }

    @Keep
    public void setSortFieldOrder(String field, String order) {
        this.sortField = field;
        this.selectedField = field;
        if (!MY_ORDER.equals(field)) {
            this.sortOrder = order;
            this.pendingOrder = order;
        }
        refreshSortState(selectedField, pendingOrder);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Confirm branch. The working pair is committed and reported only while a listener
                // is set, and the dialog dismisses in both cases.
                case R.id.sure:
                    if (listener != null) {
                        sortField = selectedField;
                        sortOrder = pendingOrder;
                        listener.changeSortField(selectedField, pendingOrder);
                    }
                    dismiss();
                    break;
                // Order rows are made unclickable while myOrder is selected, so these two branches
                // are reached only for other fields.
                case R.id.asc_view:
                    pendingOrder = ASC;
                    refreshSortState(selectedField, pendingOrder);
                    break;
                case R.id.dec_view:
                    pendingOrder = DESC;
                    refreshSortState(selectedField, pendingOrder);
                    break;
            }
        }
    };

    @Override
    public void show() {
        // Re-applies the committed pair to the working pair and the order rows before showing.
        // When sortField is myOrder, pendingOrder is left as it was.
        if (MY_ORDER.equals(sortField)) {
            setSortFieldOrder(sortField, "");
        } else {
            setSortFieldOrder(sortField, sortOrder);
        }
        super.show();
    }

    /**
     * Passing null makes a later confirm dismiss without committing anything.
     */
    @Keep
    public void setmCallback(OnSortFieldChangeListener listener) {
        this.listener = listener;
    }

    private void loadThemeColors() {
        // Reads two attributes from the current activity's theme. Indexes 0 and 1 follow this
        // array's order, and the current colors serve as defaults. After recycle the TypedArray
        // must not be read.
        TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_sort_selected_color, R.attr.com_talrotia_sort_unSelected_color});
        selectedColor = a.getColor(0, selectedColor);
        unselectedColor = a.getColor(1, unselectedColor);
        a.recycle();
    }

    /** Short label set, used when marginMode is true. */
    private void loadShortLabels() {
        // Clearing first means keys from an earlier load do not remain.
        fieldLabels.clear();
        // The literal "myOrder" equals MY_ORDER, so this row locks the order rows.
        fieldLabels.put("myOrder", AppUtils.getString(R.string.com_talrotia_sort_myorder));
        // Quote keys
        fieldLabels.put("1",  AppUtils.getString(R.string.com_talrotia_list_code));
        fieldLabels.put("4",  AppUtils.getString(R.string.com_talrotia_list_name));
        fieldLabels.put("34", AppUtils.getString(R.string.com_talrotia_list_nominal));
        fieldLabels.put("40", AppUtils.getString(R.string.com_talrotia_fid_chg));
        fieldLabels.put("36", AppUtils.getString(R.string.com_talrotia_fid_chg_per));
        fieldLabels.put("37", AppUtils.getString(R.string.com_talrotia_fid_turnover));
        fieldLabels.put("38", AppUtils.getString(R.string.com_talrotia_fid_volume));
        fieldLabels.put("43", AppUtils.getString(R.string.com_talrotia_fid_peratio));
        fieldLabels.put("55", AppUtils.getString(R.string.com_talrotia_fid_yield));
        fieldLabels.put("cnyCode", AppUtils.getString(R.string.com_talrotia_list_cnycode));
        fieldLabels.put("cnyPrem", AppUtils.getString(R.string.com_talrotia_list_cnyprem));
        fieldLabels.put("PL", AppUtils.getString(R.string.com_talrotia_fid_pl));
    }

    /** Full label set, covering quote keys and trade list keys. */
    private void loadFullLabels() {
        fieldLabels.clear();
        fieldLabels.put("myOrder", AppUtils.getString(R.string.com_talrotia_sort_myorder));
        fieldLabels.put("1",   AppUtils.getString(R.string.com_talrotia_list_code));
        fieldLabels.put("4",   AppUtils.getString(R.string.com_talrotia_list_name));
        // Keys "2", "3" and "4" all show the same name label.
        fieldLabels.put("3",   AppUtils.getString(R.string.com_talrotia_list_name));
        fieldLabels.put("2",   AppUtils.getString(R.string.com_talrotia_list_name));
        fieldLabels.put("34",  AppUtils.getString(R.string.com_talrotia_list_nominal));
        // Key "40" uses the list_change string in this set, while the short set uses fid_chg.
        fieldLabels.put("40",  AppUtils.getString(R.string.com_talrotia_list_change));
        fieldLabels.put("36",  AppUtils.getString(R.string.com_talrotia_fid_chg_per));
        fieldLabels.put("37",  AppUtils.getString(R.string.com_talrotia_fid_turnover));
        fieldLabels.put("38",  AppUtils.getString(R.string.com_talrotia_fid_volume));
        fieldLabels.put("43",  AppUtils.getString(R.string.com_talrotia_fid_peratio));
        fieldLabels.put("55",  AppUtils.getString(R.string.com_talrotia_fid_yield));
        fieldLabels.put("289", AppUtils.getString(R.string.com_talrotia_fid_net));
        fieldLabels.put("hcode",   AppUtils.getString(R.string.com_talrotia_list_hcode));
        fieldLabels.put("a_code",  AppUtils.getString(R.string.com_talrotia_list_acode));
        fieldLabels.put("ahPrem",  AppUtils.getString(R.string.com_talrotia_list_prem));
        fieldLabels.put("hkCode",  AppUtils.getString(R.string.com_talrotia_list_hkcode));
        fieldLabels.put("adrPrem", AppUtils.getString(R.string.com_talrotia_list_adrprem));
        fieldLabels.put("hkdCode", AppUtils.getString(R.string.com_talrotia_list_hkdcode));
        fieldLabels.put("cnyCode", AppUtils.getString(R.string.com_talrotia_list_cnycode));
        fieldLabels.put("cnyPrem", AppUtils.getString(R.string.com_talrotia_list_cnyprem));
        fieldLabels.put("PL",      AppUtils.getString(R.string.com_talrotia_fid_pl));
        // Trade list keys
        fieldLabels.put(TRADE_MY_ORDER,AppUtils.getString(R.string.com_talrotia_sort_myorder));
        fieldLabels.put(MARKET_VAL, AppUtils.getString(R.string.com_talrotia_trade_sort_marketval));
        fieldLabels.put(STOCK_CODE, AppUtils.getString(R.string.com_talrotia_trade_sort_stockcode));
        fieldLabels.put(STOCK_NAME, AppUtils.getString(R.string.com_talrotia_trade_sort_stockname));
        fieldLabels.put(NOMINAL, AppUtils.getString(R.string.com_talrotia_trade_sort_nominal));
        fieldLabels.put(PRICE, AppUtils.getString(R.string.com_talrotia_trade_sort_price));
        fieldLabels.put(AVG_PRICE, AppUtils.getString(R.string.com_talrotia_trade_sort_avgprice));
        fieldLabels.put(REF_NO, AppUtils.getString(R.string.com_talrotia_trade_sort_refno));
        fieldLabels.put(EXE_TIME, AppUtils.getString(R.string.com_talrotia_trade_sort_exetime));
        fieldLabels.put(BUY_SELL, AppUtils.getString(R.string.com_talrotia_trade_sort_buysell));
        fieldLabels.put(ORDER_STUTAS, AppUtils.getString(R.string.com_talrotia_trade_sort_order_status));
        fieldLabels.put(GOOD_TIL, AppUtils.getString(R.string.com_talrotia_trade_sort_goodtil));
        fieldLabels.put(STOCK_ON_HAND, AppUtils.getString(R.string.com_talrotia_trade_sort_stock_onhand));
        fieldLabels.put(ORDER_TYPE, AppUtils.getString(R.string.com_talrotia_trade_sort_order_type));
        fieldLabels.put(ORDER_TIMR, AppUtils.getString(R.string.com_talrotia_trade_sort_order_time));
        fieldLabels.put(EXE_PRICE, AppUtils.getString(R.string.com_talrotia_trade_sort_exe_price));
        fieldLabels.put(SELL_QUEUE, AppUtils.getString(R.string.com_talrotia_trade_sort_sell_queue));
        fieldLabels.put("Margin_Val", AppUtils.getString(R.string.com_talrotia_trade_sort_sell_MarginVal));
        fieldLabels.put(EXCHANGE_CODE, AppUtils.getString(R.string.com_talrotia_trade_sort_exchange_code));
        fieldLabels.put("currency", AppUtils.getString(R.string.com_talrotia_trade_sort_currency));
        fieldLabels.put("trade", AppUtils.getString(R.string.com_talrotia_trade_sort_trade));
        fieldLabels.put("exe", AppUtils.getString(R.string.com_talrotia_trade_sort_exe));
        fieldLabels.put("Quantity", AppUtils.getString(R.string.com_talrotia_trade_sort_quantity));
        fieldLabels.put("avg_cost", AppUtils.getString(R.string.com_talrotia_trade_sort_avgCost));
        fieldLabels.put("profitLoss", AppUtils.getString(R.string.com_talrotia_trade_sort_profitLoss));
    }

    /**
     * Gives one row per fieldKeys entry, and the item id is the position. The row whose key equals
     * selectedField gets the active bullet and the selected color; every other row gets the
     * inactive bullet and the unselected color.
     */
    class SortAdapter extends BaseAdapter {
        @Override public int getCount() { return fieldKeys.length; }
        @Override public Object getItem(int position) { return fieldKeys[position]; }
        @Override public long getItemId(int position) { return position; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder kept in their tag. That is why label, bullet and
            // color are all set on every call: otherwise a recycled row would show the previous
            // row's state.
            if (convertView == null) {
                // Passing the parent gives correct layout params. attachToRoot is false because
                // ListView adds rows itself.
                convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(
                        R.layout.com_talrotia_sort_listitem, parent, false);
                holder = new ViewHolder();
                holder.label = (TransTextView) convertView.findViewById(R.id.name);
                holder.radio = (ImageView) convertView.findViewById(R.id.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String key = fieldKeys[position];
            holder.label.setText(fieldLabels.get(key));
            // equals is called on the key, so fieldKeys entries must be non-null. A null
            // selectedField simply matches no row.
            if (key.equals(selectedField)) {
                holder.radio.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.label.setTextColor(selectedColor);
            } else {
                holder.radio.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.label.setTextColor(unselectedColor);
            }
            return convertView;
        }
        class ViewHolder {
            TransTextView label;
            ImageView radio;
        }
    }

    @Keep
    public interface OnSortFieldChangeListener {
        void changeSortField(String field, String order);
    }
}
