/*
 * Builds a numeric search keyboard from an inflated layout: a row of three tabs, a digit keypad
 * with backspace and search keys, and an index panel. Construction binds the child views, sizes
 * the keypad and index panel, reads the tab colors from the theme and starts tab tracking on
 * KEYWORD. Clicks reach this view only after initOnClickCallback makes it the listener. onClick
 * then maps each view id to a call on the registered TabClickListener or KeypadListener. Other
 * classes set what is visible through the show methods and mark the current tab through
 * switchType, which restyles only the tabs that change.
 */
package com.talrotia.library.android.search.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;

public class CustomKeyboardView extends LinearLayout implements View.OnClickListener {
    /**
     * Tab colors read from the theme by loadColors. Each is -1, which is opaque white as an ARGB
     * int, when the theme leaves the attribute unset.
     */
    private int activeBgColor;
    private int activeTextColor;
    private int inactiveBgColor;
    private int inactiveTextColor;
    LinearLayout tabsLayout;
    TransTextView keywordTab;
    TransTextView codeTab;
    TransTextView indexTab;
    LinearLayout keypadLayout;
    Button digitButton1;
    Button digitButton2;
    Button digitButton3;
    Button digitButton4;
    Button digitButton5;
    Button digitButton6;
    Button digitButton7;
    Button digitButton8;
    Button digitButton9;
    Button digitButton0;
    Button digitButton00;
    LinearLayout backspaceLayout;
    ImageView backspaceIcon;
    Button searchButton;
    LinearLayout indexLayout;
    /**
     * Both listeners stay null until initOnClickCallback assigns them. It does so before attaching
     * any click listener, so onClick cannot run before they are set.
     */
    private TabClickListener tabListener;
    private KeypadListener keypadListener;
    private TabSwitcher tabSwitcher;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Order matters here: bindViews must fill the fields before applySizes uses them, and the
     * colors must be loaded before TabSwitcher restyles a tab. The switcher starts on KEYWORD
     * without styling any tab, so a first switchType(KEYWORD) changes nothing.
     */
    private void initView(Context context) {
        inflate(context, R.layout.com_talrotia_keyboard, this);
        bindViews();
        applySizes();
        loadColors(context);
        tabSwitcher = new TabSwitcher(KeyboardType.KEYWORD);
    }

    private void applySizes() {
        // The keypad and the index panel each get a third of the screen's long side in pixels,
        // written straight into their layout params during construction.
        keypadLayout.getLayoutParams().height = getSoftKeyboardHeight();
        indexLayout.getLayoutParams().height = getSoftKeyboardHeight();

        // The scale is the sp value AppUtils.px2sp gives for the pixel size of one dp from
        // AppUtils.dip2px, times AppUtils.getResize(). setTextSize(float) reads its argument in
        // sp, so with a scale of 1.0 the digits are 18sp and the search key is 20sp.
        Context ctx = AppUtils.context;
        float resizeHVal = AppUtils.px2sp(ctx, AppUtils.dip2px(ctx, 1.0f))
                * AppUtils.getResize();

        digitButton1.setTextSize(18 * resizeHVal);
        digitButton2.setTextSize(18 * resizeHVal);
        digitButton3.setTextSize(18 * resizeHVal);
        digitButton4.setTextSize(18 * resizeHVal);
        digitButton5.setTextSize(18 * resizeHVal);
        digitButton6.setTextSize(18 * resizeHVal);
        digitButton7.setTextSize(18 * resizeHVal);
        digitButton8.setTextSize(18 * resizeHVal);
        digitButton9.setTextSize(18 * resizeHVal);
        digitButton0.setTextSize(18 * resizeHVal);
        digitButton00.setTextSize(18 * resizeHVal);
        searchButton.setTextSize(20 * resizeHVal);

        AppUtils.reSizeView(backspaceIcon, 31, 21);
    }

