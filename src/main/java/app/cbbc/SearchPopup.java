/*
 * The constructor makes a single EditText the whole content of the popup. It wires a text watcher
 * that reports every edit live and an editor-action listener that ends the search. finishSearch
 * trims and upper-cases the text, picks Stock or Index, calls the listener only for non-empty
 * input, then hides the keyboard and closes. hideSoftKeyboard is public, so callers can also drop
 * the keyboard themselves.
 */
package app.cbbc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.util.StringUtil;

/**
 * Code search bar of the landscape warrant/CBBC list: a popup with one input line over the
 * bottom of the screen. Each change of the text is passed to onSearchChanged; the done key hands
 * the code to onFinishSearchCode (digits as a stock code, anything else as an index) and closes
 * the popup. The source tag and the anchor of the callers' search box are not needed to show it.
 */
public class SearchPopup extends PopupWindow {

    public interface SearchListener {
        void onSearchChanged(String input);

        void onFinishSearchCode(String code, ChartCommand.ReqTypeOfChart type);
    }

    private final FragmentActivity activity;
    private final SearchListener listener;
    private final EditText input;

    public SearchPopup(FragmentActivity activity, SearchListener listener, String source, View anchor) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke, including when the text is cleared, with the raw text;
                // trimming and upper-casing happen only in finishSearch.
                SearchPopup.this.listener.onSearchChanged(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles the soft keyboard's done action and a hardware Enter key; the event is
                // null for the soft-key action, hence the null check. Returning true consumes the
                // key so the EditText does not act on it again.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    finishSearch();
                    return true;
                }
                return false;
            }
        });
        setContentView(input);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the EditText receive typing, and outside-touchable with the transparent
        // ColorDrawable(0) background lets a tap outside close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Asks for the keyboard to be shown whenever the popup's window takes focus, so typing can
        // start at once.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void finishSearch() {
        // For example, " 00700 " becomes "00700" and, being digits, goes on as Stock; "hsi"
        // becomes "HSI" and goes on as Index. Digits are passed as typed, with no padding.
        String code = input.getText().toString().trim().toUpperCase();
        // Empty input calls neither listener method but still closes the popup.
        if (!TextUtils.isEmpty(code)) {
            listener.onFinishSearchCode(code, StringUtil.isNumeric(code) ? ChartCommand.ReqTypeOfChart.Stock : ChartCommand.ReqTypeOfChart.Index);
        }
        // The keyboard is hidden before dismiss, while the input is still attached and its window
        // token is valid.
        hideSoftKeyboard();
        dismiss();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
