/*
 * Runs a bottom-anchored popup for entering price alerts, with a stock code row, a custom numeric
 * keypad and two panels: one for adding several thresholds at once and one for changing the value
 * of a single existing alert. A show call records the mode and calls setModeFields, which picks
 * the panel and the first field the keypad writes into. In add mode it also starts a background
 * search thread. Text typed into the code field goes into a one-slot queue. The thread takes it,
 * runs BrokerAutoFormatter, and posts matches back to the main thread to fill the suggestion list.
 * Focus listeners keep currentEdit pointing at the field the keypad feeds. The add and save
 * actions pass the collected values to AlertManager. dismiss clears the code, the name and the
 * alert item, and stops the thread.
 */
package app.pricealert;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.DetectsSoftKeypadLinearLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;

import adapter.StockListAdapter;
import app.alert.AlertItem;
import app.log.Logger;
import app.market.BrokerAutoFormatter;
import app.market.data.StockStruct;
import app.request.RequestApi;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Mode 0 is the add panel and mode 1 is the edit panel. For edit mode to fill its value field,
 * setEditPas and, optionally, setTypenames must run before show.
 */
public class PriceEditPopup extends PopupWindow {

    /**
     * Field that the on-screen digit, 00/point and backspace keys act on. It is null until a mode
     * or a focus change sets it, which is why the key handlers check it first.
     */
    public EditText currentEdit;
    /**
     * The code field while code entry is active. show(anchor, operation) sets it and show with a
     * code argument sets it to null. The next key compares currentEdit with it to decide whether
     * to validate a code or step through the price fields.
     */
    public EditText lastCodeEdit;
    /**
     * Set by both show methods. The next/save key treats 0 as add and any other value as edit.
     */
    public int mode = 0;
    Button searchButton;
    Button doubleZeroButton;
    LinearLayout backspaceButton;
    /**
     * Maps an alert type string to the label shown beside the edit value. When it is null, the raw
     * type string is shown instead.
     */
    HashMap<String, String> typeNames;
    EditText bidEdit;
    EditText askEdit;
    EditText changeEdit;
    EditText changePercentEdit;
    EditText volumeEdit;
    EditText toCallEdit;
    TextView remark1;
    TransTextView addButton;
    TransTextView toCallName;
    EditText valueEdit;
    TransTextView valueName;
    TransTextView remark2;
    Button keyboard1;
    Button keyboard2;
    Button keyboard3;
    Button keyboard4;
    Button keyboard5;
    Button keyboard6;
    Button keyboard7;
    Button keyboard8;
    Button keyboard9;
    Button keyboard0;
    /**
     * Passed unchanged to AlertManager.addAlert and AlertManager.modifyAlert.
     */
    EditCallback callback;
    InputMethodManager inputMethodManager;
    private View rootView;
    private View addPriceView;
    private View editPriceView;
    private View titleLayout;
    private View acLayout;
    private EditText codeEdit;
    private ListView searchListView;
    private TransTextView nameEdit;
    private ImageView closeIcon;
    private LinearLayout searchListLayout;
    private View noResultView;
    private View topLayout;
    private String code;
    private String stockName;
    private StockListAdapter stockAdapter;
    private AlertItem alertItem;
    private LinearLayout keypadLayout;
    /**
     * Holds at most one pending query. The code field's watcher clears the queue before adding, so
     * the slot is always free for add and only the newest text waits for the search thread.
     */
    private final BlockingQueue<String> searchQueue = new ArrayBlockingQueue<String>(1);
    /**
     * Message code that refreshHandler reacts to; any other code is ignored.
     */
    private final int refreshMessage = 11;
    /**
     * Written by the search callback and read on the main thread by refreshHandler and the code
     * field's watcher. Vector synchronizes each single call.
     */
    private final Vector<StockStruct> stockList = new Vector<StockStruct>();
    /**
     * Checked by the search loop before each wait. dismiss sets it and
     * setModeFields/startSearchThread reset it.
     */
    private boolean searchStopped = false;
    private Thread searchThread;
    /**
     * The last text taken from the queue. It lets the loop skip a repeated query and lets the
     * callback drop results that no longer match the current text.
     */
    private String currentSearch = "";
    private String previousSearch = "";
    /**
     * Created without a Looper argument, so it runs on the thread that builds the popup. Search
     * results reach the list views through it rather than directly from the worker thread.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessage:
                    stockAdapter.setStockList(stockList);
                    // An empty result, for example after the code field is cleared, shows the
                    // no-result view and hides the list. Any match reverses that.
                    if (stockList != null && !stockList.isEmpty()) {
                        noResultView.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                    } else {
                        noResultView.setVisibility(View.VISIBLE);
                        searchListView.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Result of the last code check done by the next key. It is -1-based: false only when
     * AppUtils.checkCodevalid returned -1.
     */
    private boolean codeValid = true;
    /**
     * Both are read from theme attributes in initViews. normalBackground marks editable fields;
     * fixedBackground marks the code field when edit mode locks it.
     */
    private Drawable normalBackground = null;
    private Drawable fixedBackground = null;

