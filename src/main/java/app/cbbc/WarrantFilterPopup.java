/*
 * Builds a pop-up panel that turns label choices and numeric min/max ranges into one filter
 * expression string over keyed market fields. Four tab titles lead through onFilterButtonClick and
 * changeFilterState, and each tab shows one panel: a label list, or a group of paired fields
 * filled from an in-panel keypad. The type label picked sets filterMode and currentGroup, and
 * these decide which field group the last tab shows and reads. Confirm joins the tabs' parts with
 * the separator, snapshots every selection into view tags for restoreAllStatus, and hands the
 * string and mode to the FilterCallback. Reset does the same from default selections.
 */
package app.cbbc;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import app.log.Logger;
import app.marketdata.MarketDataStore;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.Data108Usage;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.LabelsView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every view reference and all selection state. The inner group classes read and write its
 * fields directly, such as focusedEdit, separator and filterValid.
 */
public class WarrantFilterPopup extends PopupWindow {
    /**
     * Inflated once per constructor. Each findViewById in initViews searches this tree, and the
     * two ViewStubs in it can only be inflated once, so initViews must run once per instance.
     */
    private View rootView;
    /**
     * Arrow icons shown at the right of the tab titles. loadDrawables gives each one explicit
     * bounds because setCompoundDrawables draws a drawable at its current bounds.
     */
    private Drawable selectedDownArrow;
    private Drawable selectedUpArrow;
    private Drawable unselectedDownArrow;
    private Drawable unselectedUpArrow;
    private TextView[] filterTitles;//"type","issuer","last_tr_day","more"
    /**
     * Title text colours from the theme: selectedColor for the open tab or any tab flagged as
     * changed, normalColor for the rest.
     */
    private int selectedColor;
    private int normalColor;
    private FilterCallback callback;
    private View moreLayout;
    /**
     * Keypad view inflated from a ViewStub. It is shown when a field gains focus or is clicked,
     * and hidden on tab changes and on touches in the "more" area or the button row.
     */
    private View keyboardView;
    private LabelsView typeLabels;
    private LabelsView issuerLabels;

    private Drawable disabledEditBg;

    /**
     * Chooses the preset type label: true selects position 5 (the 16=BULL item), false selects
     * position 6 (the 16=BEAR item). Used both at start-up and on reset.
     */
    private boolean presetFlag = false;
    private LifecycleOwner owner;
    /**
     * Rebuilds the issuer labels from MarketDataStore each time the usage source reports data,
     * then selects position 0, the "all" item. In the shown code this is the only place
     * issuerLabels get items, so the list stays empty until the observer fires.
     */
    private Data108Usage.DataUpdateObserver issuerUsageListener = new Data108Usage.DataUpdateObserver() {
        @Override
        public void onChanged(Object data) {
            issuerLabels.setLabels(buildLabelItems(1), labelTextProvider);
            issuerLabels.setSelects(0);
        }
    };
    private LabelsView lastTrDayLabels;
    private TransTextView resetButton;
    private TransTextView confirmButton;
    /**
     * Fixed call price bounds passed to the preset constructor, and null with the other one. When
     * both are non-empty, resetSelections picks the preset type label, and changeCallPriceBGLevel2
     * writes them into the locked fields.
     */
    private String callPriceMax;
    private String callPriceMin;
    /**
     * Tag key under which saveEditText keeps a field's text and restoreEditText reads it back.
     */
    private final int editDataTagKey = R.id.tag_key_edit_data;
    /**
     * Set true only by the preset constructor, and before it calls initViews. CbbcFilterGroup
     * reads this flag while it is being built, so setting it after initViews would leave the call
     * price fields editable and watched.
     */
    private boolean callPriceLocked = false;

    /**
     * Recolours all four titles from the open tab (filterIndex) and each title's Boolean tag. An
     * unchanged tab is selectedColor with an up arrow when open, and normalColor with the plain
     * down arrow when closed. A changed tab keeps selectedColor with an up arrow when open, or the
     * selected down arrow when closed.
     */
    private void refreshFilterColors() {
        if (filterTitles == null) return;
        for (int i = 0; i < filterTitles.length; i++) {
            boolean changed = false;
            int color;
            Drawable arrow;
            TextView tv = filterTitles[i];
            // The tag is the Boolean stored by updateFilterTags. A title that has never been
            // tagged counts as unchanged.
            if (tv.getTag() != null) {
                changed = (boolean) tv.getTag();
            } else {
                changed = false;
            }
            if (!changed) {
                if (filterIndex == i) {
                    color = selectedColor;
                    arrow = selectedUpArrow;
                } else {
                    color = normalColor;
                    arrow = unselectedDownArrow;
                }
            } else {
                color = selectedColor;
                arrow = filterIndex == i ? selectedUpArrow : selectedDownArrow;
            }

            tv.setTextColor(color);
            tv.setCompoundDrawables(null, null, arrow, null);
        }
    }

    /**
     * Joins the parts of a filter: "&" when the quote type check passes, otherwise ",". Fields are
     * initialised in text order, so this must stay above labelOptions and filterExpressions, which
     * build strings with it; moved below them it would still be null.
     */
    private String separator = ConfigurationUtils.isHkQuoteTypeSs() ? "&" : ",";

    /**
     * Sends each finished edit of one field to formatPriceInput. Calls to setText from there
     * re-enter afterTextChanged with the corrected text, and that text then falls through without
     * further change.
     */
    class FilterEditWatcher implements TextWatcher {
        private EditText editText;

