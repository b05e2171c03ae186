package app.chart;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.request.ChartCommand;
import com.talrotia.library.android.request.ChartCommand.ReqTypeOfChart;

/**
 * The code box the chart pages open over their name bar: each change of the typed text goes to
 * SearchCallback.onSearchChanged (the page shows it live), and the search key hands the code,
 * with its chart type, to onFinishSearchCode and closes the box.
 */
public class CodeSearchPopup extends PopupWindow {

    public interface SearchCallback {
        void onSearchChanged(String result);

        void onFinishSearchCode(String code, ReqTypeOfChart type);
    }

    private final Activity activity;
    private final SearchCallback callback;
    /** Which page opened the box ("Chart", "ProsticksChart"), for the logs and analytics. */
    private final String source;
    private final EditText input;
    private String curCode;
    private ReqTypeOfChart curType;

    public CodeSearchPopup(Activity activity, SearchCallback callback, String source) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.source = source;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(activity);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        layout.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CodeSearchPopup.this.callback != null) {
                    CodeSearchPopup.this.callback.onSearchChanged(s.toString());
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                finishSearch();
                return true;
            }
        });
    }

    /**
     * The code the chart shows now; the box starts empty with it as the hint.
     */
    public void setCurChartCode(String code, ReqTypeOfChart type) {
        curCode = code;
        curType = type;
        input.setText("");
        input.setHint(code == null ? "" : code);
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    /**
     * Hands the typed code on. Numeric HK codes are padded to five digits ("700" gives "00700");
     * an empty box keeps the current code and just closes.
     */
    void finishSearch() {
        String code = input.getText().toString().trim().toUpperCase();
        if (!TextUtils.isEmpty(code)) {
            if (TextUtils.isDigitsOnly(code) && code.length() < 5) {
                code = "00000".substring(code.length()) + code;
            }
            ReqTypeOfChart type = ChartCommand.getTypeForChart(code);
            if (callback != null) {
                callback.onFinishSearchCode(code, type);
            }
        }
        hideSoftKeyboard();
        dismiss();
    }
}
