/*
 * Provides a full-screen dialog for entering a stock code and, in search mode, the holding shares,
 * average price, fee and trade date to save into a numbered portfolio. Text typed into the code
 * box goes into a one-slot queue. A background search thread drains that queue and posts the
 * matches to the result list through the handler. A custom digit keypad writes into whichever
 * field focusedEdit points at, and it swaps places with the system keyboard as the soft-keypad
 * listener reports. Saving validates the fields, checks the portfolio through PortfolioManager and
 * may ask whether to overwrite or accumulate. It then runs a PortfolioSaveTask that changes the
 * in-memory portfolio first and rolls it back if the server call fails.
 */
package com.talrotia.library.components;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;

import adapter.StockListAdapter;
import app.model.QuoteData;
import app.market.BrokerAutoFormatter;
import app.marketdata.MarketDataStore;
import app.request.RequestApi;
import app.market.data.StockStruct;
import watchlist.PortfolioDialog;
import watchlist.PortfolioManager;
import watchlist.WatchlistEditFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Serves as the dialog itself and as the soft-keypad listener of its root layout, so it can hide
 * its own keypad while the system keyboard is up. codeEdit, codeNameText and codeErrorText exist
 * only after setCodeEdit(true, ...). The portfolio fields exist only when the dialog is built in
 * search mode, so several methods check these views for null before using them.
 */
public class PortfolioKeypadDialog extends Dialog implements DetectsSoftKeypadLinearLayout.SoftKeypadListener {
    /**
     * Selects US code validation, the US name request, US portfolio numbering and the immediate
     * sync-before-save path in place of the wait thread.
     */
    private boolean isUs = false;
    /**
     * Set by setPorfolioData; makes save overwrite the existing entry directly without asking the
     * portfolio first. Cleared by dismiss in search mode.
     */
    private boolean isModify;
    /**
     * When true, the portfolio fields are shown and the search key becomes Next, stepping through
     * the fields; when false, that key adds to the watchlist.
     */
    private boolean isSearchMode;
    /**
     * Set when code validation fails. It blocks saving, stops the save wait loop, and keeps Next
     * from leaving the code field; show, dismiss and setPorfolioData reset it.
     */
    private boolean hasError;
    InputMethodManager inputMethodManager;

    /**
     * Holds the chosen trade date; the date picker writes into it and updateDateText renders it
     * into dateEdit, so it keeps the last picked date across dismissals.
     */
    private Calendar calendar = StringUtil.getCalendar(false);
    /**
     * The field the keypad keys act on; it can differ from the view holding Android focus, for
     * example after codeEdit drops focus but keys still append to it.
     */
    public EditText focusedEdit;
    public EditText codeEdit;
    private EditText shareCountEdit;
    private EditText avgPriceEdit;
    private EditText feeEdit;
    private EditText dateEdit;

    private TransTextView porText;
    public TransTextView hintText;
    public TransTextView codeNameText;
    public TransTextView codeErrorText;
    private TransTextView titleText;
    private TransTextView saveButton;

    private ImageView selectImage;
    public LinearLayout porSelectLayout;
    private PortfolioDialog porOverwriteDialog;
    private PortfolioDatePickerDialog datePickerDialog;
    private PortfolioPickerDialog porSelectDialog;
    private WatchListListener watchListListener;
    private CloseListener closeListener;
    private PortfolioManager.PortfolioSaveCallback addCallback;
    private RefreshContentFragment loadingCallback;

    /**
     * These values are read from the fields at save time and then normalised or combined by
     * submitPortfolio before they are handed to PortfolioSaveTask.
     */
    public String stockCode;
    public String stockName;
    public String shareCount;
    public String avgPrice;
    public String fee;
    public String tradeDate;

    private View keyboardView;
    /**
     * Selected portfolio; US selections are stored as the picker index plus 6, and the number 6
     * itself is handled as a separate non-selectable case.
     */
    private int portfolioNo;
    private boolean porSelectable;

    private final int MSG_SAVE_SYNC = 10003;
    private final int ACTION_ADD = 1;
    private final int ACTION_OVERWRITE = 2;
    private final int ACTION_ACCUMULATE = 3;
    /**
     * Set by checkValidCode and checkValidUSCode: 1 adds an "SH." prefix, 2 adds "SZ.", 3 marks a
     * US code, and -1 marks a non-numeric or rejected entry.
     */
    public int codeValidity;
    private int marketType;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the dialog; the search thread and the save wait thread reach the UI only through
     * it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // the portfolio accepts the code
                    submitPortfolio(ACTION_ADD);
                    break;
                case 2:
                    // the portfolio is full
                    if (portfolioNo < 6) setErrMsg(AppUtils.getString(R.string.com_talrotia_portfolio) + " " + portfolioNo + AppUtils.getString(R.string.com_talrotia_portfolio_full));
                    else if (portfolioNo > 6) setErrMsg(AppUtils.getString(R.string.com_talrotia_us_portfolio) + AppUtils.getString(R.string.com_talrotia_portfolio_full));
                    else setErrMsg(AppUtils.getString(R.string.com_talrotia_ashare_portfolio) + AppUtils.getString(R.string.com_talrotia_portfolio_full));
                    break;
                case 3:
                    // the code is already in the portfolio: ask whether to overwrite or accumulate
                    if (porOverwriteDialog == null) {
                        porOverwriteDialog = new PortfolioDialog();
                        porOverwriteDialog.setOnPorDialogListener(new PortfolioDialog.PortfolioActionListener() {
                            @Override
                            public void Overwrite() {
                                submitPortfolio(ACTION_OVERWRITE);
                            }

                            @Override
                            public void Accumulate() {
                                submitPortfolio(ACTION_ACCUMULATE);
                            }

                            @Override
                            public void Cancel() {

                            }
                        });
                    }