    private void loadColors(Context context) {
        // TypedArray indexes follow the order of this array, so this order must match the getColor
        // indexes 0 to 3 below.
        int[] attrs = new int[]{
                R.attr.com_talrotia_keypad_active_bg,
                R.attr.com_talrotia_keypad_active_txt,
                R.attr.com_talrotia_keypad_inactive_bg,
                R.attr.com_talrotia_keypad_inactive_txt,
        };
        final TypedArray typedArray = context.obtainStyledAttributes(attrs);
        this.activeBgColor = typedArray.getColor(0, -1);
        this.activeTextColor = typedArray.getColor(1, -1);
        this.inactiveBgColor = typedArray.getColor(2, -1);
        this.inactiveTextColor = typedArray.getColor(3, -1);
        // recycle hands the TypedArray back to the framework for reuse, so it must not be read
        // after this line.
        typedArray.recycle();
    }

    private void bindViews() {
        tabsLayout = findViewById(R.id.keyboard_tabs_ll);
        keywordTab = findViewById(R.id.keyboard_tab_keyword);
        codeTab = findViewById(R.id.keyboard_tab_code);
        indexTab = findViewById(R.id.keyboard_tab_index);
        keypadLayout = findViewById(R.id.keyboard_keypad_ll);
        // The keypad keys are looked up inside keypadLayout, while the tabs and the index panel
        // are found from the root view.
        digitButton1 = keypadLayout.findViewById(R.id.keyboard_btn1);
        digitButton2 = keypadLayout.findViewById(R.id.keyboard_btn2);
        digitButton3 = keypadLayout.findViewById(R.id.keyboard_btn3);
        digitButton4 = keypadLayout.findViewById(R.id.keyboard_btn4);
        digitButton5 = keypadLayout.findViewById(R.id.keyboard_btn5);
        digitButton6 = keypadLayout.findViewById(R.id.keyboard_btn6);
        digitButton7 = keypadLayout.findViewById(R.id.keyboard_btn7);
        digitButton8 = keypadLayout.findViewById(R.id.keyboard_btn8);
        digitButton9 = keypadLayout.findViewById(R.id.keyboard_btn9);
        digitButton0 = keypadLayout.findViewById(R.id.keyboard_btn0);
        digitButton00 = keypadLayout.findViewById(R.id.keyboard_btn00);
        backspaceLayout = keypadLayout.findViewById(R.id.keyboard_btn_backspace);
        backspaceIcon = keypadLayout.findViewById(R.id.keyboard_btn_backspace_iv);
        searchButton = keypadLayout.findViewById(R.id.keyboard_btn_search);
        indexLayout = findViewById(R.id.keyboard_index_ll);
    }

    public void initOnClickCallback(TabClickListener tabListener, KeypadListener keypadListener) {
        this.tabListener = tabListener;
        this.keypadListener = keypadListener;
        keywordTab.setOnClickListener(this);
        codeTab.setOnClickListener(this);
        indexTab.setOnClickListener(this);
        digitButton1.setOnClickListener(this);
        digitButton2.setOnClickListener(this);
        digitButton3.setOnClickListener(this);
        digitButton4.setOnClickListener(this);
        digitButton5.setOnClickListener(this);
        digitButton6.setOnClickListener(this);
        digitButton7.setOnClickListener(this);
        digitButton8.setOnClickListener(this);
        digitButton9.setOnClickListener(this);
        digitButton0.setOnClickListener(this);
        digitButton00.setOnClickListener(this);
        backspaceLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here are ignored. The 00 key sends the two-character string "00", so a
        // receiver that limits length must count both characters.
        int id = view.getId();
        if (id == R.id.keyboard_tab_keyword) {
            tabListener.onClickKeyword();
        } else if (id == R.id.keyboard_tab_code) {
            tabListener.onClickCode();
        } else if (id == R.id.keyboard_tab_index) {
            tabListener.onClickIndex();
        } else if (id == R.id.keyboard_btn1) {
            keypadListener.onClickNumber("1");
        } else if (id == R.id.keyboard_btn2) {
            keypadListener.onClickNumber("2");
        } else if (id == R.id.keyboard_btn3) {
            keypadListener.onClickNumber("3");
        } else if (id == R.id.keyboard_btn4) {
            keypadListener.onClickNumber("4");
        } else if (id == R.id.keyboard_btn5) {
            keypadListener.onClickNumber("5");
        } else if (id == R.id.keyboard_btn6) {
            keypadListener.onClickNumber("6");
        } else if (id == R.id.keyboard_btn7) {
            keypadListener.onClickNumber("7");
        } else if (id == R.id.keyboard_btn8) {
            keypadListener.onClickNumber("8");
        } else if (id == R.id.keyboard_btn9) {
            keypadListener.onClickNumber("9");
        } else if (id == R.id.keyboard_btn0) {
            keypadListener.onClickNumber("0");
        } else if (id == R.id.keyboard_btn00) {
            keypadListener.onClickNumber("00");
        } else if (id == R.id.keyboard_btn_backspace) {
            keypadListener.onClickBackspace();
        } else if (id == R.id.keyboard_btn_search) {
            keypadListener.onClickSearch();
        }
    }

