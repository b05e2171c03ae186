/*
 * Shows a bottom-anchored popup with its own numeric keypad that types into whichever EditText is
 * held in focusedEdit. In portfolio mode it also shows holding shares, average price, fee and date
 * fields, and the keypad's action key steps focus through them; otherwise that key asks the
 * WatchListAddListener to add. setCodeEdit can wire up a stock-code field, which save re-validates
 * through checkValidCode before calling the listener. Focus listeners keep focusedEdit and the
 * label of the double-zero key in step with the active field, and dismiss resets the code field
 * and focus.
 */
package com.talrotia.mq.setting;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TradeKeyboardPopup extends PopupWindow {

    /**
     * Trimmed text of codeEdit as last read by checkValidCode.
     */
    public String currentCode;
    /**
     * Set to null by save while the enabled code field holds focus; this class assigns it nowhere
     * else.
     */
    public String selectedCode;
    public LinearLayout porSelectLayout;
    public EditText codeEdit;
    public TransTextView codeNameView;
    public TransTextView codeErrorView;
    public TransTextView hintView;
    /**
     * Target of the keypad: the digit keys, the double-zero key and backspace do nothing while it
     * is null. Reassigned by the focus listeners, the action key in portfolio mode, setCodeEdit
     * and dismiss.
     */
    public EditText focusedEdit;

    private View contentView;
    private Button closePadButton;
    /**
     * Fixed at construction; decides the action key's behaviour and whether the portfolio fields
     * are looked up. When false, holdingSharesEdit, avgPriceEdit, feeEdit, dateEdit and hintView
     * stay null.
     */
    private boolean portfolioMode;
    private KeyboardHost host;
    private EditText holdingSharesEdit;

    LinearLayout add2porLayout;
    private EditText avgPriceEdit;
    private EditText feeEdit;
    private EditText dateEdit;
    private TransTextView saveView;
    LinearLayout topLayout;
    LinearLayout keypadLayout;
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button button0;
    Button button00;
    LinearLayout backspaceLayout;

    Button searchButton;

    /**
     * Set by save when the disabled code field fails validation; while set, the action key keeps
     * focus on the code field instead of moving to holding shares.
     */
    private boolean addBlocked;
    private WatchListAddListener addListener;

    /**
     * Shared handler for the double-zero key, backspace, the action key, save and the date field,
     * chosen by view id.
     */
    View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.keyboard_btn00) {
                // The key's current label decides its effect: "00" is appended as-is, while "." is
                // appended only when the text has no point yet, so "1.5" stays "1.5".
                String text = button00.getText().toString();
                if (text.equals("00")) {
                    if (focusedEdit != null) {
                        focusedEdit.append(text);
                    }
                } else if (text.equals(".")) {
                    if (focusedEdit != null) {
                        if (!focusedEdit.getText().toString().contains(".")) {
                            focusedEdit.append(text);
                        }
                    }
                }
            } else if (id == R.id.keyboard_btn_backspace) {
                if (focusedEdit == null) return;

                // With no selection the character before the cursor is removed, and nothing
                // happens at position 0; with a selection the whole range is removed.
                int start = focusedEdit.getSelectionStart();
                int end = focusedEdit.getSelectionEnd();

                if (start == end) {
                    if (start > 0) {
                        focusedEdit.getText().delete(start - 1, end);
                    }
                } else {
                    focusedEdit.getText().delete(start, end);
                }
            } else if (id == R.id.keyboard_btn_search) {
                // In portfolio mode focus moves code, holding shares, average price, fee; from
                // fee, or from code while addBlocked, focusedEdit stays the same and simply
                // regains focus.
                if (portfolioMode) {
                    if (focusedEdit != null) {
                        focusedEdit.clearFocus();
                    }
                    if (focusedEdit == codeEdit) {
                        if (!addBlocked) {
                            focusedEdit = holdingSharesEdit;
                        }
                    } else if (focusedEdit == holdingSharesEdit) {
                        focusedEdit = avgPriceEdit;
                    } else if (focusedEdit == avgPriceEdit) {
                        focusedEdit = feeEdit;
                    }
                    focusedEdit.requestFocus();
                } else {
                    if (addListener != null) {
                        addListener.add2WatchListNoification();
                    }
                }
            } else if (id == R.id.save) {
                // An enabled code field that holds focus loses it and drops selectedCode. A
                // disabled code field is re-validated, and a bad code blocks the add. Each press
                // starts with addBlocked cleared.
                addBlocked = false;
                if (codeEdit != null) {
                    if (codeEdit.isEnabled()) {
                        if (focusedEdit == codeEdit) {
                            selectedCode = null;
                            focusedEdit.clearFocus();
                        }
                    } else {
                        if (checkValidCode() != null) {
                            addBlocked = true;
                            setErrMsg(AuxiliaryUtil.getString(R.string.com_talrotia_invalid_cannot_add));
                        }
                    }
                }
                // A blocked add sends focus back to the code field so the code can be corrected;
                // any other focused field is cleared first so only the code field holds focus.
                if (addBlocked) {
                    if (focusedEdit != codeEdit) {
                        focusedEdit.clearFocus();
                    }
                    codeEdit.requestFocus();
                } else {
                    addListener.add2WatchListNoification();
                }
            } else if (id == R.id.date) {
                showDatePicker();
            }
        }
    };

    /**
     * Attached to the three portfolio number fields. On gaining focus it moves the cursor to the
     * end, drops focus from the code field if that was the target, makes this field the keypad
     * target and relabels the double-zero key: "00" for share counts, "." for price and fee.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                EditText editText = (EditText) v;
                editText.setSelection(editText.getText().length());
                if (codeEdit != null) {
                    if (focusedEdit == codeEdit) {
                        focusedEdit.clearFocus();
                    }
                }
                focusedEdit = editText;
                if (focusedEdit == holdingSharesEdit) {
                    button00.setText("00");
                } else if (focusedEdit == avgPriceEdit) {
                    button00.setText(".");
                } else if (focusedEdit == feeEdit) {
                    button00.setText(".");
                }
            }
        }
    };

    /**
     * Starts focusable and outside-touchable with an empty ColorDrawable background;
     * setCodeEdit(true, ...) later removes the background and focusability.
     */
    public TradeKeyboardPopup(boolean portfolioMode, KeyboardHost host) {
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());

        this.portfolioMode = portfolioMode;
        this.host = host;

        LayoutInflater inflater = LayoutInflater.from(AuxiliaryUtil.getCurActivity());
        // Inflates one layout for every mode; the portfolio and code sections inside it are only
        // looked up when used.
        contentView = inflater.inflate(R.layout.com_talrotia_porfolio_keyboard, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        add2porLayout = contentView.findViewById(R.id.add2por);
        topLayout = contentView.findViewById(R.id.top_ll);
        
        keypadLayout = contentView.findViewById(R.id.keyboard_keypad);

        int heightAll = AuxiliaryUtil.getScreenHeight();
        // The keypad takes a third of the screen height, rounded down by integer division, e.g.
        // 2000 px gives 666 px.
        keypadLayout.getLayoutParams().height = (int) (heightAll / 3);

        button1 = contentView.findViewById(R.id.keyboard_btn1);
        button2 = contentView.findViewById(R.id.keyboard_btn2);
        button3 = contentView.findViewById(R.id.keyboard_btn3);
        button4 = contentView.findViewById(R.id.keyboard_btn4);
        button5 = contentView.findViewById(R.id.keyboard_btn5);
        button6 = contentView.findViewById(R.id.keyboard_btn6);
        button7 = contentView.findViewById(R.id.keyboard_btn7);
        button8 = contentView.findViewById(R.id.keyboard_btn8);
        button9 = contentView.findViewById(R.id.keyboard_btn9);
        button0 = contentView.findViewById(R.id.keyboard_btn0);
        button00 = contentView.findViewById(R.id.keyboard_btn00);

        AuxiliaryUtil.setTextSize(button1, 18);
        AuxiliaryUtil.setTextSize(button2, 18);
        AuxiliaryUtil.setTextSize(button3, 18);
        AuxiliaryUtil.setTextSize(button4, 18);
        AuxiliaryUtil.setTextSize(button5, 18);
        AuxiliaryUtil.setTextSize(button6, 18);
        AuxiliaryUtil.setTextSize(button7, 18);
        AuxiliaryUtil.setTextSize(button8, 18);
        AuxiliaryUtil.setTextSize(button9, 18);
        AuxiliaryUtil.setTextSize(button0, 18);
        AuxiliaryUtil.setTextSize(button00, 18);

        backspaceLayout = contentView.findViewById(R.id.keyboard_btn_backspace);
        searchButton = contentView.findViewById(R.id.keyboard_btn_search);

        AuxiliaryUtil.setTextSize(searchButton, 20);

        // Array order matches digit value, so the button at index i appends the digit i; button0
        // sits at index 0.
        final Button[] numberButtons = new Button[]{button0, button1, button2,
                button3, button4, button5, button6, button7, button8, button9};
        for (int i = 0; i < numberButtons.length; i++) {
            final int buttonIndex = i;
            Button button = numberButtons[i];
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (focusedEdit != null) {
                        focusedEdit.append(String.valueOf(buttonIndex));
                    }
                }
            });
        }
        button00.setOnClickListener(keyClickListener);
        backspaceLayout.setOnClickListener(keyClickListener);
        searchButton.setOnClickListener(keyClickListener);

        // The action key reads next in portfolio mode and add otherwise, and the portfolio section
        // is hidden when unused.
        if (portfolioMode) {
            searchButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_next));
            setupPortfolioFields(contentView);
        } else {
            searchButton.setText(AuxiliaryUtil.getString(R.string.com_talrotia_add));
            add2porLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up and wires the portfolio fields; it must run before updateDateText, the date picker
     * or the focus listener, which all use these fields. Holding shares becomes the first keypad
     * target.
     */
    private void setupPortfolioFields(View view) {
        add2porLayout.setVisibility(View.VISIBLE);
        porSelectLayout = view.findViewById(R.id.por_select_ll);
        holdingSharesEdit = view.findViewById(R.id.holdingshares);
        avgPriceEdit = view.findViewById(R.id.avgprice);
        feeEdit = view.findViewById(R.id.fee);
        dateEdit = view.findViewById(R.id.date);

        AuxiliaryUtil.setTextSize(holdingSharesEdit, 16);
        AuxiliaryUtil.setTextSize(avgPriceEdit, 16);
        AuxiliaryUtil.setTextSize(feeEdit, 16);
        AuxiliaryUtil.setTextSize(dateEdit, 16);

        saveView = view.findViewById(R.id.save);
        saveView.setOnClickListener(keyClickListener);
        dateEdit.setOnClickListener(keyClickListener);

        hintView = view.findViewById(R.id.hint);
        // calendar is initialised before the constructor body runs, so the field first shows the
        // current date.
        updateDateText();
        AuxiliaryUtil.hideSoftInput(holdingSharesEdit);
        AuxiliaryUtil.hideSoftInput(avgPriceEdit);
        AuxiliaryUtil.hideSoftInput(feeEdit);

        holdingSharesEdit.setOnFocusChangeListener(focusChangeListener);
        avgPriceEdit.setOnFocusChangeListener(focusChangeListener);
        feeEdit.setOnFocusChangeListener(focusChangeListener);

        focusedEdit = holdingSharesEdit;
        holdingSharesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps holding shares at 10 characters: an 11th digit is cut off and the cursor
                // moves to the end. The setText call re-enters this watcher, which then sees 10
                // characters and stops.
                if (editable.length() > 10) {
                    holdingSharesEdit.setText(editable.subSequence(0, 10));
                    holdingSharesEdit.setSelection(10);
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
                // Rules apply in order and each rewrite returns at once, because setText re-runs
                // this watcher on the new text. "00" collapses to "0", a leading "." becomes "0.",
                // and a leading zero before another digit is dropped, e.g. "05" becomes "5" while
                // "0.5" is kept.
                String txt = editable.toString();
                if (txt.startsWith("00")) {
                    avgPriceEdit.setText("0");
                    avgPriceEdit.setSelection(1);
                    return;
                }
                if (txt.startsWith(".")) {
                    avgPriceEdit.setText("0.");
                    avgPriceEdit.setSelection(2);
                    return;
                }
                if (txt.startsWith("0") && txt.length() >= 2 && !txt.startsWith("0.")) {
                    txt = txt.substring(1, txt.length());
                    avgPriceEdit.setText(txt);
                    avgPriceEdit.setSelection(txt.length());
                    return;
                }
                // Keeps at most three decimals: the point plus its digits may be four characters,
                // so "1.2345" is cut to "1.234".
                int index = txt.indexOf(".");
                if (index != -1) {
                    String text = txt.substring(index, txt.length());
                    if (text.length() > 4) {
                        txt = txt.substring(0, index + 4);
                        avgPriceEdit.setText(txt);
                        avgPriceEdit.setSelection(txt.length());
                        return;
                    }
                }

                // Length caps that depend on the point: a 10-character value ending in "." drops
                // the point, an 11-character value is cut to 10 when it ends in "." or has no
                // point, and a 12-character value with a point is cut to 11. E.g. typing "." after
                // "123456789" gives "123456789." which returns to "123456789".
                switch (txt.length()) {
                    case 10:
                        if (txt.endsWith(".")) {
                            String target = editable.subSequence(0, 9).toString();
                            avgPriceEdit.setText(target);
                            avgPriceEdit.setSelection(target.length());
                        }
                        break;
                    case 11:
                        if (txt.endsWith(".") || index == -1) {
                            String target = editable.subSequence(0, 10).toString();
                            avgPriceEdit.setText(target);
                            avgPriceEdit.setSelection(target.length());
                        }
                        break;
                    case 12:
                        if (index != -1) {
                            String target = editable.subSequence(0, 11).toString();
                            avgPriceEdit.setText(target);
                            avgPriceEdit.setSelection(target.length());
                        }
                        break;
                    default:
                        break;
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
                // Uses the same leading-zero rules as the average price before limiting decimals.
                String txt = editable.toString();
                String target;
                if (txt.startsWith("00")) {
                    feeEdit.setText("0");
                    feeEdit.setSelection(1);
                    return;
                }
                if (txt.startsWith(".")) {
                    feeEdit.setText("0.");
                    feeEdit.setSelection(2);
                    return;
                }
                if (txt.startsWith("0") && txt.length() >= 2 && !txt.startsWith("0.")) {
                    txt = txt.substring(1, txt.length());
                    feeEdit.setText(txt);
                    feeEdit.setSelection(txt.length());
                    return;
                }

                // Keeps at most two decimals: with index 1 in "1.234", the part ".234" is over
                // three characters, ".23" is not ".00", so the text becomes "1.23".
                int index = txt.indexOf(".");
                if (index != -1) {
                    String text = txt.substring(index, txt.length());
                    String tmpText;
                    if (text.length() > 3) {
                        String substring = txt.substring(index, index + 3);
                        // a third decimal typed after ".00" turns the fee into ".01"
                        if (substring.equals(".00")) {
                            tmpText = txt.substring(0, index + 2);
                            tmpText += "1";
                        } else {
                            tmpText = txt.substring(0, index + 3);
                        }
                        feeEdit.setText(tmpText);
                        feeEdit.setSelection(tmpText.length());
                        return;
                    }
                }
                // Mirrors the first two length caps of the average price; there is no 12-character
                // case here.
                switch (txt.length()) {
                    case 10:
                        if (txt.endsWith(".")) {
                            target = editable.subSequence(0, 9).toString();
                            feeEdit.setText(target);
                            feeEdit.setSelection(target.length());
                        }
                        break;
                    case 11:
                        if (txt.endsWith(".") || index == -1) {
                            target = editable.subSequence(0, 10).toString();
                            feeEdit.setText(target);
                            feeEdit.setSelection(target.length());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Holds the chosen holding date; it starts at the current time and feeds both the picker's
     * first value and updateDateText.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * The dialog is created once, seeded with calendar's date at that moment, and reused
     * afterwards; the isShowing check avoids showing it twice.
     */
    void showDatePicker() {
        if (datePickerDialog == null) {
            datePickerDialog = new HoldingDatePickerDialog(AuxiliaryUtil.getCurActivity(),
                    dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    private HoldingDatePickerDialog datePickerDialog;

    /**
     * Copies the picked date into calendar and refreshes the date field; month is zero-based in
     * both DatePicker and Calendar, so it is stored unchanged.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateText();
        }
    };

    /**
     * Only forwards date changes to DatePickerDialog.
     */
    class HoldingDatePickerDialog extends DatePickerDialog {

        public HoldingDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            super(context, listener, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
        }
    }

    private void updateDateText() {
        Date mDate = calendar.getTime();
        // Two-digit day and month with a four-digit year, slash separated; dateEdit must exist, so
        // this needs portfolio mode.
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
        String currentDate = fmt.format(mDate);
        dateEdit.setText(currentDate);
    }

    /**
     * Reads and trims the code field into currentCode and returns an error message, or null when
     * valid: empty text gives the empty-code message and any nonzero result from
     * AppUtils.checkCodevalid gives the code-error message. Needs codeEdit from setCodeEdit(true,
     * ...).
     */
    public String checkValidCode() {
        currentCode = codeEdit.getText().toString().trim();
        String errStr = null;
        if (currentCode == null || currentCode.length() == 0) {
            errStr = AppUtils.getString(R.string.com_talrotia_code_empty);
        } else {
            if (AppUtils.checkCodevalid(currentCode) != 0) {
                errStr = AppUtils.getString(R.string.com_talrotia_hk_code_error);
            }
        }
        return errStr;
    }

    /**
     * After hiding, the keypad target, if one existed, loses focus and is reset to the code field
     * (null when none was set up), and the code text, name and error are cleared.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (focusedEdit != null) {
            focusedEdit.clearFocus();
            focusedEdit = codeEdit;
        }
        if (codeEdit != null) {
            codeEdit.setText("");
            setNameOrError(false, "");
        }
    }

    /**
     * With other true, shows the top row and wires the code field, limited to 5 characters, as the
     * keypad target; its close button dismisses, re-enables the field and unlocks dragListView.
     * That mode drops the background and focusability, and false restores both.
     */
    public void setCodeEdit(boolean other, final DragListView dragListView, final int position) {
        if (other) {
            topLayout.setVisibility(View.VISIBLE);
            AuxiliaryUtil.reSizeView(topLayout, ViewGroup.LayoutParams.MATCH_PARENT, 40);
            codeEdit = contentView.findViewById(R.id.code_edittext);
            AuxiliaryUtil.hideSoftInput(codeEdit);
            AuxiliaryUtil.setTextSize(codeEdit, 15);
            codeNameView = contentView.findViewById(R.id.code_name);
            codeErrorView = contentView.findViewById(R.id.code_error);
            closePadButton = contentView.findViewById(R.id.close_pad);
            AuxiliaryUtil.reSizeView(closePadButton, 25, 25);
            focusedEdit = codeEdit;
            codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusedEdit = codeEdit;
                    }
                }
            });
            closePadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    codeEdit.clearFocus();
                    dismiss();
                    codeEdit.setEnabled(true);
                    dragListView.setLock(false);
                }
            });
            button00.setText("00");
            setBackgroundDrawable(null);
            setFocusable(false);
        } else {
            setBackgroundDrawable(new ColorDrawable());
            setFocusable(true);
        }
    }

    /**
     * Picks the editable or fixed edit-box drawable from two theme attributes, reading both before
     * recycling the TypedArray, then enables or disables the field. save treats a disabled code
     * field as fixed and re-validates it.
     */
    public void setEnableEditText(EditText editText, boolean enable) {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_pop_up_editbox, R.attr.com_talrotia_pop_up_fix_editbox});
        Drawable theEditbox = a.getDrawable(0), theEditboxUnEdit = a.getDrawable(1);
        a.recycle();
        editText.setEnabled(enable);
        AppUtils.setBackgroundDrawable(editText, enable ? theEditbox : theEditboxUnEdit);
    }

    /**
     * Shows str in the hint line and hides the line for null or empty text; does nothing outside
     * portfolio mode, where hintView is null.
     */
    public void setErrMsg(String str) {
        if (hintView != null) {
            if (TextUtils.isEmpty(str)) {
                hintView.setVisibility(View.GONE);
            } else {
                hintView.setVisibility(View.VISIBLE);
            }
            hintView.setText(str);
        }
    }

    /**
     * Shows either an error under the code field, clearing the name and the hint line, or the name
     * with the error hidden and emptied. Both views exist only after setCodeEdit(true, ...).
     */
    public void setNameOrError(boolean err, String msg) {
        if (err) {
            codeErrorView.setVisibility(View.VISIBLE);
            codeErrorView.setText(msg);
            setErrMsg("");
            this.codeNameView.setText("");
        } else {
            codeErrorView.setVisibility(View.GONE);
            codeErrorView.setText("");
            this.codeNameView.setText(msg);
        }
    }

    /**
     * Anchors the popup at the bottom of the parent's window, then gives focus back to the keypad
     * target so its focus listener runs.
     */
    public void show(View parentView) {
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        if (focusedEdit != null) {
            focusedEdit.requestFocus();
        }
    }

    /**
     * Has no methods; the instance passed to the constructor is only stored.
     */
    public interface KeyboardHost {
    }

    public void setOnAddListener(WatchListAddListener listener) {
        addListener = listener;
    }

    /**
     * Receives the add request from save and from the action key outside portfolio mode.
     */
    public interface WatchListAddListener {
        void add2WatchListNoification();
    }
}