        public FilterEditWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            formatPriceInput(s, editText);
        }
    }

    /**
     * Rewrites the field so it holds a plausible number while it is typed. Only the first matching
     * rule applies. For example, "00" becomes "0", "05" becomes "5", "." becomes "0." and "-."
     * becomes "-0.". The cursor is moved to the end after each rewrite.
     */
    private void formatPriceInput(Editable s, EditText editText) {
        String temp = s.toString();
        if (temp.startsWith("00")) {
            editText.setText("0");
            editText.setSelection(1);
        } else if (temp.startsWith(".")) {
            editText.setText("0.");
            editText.setSelection(2);
        } else if (temp.startsWith("-.")) {
            editText.setText("-0.");
            editText.setSelection(3);
        } else if (temp.startsWith("0") && temp.length() >= 2 && !temp.startsWith("0.")) {
            temp = temp.substring(1, temp.length());
            editText.setText(temp);
            editText.setSelection(temp.length());
        } else if (temp.lastIndexOf("-") > 0) {
            temp = temp.substring(0, temp.lastIndexOf("-"));
            editText.setText(temp);
            editText.setSelection(temp.length());
        } else if (temp.indexOf(".") != temp.lastIndexOf(".")) {
            Toast.makeText(AppUtils.context, R.string.com_talrotia_price_valid_value,
                    Toast.LENGTH_SHORT).show();
            editText.setText("");
        } else {
            int dotPos = temp.indexOf(".");

            // With a dot, only enabled fields are trimmed to one decimal digit: ".25" is longer
            // than 2 characters, so "1.25" becomes "1.2". Disabled fields skip this, and so does
            // the 5-character cap below.
            if (dotPos != -1 && editText.isEnabled()) {
                if (temp.substring(dotPos, temp.length()).length() > 2) {
                    temp = temp.substring(0, dotPos + 2);
                    editText.setText(temp);
                    editText.setSelection(temp.length());
                }
            } else {
                // Without a dot, the text is capped at 5 characters, counting a minus sign:
                // "123456" becomes "12345" and "-123456" becomes "-1234".
                if (temp.length() > 5) {
                    temp = temp.substring(0, 5);
                    editText.setText(temp);
                    editText.setSelection(temp.length());
                }
            }
        }

    }

    /**
     * buildRangeFilter sets this false on bad input. Confirm and reset set it back to true before
     * building. Confirm only applies the filter while it stays true, and buildFilterString stops
     * reading ranges once it is false.
     */
    private boolean filterValid = true;

    /**
     * Removes at most one separator from the start and one from the end; the separator is a single
     * character. For example ",231=X," becomes "231=X". An empty or null string is returned
     * unchanged. Callers build with separators on every part and rely on this to strip the extras.
     */
    private String trimSeparators(String filterStr) {
        Logger.info("chart", "checkFilterResult:" + filterStr);
        if (TextUtils.isEmpty(filterStr)) {
            return filterStr;
        }

        if (filterStr.startsWith(separator)) {
            // 删除第一个字符串
            filterStr = filterStr.substring(1);
        }
        if (filterStr.endsWith(separator)) {
            // 删除最后一个字符
            filterStr = filterStr.substring(0, filterStr.length() - 1);
        }
        Logger.error("chart", "checkFilterResult:" + filterStr);
        return filterStr;
    }


    /**
     * Which field group applies: modeAll for type positions 0–2, modeOne for position 3, modeTwo
     * for the rest. It is sent to the callback with the filter and also chooses the group shown
     * under the last tab.
     */
    private int filterMode = 0;

    /**
     * Index of the open tab, or -1 when none is open. Confirm and restoreAllStatus reset it to -1,
     * so the next tab click always counts as a change.
     */
    private int filterIndex = -1;

    /**
     * Only modeAll, modeOne and modeTwo are assigned in the shown code. changeFilterState sends
     * every value other than 0 and 1 to the CBBC-group branch.
     */
    private final int modeAll = 0, modeOne = 1, modeTwo = 2, modeThree = 3, modeFour = 4, modeFive = 5;

    /**
     * On gaining focus it shows the keypad and records the field as focusedEdit. The minus key is
     * shown only for fields with id prem_min or prem_max.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                int id = v.getId();
                keyboardView.setVisibility(View.VISIBLE);
                if (id == R.id.prem_min || id == R.id.prem_max) {
                    negativeButton.setVisibility(View.VISIBLE);
                } else {
                    negativeButton.setVisibility(View.GONE);
                }
                focusedEdit = (EditText) v;
            } else {
                EditText editText = (EditText) v;
                String filterText = editText.getText().toString();
                if (filterText.endsWith(".")) {
                    filterText = filterText.substring(0, filterText.length() - 1);
                    editText.setText(filterText);
                }
            }
        }
    };
    /**
     * Repeats the focus setup for taps. A tap on a field that already has focus fires no focus
     * change, and disabled fields, such as locked call prices, are ignored here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                v.requestFocus();
                int id = v.getId();
                keyboardView.setVisibility(View.VISIBLE);
                if (id == R.id.prem_min || id == R.id.prem_max) {
                    negativeButton.setVisibility(View.VISIBLE);
                } else {
                    negativeButton.setVisibility(View.GONE);
                }
                focusedEdit = (EditText) v;
            }
        }
    };
    /**
     * Hides the keypad on any touch in the "more" layout or the button row. It returns false, so
     * the touch still reaches the view under it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (keyboardView != null)
                keyboardView.setVisibility(View.GONE);
            return false;
        }
    };
    /**
     * Plain variant: the type tab stays visible, filterMode starts at modeAll, and no call price
     * is locked. Focusable plus outside-touchable lets the popup take keypad input and close on
     * outside taps. initViews gets false and two nulls, and those nulls are not read when preset
     * is false.
     */
    public WarrantFilterPopup(LifecycleOwner owner) {
        rootView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout
                .com_talrotia_warrant_filetr_pop, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setAnimationStyle(0);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.owner = owner;
        initViews(false, null, null);

    }

    /**
     * Tapping the title of the tab that is already open closes the popup. Any other tab is opened
     * and reported to the callback.
     */
    private void onFilterButtonClick(int position) {

        Logger.info("chart", "onFilterBtnClick  " + position + "   " + filterIndex);
        if (filterIndex == position) {
            dismiss();
            return;
        }
        changeFilterState(position);
        if (callback != null) {
            callback.changeFilterPos(position);
        }
    }

    /**
     * Each title's container gets one of these with its fixed tab position, 0 to 3.
     */
    private class FilterClickListener implements View.OnClickListener {
        int position;

        public FilterClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Logger.info("chart", "v:" + v.getId() + "  " + filterIndex);
            onFilterButtonClick(position);


        }
    }

    /**
     * Shows each FilterItem's name as the label text; the filter expression stays attached as the
     * label's data.
     */
    private LabelsView.LabelTextProvider labelTextProvider = new LabelsView.LabelTextProvider<FilterItem>() {

        @Override
        public CharSequence getLabelText(TextView label, int position, FilterItem data) {
            return data.getName();
        }
    };

    /**
     * The attribute array order fixes the indexes read below: 0 normal colour, 1 selected colour,
     * 2 and 3 unselected arrows, 4 disabled field background. If no colour is given, white and
     * themeRed are used.
     */
    private void loadDrawables() {
        TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_title_txt,
                R.attr.com_talrotia_warrant_filter_header_selected_txt_color,
                R.attr.com_talrotia_warrant_filter_header_unselected_up_arrow,
                R.attr.com_talrotia_warrant_filter_header_unselected_down_arrow,
                R.attr.com_talrotia_warrant_filter_disable_edit_bg
        });
        normalColor = a.getColor(0, Color.WHITE);
        selectedColor = a.getColor(1, AppUtils.getColor(R.color.themeRed));
        unselectedUpArrow = a.getDrawable(2);
        unselectedDownArrow = a.getDrawable(3);
        disabledEditBg = a.getDrawable(4);
        // The TypedArray is recycled only after all five reads, since reads after recycle are not
        // allowed.
        a.recycle();
        // The selected arrows come from fixed drawables, not the theme. All four get bounds from
        // their minimum size so they draw when set as compound drawables.
        selectedUpArrow = AppUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_up_selected);
        selectedUpArrow.setBounds(0, 0, selectedUpArrow.getMinimumWidth(), selectedUpArrow.getMinimumHeight());
        selectedDownArrow = AppUtils.getDrawable(R.drawable.com_talrotia_icon_submenu_arrow_selected);
        selectedDownArrow.setBounds(0, 0, selectedDownArrow.getMinimumWidth(), selectedDownArrow.getMinimumHeight());
        unselectedUpArrow.setBounds(0, 0, unselectedUpArrow.getMinimumWidth(), unselectedUpArrow.getMinimumHeight());
        unselectedDownArrow.setBounds(0, 0, unselectedDownArrow.getMinimumWidth(), unselectedDownArrow.getMinimumHeight());
    }

    /**
     * Wires every view in a fixed order that later steps depend on. Type labels come first, then
     * issuers and last trading day, then the preset overrides, the ViewStubs, the field groups,
     * the choice of currentGroup, an initial snapshot, the keypad keys, and last Reset and
     * Confirm. When preset is true, prices[0] and prices[1] are the minimum and maximum call
     * price.
     */
    private void initViews(boolean preset, String... prices) {
        loadDrawables();
        filterTitles = new TextView[]{
                ((TextView) rootView.findViewById(R.id.type)),
                ((TextView) rootView.findViewById(R.id.issuer)),
                ((TextView) rootView.findViewById(R.id.last_tr_day)),
                ((TextView) rootView.findViewById(R.id.more))
        };
        View layouts[] = new View[]{
                (rootView.findViewById(R.id.type_ly)),
                (rootView.findViewById(R.id.issuer_ly)),
                (rootView.findViewById(R.id.last_tr_day_ly)),
                (rootView.findViewById(R.id.more_ly))
        };
        // Tab i gets position i: 0 type, 1 issuer, 2 last trading day, 3 more.
        int positionIds[] = new int[]{0, 1, 2, 3};
        for (int i = 0; i < filterTitles.length; i++) {
            AuxiliaryUtil.setTextSize(filterTitles[i], 14);
            layouts[i].setOnClickListener(new FilterClickListener(positionIds[i]));
        }

        typeLabels = (LabelsView) rootView.findViewById(R.id.type_labels);
        typeLabels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        typeLabels.setLabels(buildLabelItems(0), labelTextProvider);
        typeLabels.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // Positions 0–2 use the first field group, position 3 the second, and positions
                // 4–6 the CBBC group. The listener may run before the groups are built (see
                // setSelects below), so the switch after they are built sets currentGroup again
                // from filterMode.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        filterMode = modeAll;
                        currentGroup = warrantGroup;
                        break;
                    case 3:
                        filterMode = modeOne;
                        currentGroup = inlineGroup;
                        break;
                    default:
                        filterMode = modeTwo;
                        currentGroup = cbbcGroup;
                        break;
                }
            }
        });
        // Position 0 is the item whose filter is "16=CALL|16=PUT". Confirm treats its joined form
        // "(16=CALL|16=PUT)" as the unchanged type.
        typeLabels.setSelects(0);

        issuerLabels = (LabelsView) rootView.findViewById(R.id.issuer_labels);
        issuerLabels.setSelectType(LabelsView.SelectType.MULTI);
        // Keeps "all" (position 0) exclusive in the multi-select list. Picking it clears every
        // other issuer, and picking any issuer unselects it.
        issuerLabels.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // If the click leaves nothing selected, the clicked label is selected again, so
                // the issuer list is never left empty.
                if (issuerLabels.getSelectLabels().isEmpty()) {
                    if (!label.isSelected()) {
                        issuerLabels.setSelects(position);
                    }

                }
                if (position == 0) {
                    if (label.isSelected()) {
                        issuerLabels.clearAllSelect();
                        issuerLabels.setSelects(0);
                    }
                } else {
                    if (label.isSelected()) {
                        issuerLabels.setUnselected(0);
                    }
                }
            }
        });
        // Registers the issuer observer for key "29" with the given lifecycle owner. The issuer
        // labels get their items only when it calls back.
        Data108Usage.usage108Data(owner, new String[]{"29"}, issuerUsageListener);
        lastTrDayLabels = (LabelsView) rootView.findViewById(R.id.last_labels);
        lastTrDayLabels.setLabels(buildLabelItems(2), labelTextProvider);
        lastTrDayLabels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        lastTrDayLabels.setSelects(0);
        // Preset mode hides the type tab and the view with id a, and forces the bull or bear item.
        // That sends filterMode to modeTwo and the CBBC group.
        if (preset) {
            layouts[0].setVisibility(View.GONE);
            rootView.findViewById(R.id.a).setVisibility(View.GONE);
            typeLabels.setSelects(presetFlag ? 5 : 6);
            filterMode = modeTwo;
        }

        // Both stubs are inflated here and nowhere else, because a ViewStub can be inflated only
        // once.
        keyboardView = ((ViewStub) rootView.findViewById(R.id.keyboard_keypad)).inflate();
        keyboardView.setVisibility(View.GONE);
        moreLayout = ((ViewStub) rootView.findViewById(R.id.more_layout)).inflate();
        moreLayout.setOnTouchListener(touchListener);
        rootView.findViewById(R.id.btn_ly).setOnTouchListener(touchListener);

        warrantGroup = new MoneynessFilterGroup(rootView.findViewById(R.id.more_warrant_ly));
        cbbcGroup = new CbbcFilterGroup(rootView.findViewById(R.id.more_cbbc_ly));
        inlineGroup = new InlineFilterGroup(rootView.findViewById(R.id.more_inline_warrant_ly));
        // currentGroup is picked here from filterMode, now that all three groups exist. With
        // preset, the call price fields are filled from prices; they already have no watcher
        // because callPriceLocked is true.
        switch (filterMode) {
            case modeTwo:
                currentGroup = cbbcGroup;
                if (preset) {
                    ((CbbcFilterGroup) cbbcGroup).callPriceMinField.setText(prices[0]);
                    ((CbbcFilterGroup) cbbcGroup).callPriceMaxField.setText(prices[1]);
                }
                break;
            case modeOne:
                currentGroup = inlineGroup;
                break;
            default:
                currentGroup = warrantGroup;
                break;
        }
        // Takes the first snapshot, so restoreAllStatus has defaults to go back to before any
        // confirm.
        saveStatus();

        // filterIndex is still -1 here, so this only takes the early-return path and hides the
        // keypad; no tab is opened yet.
        changeFilterState(filterIndex);

        Button keyboardBtn1 = (Button) rootView.findViewById(R.id.keyboard_btn1);
        Button keyboardBtn2 = (Button) rootView.findViewById(R.id.keyboard_btn2);
        Button keyboardBtn3 = (Button) rootView.findViewById(R.id.keyboard_btn3);
        Button keyboardBtn4 = (Button) rootView.findViewById(R.id.keyboard_btn4);
        Button keyboardBtn5 = (Button) rootView.findViewById(R.id.keyboard_btn5);
        Button keyboardBtn6 = (Button) rootView.findViewById(R.id.keyboard_btn6);
        Button keyboardBtn7 = (Button) rootView.findViewById(R.id.keyboard_btn7);
        Button keyboardBtn8 = (Button) rootView.findViewById(R.id.keyboard_btn8);
        Button keyboardBtn9 = (Button) rootView.findViewById(R.id.keyboard_btn9);
        Button keyboardBtn0 = (Button) rootView.findViewById(R.id.keyboard_btn0);
        Button keyboardBtn00 = (Button) rootView.findViewById(R.id.keyboard_btn00);
        negativeButton = ((Button) rootView.findViewById(R.id.keyboard_negative));
        LinearLayout keyboardBtnBackspace = (LinearLayout) rootView.findViewById(R.id.keyboard_btn_backspace);
        ImageView keyboardBtnBackspaceIv = (ImageView) rootView.findViewById(R.id.keyboard_btn_backspace_iv);
        Button keyboardBtnEnter = (Button) rootView.findViewById(R.id.keyboard_btn_search);
        AppUtils.reSizeView(keyboardBtnBackspaceIv, 31, 21);
        AppUtils.setTextSize(keyboardBtnEnter, 14);
        AppUtils.setTextSize(keyboardBtn00, 14);
        keyboardBtn00.setText(".");
        keyboardBtnEnter.setText(AppUtils.getString(R.string.com_talrotia_next));
        // Key i appends the digit i to focusedEdit, and the field's watcher then normalises the
        // text. All ten handlers use focusedEdit as it is at the time of the click.
        for (int i = 0; i < 10; i++) {
            final int index = i;
            Button[] buttons = {keyboardBtn0, keyboardBtn1, keyboardBtn2, keyboardBtn3, keyboardBtn4, keyboardBtn5, keyboardBtn6, keyboardBtn7, keyboardBtn8, keyboardBtn9};
            buttons[index].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    focusedEdit.append(String.valueOf(index));
                }
            });
            AppUtils.setTextSize(buttons[index], 14);
        }
        // This key is relabelled "." and appends a dot. Repeated dots are caught by
        // formatPriceInput.
        keyboardBtn00.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                focusedEdit.append(".");
            }
        });
        // With a selection it deletes the selected range. With only a cursor it deletes the
        // character before it, and does nothing at position 0.
        keyboardBtnBackspace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int cursorStart = focusedEdit.getSelectionStart();
                int cursorEnd = focusedEdit.getSelectionEnd();
                if (cursorStart == cursorEnd) {
                    if (cursorStart > 0) {
                        Editable edit = focusedEdit.getText();
                        edit.delete(cursorStart - 1, cursorEnd);
                    }
                } else {
                    Editable edit = focusedEdit.getText();
                    edit.delete(cursorStart, cursorEnd);
                }
            }
        });
        // The "next" key moves focus to the field named by focusedEdit's nextFocusDown id, looked
        // up only in currentGroup. If that id has no entry in the group, the focus stays where it
        // is.
        keyboardBtnEnter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //获取焦点下一个下角标
                EditText nextFocusEditText = currentGroup.editTextById.get(focusedEdit.getNextFocusDownId());
                if (nextFocusEditText != null) {
                    focusedEdit = nextFocusEditText;
                    focusedEdit.requestFocus();
                }

            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A minus is only added to an empty field, so it can only ever be the first
                // character.
                if (TextUtils.isEmpty(focusedEdit.getText().toString())) {
                    focusedEdit.append("-");
                }
            }
        });

        resetButton = ((TransTextView) rootView.findViewById(R.id.reset));
        confirmButton = ((TransTextView) rootView.findViewById(R.id.confirm));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets the views first, then snapshots them, so a later restoreAllStatus brings
                // back these defaults. All three groups are saved here, while saveStatus saves
                // only the current group.
                resetSelections();

                typeLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(typeLabels.getSelectLabels()));
                issuerLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(issuerLabels.getSelectLabels()));
                lastTrDayLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(lastTrDayLabels.getSelectLabels()));
                warrantGroup.saveState();
                cbbcGroup.saveState();
                inlineGroup.saveState();

                // The filter sent on reset is the default type part plus the current group's part.
                // Without preset, type position 0 gives "(16=CALL|16=PUT)". Issuer and last
                // trading day are left out, since their reset "all" items carry empty filters.
                if (preset) {
                    filterMode = modeTwo;
                } else {
                    filterMode = 0;
                }
                filterValid = true;
                String typeTxt = joinSelectedFilters(typeLabels);
                String moreTxt = currentGroup.buildFilterString();
                String filterText = "" + typeTxt + (
                        TextUtils.isEmpty(moreTxt) ? "" : (separator + moreTxt));
                if (callback != null) {
                    // Only the "more" tab can stay flagged after a reset, and only in preset mode,
                    // where the locked call prices still feed the filter.
                    boolean booleans[] = new boolean[]{false, false, false, preset};
                    callback.markFilterChanged(booleans);
                    updateFilterTags(booleans);
                    callback.doFilter(trimSeparators(filterText), filterMode);
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // filterValid is set true first. Each range read through
                // currentGroup.buildFilterString can set it false after showing a toast, and then
                // the popup stays open with nothing saved or sent.
                filterValid = true;
                String typeTxt = joinSelectedFilters(typeLabels);
                String issuerTxt = joinSelectedFilters(issuerLabels);
                String lastTrDayTxt = joinSelectedFilters(lastTrDayLabels);
                String moreTxt = currentGroup.buildFilterString();

                if (filterValid) {
                    saveStatus();
                    // 警告类型
                    String filterText = "";

                    // The parts go in the order type, issuer, last trading day, more, each after a
                    // separator. With the CBBC "all" item (empty filter) the string begins with a
                    // separator, and trimSeparators removes it. Example: "" + ",231=X" becomes
                    // "231=X".
                    filterText += "" + (TextUtils.isEmpty(typeTxt) ? "" : typeTxt);
                    // 发行商
                    filterText += (TextUtils.isEmpty(issuerTxt) ? "" : (separator + issuerTxt));
                    // 最后交易日
                    filterText += (TextUtils.isEmpty(lastTrDayTxt) ? "" : (separator + lastTrDayTxt));
                    filterText += (TextUtils.isEmpty(moreTxt) ? "" : (separator + moreTxt));
                    if (callback != null) {
                        // Each flag marks whether a tab changed from its default. For type, that
                        // means the joined text differs from the position 0 form
                        // "(16=CALL|16=PUT)"; for the other tabs, it means a non-empty part.
                        boolean booleans[] = new boolean[]{
                                !typeTxt.equals("(16=CALL|16=PUT)"),
                                !TextUtils.isEmpty(issuerTxt),
                                !TextUtils.isEmpty(lastTrDayTxt),
                                !TextUtils.isEmpty(moreTxt)
                        };
                        callback.markFilterChanged(booleans);
                        updateFilterTags(booleans);
                        // No tab is open after a confirm, so the next title tap opens its tab
                        // instead of closing the popup.
                        filterIndex = -1;
                        callback.doFilter(trimSeparators(filterText), filterMode);
                    }

                    // The popup closes whether or not a callback is set, but only after a valid
                    // build.
                    dismiss();
                }
            }
        });
    }

    /**
     * Joins the filters of the selected items with "|". If the result contains "|", it is wrapped
     * in parentheses. Example: two issuers give "(231=A|231=B)". A lone "16=CALL|16=PUT" is
     * wrapped too, since it holds a bar. An "all" item alone gives "", and a null view also gives
     * "".
     */
    private String joinSelectedFilters(LabelsView labelsView) {
        String filterResult = "";
        if (labelsView == null) {
            return filterResult;
        }
        final List selectedLabelDatas = labelsView.getSelectLabelDatas();
        for (Object object : selectedLabelDatas) {
            FilterItem item = (FilterItem) object;
            filterResult += (item).getFilter() + "|";
        }

        if (filterResult.endsWith("|")) {
            filterResult = filterResult.substring(0, filterResult.length() - 1);
        }
        if (filterResult.contains("|")) {
            filterResult = "(" + filterResult + ")";
        }
        return filterResult;
    }

    /**
     * Display texts for setupLabels, indexed by label type 0–5. Row i pairs with row i of
     * filterExpressions. Rows 1 and 5 use the same string array but different field keys.
     */
    private String[][] labelOptions = {
            AppUtils.getArray(R.array.com_talrotia_warrant_moneyness),
            AppUtils.getArray(R.array.com_talrotia_warrant_g_ratio),
            AppUtils.getArray(R.array.com_talrotia_warrant_qty),
            AppUtils.getArray(R.array.com_talrotia_warrant_range),
            AppUtils.getArray(R.array.com_talrotia_warrant_to_strike),
            AppUtils.getArray(R.array.com_talrotia_warrant_g_ratio)
    };

    /**
     * Filter expression for each label option. Entry 0 is always "", the no-filter choice, and
     * ranges are written as two terms joined by the separator. setupLabels loops over the option
     * count, so each row needs at least as many entries as its string array.
     */
    private String[][] filterExpressions = {
            {"", "200>=0", "200<0"},
            {"", "68<30", "68>=30" + separator + "68<=70", "68>70"},
            {"", "76<30", "76>=30" + separator + "76<=50", "76>50" + separator + "76<=70", "76>70"},
            {"", "504=Y", "504=N"},
            {"", "503<1", "503>=1" + separator + "503<=3", "503>3" + separator + "503<=5", "503>5"},
            {"", "67<30", "67>=30" + separator + "67<=70", "67>70"},
    };


    /**
     * Builds the items for the type (0), issuer (1) or last trading day (2) lists. Any other type
     * gives an empty list.
     */
    private List<FilterItem> buildLabelItems(int type) {
        List<FilterItem> result = new ArrayList<>();
        switch (type) {
            case 0:
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_all_warrant), 0, "16=CALL|16=PUT"));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_call), 1, "16=CALL"));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_put), 2, "16=PUT"));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_inline_warrant), 3, "16=WAR_INL"));
                // The CBBC "all" item has an empty filter. Picking it only switches to the CBBC
                // field group and adds nothing to the type part.
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_all_cbbc), 4, ""));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_bull), 5, "16=BULL"));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_bear), 6, "16=BEAR"));
                break;
            case 1:
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_all), 0, ""));
                final List<String> issuerNames = new ArrayList<>();
                final List<String> issuerValues = new ArrayList<>();
                // Display names come from the current language, and the filter value from
                // getIssueSet(ENG) at the same index. Pairs exist only while both lists have index
                // i. With a null set only "all" is offered.
                if (MarketDataStore.getIssueSet(SettingLibHelper.globalLan)!=null) {
                    issuerNames.addAll(MarketDataStore.getIssueSet(SettingLibHelper.globalLan));
                    issuerValues.addAll(MarketDataStore.getIssueSet(SettingLibHelper.ENG));
                }
                for (int i = 0; i < issuerNames.size(); i++) {
                    if (i < issuerValues.size()) {
                        final String issuerName = issuerNames.get(i);
                        result.add(new FilterItem(issuerName, i + 1, "231=" + issuerValues.get(i)));
                    }
                }
                break;
            // Last trading day ranges on key 80 with bounds at 30, 90, 180 and 365. Position 0 has
            // an empty filter, and it is what reset selects.
            case 2:
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_all), 0, ""));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_1mth), 0, "80<=30"));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_3mth), 0, "80>30" + separator + "80<=90"));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_3_6mth), 2, "80>90" + separator + "80<=180"));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_6_12mth), 3, "80>180" + separator + "80<=365"));
                result.add(new FilterItem(AuxiliaryUtil.getString(R.string.com_talrotia_warrant_filter_12mth), 4, "80>365"));
                break;
            default:
                break;
        }
        return result;

    }
    /**
     * Target of every keypad key. It is shared by all three groups, set by the focus and click
     * listeners and by the "next" key, and cleared to null by clearSelections.
     */
    private EditText focusedEdit;
    private Button negativeButton;

    /**
     * Re-selecting the open tab only hides the keypad, except on tab 3, where it stays up.
     * Otherwise it records the tab, recolours the titles and shows that tab's panel. Positions
     * outside 0–3, such as -1, only recolour.
     */
    public void changeFilterState(int position) {

        Logger.error("index", "这里changeFilterState " + position + "  " + filterIndex);
        if (position == filterIndex) {
            if (position != 3) {
                keyboardView.setVisibility(View.GONE);
            }
            return;
        }
        filterIndex = position;

        refreshFilterColors();

        switch (position) {
            case 0:
                typeLabels.setVisibility(View.VISIBLE);
                issuerLabels.setVisibility(View.GONE);
                lastTrDayLabels.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                keyboardView.setVisibility(View.GONE);
                break;
            case 1:
                typeLabels.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.VISIBLE);
                lastTrDayLabels.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                keyboardView.setVisibility(View.GONE);
                break;
            case 2:
                typeLabels.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.GONE);
                lastTrDayLabels.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                keyboardView.setVisibility(View.GONE);
                break;
            case 3:
                typeLabels.setVisibility(View.GONE);
                issuerLabels.setVisibility(View.GONE);
                lastTrDayLabels.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                keyboardView.setVisibility(View.GONE);
                // The "more" tab shows the group matching filterMode, which is the one
                // currentGroup points to after a type change.
                switch (filterMode) {
                    case modeAll:
                        warrantGroup.setGroupVisibility(View.VISIBLE);
                        inlineGroup.setGroupVisibility(View.GONE);
                        cbbcGroup.setGroupVisibility(View.GONE);
                        break;
                    case modeOne:
                        warrantGroup.setGroupVisibility(View.GONE);
                        inlineGroup.setGroupVisibility(View.VISIBLE);
                        cbbcGroup.setGroupVisibility(View.GONE);
                        break;
                    default:
                        warrantGroup.setGroupVisibility(View.GONE);
                        inlineGroup.setGroupVisibility(View.GONE);
                        cbbcGroup.setGroupVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    /**
     * Returns every label list and all three field groups to their last snapshot, then closes the
     * tab marker and recolours. filterMode and currentGroup are not changed here.
     */
    public void restoreAllStatus() {
        restoreLabels(typeLabels);
        restoreLabels(issuerLabels);
        restoreLabels(lastTrDayLabels);
        warrantGroup.restoreStatus();
        cbbcGroup.restoreStatus();
        inlineGroup.restoreStatus();
        filterIndex = -1;
        refreshFilterColors();
    }

    /**
     * Fields with no saved text are left as they are.
     */
    private void restoreEditText(EditText editText) {
        if (editText != null && editText.getTag(editDataTagKey) != null) {
            editText.setText((String) editText.getTag(editDataTagKey));
        }
    }

    /**
     * A missing or empty snapshot leaves the current selection alone. Otherwise the selection is
     * cleared before the saved positions are applied, so no extra positions remain.
     */
    private void restoreLabels(LabelsView labelsView) {
        List restoreLabels = (List) labelsView.getTag(R.id.tag_key_last_selected_pos);
        Logger.error("chart", "restoreStatus selectedPos：" + restoreLabels);
        if (restoreLabels != null && restoreLabels.size() > 0) {
            labelsView.clearAllSelect();
            labelsView.setSelects(restoreLabels);
        }
    }

    private void saveEditText(EditText editText) {
        if (editText == null) return;
        // The text is stored as a String copy in a view tag under editDataTagKey.
        editText.setTag(editDataTagKey, editText.getText().toString());
    }

    /**
     * Snapshots the three label lists and only the group matching filterMode. The other groups
     * keep their older snapshots.
     */
    private void saveStatus() {
        Logger.info("chart", "saveStatus:" + typeLabels.getSelectLabels());

        typeLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(typeLabels.getSelectLabels()));
        issuerLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(issuerLabels.getSelectLabels()));
        lastTrDayLabels.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(lastTrDayLabels.getSelectLabels()));
        if (filterMode == modeAll)
            warrantGroup.saveState();
        else if (filterMode == modeOne)
            inlineGroup.saveState();
        else
            cbbcGroup.saveState();
    }

    /**
     * After showing, it sets the main activity window's alpha to 0.2 and adds a window flag. No
     * method shown here undoes that on dismiss.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        WindowManager.LayoutParams lp = AppUtils.mainActivity.getWindow().getAttributes();
        lp.alpha = 0.2f;
        AppUtils.mainActivity.getWindow().addFlags(2);
        AppUtils.mainActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = AppUtils.mainActivity.getWindow().getAttributes();
        lp.alpha = 0.2f;
        AppUtils.mainActivity.getWindow().addFlags(2);
        AppUtils.mainActivity.getWindow().setAttributes(lp);
    }


    /**
     * currentGroup is one of the other three. It supplies the "more" part of every filter and the
     * id map used by the "next" key.
     */
    FilterGroup warrantGroup, cbbcGroup, inlineGroup, currentGroup;

    /**
     * Base for a "more" panel: label lists plus fields in min/max pairs. editTexts holds min at
     * even indexes and max at odd ones, and editFilterKeys[i / 2] is the key for the pair at i and
     * i + 1. So editTexts must have an even length, and there must be at least half as many keys.
     */
    private class FilterGroup {
        View container;
        EditText[] editTexts;
        LabelsView[] labelViews;
        int[] labelTypes;
        String[] editFilterKeys;
        /**
         * Maps view id to field so the "next" key can follow nextFocusDown ids within this group
         * only.
         */
        SparseArray<EditText> editTextById = new SparseArray<>();

        /**
         * Appends each non-empty label filter, then each non-empty range, each followed by a
         * separator, and trims the result. Example: "200>=0" plus exercise pair "1.5".."3" gives
         * "200>=0,20>=1.5,20<=3.0,", which becomes "200>=0,20>=1.5,20<=3.0".
         */
        String buildFilterString() {
            String filterStr = "";
            if (labelViews != null) {
                for (LabelsView item : labelViews) {
                    String lbFilter = joinSelectedFilters(item);
                    if (!TextUtils.isEmpty(lbFilter)) {
                        filterStr += lbFilter + separator;
                    }
                }
            }
            Logger.info("chart", "lables  filterStr:" + filterStr);
            if (editTexts != null) {
                for (int i = 0; i < editTexts.length; i += 2) {
                    // After one bad range, later pairs are not read, so only one error toast
                    // shows.
                    if (!filterValid) break;
                    final String editFilter = buildRangeFilter(editTexts[i], editTexts[i + 1], editFilterKeys[i / 2]);
                    if (!TextUtils.isEmpty(editFilter)) {
                        filterStr += editFilter + separator;
                    }
                    Logger.info("chart", "i:" + i + "   filterStr:" + filterStr);
                }
            }
            Logger.info("chart", "getMoreFilterString:" + filterStr);
            return trimSeparators(filterStr);
        }

        /**
         * Selects position 0 in every label list (all have an empty filter), empties every field,
         * and drops focus. Emptying a locked call price field is undone by changeCallPriceBGLevel2
         * in resetSelections.
         */
        void clearSelections(boolean... fromLocked) {
            if (labelViews != null) {
                for (LabelsView labelView : labelViews) {
                    labelView.setSelects(0);
                }
            }
            if (editTexts != null) {
                for (EditText editText : editTexts) {
                    editText.setText("");
                }
            }
            if (focusedEdit != null) {
                focusedEdit.clearFocus();
                focusedEdit = null;
            }
        }

        void restoreStatus() {
            if (labelViews != null) {
                for (LabelsView item : labelViews) {
                    restoreLabels(item);
                }
            }
            if (editTexts != null) {
                for (EditText item : editTexts) {
                    restoreEditText(item);
                }
            }
            // focusedEdit is shared, so this may refocus a field that belongs to another group.
            if (focusedEdit != null) {
                focusedEdit.requestFocus();
            }
        }

        /**
         * Saves label positions and field texts for this group only.
         */
        void saveState() {
            if (labelViews != null) {
                for (LabelsView item : labelViews) {
                    item.setTag(R.id.tag_key_last_selected_pos, new ArrayList<>(item.getSelectLabels()));
                }
            }
            if (editTexts != null) {
                for (EditText item : editTexts) {
                    saveEditText(item);
                }
            }
        }

        void setGroupVisibility(int visibility) {
            if (container != null) {
                container.setVisibility(visibility);
            }
        }
    }

    /**
     * Fills one label list from labelOptions[type] and filterExpressions[type]. Item i gets option
     * i as its name and expression i as its filter, and only one item can be selected.
     */
    private void setupLabels(LabelsView labelsView, int type) {
        labelsView.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
        List<FilterItem> labels = new ArrayList<>();
        String[] options = labelOptions[type];
        String[] expressions = filterExpressions[type];
        for (int i = 0; i < options.length; i++) {
            labels.add(new FilterItem(options[i], i, expressions[i]));
        }
        labelsView.setLabels(labels, labelTextProvider);
    }

    /**
     * Field group shown for type positions 0–2: three label lists (types 0, 1, 2) and four min/max
     * pairs.
     */
    private class MoneynessFilterGroup extends FilterGroup {
        EditText exePriceMin;
        EditText exePriceMax;
        LabelsView moneynessLabels;
        LabelsView gRatioLabels;
        LabelsView qtyLabels;
        EditText ivMin;
        EditText ivMax;
        EditText premMin;
        EditText premMax;
        EditText entileMin;
        EditText entileMax;

        public MoneynessFilterGroup(View view) {

            container = view;

            moneynessLabels = view.findViewById(R.id.moneyness_lables);
            gRatioLabels = view.findViewById(R.id.g_ratiolables);
            qtyLabels = view.findViewById(R.id.qty_lables);
            labelViews = new LabelsView[]{moneynessLabels, gRatioLabels, qtyLabels};
            labelTypes = new int[]{0, 1, 2};
            for (int i = 0; i < labelViews.length; i++) {
                setupLabels(labelViews[i], labelTypes[i]);
            }
            // Keys for the pairs in order: 20 for exe_price, 64 for iv, 79 for prem, 22 for
            // entile.
            editFilterKeys = new String[]{"20", "64", "79", "22"};
            exePriceMin = view.findViewById(R.id.exe_price_min);
            exePriceMax = view.findViewById(R.id.exe_price_max);
            ivMin = view.findViewById(R.id.iv_min);
            ivMax = view.findViewById(R.id.iv_max);
            premMin = view.findViewById(R.id.prem_min);
            premMax = view.findViewById(R.id.prem_max);
            entileMin = view.findViewById(R.id.entile_min);
            entileMax = view.findViewById(R.id.entile_max);
            editTexts = new EditText[]{
                    exePriceMin,
                    exePriceMax,
                    ivMin,
                    ivMax,
                    premMin,
                    premMax,
                    entileMin,
                    entileMax};
            // Each field gets the focus and click listeners for the keypad, a formatting watcher,
            // and an entry in the id map.
            for (EditText editText : editTexts) {
                AuxiliaryUtil.setTextSize(editText, 14);
                AppUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                editText.addTextChangedListener(new FilterEditWatcher(editText));
                editText.setOnClickListener(clickListener);
                editTextById.put(editText.getId(), editText);
            }
        }
    }

    /**
     * Field group for type positions 4–6. Its lookups use ids that also appear in the first group,
     * but searching inside this container returns this panel's own views.
     */
    private class CbbcFilterGroup extends FilterGroup {
        EditText callPriceMinField;
        EditText callPriceMaxField;
        EditText cbbcExePriceMin;
        EditText cbbcExePriceMax;
        LabelsView cbbcGRatioLabels;
        LabelsView cbbcQtyLabels;
        EditText cbbcPremMin;
        EditText cbbcPremMax;
        EditText cbbcEntileMin;
        EditText cbbcEntileMax;

        public CbbcFilterGroup(View v) {

            container = v;
            cbbcGRatioLabels = v.findViewById(R.id.g_ratiolables);
            cbbcQtyLabels = v.findViewById(R.id.qty_lables);
            labelViews = new LabelsView[]{cbbcGRatioLabels, cbbcQtyLabels};
            // Label types 5 and 2 give the two rows from labelOptions and filterExpressions at
            // those indexes.
            labelTypes = new int[]{5, 2};
            for (int i = 0; i < labelViews.length; i++) {
                setupLabels(labelViews[i], labelTypes[i]);
            }
            // Keys in pair order: 28 for the call price fields, then 20, 79 and 22.
            editFilterKeys = new String[]{"28", "20", "79", "22"};
            callPriceMinField = v.findViewById(R.id.call_price_min);
            callPriceMaxField = v.findViewById(R.id.call_price_max);
            cbbcExePriceMin = v.findViewById(R.id.exe_price_min);
            cbbcExePriceMax = v.findViewById(R.id.exe_price_max);
            cbbcPremMin = v.findViewById(R.id.prem_min);
            cbbcPremMax = v.findViewById(R.id.prem_max);
            cbbcEntileMin = v.findViewById(R.id.entile_min);
            cbbcEntileMax = v.findViewById(R.id.entile_max);

            editTexts = new EditText[]{
                    callPriceMinField,
                    callPriceMaxField,
                    cbbcExePriceMin,
                    cbbcExePriceMax,
                    cbbcPremMin,
                    cbbcPremMax,
                    cbbcEntileMin,
                    cbbcEntileMax};
            for (EditText editText : editTexts) {
                AuxiliaryUtil.setTextSize(editText, 14);
                AppUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                // When locked, the two call price fields get no formatting watcher, so setting the
                // preset values never passes through formatPriceInput.
                if (!callPriceLocked || !(editText.getId() == R.id.call_price_min
                        || editText.getId() == R.id.call_price_max)) {
                    editText.addTextChangedListener(new FilterEditWatcher(editText));
                }
                editText.setOnClickListener(clickListener);
                editTextById.put(editText.getId(), editText);
            }
            if (callPriceLocked) {
                changeCallPriceBGLevel2();
            }
        }

        /**
         * 锁定回收价上下限，不可修改
         */
        public void changeCallPriceBGLevel2() {
            // Disabling also stops clickListener from showing the keypad for these fields. The
            // texts are written again each time, because clearSelections empties them on reset.
            callPriceMinField.setText(callPriceMin);
            callPriceMinField.setEnabled(false);
            AppUtils.setBackgroundDrawable(callPriceMinField, disabledEditBg);
            callPriceMaxField.setText(callPriceMax);
            callPriceMaxField.setEnabled(false);
            AppUtils.setBackgroundDrawable(callPriceMaxField, disabledEditBg);
        }
    }

    /**
     * Field group for type position 3: three label lists (types 3, 4, 2) and three min/max pairs.
     */
    private class InlineFilterGroup extends FilterGroup {
        EditText upStrikeMin;
        EditText upStrikeMax;
        EditText lowStrikeMin;
        EditText lowStrikeMax;
        LabelsView rangeLabels;
        LabelsView strikeLabels;
        LabelsView inlineQtyLabels;
        EditText inlineEntileMin;
        EditText inlineEntileMax;

        public InlineFilterGroup(View v) {
            container = v;
            rangeLabels = v.findViewById(R.id.range_lables);
            strikeLabels = v.findViewById(R.id.strike_lables);
            inlineQtyLabels = v.findViewById(R.id.qty_lables);
            labelViews = new LabelsView[]{rangeLabels, strikeLabels, inlineQtyLabels};
            labelTypes = new int[]{3, 4, 2};
            for (int i = 0; i < labelViews.length; i++) {
                setupLabels(labelViews[i], labelTypes[i]);
            }
            // Keys in pair order: 495 for up_strike, 494 for low_strike, 22 for entile.
            editFilterKeys = new String[]{"495", "494", "22"};
            upStrikeMin = v.findViewById(R.id.up_strike_min);
            upStrikeMax = v.findViewById(R.id.up_strike_max);
            lowStrikeMin = v.findViewById(R.id.low_strike_min);
            lowStrikeMax = v.findViewById(R.id.low_strike_max);
            inlineEntileMin = v.findViewById(R.id.entile_min);
            inlineEntileMax = v.findViewById(R.id.entile_max);
            editTexts = new EditText[]{
                    upStrikeMin,
                    upStrikeMax,
                    lowStrikeMin,
                    lowStrikeMax,
                    inlineEntileMin,
                    inlineEntileMax};
            for (EditText editText : editTexts) {
                AuxiliaryUtil.setTextSize(editText, 14);
                AppUtils.hideSoftInput(editText);
                editText.setOnFocusChangeListener(focusListener);
                editText.setOnClickListener(clickListener);
                editText.addTextChangedListener(new FilterEditWatcher(editText));
                editTextById.put(editText.getId(), editText);
            }
        }
    }

    /**
     * Every call to the callback is guarded by a null check, so without one Confirm and Reset only
     * save state and close.
     */
    public void setmCall(FilterCallback filterCallback) {
        this.callback = filterCallback;

    }

    /**
     * Turns a min/max pair into an expression over key. Both empty gives "". Only max gives
     * "key<max", which is strict. Only min gives "key>=min". Both give "key>=min" and "key<=max"
     * joined by the separator. Numbers print as doubles, so "20", "1.5", "3" gives
     * "20>=1.5,20<=3.0". Unparsable input shows a toast, clears filterValid and returns "".
     */
    private String buildRangeFilter(EditText minEdit, EditText maxEdit, String editFilterKey) {
        String str = "";
        if (minEdit == null || maxEdit == null) return str;
        final Editable minText = minEdit.getText();
        final Editable maxText = maxEdit.getText();
        if (TextUtils.isEmpty(minText) && TextUtils.isEmpty(maxText)) return str;
        if (TextUtils.isEmpty(minText)) {
            double maxValue = StringUtil.parseDouble(maxText.toString(), Double.NaN);
            if (Double.isNaN(maxValue)) {
                new TalrotiaCustomToast(AppUtils.context)
                        .setText(AppUtils.getString(R.string.com_talrotia_warrant_toast_max))
                        .show();
                filterValid = false;
                return str;
            } else {
                //小于
                return editFilterKey + "<" + maxValue;
            }
        } else if (TextUtils.isEmpty(maxText)) {
            double minValue = StringUtil.parseDouble(minText.toString(), Double.NaN);
            if (Double.isNaN(minValue)) {
                new TalrotiaCustomToast(AppUtils.context)
                        .setText(AppUtils.getString(R.string.com_talrotia_warrant_toast_max))
                        .show();
                filterValid = false;
                return str;
            } else {
                //大于最小值
                return editFilterKey + ">=" + minValue;
            }
        } else {
            double minValue = StringUtil.parseDouble(minText.toString(), Double.NaN);
            double maxValue = StringUtil.parseDouble(maxText.toString(), Double.NaN);
            // Equal bounds pass. min greater than max fails, like unparsable text, with the longer
            // toast.
            if (Double.isNaN(minValue) || Double.isNaN(maxValue) || minValue > maxValue) {
                new TalrotiaCustomToast(AppUtils.context)
                        .setText(AppUtils.getString(R.string.com_talrotia_warrant_toast_max))
                        .setDuration(Toast.LENGTH_LONG)
                        .show();
                filterValid = false;
                return str;
            }
            str = editFilterKey + ">=" + minValue + separator + editFilterKey + "<=" + maxValue;
        }
        Logger.info("chart", "getEditFilter:" + str);
        return str;
    }

    /**
     * Stores one Boolean tag per title for refreshFilterColors. Missing entries count as false.
     * Colours update on the next refresh, not here.
     */
    private void updateFilterTags(boolean[] filterFlags) {
        if (filterTitles == null || filterFlags == null) return;
        for (int i = 0; i < filterTitles.length; i++) {
            boolean flag = filterFlags.length > i ? filterFlags[i] : false;
            filterTitles[i].setTag(flag);
        }
    }

    /**
     * Both call prices non-empty means preset mode, so the type list goes back to the bull or bear
     * item instead of position 0. The other lists go to "all", every group is cleared, and locked
     * call prices are written back.
     */
    private void resetSelections() {
        boolean locked = !TextUtils.isEmpty(callPriceMax) && !TextUtils.isEmpty(callPriceMin);
        if (locked) {
            typeLabels.setSelects(presetFlag ? 5 : 6);
        } else {
            typeLabels.setSelects(0);
        }
        issuerLabels.setSelects(0);
        lastTrDayLabels.setSelects(0);
        warrantGroup.clearSelections();
        cbbcGroup.clearSelections();
        inlineGroup.clearSelections();
        if (callPriceLocked) {
            ((CbbcFilterGroup) cbbcGroup).changeCallPriceBGLevel2();
        }
    }

    /**
     * Preset variant: fixed call price bounds, with the type tab hidden. callPriceLocked and the
     * prices must be set before initViews, since the CBBC group reads them while it is built, and
     * call_price_min is passed as prices[0].
     */
    public WarrantFilterPopup(LifecycleOwner owner, String call_price_min, String call_price_max, boolean preset) {
        rootView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout
                .com_talrotia_warrant_filetr_pop, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(0);

        this.callPriceMax = call_price_max;
        this.callPriceMin = call_price_min;
        this.presetFlag = preset;
        this.owner = owner;
        this.callPriceLocked = true;
        initViews(true, call_price_min, call_price_max);
    }

    /**
     * changeFilterPos receives the tab opened by a title tap. doFilter receives the trimmed filter
     * string and filterMode. markFilterChanged receives four per-tab flags in title order, the
     * same array used to tag the titles.
     */
    interface FilterCallback {
        void changeFilterPos(int pos);

        void doFilter(final String filterStr, final int filterMode);

        void markFilterChanged(final boolean[] fromLocked);
    }
}