    /**
     * GONE, unlike INVISIBLE, also frees the space the view took in the layout. The other show
     * methods behave the same way for their own views.
     */
    public void showIndexView(boolean b) {
        if (b) {
            indexLayout.setVisibility(VISIBLE);
        } else {
            indexLayout.setVisibility(GONE);
        }
    }

    public void showKeypad(boolean b) {
        if (b) {
            keypadLayout.setVisibility(VISIBLE);
        } else {
            keypadLayout.setVisibility(GONE);
        }
    }

    public void showTabs(boolean b) {
        if (b) {
            tabsLayout.setVisibility(VISIBLE);
        } else {
            tabsLayout.setVisibility(GONE);
        }
    }

    public void showTabsIndexTab(boolean b) {
        if (b) {
            indexTab.setVisibility(VISIBLE);
        } else {
            indexTab.setVisibility(GONE);
        }
    }

    /**
     * Integer division truncates, so a long side of 2000 px gives 666 px.
     */
    private int getSoftKeyboardHeight() {
        return AppUtils.screenLongSide / 3;
    }

    public enum KeyboardType {
        KEYWORD, CODE, INDEX,
    }

    /**
     * This only restyles tabs. The keypad and panel visibility are set separately through the show
     * methods.
     */
    public void switchType(KeyboardType type) {
        tabSwitcher.switchType(type);
    }

    /**
     * Keeps exactly one tab styled as active, in step with currentType, using the color fields of
     * the enclosing view.
     */
    private class TabSwitcher {
        private KeyboardType currentType;

        private void updateTab(KeyboardType type, boolean active) {
            switch (type) {
                case KEYWORD:
                    styleTab(keywordTab, active);
                    break;
                case CODE:
                    styleTab(codeTab, active);
                    break;
                case INDEX:
                    styleTab(indexTab, active);
                    break;
            }
        }

        /**
         * An active tab takes the active background and text colors with fake bold on. An inactive
         * tab takes the inactive pair with fake bold off.
         */
        private void styleTab(TransTextView textView, boolean active) {
            if (active) {
                textView.setBackgroundColor(activeBgColor);
                textView.setTextColor(activeTextColor);
                textView.setFakeBoldText(true);
            } else {
                textView.setBackgroundColor(inactiveBgColor);
                textView.setTextColor(inactiveTextColor);
                textView.setFakeBoldText(false);
            }
        }

        /**
         * An equal type returns early, so a tab is never restyled for nothing. Otherwise the old
         * tab is set inactive before the new one is set active. For example, KEYWORD to CODE
         * restyles those two tabs and leaves the index tab untouched. A null target throws at
         * equals.
         */
        public void switchType(KeyboardType targetType) {
            if (targetType.equals(currentType)) {
                return;
            }

            updateTab(currentType, false);
            currentType = targetType;
            updateTab(targetType, true);
        }

        private TabSwitcher(KeyboardType initType) {
            currentType = initType;
        }
    }

    public interface TabClickListener {
        void onClickKeyword();

        void onClickCode();

        void onClickIndex();
    }

    /**
     * onClickNumber receives one of "0" to "9", or "00".
     */
    public interface KeypadListener {
        void onClickNumber(String num);

        void onClickBackspace();

        void onClickSearch();
    }
}