                    porOverwriteDialog.setData(portfolioNo, stockCode, stockName);
                    porOverwriteDialog.show();
                    break;
                // Copies the shared searchResults vector into the adapter on the handler thread,
                // after the search callback or the empty-text path has filled or cleared it.
                case MSG_UPDATE_LIST:
                    stockAdapter.setStockList(searchResults);
                    break;
                case MSG_SAVE_SYNC:
                    // Syncs the portfolio from the server first. Only when that returns 0 does it
                    // ask whether the code can be added, and that answer is sent back as message
                    // 1, 2 or 3. Any other sync result just hides the loading view.
                    loadingCallback.setLoadingVisibility(true);
                    PortfolioManager.getSyncPorfolio(portfolioNo, new PortfolioCallback() {
                        @Override
                        public void showMessage(int result) {
                            if (result == 0) PortfolioManager.tryToAddToPortfolio(portfolioNo, stockCode, new PortfolioCallback() {
                                @Override
                                public void showMessage(int result) {
                                    loadingCallback.setLoadingVisibility(false);
                                    handler.sendEmptyMessage(result);
                                }
                            });
                            else loadingCallback.setLoadingVisibility(false);
                        }
                    });
                    break;
            }
        }
    };
    Button keyboardBtn1;
    Button keyboardBtn2;
    Button keyboardBtn3;
    Button keyboardBtn4;
    Button keyboardBtn5;
    Button keyboardBtn6;
    Button keyboardBtn7;
    Button keyboardBtn8;
    Button keyboardBtn9;
    Button keyboardBtn0;
    Button keyboardBtn00;
    LinearLayout backspaceButton;
    Button searchButton;
    LinearLayout keyboardKeypad;
    LinearLayout topLayout;
    LinearLayout add2porLayout;
    /**
     * Shared click handler for the 00/dot key, backspace, search/next, save, the date field and
     * the portfolio selector; it dispatches on the view id.
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.keyboard_btn00) {
                // The key's label tracks the focused field. focusChangeListener and setCodeEdit
                // set it to "00" for whole-number input and to "." for the price and fee fields.
                String str = keyboardBtn00.getText().toString();

                if (str.equals("00")) {
                    if (focusedEdit != null) {
                        focusedEdit.append(str);
                        // Appending does not give focus, so the code field is focused again. Its
                        // focus listener then brings up the soft keyboard and makes codeEdit the
                        // keypad target.
                        if (focusedEdit == codeEdit && !focusedEdit.hasFocus()) {
                            focusedEdit.requestFocus();
                        }
                    }
                } else if (str.equals(".")) {
                    if (focusedEdit != null) {
                        // Allows only one decimal point; for example, with "12.5" in the field a
                        // dot press is ignored.
                        if (!focusedEdit.getText().toString().contains(".")) {
                            focusedEdit.append(str);
                            if (focusedEdit == codeEdit && !focusedEdit.hasFocus()) {
                                focusedEdit.requestFocus();
                            }
                        }
                    }
                }
            } else if (id == R.id.keyboard_btn_backspace) {
                if (focusedEdit == null)
                    return;

                int start = focusedEdit.getSelectionStart();
                int end = focusedEdit.getSelectionEnd();

                // With no selection, it removes the character before the cursor: with "123" and
                // the cursor at 3 it deletes range 2 to 3, leaving "12"; at position 0 nothing
                // happens. With a selection, it removes the selected range.
                if (start == end) {
                    if (start > 0) {
                        focusedEdit.getText().delete(start - 1, end);
                    }
                } else {
                    focusedEdit.getText().delete(start, end);
                }
            } else if (id == R.id.keyboard_btn_search) {
                if (isSearchMode) {

                    if (focusedEdit != null) {
                        focusedEdit.clearFocus();
                    }

                    // Next moves code to shares to price to fee. On the fee field it stays put and
                    // only re-requests focus, and while the code has an error focus stays on the
                    // code field.
                    if (focusedEdit == codeEdit) {
                        if (!hasError) {
                            focusedEdit = shareCountEdit;
                        }
                    } else if (focusedEdit == shareCountEdit) {
                        focusedEdit = avgPriceEdit;
                    } else if (focusedEdit == avgPriceEdit) {
                        focusedEdit = feeEdit;
                    }

                    focusedEdit.requestFocus();

                } else {
                    if (watchListListener != null)
                        watchListListener.add2WatchList();
                }
            } else if (v.getId() == R.id.save) {
                // An editable code field is validated by its own focus listener when focus is
                // cleared. A disabled, preset code is checked here directly, passing marketType as
                // the action argument.
                if (codeEdit != null) {
                    if (codeEdit.isEnabled()) {
                        if (focusedEdit == codeEdit) {
                            focusedEdit.clearFocus();
                        }
                    } else if (checkValidCode(marketType) != null) {
                        hasError = true;
                        setErrMsg(AppUtils.getString(R.string.com_talrotia_invalid_cannot_add));
                    }
                }
                // Any code error sends focus back to the code field and stops the save.
                if (hasError) {
                    if (focusedEdit != codeEdit)
                        focusedEdit.clearFocus();
                    codeEdit.requestFocus();
                    return;
                } else {
                    shareCount = shareCountEdit.getText().toString().trim();
                    avgPrice = avgPriceEdit.getText().toString().trim();
                    fee = feeEdit.getText().toString().trim();
                    tradeDate = dateEdit.getText().toString().trim();

                    // Runs only when some but not all of the three values are filled. For example,
                    // shares "100" with price and fee empty gives the empty-price message, and fee
                    // alone gives the empty-holding message. Shares "100" and price "5" with no
                    // fee matches neither branch, leaves message empty and carries on, so the fee
                    // is optional once both others are present.
                    if ((!shareCount.equals("") || !avgPrice.equals("") || !fee.equals(""))
                            && (shareCount.equals("") || avgPrice.equals("") || fee.equals(""))) {
                        String message = "";
                        if (shareCount.equals("") && (!avgPrice.equals("") || !fee.equals(""))) {
                            shareCountEdit.requestFocus();
                            message = AppUtils.getString(R.string.com_talrotia_hld_empty);
                        } else if (avgPrice.equals("") && (!shareCount.equals("") || !fee.equals(""))) {
                            avgPriceEdit.requestFocus();
                            message = AppUtils.getString(R.string.com_talrotia_avg_empty);
                        } else if (feeEdit.equals("") && shareCount.equals("") && avgPrice.equals("")) {
                        }

                        if (!message.equals("")) {
                            setErrMsg(message);

                            return;
                        }
                    }

                    if (!shareCount.equals("") && !avgPrice.equals("")) {
                        // check share holding and average prices value zero.
                        String message = "";
                        // Zero is checked before the upper limits, and shares before price; for
                        // example, "0" shares with price "0" reports only the holding message.
                        if (Double.valueOf(shareCount) == 0 || Double.valueOf(avgPrice) == 0) {
                            if (Double.valueOf(shareCount) == 0) {
                                shareCountEdit.requestFocus();
                                message = AppUtils.getString(R.string.com_talrotia_hld_0);
                            } else if (Double.valueOf(avgPrice) == 0) {
                                avgPriceEdit.requestFocus();
                                message = AppUtils.getString(R.string.com_talrotia_avg_0);
                            }
                        } else {

                            // The price must not exceed 9999999.999. The fee is checked against
                            // 99999999.99 only when it is filled and the price passed.
                            if (Double.valueOf(avgPrice) > 9999999.999) {
                                avgPriceEdit.requestFocus();
                                message = AppUtils.getString(R.string.com_talrotia_avg_big);
                            } else if (!fee.equals("")) {
                                if (Double.valueOf(fee) > 99999999.99) {
                                    feeEdit.requestFocus();
                                    message = AppUtils.getString(R.string.com_talrotia_fee_big);
                                }
                            }
                        }

                        if (!message.equals("")) {
                            setErrMsg(message);

                            return;
                        }

                    }

                    // A modify goes straight to overwrite; a US entry syncs at once; any other
                    // entry first waits for the name lookup on a background thread.
                    if (isModify) {
                        submitPortfolio(ACTION_OVERWRITE);
                    } else {
                        if (isUs) {
                            handler.sendEmptyMessage(MSG_SAVE_SYNC);
                        } else {
                            saveButton.setEnabled(false);
                            // wait until the stock name has been looked up, the code changed or an error was found
                            new Thread() {
                                @Override
                                public void run() {
                                    String code = codeEdit != null ? codeEdit.getText().toString().trim() : null;
                                    while (!hasError && TextUtils.isEmpty(stockName) && (code == null || code.equals(codeEdit.getText().toString().trim()))) {
                                        try {
                                            sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveButton.setEnabled(true);
                                        }
                                    });
                                    if (!hasError && isShowing())
                                        handler.sendEmptyMessage(MSG_SAVE_SYNC);
                                }
                            }.start();
                        }
                    }
                }
            } else if (v.getId() == R.id.date) {
                showDatePicker();
            } else if (v.getId() == R.id.por_text || v.getId() == R.id.img_select) {
                showPortfolioSelector();
            }
        }
    };
    /**
     * Attached to the shares, price and fee fields. On focus it shows the keypad, moves the cursor
     * to the end so keys and backspace act there, takes the keypad target from the code field, and
     * relabels the 00/dot key.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (keyboardKeypad.getVisibility() != View.VISIBLE) {
                    keyboardKeypad.setVisibility(View.VISIBLE);
                }

                EditText et = (EditText) v;
                et.setSelection(et.getText().length());

                if (codeEdit != null) {
                    // Clearing the code field's focus triggers its validation listener before the
                    // target moves to the new field.
                    if (focusedEdit == codeEdit) {
                        focusedEdit.clearFocus();
                    }
                }

                focusedEdit = et;

                if (focusedEdit == shareCountEdit) {
                    keyboardBtn00.setText("00");
                } else if (focusedEdit == avgPriceEdit) {
                    keyboardBtn00.setText(".");
                } else if (focusedEdit == feeEdit) {
                    keyboardBtn00.setText(".");
                }
            }
        }
    };

    /**
     * Builds the layout in order: setKeyboardView must run first because every lookup reads
     * keyboardView. It wires the list and keypad, then hides the keypad until show(View) decides
     * which input to use.
     */
    public PortfolioKeypadDialog(final RefreshContentFragment loadingCallback,
                                 boolean isSearchMode, boolean isUs,
                                 CloseListener closeListener) {
        super(AppUtils.mainActivity);
        this.isUs = isUs;
        // Search filter passed to BrokerAutoFormatter: 1 for US, 0 when
        // WatchlistEditFragment.marketType is 0, and -1 otherwise.
        this.marketFilter = isUs ? 1 : WatchlistEditFragment.marketType == 0 ? 0 : -1;
        this.inputMethodManager = (InputMethodManager) AppUtils.mainActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        this.isSearchMode = isSearchMode;
        this.loadingCallback = loadingCallback;
        this.closeListener = closeListener;
        setKeyboardView(this);
        setCanceledOnTouchOutside(false);
        keyboardView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleText = (TransTextView) keyboardView.findViewById(R.id.title);
        titleText.setText(AppUiHelper.pendingTitle);

        add2porLayout = (LinearLayout) keyboardView.findViewById(R.id.add2por);
        topLayout = (LinearLayout) keyboardView.findViewById(R.id.top_ll);
        keyboardKeypad = (LinearLayout) keyboardView.findViewById(R.id.keyboard_keypad);
        listviewLayout = (LinearLayout) keyboardView.findViewById(R.id.listview_layout);

        TransTextView noResultTextView = (TransTextView) keyboardView.findViewById(R.id.popup_search_no_result_stock_ttv);
        resultListView = (ListView) keyboardView.findViewById(R.id.popup_search_result_stock_listview);
        stockAdapter = new StockListAdapter();
        resultListView.setEmptyView(noResultTextView);
        noResultTextView.setVisibility(View.GONE);
        resultListView.setAdapter(stockAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the tapped result and runs PortfolioManager.checkCode on it. In search
                // mode the code is filled in and focus moves to shares whatever that check
                // returns. Outside search mode, a null result adds to the watchlist and dismisses,
                // and any other result is shown as an error toast.
                StockStruct struc = stockAdapter.getStockList().get(position);
                stockCode = struc.getCode();
                stockName = struc.getName();

                codeValidity = AppUtils.checkCodevalid(stockCode);
                String result = PortfolioManager.checkCode(stockCode, codeValidity);
                if (isSearchMode || result == null) {
                    codeEdit.setText(StringUtil.formatCodeByRealCode(struc.getCode()));
                    codeNameText.setText("" + stockName);
                    if (isSearchMode) {
                        hideSoftKeyboard();
                        keyboardKeypad.setVisibility(View.VISIBLE);
                        if (focusedEdit != null) focusedEdit.clearFocus();
                        focusedEdit = shareCountEdit;
                        focusedEdit.requestFocus();
                        // The result list is hidden 200 ms later instead of at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listviewLayout.setVisibility(View.INVISIBLE);
                            }
                        }, 200);
                    } else {
                        if (watchListListener != null)
                            watchListListener.add2WatchList();
                        dismiss();
                    }
                } else {
                    new TalrotiaCustomToast(AppUtils.mainActivity)
                            .setText(result).setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                            .setTint(Color.WHITE).show();
                }
            }
        });
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state other than idle hides the soft keyboard.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        break;
                    default:
                        hideSoftKeyboard();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Keypad height is a third of the screen's long side.
        keyboardKeypad.getLayoutParams().height = AppUtils.screenLongSide / 3;

        keyboardBtn1 = (Button) keyboardView.findViewById(R.id.keyboard_btn1);
        keyboardBtn2 = (Button) keyboardView.findViewById(R.id.keyboard_btn2);
        keyboardBtn3 = (Button) keyboardView.findViewById(R.id.keyboard_btn3);
        keyboardBtn4 = (Button) keyboardView.findViewById(R.id.keyboard_btn4);
        keyboardBtn5 = (Button) keyboardView.findViewById(R.id.keyboard_btn5);
        keyboardBtn6 = (Button) keyboardView.findViewById(R.id.keyboard_btn6);
        keyboardBtn7 = (Button) keyboardView.findViewById(R.id.keyboard_btn7);
        keyboardBtn8 = (Button) keyboardView.findViewById(R.id.keyboard_btn8);
        keyboardBtn9 = (Button) keyboardView.findViewById(R.id.keyboard_btn9);
        keyboardBtn0 = (Button) keyboardView.findViewById(R.id.keyboard_btn0);
        keyboardBtn00 = (Button) keyboardView.findViewById(R.id.keyboard_btn00);
        AppUtils.setTextSize(keyboardBtn1, 18);
        AppUtils.setTextSize(keyboardBtn2, 18);
        AppUtils.setTextSize(keyboardBtn3, 18);
        AppUtils.setTextSize(keyboardBtn4, 18);
        AppUtils.setTextSize(keyboardBtn5, 18);
        AppUtils.setTextSize(keyboardBtn6, 18);
        AppUtils.setTextSize(keyboardBtn7, 18);
        AppUtils.setTextSize(keyboardBtn8, 18);
        AppUtils.setTextSize(keyboardBtn9, 18);
        AppUtils.setTextSize(keyboardBtn0, 18);
        AppUtils.setTextSize(keyboardBtn00, 18);

        backspaceButton = (LinearLayout) keyboardView.findViewById(R.id.keyboard_btn_backspace);
        searchButton = (Button) keyboardView.findViewById(R.id.keyboard_btn_search);
        AppUtils.setTextSize(searchButton, 20);

        // Array index equals the digit each button types, so the order here decides what every key
        // appends.
        Button[] keys = new Button[]{
                keyboardBtn0, keyboardBtn1,
                keyboardBtn2, keyboardBtn3, keyboardBtn4,
                keyboardBtn5, keyboardBtn6,
                keyboardBtn7, keyboardBtn8, keyboardBtn9};

        for (int i = 0; i < keys.length; ++i) {
            final int digit = i;
            keys[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (focusedEdit != null) {
                        focusedEdit.append(String.valueOf(digit));
                        if (focusedEdit == codeEdit && !focusedEdit.hasFocus()) {
                            focusedEdit.requestFocus();
                        }
                    }
                }
            });
        }
        keyboardBtn00.setOnClickListener(keyClickListener);
        backspaceButton.setOnClickListener(keyClickListener);
        searchButton.setOnClickListener(keyClickListener);

        // Only search mode builds the portfolio fields; otherwise the search key reads as Add and
        // the portfolio section is removed.
        if (isSearchMode) {
            searchButton.setText(AppUtils.getString(R.string.com_talrotia_next));
            initPortfolioViews(keyboardView);
        } else {
            searchButton.setText(AppUtils.getString(R.string.com_talrotia_add));
            add2porLayout.setVisibility(View.GONE);
        }
        keyboardKeypad.setVisibility(View.GONE);
    }

    /**
     * Needs the code field's window token, so it does nothing before setCodeEdit(true, ...).
     */
    private void hideSoftKeyboard() {
        if (codeEdit != null)
            inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
    }

    /**
     * requestWindowFeature has to come before setContentView, as Android requires. The window is
     * made full-screen and transparent with a 0.6 dim. Adjust-resize lets the root layout shrink
     * when the soft keyboard opens, which is how DetectsSoftKeypadLinearLayout can report it to
     * onSoftKeyboardShown.
     */
    private void setKeyboardView(final Dialog dialog) {
        keyboardView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_porfolio_keyboard,
                null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(keyboardView);

        DetectsSoftKeypadLinearLayout main = (DetectsSoftKeypadLinearLayout) keyboardView.findViewById(R.id.main);
        main.setListener(this);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Runs only in search mode; it finds and wires the shares, price, fee and date fields and
     * makes shares the initial keypad target.
     */
    private void initPortfolioViews(View view) {
        add2porLayout.setVisibility(View.VISIBLE);

        porSelectLayout = (LinearLayout) view.findViewById(R.id.por_select_ll);
        porText = (TransTextView) view.findViewById(R.id.por_text);
        selectImage = (ImageView) view.findViewById(R.id.img_select);
        shareCountEdit = (EditText) view.findViewById(R.id.holdingshares);
        avgPriceEdit = (EditText) view.findViewById(R.id.avgprice);
        feeEdit = (EditText) view.findViewById(R.id.fee);
        dateEdit = (EditText) view.findViewById(R.id.date);

        AppUtils.setTextSize(shareCountEdit, 16);
        AppUtils.setTextSize(avgPriceEdit, 16);
        AppUtils.setTextSize(feeEdit, 16);
        AppUtils.setTextSize(dateEdit, 16);
        saveButton = (TransTextView) view.findViewById(R.id.save);
        saveButton.setOnClickListener(keyClickListener);
        dateEdit.setOnClickListener(keyClickListener);
        hintText = (TransTextView) view.findViewById(R.id.hint);

        updateDateText();
        AppUtils.hideSoftInput(shareCountEdit);
        AppUtils.hideSoftInput(avgPriceEdit);
        AppUtils.hideSoftInput(feeEdit);

        shareCountEdit.setOnFocusChangeListener(focusChangeListener);
        avgPriceEdit.setOnFocusChangeListener(focusChangeListener);
        feeEdit.setOnFocusChangeListener(focusChangeListener);

        focusedEdit = shareCountEdit;
        shareCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps share count at 10 characters; an eleventh digit is cut off and the cursor
                // moved to the end. The setText call re-enters this watcher, which then sees
                // length 10 and stops.
                if (editable.length() > 10) {
                    shareCountEdit.setText(editable.subSequence(0, 10));
                    shareCountEdit.setSelection(10);
                }
            }
        });

        avgPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each rewrite calls setText, which re-enters this watcher with the new text, so
                // each branch returns at once. "00" becomes "0", a leading "." becomes "0.", and a
                // leading zero before a digit is dropped, so "05" becomes "5".
                String str = editable.toString();
                if (str.startsWith("00")) {
                    avgPriceEdit.setText("0");
                    avgPriceEdit.setSelection(1);
                    return;
                } else if (str.startsWith(".")) {
                    avgPriceEdit.setText("0.");
                    avgPriceEdit.setSelection(2);
                    return;
                } else if (str.startsWith("0") && str.length() >= 2 && !str.startsWith("0.")) {
                    str = str.substring(1, str.length());
                    avgPriceEdit.setText(str);
                    avgPriceEdit.setSelection(str.length());
                    return;
                } else {
                    int idx = str.indexOf(".");
                    // Keeps at most three decimals: "1.2345" has idx 1 and a tail ".2345" of
                    // length 5, which is over 4, so it becomes "1.234".
                    if (idx != -1 && str.substring(idx, str.length()).length() > 4) {
                        str = str.substring(0, idx + 4);
                        avgPriceEdit.setText(str);
                        avgPriceEdit.setSelection(str.length());
                        return;
                    }
                    // Length caps by example: "123456789." (10 ending in a dot) becomes
                    // "123456789". An 11-character value ending in a dot, or having no dot, keeps
                    // its first 10 characters. A 12-character value with a dot keeps its first 11.
                    switch (str.length()) {
                        case 10:
                            if (str.endsWith(".")) {
                                str = editable.subSequence(0, 9).toString();
                                avgPriceEdit.setText(str);
                                avgPriceEdit.setSelection(str.length());
                            }
                            break;

                        case 11:
                            if (str.endsWith(".") || idx == -1) {
                                str = editable.subSequence(0, 10).toString();
                                avgPriceEdit.setText(str);
                                avgPriceEdit.setSelection(str.length());
                            }
                            break;

                        case 12:
                            if (idx != -1) {
                                str = editable.subSequence(0, 11).toString();
                                avgPriceEdit.setText(str);
                                avgPriceEdit.setSelection(str.length());
                            }
                            break;
                    }
                }
            }
        });

        feeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same leading-zero and dot handling as the price field, with each rewrite
                // re-entering this watcher.
                String str = editable.toString();
                if (str.startsWith("00")) {
                    feeEdit.setText("0");
                    feeEdit.setSelection(1);
                    return;
                } else if (str.startsWith(".")) {
                    feeEdit.setText("0.");
                    feeEdit.setSelection(2);
                    return;
                } else if (str.startsWith("0") && str.length() >= 2 && !str.startsWith("0.")) {
                    str = str.substring(1, str.length());
                    feeEdit.setText(str);
                    feeEdit.setSelection(str.length());
                    return;
                } else {
                    int idx = str.indexOf(".");
                    // Keeps two decimals. "5.123" becomes "5.12", but a third digit after ".00"
                    // turns the value into ".01": "5.001" gives "5.0" plus "1", which is "5.01".
                    if (idx != -1 && str.substring(idx, str.length()).length() > 3) {
                        if (str.substring(idx, idx + 3).equals(".00"))
                            str = str.substring(0, idx + 2) + "1";
                        else
                            str = str.substring(0, idx + 3);
                        feeEdit.setText(str);
                        feeEdit.setSelection(str.length());
                        return;
                    }
                    // A 10-character value ending in a dot drops the dot; an 11-character value
                    // ending in a dot, or having no dot, keeps its first 10 characters.
                    switch (str.length()) {
                        case 10:
                            if (str.endsWith(".")) {
                                str = editable.subSequence(0, 9).toString();
                                feeEdit.setText(str);
                                feeEdit.setSelection(str.length());
                            }
                            break;

                        case 11:
                            if (str.endsWith(".") || idx == -1) {
                                str = editable.subSequence(0, 10).toString();
                                feeEdit.setText(str);
                                feeEdit.setSelection(str.length());
                            }
                            break;
                    }
                }
            }
        });
    }

    private LinearLayout listviewLayout;
    private ListView resultListView;
    private StockListAdapter stockAdapter;
    /**
     * Capacity one: onTextChanged clears the queue before adding, so only the newest text waits
     * and the search thread never works through stale keystrokes.
     */
    private final BlockingQueue<String> searchQueue = new ArrayBlockingQueue<String>(1);
    private final int MSG_UPDATE_LIST = 11;
    /**
     * Filled by the search callback and read by the handler when it updates the list; it is
     * cleared before each refill.
     */
    private final Vector<StockStruct> searchResults = new Vector<StockStruct>();
    private boolean searchStopped = false;
    private Thread searchThread;
    /**
     * currentQuery is the text last taken from the queue; lastQuery is the one before it, and
     * matching or empty texts are skipped.
     */
    private String currentQuery = "";
    private String lastQuery = "";
    private int marketFilter;

    /**
     * Started by show(View). dismiss sets searchStopped and interrupts the thread, which wakes
     * take() with InterruptedException and ends the loop. The callback applies results only when
     * their query still equals currentQuery, so a slow answer for older text is dropped.
     */
    private void startSearchThread() {
        searchStopped = false;

        searchThread = new Thread() {
            @Override
            public void run() {
                while (!searchStopped) {
                    try {
                        // For example, typing "70" then deleting to "7" takes "7" after "70" and
                        // searches again, while the same text taken twice in a row is searched
                        // once.
                        lastQuery = currentQuery;
                        currentQuery = searchQueue.take();
                        if (lastQuery.equals(currentQuery) || currentQuery.equals("")) {
                            continue;
                        }

                        BrokerAutoFormatter.formatter(currentQuery, marketFilter, new BrokerAutoFormatter.StockCallback() {
                            @Override
                            public void stockCallBack(Vector<StockStruct> structs, String query) {
                                if (query != null && query.equals(currentQuery)) {
                                    searchResults.clear();
                                    searchResults.addAll(structs);
                                    handler.sendEmptyMessage(MSG_UPDATE_LIST);
                                }
                            }
                        });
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
     * ACTION_ADD maps to task type 1001 and both other actions map to 1002. For add and overwrite,
     * non-empty values are reparsed, so shares "0100" become "100" and price "5" becomes "5.0".
     */
    private void submitPortfolio(int type) {
        int actionType = (type == ACTION_ADD ? 1001 : 1002);
        if (type == ACTION_ADD || type == ACTION_OVERWRITE) {
            shareCount = shareCount.equals("") ? shareCount : Long.valueOf(shareCount).toString();
            avgPrice = avgPrice.equals("") ? avgPrice : Double.valueOf(avgPrice).toString();
            fee = fee.equals("") ? fee : Double.valueOf(fee).toString();
        } else if (type == ACTION_ACCUMULATE) {
            // Accumulate merges with the stored entry. For example, 100 shares at 10 with fee 5,
            // plus 50 at 13 with fee 3, gives 150 shares, price (650 + 1000) / 150 = 11.0 and fee
            // 8.0. A zero total share count, price product or fee becomes an empty string.
            QuoteData quote = (QuoteData) PortfolioManager.getPorMap(portfolioNo).get(stockCode);
            long shareCount2 = shareCount.equals("") ? 0 : Long.valueOf(shareCount);
            double avgPrice2 = avgPrice.equals("") ? 0 : Double.valueOf(avgPrice);
            double fee2 = fee.equals("") ? 0 : Double.valueOf(fee);
            long shareCount1 =  quote.getShrHld().equals("") ? 0 : Long.valueOf(quote.getShrHld());
            double avgPrice1 = quote.getPriceAvg().equals("") ? 0 : Double.valueOf(quote.getPriceAvg());
            double fee1 = quote.getHandingfee().equals("") ? 0 : Double.valueOf(quote.getHandingfee());
            long tmpCount = shareCount1 + shareCount2;
            shareCount = tmpCount == 0 ? "" : tmpCount + "";
            double result2 = avgPrice2 * shareCount2 + avgPrice1 * shareCount1;
            avgPrice = result2 == 0 ? "" : "" + (result2 / tmpCount);
            double result3 = fee1 + fee2;
            fee = result3 == 0 ? "" : "" + result3;
        }
        // The loading view stays up until the task's server callback hides it. The task runs on
        // AppUtils.singleThreadPool while the dialog closes and notifies the close listener.
        loadingCallback.setLoadingVisibility(true);
        AppUtils.singleThreadPool.execute(new PortfolioSaveTask(addCallback, portfolioNo, stockCode, stockName, shareCount, avgPrice, fee, tradeDate, actionType, loadingCallback));
        dismiss();
        if (closeListener != null) {
            closeListener.close();
        }
        // Cleared after the name is handed to the task, so the next save waits for a fresh lookup.
        stockName = null;
    }

    /**
     * Created once and reused. A US pick is stored as index plus 6 while the label shows the
     * index, so picking 2 sets portfolioNo to 8 with the label ending " 2".
     */
    private void showPortfolioSelector() {
        if (porSelectDialog == null) {
            porSelectDialog = new PortfolioPickerDialog(AppUtils.mainActivity);
            porSelectDialog.setOnSelectListener(new PortfolioPickerDialog.PortfolioSelectListener() {
                @Override
                public void onSelect(int selected) {
                    String tmp = "";
                    if (isUs) {
                        tmp = AppUtils.getString(R.string.com_talrotia_us_portfolio);
                        portfolioNo = selected + 6;
                    } else {
                        tmp = AppUtils.getString(R.string.com_talrotia_portfolio);
                        portfolioNo = selected;
                    }

                    porText.setText(tmp + " " + selected);
                }
            });
        }
        if (!porSelectDialog.isShowing())
            porSelectDialog.show();
    }

    /**
     * Renders calendar as year-month-day into dateEdit.
     */
    private void updateDateText() {
        Date date = calendar.getTime();
        SimpleDateFormat f = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
        dateEdit.setText(f.format(date));
    }

    /**
     * Created on first use with the calendar's date at that moment; later openings reuse the same
     * picker.
     */
    void showDatePicker() {
        if (datePickerDialog == null) {
            datePickerDialog = new PortfolioDatePickerDialog(AppUtils.mainActivity, dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    /**
     * Overrides onDateChanged only to call the superclass, so it behaves as a plain
     * DatePickerDialog.
     */
    class PortfolioDatePickerDialog extends DatePickerDialog {

        public PortfolioDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
        }
    }

    /**
     * Writes the picked year, zero-based month and day into calendar, then refreshes dateEdit from
     * it.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateText();
        }
    };

    /**
     * Returns null when the code is valid, or an error string otherwise. As side effects it sets
     * stockCode to the normalised, prefixed code and sets codeValidity. A positive number from
     * StringUtil.parseToInt has its leading zeros dropped when WatchlistEditFragment.marketType is
     * 0, so "00700" becomes "700"; otherwise it goes through StringUtil.formatCode with width 6.
     * Only such numbers get a validity lookup.
     */
    public String checkValidCode(int action) {
        stockCode = codeEdit.getText().toString().trim();
        String error = null;
        if (stockCode == null || stockCode.length() == 0) {
            error = AppUtils.getString(R.string.com_talrotia_code_empty);
        } else {
            if (isUs) {
                error = checkValidUSCode(stockCode);
            } else {
                boolean isNumber = false;
                int n = StringUtil.parseToInt(stockCode);
                if (n > 0) {
                    if (WatchlistEditFragment.marketType == 0) {
                        stockCode = n + "";
                    } else {
                        stockCode = StringUtil.formatCode(stockCode, 6);
                    }
                    isNumber = true;
                }

                if (isNumber) {
                    codeValidity = AppUtils.checkCodevalid(stockCode);
                } else {
                    codeValidity = -1;
                }

                if (codeValidity == 1)
                    stockCode = "SH." + stockCode;
                else if (codeValidity == 2)
                    stockCode = "SZ." + stockCode;

                // When action is 3, the error text depends on the SH and SZ quote settings.
                // Otherwise only an unrecognised code (-1) is an error, and only the generic
                // message is used.
                if (action == 3) {
                    if (codeValidity == -1) {
                        if (WatchlistEditFragment.marketType == 0) {
                            error = AppUtils.getString(R.string.com_talrotia_hk_code_error);
                        } else {
                            // Both settings true, or both false, give the generic A-share message;
                            // exactly one true gives that exchange's message.
                            if (ConfigurationUtils.isShQuoteTypeSs() && ConfigurationUtils.isSzQuoteTypeSs())
                                error = AppUtils.getString(R.string.com_talrotia_a_code_error);
                            else if (ConfigurationUtils.isShQuoteTypeSs())
                                error = AppUtils.getString(R.string.com_talrotia_sh_code_error);
                            else if (ConfigurationUtils.isSzQuoteTypeSs())
                                error = AppUtils.getString(R.string.com_talrotia_sz_code_error);
                            else error = AppUtils.getString(R.string.com_talrotia_a_code_error);
                        }
                    } else if (codeValidity == 1) {
                        // A code recognised as 1 is rejected with the SZ message only when the SZ
                        // setting is on and the SH one is off; code 2 mirrors this with the SH
                        // message.
                        if (!ConfigurationUtils.isShQuoteTypeSs() && ConfigurationUtils.isSzQuoteTypeSs()) {
                            error = AppUtils.getString(R.string.com_talrotia_sz_code_error);
                        }
                    } else if (codeValidity == 2) {
                        if (ConfigurationUtils.isShQuoteTypeSs() && !ConfigurationUtils.isSzQuoteTypeSs()) {
                            error = AppUtils.getString(R.string.com_talrotia_sh_code_error);
                        }
                    }
                } else {
                    if (codeValidity == -1) {
                        if (WatchlistEditFragment.marketType == 0) {
                            error = AppUtils.getString(R.string.com_talrotia_hk_code_error);
                        } else {
                            error = AppUtils.getString(R.string.com_talrotia_a_code_error);
                        }
                    }
                }
            }
        }
        return error;
    }

    /**
     * Codes not starting with "US." are mapped through MarketDataStore.getUSMSCode. codeValidity
     * is set to 3 either way, and the result is an error when the mapped code is not in the US
     * store.
     */
    public String checkValidUSCode(String code) {
        String error = null;
        if (code.startsWith("US.")) {
            stockCode = code;
        } else {
            stockCode = MarketDataStore.getUSMSCode(code);
        }
        codeValidity = 3;
        boolean isUS = MarketDataStore.isUSContainsCode(stockCode);
        if (!isUS) {
            error = AppUtils.getString(R.string.com_talrotia_us_code_error);
        }

        return error;
    }

    /**
     * Stops the search thread and resets the keypad target to codeEdit, then clears the code text
     * along with the name and error. In search mode it also empties the portfolio fields and
     * leaves modify mode, clears the error and hint, and restores the Add label. It also closes
     * any open child dialog. dateEdit is rewritten from calendar, so it keeps the last picked
     * date.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        searchStopped = true;
        if (searchThread != null) {
            searchThread.interrupt();
        }
        if (focusedEdit != null) {
            focusedEdit.clearFocus();
            focusedEdit = codeEdit;
        }

        if (codeEdit != null) {
            codeEdit.setText("");
            setNameOrError(false, "");
        }

        if (isSearchMode) {
            updateDateText();
            shareCountEdit.setText("");
            avgPriceEdit.setText("");
            feeEdit.setText("");
            isModify = false;
            hasError = false;
            saveButton.setText(AppUtils.getString(R.string.com_talrotia_add));
            setErrMsg("");
            if (porSelectDialog != null && porSelectDialog.isShowing()) {
                porSelectDialog.dismiss();
            }
            if (datePickerDialog != null && datePickerDialog.isShowing()) {
                datePickerDialog.dismiss();
            }
            if (porOverwriteDialog != null && porOverwriteDialog.isShowing()) {
                porOverwriteDialog.dismiss();
            }
        }
    }

    public void getName(String stockCode) {
        // Cleared first so the save wait loop keeps waiting until this lookup answers.
        stockName = null;
        Response.Listener<List<String>> listener = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                // Uses the first entry, split on "|" into exactly two parts, code and name. The
                // name is accepted only if the code equals the current stockCode, so an answer for
                // a code the user has since changed is ignored. An entry with more than one "|" is
                // ignored too.
                if (response.size() > 0) {
                    if (isUs) {
                        response = RequestCommand.retrieveName(response);
                    }
                    String[] stName = response.get(0).split("\\|");
                    if (stName.length == 2 && stName[0].equals(PortfolioKeypadDialog.this.stockCode)) {
                        setNameOrError(false, stockName = stName[1]);
                    }
                }
            }
        };
        if (isUs) {
            RequestApi.requestUSStockName(listener, stockCode);
        } else {
            RequestApi.requestStockName(listener, stockCode);
        }
    }

    /**
     * When the system keyboard appears the keypad hides. When it goes away the keypad returns,
     * unless the code field still has focus.
     */
    @Override
    public void onSoftKeyboardShown(boolean keyboardShowing) {
        if (keyboardShowing) {
            keyboardKeypad.setVisibility(View.GONE);
        } else if (!keyboardShowing) {
            if (codeEdit != null && !codeEdit.hasFocus()) {
                keyboardKeypad.setVisibility(View.VISIBLE);
            }
        }
    }

    private Button closePadButton;

    /**
     * With isSoft true, it sets up the code field for the system keyboard and makes it the keypad
     * target. With isSoft false, only a tap on the result area dismisses the dialog. marketType is
     * stored for later validation and passed as the action argument of checkValidCode.
     */
    public void setCodeEdit(boolean isSoft, final DragListView dragList, final int marketType) {
        this.marketType = marketType;
        if (isSoft) {
            topLayout.setVisibility(View.VISIBLE);
            AppUtils.reSizeView(topLayout, LinearLayout.LayoutParams.MATCH_PARENT, 40);
            codeEdit = (EditText) keyboardView.findViewById(R.id.code_edittext);
            AppUtils.reSizeView(codeEdit, 120, LinearLayout.LayoutParams.WRAP_CONTENT);
            codeEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // An Enter key-down and the IME search action are handled the same way. If the
                    // list is visible and has results, the first result replaces the typed code.
                    // Then the code is validated: an error is shown in place, a watchlist listener
                    // gets the add and the dialog closes, or search mode moves on to shares.
                    // Returning true consumes every editor action.
                    if (event != null
                            && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (listviewLayout.getVisibility() == View.VISIBLE) {
                            if (stockAdapter.getStockList() != null && stockAdapter.getStockList().size() > 0) {
                                StockStruct stockStruct = stockAdapter.getStockList().get(0);
                                PortfolioKeypadDialog.this.codeEdit.setText(StringUtil.formatCodeByRealCode(stockStruct.getCode()));
                                PortfolioKeypadDialog.this.codeNameText.setText(stockStruct.getName());
                            }
                        }
                        String error = checkValidCode(marketType);
                        if (error != null) {
                            hasError = true;
                            setNameOrError(true, error);
                        } else {
                            if (watchListListener != null) {
                                watchListListener.add2WatchList();
                                dismiss();
                            } else if (isSearchMode) {
                                if (focusedEdit != null) focusedEdit.clearFocus();
                                focusedEdit = shareCountEdit;
                                focusedEdit.requestFocus();
                            }
                        }
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (listviewLayout.getVisibility() == View.VISIBLE) {
                            if (stockAdapter.getStockList() != null && stockAdapter.getStockList().size() > 0) {
                                StockStruct stockStruct = stockAdapter.getStockList().get(0);
                                PortfolioKeypadDialog.this.codeEdit.setText(StringUtil.formatCodeByRealCode(stockStruct.getCode()));
                                PortfolioKeypadDialog.this.codeNameText.setText(stockStruct.getName());
                            }
                        }
                        String error = checkValidCode(marketType);
                        if (error != null) {
                            hasError = true;
                            setNameOrError(true, error);
                        } else {
                            if (watchListListener != null) {
                                watchListListener.add2WatchList();
                                dismiss();
                            } else if (isSearchMode) {
                                if (focusedEdit != null) focusedEdit.clearFocus();
                                focusedEdit = shareCountEdit;
                                focusedEdit.requestFocus();
                            }
                        }
                    }
                    return true;
                }
            });
            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            codeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Replaces any pending query with the current text; the queue has just been
                    // emptied, so add always has room.
                    searchQueue.clear();
                    searchQueue.add(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text clears the results and hides the list; any text shows the list
                    // for the search thread to fill.
                    if ("".equals(codeEdit.getText().toString())) {
                        searchResults.clear();
                        handler.sendEmptyMessage(MSG_UPDATE_LIST);
                        listviewLayout.setVisibility(View.INVISIBLE);
                    } else {
                        listviewLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            AppUtils.setTextSize(codeEdit, 15);
            codeNameText = (TransTextView) keyboardView.findViewById(R.id.code_name);
            codeErrorText = (TransTextView) keyboardView.findViewById(R.id.code_error);
            closePadButton = (Button) keyboardView.findViewById(R.id.close_pad);
            AppUtils.reSizeView(closePadButton, 25, 25);
            focusedEdit = codeEdit;
            codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus makes this field the keypad target and forces the soft
                    // keyboard. Losing it hides the keyboard, and only when marketType is 3 and
                    // the field is editable in a showing dialog does it validate the code. A valid
                    // code then starts a name lookup.
                    if (hasFocus) {
                        focusedEdit = codeEdit;
                        inputMethodManager.showSoftInput(codeEdit, InputMethodManager.SHOW_FORCED);
                    } else {
                        inputMethodManager.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                        if (marketType == 3) {
                            setErrMsg("");
                            if (codeEdit.isEnabled() && isShowing()) {
                                String error = checkValidCode(marketType);
                                if (error == null) {
                                    getName(stockCode);
                                    hasError = false;
                                } else {
                                    hasError = true;
                                }
                                setNameOrError(hasError, hasError ? error : "");
                            }
                        }
                    }
                }
            });
            // Closes the pad and puts things back for the next use: the code field is re-enabled
            // and the drag list unlocked.
            closePadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    codeEdit.clearFocus();
                    dismiss();
                    codeEdit.setEnabled(true);
                    dragList.setLock(false);
                }
            });
            keyboardBtn00.setText("00");
        } else {
            keyboardView.findViewById(R.id.result_rl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Presets the code and name. A non-empty name lets the save wait loop end at once.
     */
    public void setCodeName(String code, String name) {
        stockCode = code;
        stockName = name;
    }

    /**
     * Toggles whether the field can be edited, and shows the fixed or the editable theme
     * background to match; the TypedArray is recycled once both drawables are read.
     */
    public void setEnableEditText(EditText et, boolean isEdit) {
        TypedArray array = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_pop_up_editbox, R.attr.com_talrotia_pop_up_fix_editbox,
        });
        Drawable editable = array.getDrawable(0);
        Drawable fix = array.getDrawable(1);
        array.recycle();
        et.setEnabled(isEdit);
        AppUtils.setBackgroundDrawable(et, !isEdit ? fix : editable);
    }

    /**
     * Does nothing outside search mode, where hintText is null; empty text hides the hint.
     */
    public void setErrMsg(String errMsg) {
        if (hintText != null) {
            if (TextUtils.isEmpty(errMsg)) {
                hintText.setVisibility(View.GONE);
            } else {
                hintText.setVisibility(View.VISIBLE);
            }
            hintText.setText(errMsg);
        }
    }

    /**
     * An error hides the hint and the name so only the error shows; otherwise the error is cleared
     * and the name shown.
     */
    public void setNameOrError(boolean isError, String s) {
        if (isError) {
            codeErrorText.setVisibility(View.VISIBLE);
            codeErrorText.setText(s);
            setErrMsg("");
            codeNameText.setText("");
        } else {
            codeErrorText.setVisibility(View.GONE);
            codeErrorText.setText("");
            codeNameText.setText(s);
        }
    }

    /**
     * Stores the watchlist listener and the save callback that PortfolioSaveTask reports to.
     */
    public void setOnAddListener(WatchListListener mainActivity, PortfolioManager.PortfolioSaveCallback callback) {
        watchListListener = mainActivity;
        addCallback = callback;
    }

    /**
     * The label reads the portfolio number below 6, and the US portfolio text with number minus 6
     * above 6, so 8 shows " 2"; exactly 6 leaves the label unchanged. Number 6, or isEnable false,
     * locks the selector with the fixed background; otherwise the text and arrow open the picker.
     */
    public void setPorSelected(int selection, boolean isEnable) {
        TypedArray array = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_pop_up_editbox, R.attr.com_talrotia_pop_up_fix_editbox,
        });
        Drawable editable = array.getDrawable(0);
        Drawable fix = array.getDrawable(1);
        array.recycle();
        portfolioNo = selection;
        porSelectable = isEnable;

        if (portfolioNo < 6) {
            porText.setText(AppUtils.getString(R.string.com_talrotia_portfolio) + " " + portfolioNo);
        } else if (portfolioNo > 6) {
            porText.setText(AppUtils.getString(R.string.com_talrotia_us_portfolio) + " " + (portfolioNo - 6));
        }

        if (portfolioNo == 6 || !porSelectable) {
            porText.setEnabled(false);
            selectImage.setEnabled(false);
            selectImage.setVisibility(View.INVISIBLE);
            AppUtils.setBackgroundDrawable(porSelectLayout, fix);
        } else {
            porText.setEnabled(true);
            selectImage.setEnabled(true);
            selectImage.setVisibility(View.VISIBLE);
            AppUtils.setBackgroundDrawable(porSelectLayout, editable);
            porText.setOnClickListener(keyClickListener);
            selectImage.setOnClickListener(keyClickListener);
        }

    }

    /**
     * Fills the fields for editing an existing holding and switches to modify mode. The trade date
     * is converted from day/month/year to year-month-day; if it cannot be parsed the original
     * string is shown as given.
     */
    public void setPorfolioData(String shareCount, String avgPrice, String fee, String tradeDate) {
        shareCountEdit.setText(TextUtils.isEmpty(shareCount) ? "" : shareCount);
        avgPriceEdit.setText(TextUtils.isEmpty(avgPrice) ? "" : avgPrice);
        feeEdit.setText(TextUtils.isEmpty(fee) ? "" : fee);

        if (!TextUtils.isEmpty(tradeDate)) {
            DateFormat f = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
            try {
                Date date = f.parse(tradeDate);
                f = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
                tradeDate = f.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        dateEdit.setText(StringUtil.isEmpty(tradeDate)?"":tradeDate);
        isModify = true;
        hasError = false;
        saveButton.setText(AppUtils.getString(R.string.com_talrotia_modify));
    }

    /**
     * Picks the input for this showing. An editable code field gets the adjust-resize mode and
     * focus; otherwise the soft keyboard is hidden and the keypad shown. In modify mode the target
     * moves from code to shares and the list is hidden. Then the flags are reset, a new search
     * thread is started and the dialog is shown.
     */
    public void show(View v) {
        if (focusedEdit != null) {
            focusedEdit.requestFocus();
            if (topLayout.getVisibility() == View.VISIBLE) {
                if (codeEdit.isEnabled()) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    focusedEdit = codeEdit;
                    focusedEdit.requestFocus();
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    keyboardKeypad.setVisibility(View.VISIBLE);
                }
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                keyboardKeypad.setVisibility(View.VISIBLE);
            }

            if (focusedEdit == codeEdit && isModify) {
                focusedEdit = shareCountEdit;
                if (keyboardKeypad.getVisibility() != View.VISIBLE) {
                    keyboardKeypad.setVisibility(View.VISIBLE);
                }

                focusedEdit.requestFocus();
                listviewLayout.setVisibility(View.INVISIBLE);
            }
        } else if (codeEdit == null && isSearchMode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            focusedEdit = shareCountEdit;
            keyboardKeypad.setVisibility(View.VISIBLE);
            focusedEdit.requestFocus();
        }
        searchStopped = false;
        hasError = false;
        startSearchThread();
        show();
    }

    /**
     * Hides the title row and its divider, then shows the dialog as usual.
     */
    public void showNotitle(View v) {
        if (keyboardView != null) {
            keyboardView.findViewById(R.id.keyboard_title).setVisibility(View.GONE);
            keyboardView.findViewById(R.id.keyboard_title_line).setVisibility(View.GONE);
        }
        show(v);
    }

    /**
     * Carries a snapshot of the values to save and runs on the single-thread pool. The in-memory
     * portfolio is changed before the server call, so the UI can update early through the
     * pre-callbacks, and it is undone when the server reports failure.
     */
    public static class PortfolioSaveTask implements Runnable {
        private final PortfolioManager.PortfolioSaveCallback callback;
        private final String stockCode;
        private final String stockName;
        private final String shareCount;
        private final String avgPrice;
        private final String fee;
        private final String tradeDate;
        private final int actionType;
        private final int portfolioNo;
        private final RefreshContentFragment loadingCallback;

        public PortfolioSaveTask(PortfolioManager.PortfolioSaveCallback callback, int portfolioNo, String stockCode, String stockName, String shareCount, String avgPrice, String fee, String tradeDate, int type, RefreshContentFragment loadingCallback) {
            this.callback = callback;
            this.stockCode = stockCode;
            this.stockName = stockName;
            this.shareCount = shareCount;
            this.avgPrice = avgPrice;
            this.fee = fee;
            this.tradeDate = tradeDate;
            this.actionType = type;
            this.portfolioNo = portfolioNo;
            this.loadingCallback = loadingCallback;
        }

        @Override
        public void run() {
            if (actionType == 1001) {
                // Builds the new entry and derives cost, profit and loss, profit and loss
                // percentage and market value through PortfolioManager. It then stores the entry
                // and puts its code at the front of the portfolio's code list.
                QuoteData temp = new QuoteData();
                temp.setCode(stockCode);
                temp.setName(stockName);
                temp.setShrHld(shareCount);
                temp.setPriceAvg(avgPrice);
                temp.setHandingfee(fee);
                temp.setDate(tradeDate);
                temp.setCost(PortfolioManager.getCost(temp.getShrHld(), temp.getPriceAvg()));
                temp.setLpl(PortfolioManager.getPL(temp.getNominal(), temp.getCost(), temp.getShrHld(), temp.getHandingfee()));
                temp.setLplPre(PortfolioManager.getPL_Per(temp.getLpl(), temp.getCost()));
                temp.setMv(PortfolioManager.getRealPresentValue(temp.getNominal(), temp.getShrHld()));
                PortfolioManager.getPorMap(portfolioNo).put(stockCode, temp);
                PortfolioManager.getPorCodes(portfolioNo).add(0, stockCode);

                if (callback != null) {
                    callback.preAddPortfolio(stockCode, portfolioNo);
                }

                PortfolioManager.add2Porfolio(portfolioNo, stockCode, shareCount, avgPrice, fee, tradeDate, new PortfolioCallback() {
                    @Override
                    public void showMessage(int msg) {
                        // The loading view is hidden on both outcomes; a non-zero result removes
                        // the entry from both the map and the code list before reporting the
                        // failure.
                        loadingCallback.setLoadingVisibility(false);

                        if (msg == 0) {
                            if (callback != null) {
                                callback.addPortfolio(stockCode, portfolioNo);
                            }
                        } else {
                            PortfolioManager.getPorMap(portfolioNo).remove(stockCode);
                            PortfolioManager.getPorCodes(portfolioNo).remove(stockCode);

                            if (callback != null) {
                                callback.failedSave(stockCode);
                            }
                        }
                    }
                });

            } else if (actionType == 1002) {
                // The old entry is kept so it can be restored if the update fails; the edited
                // entry is derived the same way as a new one.
                final QuoteData previousData = (QuoteData) PortfolioManager.getPorMap(portfolioNo).get(stockCode);
                QuoteData editedData = new QuoteData(stockCode);
                editedData.setShrHld(shareCount);
                editedData.setPriceAvg(avgPrice);
                editedData.setHandingfee(fee);
                editedData.setDate(tradeDate);
                editedData.setCost(PortfolioManager.getCost(editedData.getShrHld(), editedData.getPriceAvg()));
                editedData.setLpl(PortfolioManager.getPL(editedData.getNominal(), editedData.getCost(), editedData.getShrHld(), editedData.getHandingfee()));
                editedData.setLplPre(PortfolioManager.getPL_Per(editedData.getLpl(), editedData.getCost()));
                editedData.setMv(PortfolioManager.getRealPresentValue(editedData.getNominal(), editedData.getShrHld()));
                PortfolioManager.getPorMap(portfolioNo).put(stockCode, editedData);

                if (callback != null) {
                    callback.preUpdatePortfolio(stockCode, portfolioNo);
                }

                PortfolioManager.update2Porfolio(portfolioNo, stockCode, shareCount, avgPrice, fee, tradeDate, new PortfolioCallback() {
                    @Override
                    public void showMessage(int msg) {
                        loadingCallback.setLoadingVisibility(false);

                        if (msg == 0) {
                            if (callback != null) {
                                callback.updatePortfolio(stockCode, portfolioNo);
                            }
                        } else {
                            // Failure puts the previous entry back before the callback reports it.
                            PortfolioManager.getPorMap(portfolioNo).put(stockCode, previousData);

                            if (callback != null) {
                                callback.failedSave(stockCode);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Called to add the chosen code to the watchlist: from the search key outside search mode,
     * from a list tap, or from the editor action on a valid code.
     */
    public interface WatchListListener {
        public void add2WatchList();
    }

    /**
     * Called after submitPortfolio has queued the save and dismissed the dialog.
     */
    public interface CloseListener {
        public void close();
    }
}