    /**
     * The layout is inflated from AppUtils.mainActivity, which therefore must be set before
     * construction. The popup spans the full width and wraps its content height.
     */
    public PriceEditPopup(EditCallback callback) {
        super();
        rootView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_price_edit_keyboard, null);
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ((DetectsSoftKeypadLinearLayout)rootView.findViewById(R.id.main)).setListener(new DetectsSoftKeypadLinearLayout.SoftKeypadListener() {

            @Override
            public void onSoftKeyboardShown(boolean isShowing) {
                if(isShowing) {
                    keypadLayout.setVisibility(View.GONE);
                }else if(!isShowing && (codeEdit != null && !codeEdit.hasFocus())) {
                    keypadLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // A non-null background lets outside touches close the window on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
        // Focusable so the edit fields can take focus and an input method can attach to the popup.
        this.setFocusable(true);

        this.callback = callback;
        // The window may use the input method, and it resizes instead of being covered when the
        // system keyboard appears.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputMethodManager = (InputMethodManager) AppUtils.mainActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        //初始化输入框和键盘及其相关事件处理。
        initViews();

    }

    /**
     * 处理价格、升降％的输入框，在输入后四位小数后，去掉尾一数
     * 当首位是小数位时，自动扩展输入格为0.XXX
     */
    private void formatPriceInput(Editable editable, EditText currentEdit) {
        // Text changes go through this rule set. Each setText fires the watcher again with the new
        // text, and each rewrite produces text that no longer matches its own rule, so the
        // recursion ends. Examples: "00" becomes "0", "." becomes "0.", and "05" becomes "5" with
        // the cursor at the end.
        String str = editable.toString();
        if (str.startsWith("00")) {
            currentEdit.setText("0");
            currentEdit.setSelection(1);
            return;
        } else if (str.startsWith(".")) {
            currentEdit.setText("0.");
            currentEdit.setSelection(2);
            return;
        } else if (str.startsWith("0") && str.length() >= 2 && !str.startsWith("0.")) {
            String newString = str.substring(1, str.length());
            currentEdit.setText(newString);
            currentEdit.setSelection(newString.length());
            return;
        }
        if (str.split(".").length > 2) {
            AppUiHelper.showMessage(R.string.com_talrotia_price_valid_value, false);
            currentEdit.setText("");
        }
        // point_index is measured from the decimal point, so more than three decimals are cut. For
        // "1.2345", point_index is 1 and ".2345" has 5 characters, so the text becomes "1.234".
        int point_index = str.indexOf(".");
        if (point_index != -1 && str.substring(point_index, str.length()).length() > 4) {
            String newString = str.substring(0, point_index + 4);

            currentEdit.setText(newString);
            currentEdit.setSelection(newString.length());
        } else {
            // Length limits when the decimals are within range. "123456789." (10 characters) loses
            // its trailing point. An 11-character text without a point is cut to 10. A
            // 12-character text with a point is cut to 11.
            switch (str.length()) {
                case 10:
                    if (str.endsWith(".")) {
                        String newString = editable.subSequence(0, 9).toString();

                        currentEdit.setText(newString);
                        currentEdit.setSelection(newString.length());
                    }
                    break;
                case 11:
                    if (str.endsWith(".") || point_index == -1) {
                        String newString = editable.subSequence(0, 10).toString();

                        currentEdit.setText(newString);
                        currentEdit.setSelection(newString.length());
                    }
                    break;
                case 12:
                    if (point_index != -1) {
                        String newString = editable.subSequence(0, 11).toString();

                        currentEdit.setText(newString);
                        currentEdit.setSelection(newString.length());
                    }
                    break;
            }
        }

    }

    private void formatVolumeInput(Editable editable, EditText currentEdit) {
        // Volume rules: a leading "00" is rejected with a message and the field is emptied.
        // Anything else is limited to ten digits.
        String str = editable.toString();
        if (str.startsWith("00")) {
            AppUiHelper.showMessage(R.string.com_talrotia_price_valid_value, false);
            currentEdit.setText("");
            return;
        }
        int length = editable.toString().length();
        String string = editable.toString();
        // With grouping commas, the digits are capped at ten and regrouped with DecimalFormat's
        // default locale pattern. For example, "12,345,678,901" strips to 11 digits, keeps
        // "1234567890", and shows "1,234,567,890".
        if (editable.toString().contains(",")) {
            String replace = editable.toString().replace(",", "");
            if (replace.length() > 10) {

                DecimalFormat df = new DecimalFormat();
                String strLong = df.format(Long.parseLong(replace.substring(0, 10)));
                currentEdit.setText(strLong);
                currentEdit.setSelection(currentEdit.getText().length());
            }
        } else if (length > 10) {
            currentEdit.setText(string.substring(0, 10));
            currentEdit.setSelection(currentEdit.getText().length());
        }
    }

    /**
     * Resets the add panel for a fresh entry. The to-call field stays disabled and without a
     * background until setCodeAndName accepts a stock code.
     */
    private void clearInputs() {
        codeEdit.setText("");
        nameEdit.setText("");
        bidEdit.setText("");
        askEdit.setText("");
        changeEdit.setText("");
        changePercentEdit.setText("");
        volumeEdit.setText("");
        toCallEdit.setText("");
        toCallEdit.setEnabled(false);
        AppUtils.setBackgroundDrawable(toCallEdit, null);
        setAddRemark(null);
    }

    /**
     * 读取、输入时，动态加载代码所对应名称的处理
     */
    private void loadStockName(final String key) {
        // The name comes from AlertManager.codeNameCache when it holds a non-empty entry for the
        // key. Otherwise RequestApi is asked, and only its first result is used.
        Map<String, String> lightDB = AlertManager.codeNameCache;
        if (lightDB != null && !TextUtils.isEmpty(lightDB.get(key)) ) {
            String name = AlertManager.codeNameCache.get(key);
            nameEdit.setText(name);
            setCodeAndName(key, name);
        } else {
            RequestApi.requestStockName(new Response.Listener<List<String>>() {

                @Override
                public void onResponse(List<String> result) {
                    if (result.size() > 0) {
                        // The pipe is escaped because String.split takes a regular expression. A
                        // reply without exactly two parts is ignored.
                        String[] valueAry = result.get(0).split("\\|");
                        if (valueAry.length == 2) {
                            // The reply can come after the user has moved to another code. Shown
                            // name, stored code and name are only replaced when the returned code
                            // still equals code.
                            if (valueAry[0].equals(code)) {
                                nameEdit.setText(valueAry[1]);
                                setCodeAndName(valueAry[0], valueAry[1]);
                            }
                        }

                    }
                }
            }, key);
        }
    }

    private String formatCode(String tempCode) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(tempCode)) return tempCode;

        // Texts shorter than six characters go through StringUtil.parseToInt and back to a string.
        // Longer ones get an exchange prefix from their first digit: "000001" becomes "SZ.000001"
        // and "600000" becomes "SH.600000". Other leading digits are left as they are.
        if (tempCode.length() < 6) {
            tempCode = StringUtil.parseToInt(tempCode) + "";
        } else {
            if (tempCode.startsWith("0") || tempCode.startsWith("3")) {
                tempCode = "SZ." + tempCode;
            } else if (tempCode.startsWith("6")) {
                tempCode = "SH." + tempCode;
            }
        }
        return tempCode;
    }

    private void hideSoftKeyboard() {
        // The code field's window token is used because that field is the one that opens the
        // system keyboard. Before initViews has run there is nothing to hide.
        if(codeEdit != null){
            inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
        }
    }

    /**
     * Each call starts a new worker, so the previous one has to have been stopped by dismiss. The
     * worker blocks on the queue, skips a text equal to the one before, and never searches an
     * empty text.
     */
    private void startSearchThread() {
        searchStopped = false;
        searchThread = new Thread() {

            @Override
            public void run() {
                // 传递查询参数及查询行为
                while (!searchStopped) {
                    try {
                        // The current text is saved before blocking, so the equality check
                        // compares two texts taken in a row.
                        previousSearch = currentSearch;
                        currentSearch = searchQueue.take();
                        if (previousSearch.equals(currentSearch)) {
                            continue;
                        }
                        if (!currentSearch.equals("")) {
                            BrokerAutoFormatter.formatter(
                                    currentSearch,
                                    0,
                                    new BrokerAutoFormatter.StockCallback() {

                                        @Override
                                        public void stockCallBack(
                                                Vector<StockStruct> stock_list, String key) {
                                            // A reply is applied only if its key still matches the
                                            // newest text taken. A slow answer for "60" that
                                            // arrives after "600" was taken is dropped.
                                            if (key != null && key.equals(currentSearch)) {
                                                stockList.clear();
                                                stockList.addAll(stock_list);
                                                // Views are only updated on the main thread, so the
                                                // worker only signals the handler.
                                                refreshHandler.sendEmptyMessage(refreshMessage);
                                            }
                                        }
                                    });
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };
        searchThread.start();
    }

    /**
     * 对项目中的一些控件或公用效果处理。包含弹出键盘的处理及输入代码后台的自动搜索等功能
     */
    private void initViews() {
        if(rootView == null) return;
        // Reads two drawables from the current theme. The TypedArray is recycled right after, as
        // the platform requires.
        TypedArray tar = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_pop_up_editbox,R.attr.com_talrotia_pop_up_fix_editbox});
        normalBackground = tar.getDrawable(0);
        fixedBackground = tar.getDrawable(1);
        tar.recycle();
        addPriceView = rootView.findViewById(R.id.add_price);
        editPriceView = rootView.findViewById(R.id.edit_price);
        titleLayout = rootView.findViewById(R.id.title_ly);
        acLayout = rootView.findViewById(R.id.ac_ly);
        //=======================添加面板处理====================

        bidEdit = (EditText) addPriceView.findViewById(R.id.bid);
        askEdit = (EditText) addPriceView.findViewById(R.id.ask);
        changeEdit = (EditText) addPriceView.findViewById(R.id.chg);
        changePercentEdit = (EditText) addPriceView.findViewById(R.id.chg_per);
        volumeEdit = (EditText) addPriceView.findViewById(R.id.volume);
        toCallEdit = (EditText) addPriceView.findViewById(R.id.to_call);
        toCallName = (TransTextView) addPriceView.findViewById(R.id.to_call_name);
        // All numeric fields share focusListener, so focusing any of them makes it the keypad
        // target and turns the 00 key into a decimal point key.
        bidEdit.setOnFocusChangeListener(focusListener);
        askEdit.setOnFocusChangeListener(focusListener);
        changeEdit.setOnFocusChangeListener(focusListener);
        changePercentEdit.setOnFocusChangeListener(focusListener);
        volumeEdit.setOnFocusChangeListener(focusListener);
        toCallEdit.setOnFocusChangeListener(focusListener);
        //格式化
        bidEdit.addTextChangedListener(new PriceTextWatcher(AppUtils.context, bidEdit));
        askEdit.addTextChangedListener(new PriceTextWatcher(AppUtils.context, askEdit));
        changeEdit.addTextChangedListener(new PriceTextWatcher(AppUtils.context, changeEdit));
        changePercentEdit.addTextChangedListener(new PriceTextWatcher(AppUtils.context, changePercentEdit));
        volumeEdit.addTextChangedListener(new PriceTextWatcher(AppUtils.context, volumeEdit));
        toCallEdit.addTextChangedListener(new PriceTextWatcher(AppUtils.context, toCallEdit));
        remark1 = (TextView) addPriceView.findViewById(R.id.remark1);
        AppUtils.setTextSize(remark1, 14.0F);
        addButton = (TransTextView) addPriceView.findViewById(R.id.add);
        addButton.setOnClickListener(clickListener);

        //=========================================编辑面板处理==========

        valueEdit = (EditText) editPriceView.findViewById(R.id.value);
        valueEdit.setOnFocusChangeListener(focusListener);
        valueName = (TransTextView) editPriceView.findViewById(R.id.name);
        remark2 = (TransTextView) editPriceView.findViewById(R.id.remark2);
        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Formatting waits for an alert item, because its type decides the rules: type
                // "38" uses the volume rules and every other type uses the price rules.
                if (alertItem == null) return;
                if ("38".equals(alertItem.getAlerttype())) {
                    formatVolumeInput(s, valueEdit);
                } else {
                    formatPriceInput(s, valueEdit);
                }
            }
        });
        //=========================================通常处理==========
        View back = rootView.findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TransTextView title = (TransTextView) rootView.findViewById(com.talrotia.centaline.android.R.id.title);
        AppUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        title.setText(AuxiliaryUtil.getString(R.string.com_talrotia_menu_price_edit));

        //初始化自动搜索面板
        searchListLayout = (LinearLayout) rootView.findViewById(R.id.listview_layout);
        noResultView = rootView.findViewById(R.id.popup_search_no_result_stock_ttv);
        searchListView = (ListView) rootView.findViewById(R.id.popup_search_result_stock_listview);
        stockAdapter = new StockListAdapter();
        searchListView.setAdapter(stockAdapter);
        // Picking a suggestion stores its code and name, fills the code row, swaps the system
        // keyboard for the keypad, and moves focus to the bid field. The code field then loses
        // focus, so its listener re-checks the code from the displayed text and may replace the
        // stored value.
        searchListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                StockStruct tempS = stockAdapter.getStockList().get(position);
                code = tempS.getCode();
                stockName = tempS.getName();
                codeEdit.setText(StringUtil.formatCodeByRealCode(tempS.getCode()));
                nameEdit.setText(stockName + "");
                hideSoftKeyboard();
                keypadLayout.setVisibility(View.VISIBLE);
                if(currentEdit != null) {
                    currentEdit.clearFocus();
                }
                currentEdit = bidEdit;
                currentEdit.requestFocus();
            }

        });
        OnScrollListener scrollListener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than 0 (idle) means the list is moving, so the system keyboard
                // is hidden to show more results.
                if (scrollState != 0) {
                    hideSoftKeyboard();

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        searchListView.setOnScrollListener(scrollListener);
        //对数字键盘进行功能处理。数字键的统一处理。
        keypadLayout = (LinearLayout) rootView.findViewById(R.id.keyboard_keypad);
        keyboard1 = (Button) rootView.findViewById(R.id.keyboard_btn1);
        keyboard2 = (Button) rootView.findViewById(R.id.keyboard_btn2);
        keyboard3 = (Button) rootView.findViewById(R.id.keyboard_btn3);
        keyboard4 = (Button) rootView.findViewById(R.id.keyboard_btn4);
        keyboard5 = (Button) rootView.findViewById(R.id.keyboard_btn5);
        keyboard6 = (Button) rootView.findViewById(R.id.keyboard_btn6);
        keyboard7 = (Button) rootView.findViewById(R.id.keyboard_btn7);
        keyboard8 = (Button) rootView.findViewById(R.id.keyboard_btn8);
        keyboard9 = (Button) rootView.findViewById(R.id.keyboard_btn9);
        keyboard0 = (Button) rootView.findViewById(R.id.keyboard_btn0);
        doubleZeroButton = (Button) rootView.findViewById(R.id.keyboard_btn00);
        backspaceButton = (LinearLayout) rootView.findViewById(R.id.keyboard_btn_backspace);
        searchButton = (Button) rootView.findViewById(R.id.keyboard_btn_search);
        // The array is ordered so that each index equals the digit on its button. Each listener
        // appends its captured digit to the end of the target text, not at the cursor.
        Button[] keyboardsButtons = {keyboard0, keyboard1, keyboard2, keyboard3, keyboard4,
                keyboard5, keyboard6, keyboard7, keyboard8, keyboard9};
        for (int digit = 0; digit < keyboardsButtons.length; digit++) {
            final int digit_value = digit;
            keyboardsButtons[digit].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(currentEdit != null) {
                        currentEdit.append(String.valueOf(digit_value));
                    }
                }
            });
        }
        // These three keys share clickListener, which dispatches on the view id.
        doubleZeroButton.setOnClickListener(clickListener);
        backspaceButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);

        topLayout = rootView.findViewById(R.id.top_ll);
        codeEdit = (EditText) rootView.findViewById(R.id.code_edittext);
        nameEdit = (TransTextView) rootView.findViewById(R.id.name_edittext);
        closeIcon = (ImageView) rootView.findViewById(R.id.close_pad);

        closeIcon.setOnClickListener(clickListener);
        acLayout.setOnClickListener(clickListener);

        AppUtils.hideSoftInput(bidEdit);
        AppUtils.hideSoftInput(askEdit);
        AppUtils.hideSoftInput(changeEdit);
        AppUtils.hideSoftInput(changePercentEdit);
        AppUtils.hideSoftInput(volumeEdit);
        AppUtils.hideSoftInput(toCallEdit);
        AppUtils.hideSoftInput(valueEdit);
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        codeEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The search action on the system keyboard accepts the first suggestion when the
                // list is visible and non-empty. It then moves focus to the bid field, which
                // triggers code validation. Returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchListLayout.getVisibility() == View.VISIBLE					// 如果下拉框已经显示
                            && stockAdapter.getStockList() != null
                            && stockAdapter.getStockList().size() > 0) {
                        //点击第一个联想出来的item
                        StockStruct tempS = stockAdapter.getStockList().get(0);
                        codeEdit.setText(StringUtil.formatCodeByRealCode(tempS.getCode()));

                        Logger.info("chart", "onEditorAction  " + codeEdit.getText());
                        nameEdit.setText(tempS.getName());
                    }
                    if(currentEdit != null) {
                        currentEdit.clearFocus();
                    }

                    currentEdit = bidEdit;
                    currentEdit.requestFocus();
                }
                return true;
            }
        });
        //输入框的相关事件处理及调用预测面板处理

        codeEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clear-then-add keeps only the newest text queued. Text set by code, such as the
                // formatted code after validation, is queued too.
                searchQueue.clear();
                searchQueue.add(s.toString());


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Suggestions show only while the field is focused and not empty. Otherwise the
                // shared list is emptied, the handler shows the empty state, and the layout is
                // hidden as INVISIBLE, so it keeps its space.
                if (codeEdit.isFocused() && !"".equals(codeEdit.getText().toString())) {
                    searchListLayout.setVisibility(View.VISIBLE);
                } else {
                    stockList.clear();
                    refreshHandler.sendEmptyMessage(refreshMessage);

                    searchListLayout.setVisibility(View.INVISIBLE);
                }
            }

        });

        codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.info("chart", "onFocusChange:" + codeEdit.getText() + "  " + hasFocus);
                // On focus the code field becomes the keypad target with the "00" key and forces
                // the system keyboard open.
                if (hasFocus) {

                    setCodeEdit(codeEdit);
                    inputMethodManager.showSoftInput(codeEdit, InputMethodManager.SHOW_FORCED);
                } else {

                    inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                    //切换之前验明身份
                    String errMsg = checkValidCode();
                    if (errMsg == null) {
                        loadStockName(code);
                        codeEdit.setText(QuoteHelper.formatCodeByRealCode(code));
                        setAddRemark(null);
                    } else {
                        nameEdit.setText("");
                        setAddRemark(errMsg);
                    }
                }
            }
        });

    }

    /**
     * Prepares the panels for a mode; operation values other than 0 and 1 change nothing.
     */
    private void setModeFields(int operation) {
        if (operation == 0) {
            addPriceView.setVisibility(View.VISIBLE);
            editPriceView.setVisibility(View.GONE);
            searchButton.setText(AppUtils.getString(R.string.com_talrotia_next));
            // When code entry is active, the code field takes focus first. Opening the system
            // keyboard is posted to a later main-loop pass so that the focus change made here is
            // already done.
            if (lastCodeEdit != null) {
                currentEdit = lastCodeEdit;
                lastCodeEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(codeEdit, InputMethodManager.SHOW_FORCED);
                    }
                });

            } else {
                currentEdit = bidEdit;
            }
            AppUtils.setBackgroundDrawable(codeEdit, normalBackground);
            currentEdit.requestFocus();
            // Inputs are cleared after focus is placed. The search thread is restarted for this
            // showing because dismiss stopped the last one.
            clearInputs();
            searchStopped = false;
            startSearchThread();
        } else if (operation == 1) {
            addPriceView.setVisibility(View.GONE);
            editPriceView.setVisibility(View.VISIBLE);
            searchButton.setText(AppUtils.getString(R.string.com_talrotia_price_save));
            searchButton.setEnabled(true);
            // In edit mode the code is fixed: the field is disabled, drawn with fixedBackground,
            // and filled from the alert item with its name from the cache.
            codeEdit.setEnabled(false);
            AppUtils.setBackgroundDrawable(codeEdit, fixedBackground);
            if (alertItem != null) {
                String code = alertItem.getCode();
                codeEdit.setText(QuoteHelper.formatCodeByRealCode(code));
                nameEdit.setText(AlertManager.codeNameCache.get(code));
                String paramsCode = alertItem.getAlerttype(), paramsVal = alertItem.getValue();

                String inputStr = paramsVal;
                // A type "38" value passes through StringUtil.formatKMBToDouble and a default
                // DecimalFormat. DecimalFormat keeps at most three fraction digits, and its
                // grouping commas are removed so the volume rules see plain digits.
                if (paramsCode.equals("38")) {
                    DecimalFormat df = new DecimalFormat();
                    inputStr = df.format(StringUtil.formatKMBToDouble(paramsVal)).replace(",", "");
                }
                valueEdit.setText(inputStr);
                currentEdit = valueEdit;
                currentEdit.requestFocus();
                currentEdit.setSelection(currentEdit.getText().length());
                String typeName = paramsCode;
                // A typeNames map without this type gives a null label.
                if (typeNames != null) {
                    typeName = typeNames.get(paramsCode);
                }
                valueName.setText(typeName);
            }

            setEditRemark(null);
        }
    }

    /**
     * 核查代码是否正常
     */
    public String checkValidCode() {
        String errMsg = null;
        code = codeEdit.getText().toString().trim();
        if (code == null || code.length() == 0) {
            errMsg = AppUtils.getString(R.string.com_talrotia_code_empty);
        } else {
            // Texts that are not six characters long go through StringUtil.parseToInt first.
            if (code.length() != 6) {
                code = StringUtil.parseToInt(code) + "";
            }
            int vaCode = AppUtils.checkCodevalid(code);
            // Which results of checkCodevalid count as errors, and the message shown, depend on
            // the quote types ConfigurationUtils reports. When neither market type is set,
            // anything but 0 fails.
            if (ConfigurationUtils.isShQuoteTypeSs() && ConfigurationUtils.isSzQuoteTypeSs()) {
                if (vaCode == -1) {
                    errMsg = AppUtils.getString(R.string.com_talrotia_price_volid_hk_ashare);
                }
            } else if (ConfigurationUtils.isSzQuoteTypeSs()) {
                if (vaCode == -1 || vaCode == 1) {
                    errMsg = AppUtils.getString(R.string.com_talrotia_price_valid_hk_sz);
                }
            } else if (ConfigurationUtils.isShQuoteTypeSs()) {
                if (vaCode == -1 || vaCode == 2) {
                    errMsg = AppUtils.getString(R.string.com_talrotia_price_valid_hk_sh);
                }
            } else {
                if (vaCode != 0) {
                    errMsg = AppUtils.getString(R.string.com_talrotia_price_valid);
                }
            }
            // The exchange prefix follows the check result: if checkCodevalid returns 1 for
            // "600000", code becomes "SH.600000", and a result of 2 adds "SZ.".
            if (vaCode == 1) {
                code = "SH." + code;
            } else if (vaCode == 2) {
                code = "SZ." + code;
            }
        }
        return errMsg;
    }

    /**
     * onClick事件处理：退格、00、关闭、下一步/保存及添加
     */
    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // Dispatches on the id of the tapped view. Tapping the close icon or the area outside
            // the panel dismisses the popup.
            int viewId = v.getId();
            if (viewId == R.id.close_pad || viewId == R.id.ac_ly) {
                dismiss();
            } else if (viewId == R.id.keyboard_btn00) {
                // The 00 key's label doubles as its mode. It shows "." while a numeric field is
                // the target and "00" while the code field is. The point is appended only when the
                // text has none yet.
                String inputStr = doubleZeroButton.getText().toString();
                if (inputStr.equals("00")) {
                    if(currentEdit != null) {
                        currentEdit.append(inputStr);
                    }
                } else if (inputStr.equals(".")) {
                    String originStr = currentEdit.getText().toString();
                    if (!originStr.contains("."))
                    {
                        if(currentEdit != null) {
                            currentEdit.append(inputStr);
                        }
                    }
                }
            } else if (viewId == R.id.keyboard_btn_backspace) {
                // Backspace deletes the selection if there is one. Otherwise it removes the
                // character before the cursor, and does nothing at position 0.
                if(currentEdit == null) {
                    return;
                }
                int start = currentEdit.getSelectionStart();
                int end = currentEdit.getSelectionEnd();
                if (start == end) {
                    if (start > 0) {
                        currentEdit.getText().delete(start - 1, end);
                    }
                } else {
                    currentEdit.getText().delete(start, end);
                }
            } else if (viewId == R.id.keyboard_btn_search) {
                // In add mode this is the next key. From the code field it formats and checks the
                // code. An invalid code, where checkCodevalid returns -1, keeps focus there; a
                // valid one moves on to the bid field.
                if (mode == 0) {
                    if(currentEdit != null) currentEdit.clearFocus();
                    if(currentEdit == lastCodeEdit){
                        // When no code field is in use, the code already stored is checked instead
                        // of field text.
                        String inputCode = lastCodeEdit == null ? code : lastCodeEdit.getText().toString();
                        code = formatCode(inputCode);
                        codeValid = AppUtils.checkCodevalid(code) != -1;
                        if (!codeValid) {
                            currentEdit.requestFocus();
                        } else {
                            if(lastCodeEdit != null) {
                                // Focusing and then unfocusing the code field makes its listener
                                // run, which validates the code and loads its name.
                                lastCodeEdit.requestFocus();
                                lastCodeEdit.clearFocus();
                            }
                            currentEdit = bidEdit;
                            currentEdit.requestFocus();
                        }

                    }else{
                        // Elsewhere it steps bid, ask, change, change percent, volume, then
                        // to-call, which is skipped while disabled. At the last field, focus stays
                        // where it is.
                        if (currentEdit == bidEdit) {
                            currentEdit = askEdit;
                        } else if (currentEdit == askEdit) {
                            currentEdit = changeEdit;
                        } else if (currentEdit == changeEdit) {
                            currentEdit = changePercentEdit;
                        } else if (currentEdit == changePercentEdit) {
                            currentEdit = volumeEdit;
                        } else if (currentEdit == volumeEdit) {
                            if(toCallEdit.isEnabled()){
                                currentEdit = toCallEdit;
                            }
                        }
                        currentEdit.requestFocus();
                    }
                } else {
                    // In edit mode this is the save key. An empty value shows a remark and keeps
                    // the popup open. Otherwise the value is rounded through
                    // StringUtil.formatRoundNumber with 3, stored on the alert item, and sent to
                    // AlertManager.modifyAlert before the popup closes.
                    if (TextUtils.isEmpty(valueEdit.getText().toString())) {
                        setEditRemark(AppUtils.getString(R.string.com_talrotia_price_valid_value));
                        return;
                    }
                    String value = StringUtil.formatRoundNumber(valueEdit.getText().toString(), 3);
                    alertItem.setValue(value);
                    AlertManager.modifyAlert(alertItem.getCode(), alertItem.getId(), alertItem.getAlerttype(), value, callback);
                    dismiss();
                }
            } else if (viewId == R.id.add) {
                String validateCode;
                // The code is checked only while the code row is visible. show with a code
                // argument hides the row and sets the code through setCodeAndName.
                if (topLayout.getVisibility() == View.VISIBLE) {
                    validateCode = checkValidCode();
                    if (!TextUtils.isEmpty(validateCode)) {
                        nameEdit.setText("");
                        setAddRemark(validateCode);
                        return;
                    }
                }
                String bidValue = bidEdit.getText().toString(), askValue = askEdit.getText().toString(), changeValue = changeEdit.getText().toString(), chgper = changePercentEdit.getText().toString(), volumeValue = volumeEdit.getText().toString(),toCallValue = toCallEdit.getText().toString();
                // Each filled field adds its type id and value, each followed by a comma. Bid
                // "10.5" and change percent "2" give ids "53,36,", vals "10.5,2," and count 2.
                String ids = "", vals = "";
                int count = 0;
                if (!TextUtils.isEmpty(bidValue)) {
                    ids += "53,";
                    vals += bidValue + ",";
                    count++;
                }
                if (!TextUtils.isEmpty(askValue)) {
                    ids += "52,";
                    vals += askValue + ",";
                    count++;
                }
                if (!TextUtils.isEmpty(changeValue)) {
                    ids += "40,";
                    vals += changeValue + ",";
                    count++;
                }
                if (!TextUtils.isEmpty(chgper)) {
                    ids += "36,";
                    vals += chgper + ",";
                    count++;
                }
                if (!TextUtils.isEmpty(volumeValue)) {
                    ids += "38,";
                    vals += volumeValue + ",";
                    count++;
                }
                if (!TextUtils.isEmpty(toCallValue)) {
                    ids += "202,";
                    vals += toCallValue + ",";
                    count++;
                }
                if (!TextUtils.isEmpty(vals)) {
                    // At most 20 monitors are allowed in total. With 19 existing and 2 new, 21
                    // exceeds the limit, so a remark shows the current count and the limit and
                    // nothing is sent; reaching exactly 20 is allowed.
                    if (AlertManager.getCurMonitorCount() + count > 20) {
                        setAddRemark(AppUtils.getString(R.string.com_talrotia_alert_msg_limitnum,
                                AlertManager.getCurMonitorCount(), 20));
                        return;
                    }
                    AlertManager.addAlert(code, ids, vals, callback);
                    dismiss();
                } else {
                    // No field was filled, so a remark asks for a value and the popup stays open.
                    setAddRemark(AppUtils.getString(R.string.com_talrotia_price_valid_value));
                }

            }


        }
    };
    /**
     * 设置当前编辑框
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // A newly focused numeric field gets its caret at the end and becomes the keypad
            // target. If the code field was the target, it is unfocused first, which runs its
            // validation.
            if (hasFocus) {
                EditText editText = (EditText) v;
                editText.setSelection(editText.getText().length());

                if(lastCodeEdit != null && currentEdit == lastCodeEdit){
                    currentEdit.clearFocus();
                }
                currentEdit = editText;
                doubleZeroButton.setText(".");
            }
        }
    };

    /**
     * Hides the title row. Tapping the ac layout still closes the popup.
     */
    public void hideACTitle() {
        titleLayout.setVisibility(View.GONE);
        acLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 添加面板提示
     */
    public void setAddRemark(String infoMessage) {
        // Null or empty text hides the add-panel remark. Any other text shows it.
        if (remark1 != null) {
            if (TextUtils.isEmpty(infoMessage)) {
                remark1.setVisibility(View.GONE);
            } else {
                remark1.setVisibility(View.VISIBLE);
            }
            remark1.setText(infoMessage);
        }
    }

    /**
     * Stores the code and name. The to-call field is enabled, with the normal background, only for
     * codes that AlertManager.isStockCode accepts; for other codes it is disabled and the edit
     * remark is cleared.
     */
    public void setCodeAndName(String code, String name) {
        this.code = code;
        stockName = name;

        if (AlertManager.isStockCode(code)) {
            toCallEdit.setEnabled(true);
            AppUtils.setBackgroundDrawable(toCallEdit, normalBackground);
        } else {

            toCallEdit.setEnabled(false);
            AppUtils.setBackgroundDrawable(toCallEdit, null);
            setEditRemark(null);
        }
    }

    public void setCodeEdit(EditText codeEdit) {
        // Makes the given field the code field and the keypad target, unfocusing the previous
        // target and switching the 00 key back to "00". A null argument changes nothing.
        if (codeEdit != null) {
            lastCodeEdit = codeEdit;
            if(currentEdit != null && currentEdit != codeEdit){
                currentEdit.clearFocus();
            }
            currentEdit = codeEdit;
            doubleZeroButton.setText("00");
        }
    }

    /**
     * 编辑保存提示
     */
    public void setEditRemark(String infoMessage) {
        // Null or empty text hides the edit-panel remark. Any other text shows it.
        if (remark2 != null) {
            if (TextUtils.isEmpty(infoMessage)) {
                remark2.setVisibility(View.GONE);
            } else {
                remark2.setVisibility(View.VISIBLE);
            }
            remark2.setText(infoMessage);
        }
    }

    @Override
    public void dismiss() {
        // Clears the per-showing state. The flag stops the search loop and the interrupt wakes a
        // thread blocked on the queue, so the worker ends even when no text is pending.
        super.dismiss();
        code = null;
        stockName = null;
        alertItem = null;
        searchStopped = true;
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }


    }

    public void show(View anchor, int operation) {
        // Registers the popup in AppUtils.popupWindows until it is dismissed. The code row is
        // shown and enabled and becomes lastCodeEdit, so add mode starts on the code field. Edit
        // mode then disables it again in setModeFields.
        AppUtils.popupWindows.add(this);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.popupWindows.remove(PriceEditPopup.this);
            }
        });
        mode = operation;
        topLayout.setVisibility(View.VISIBLE);
        codeEdit.setEnabled(true);
        lastCodeEdit = codeEdit;
        setModeFields(operation);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup for a given code with the code row hidden, so add mode starts on the bid
     * field.
     */
    public void show(View anchor, int operation, String code) {
        AppUtils.popupWindows.add(this);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AppUtils.popupWindows.remove(PriceEditPopup.this);
            }
        });
        lastCodeEdit=null;
        mode = operation;
        topLayout.setVisibility(View.GONE);
        setModeFields(operation);
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        // This runs after setModeFields because clearInputs there disables the to-call field.
        // setCodeAndName then enables it again for a stock code; the name is left null.
        this.setCodeAndName(code, null);
    }

    /**
     * Must be set before show in edit mode; dismiss clears it.
     */
    public void setEditPas(AlertItem alertItem) {
        this.alertItem = alertItem;

    }

    public void setTypenames(HashMap<String, String> nameAble) {
        typeNames = nameAble;
    }

    /**
     * Applies the price or volume rules to one field, chosen by that field's view id.
     */
    class PriceTextWatcher implements TextWatcher {

        Context context;
        EditText edit;

        public PriceTextWatcher(Context context, EditText edit) {
            super();
            this.context = context;
            this.edit = edit;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable str) {
            // Bid, ask, change, change percent and to-call use the price rules and volume uses the
            // volume rules. A field with any other id is left unformatted.
            if (edit.getId() == R.id.bid || edit.getId() == R.id.ask
                    || edit.getId() == R.id.chg
                    || edit.getId() == R.id.chg_per
                    || edit.getId() == R.id.to_call) {
                formatPriceInput(str, edit);
            } else if (edit.getId() == R.id.volume) {
                formatVolumeInput(str, edit);
            }

        }

    }
}
