/*
 * Wrapping rows of selectable text labels. setLabels builds one TextView per data item and keeps
 * that data in labelDatas at the child's index. Every selection change goes through
 * setLabelSelect, which keeps selectedPositions, the label's selected state and its colour in
 * step, then tells the change listener. onClick applies the SelectType rule and then tells the
 * click listener. onMeasure and onLayout use the same wrapping rule, so the measured height fits
 * the rows that are laid out.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.centaline.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Labels (filter choices) laid out in rows that wrap, each one selectable. SelectType says how
 * many may be selected: NONE, SINGLE (tap again to clear), SINGLE_IRREVOCABLY (always exactly
 * one), MULTI. A selected label is drawn in the theme's selected colour.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    public enum SelectType {
        NONE, SINGLE, SINGLE_IRREVOCABLY, MULTI
    }

    /** Gives the text shown for one label's data. */
    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * Parallel to the children: entry i is the data of child i.
     */
    private final List<Object> labelDatas = new ArrayList<Object>();
    /**
     * Positions in the order they were selected, not sorted.
     */
    private final List<Integer> selectedPositions = new ArrayList<Integer>();
    private SelectType selectType = SelectType.SINGLE;
    private OnLabelClickListener onLabelClickListener;
    private OnLabelSelectChangeListener onLabelSelectChangeListener;
    private final int hSpace;
    private final int vSpace;
    private final int padH;
    private final int padV;
    private int selectedColor;
    private int normalColor;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        hSpace = (int) (8 * density);
        vSpace = (int) (8 * density);
        padH = (int) (10 * density);
        padV = (int) (5 * density);
        // Colours come from the current theme; the fallback values apply where the theme lacks the
        // attribute.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.com_talrotia_warrant_filter_header_selected_txt_color, R.attr.com_talrotia_title_txt});
        selectedColor = a.getColor(0, 0xFFF5A623);
        normalColor = a.getColor(1, 0xFF333333);
        a.recycle();
    }

    public void setSelectType(SelectType selectType) {
        this.selectType = selectType;
        // Any mode change drops all selections, with a change callback for each. In
        // SINGLE_IRREVOCABLY the first label is then selected, so exactly one stays selected.
        clearAllSelect();
        if (selectType == SelectType.SINGLE_IRREVOCABLY && getChildCount() > 0) {
            setLabelSelect(0, true);
        }
    }

    /** Replaces the labels: one per data item, with the text the provider gives. */
    @SuppressWarnings("unchecked")
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        // Selections are cleared directly, without callbacks, because the old labels are
        // discarded.
        removeAllViews();
        labelDatas.clear();
        selectedPositions.clear();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            T data = labels.get(i);
            TextView label = new TextView(getContext());
            label.setPadding(padH, padV, padH, padV);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setTextColor(normalColor);
            // Without a provider the label shows String.valueOf of the data, which is "null" for
            // null items.
            label.setText(provider == null ? String.valueOf(data) : provider.getLabelText(label, i, data));
            label.setOnClickListener(this);
            addView(label);
            labelDatas.add(data);
        }
        // Makes SINGLE_IRREVOCABLY start with the first label selected.
        if (selectType == SelectType.SINGLE_IRREVOCABLY && !labelDatas.isEmpty()) {
            setLabelSelect(0, true);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener l) {
        onLabelClickListener = l;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener l) {
        onLabelSelectChangeListener = l;
    }

    /** Selects the given positions (in SINGLE modes only the last one). */
    public void setSelects(int... positions) {
        if (positions == null) {
            return;
        }
        List<Integer> list = new ArrayList<Integer>();
        for (int p : positions) {
            list.add(p);
        }
        setSelects(list);
    }

    public void setSelects(List<Integer> positions) {
        // NONE never selects. Null and out-of-range positions are skipped.
        if (positions == null || selectType == SelectType.NONE) {
            return;
        }
        for (Integer p : positions) {
            if (p == null || p < 0 || p >= getChildCount()) {
                continue;
            }
            // In SINGLE modes the earlier selection is cleared before each position, so for
            // positions 2 and 4 only 4 ends up selected.
            if (selectType != SelectType.MULTI) {
                clearAllSelectQuietly();
            }
            setLabelSelect(p, true);
        }
    }

    /** Clears one label's selection (not in SINGLE_IRREVOCABLY, which always keeps one). */
    public void setUnselected(int position) {
        if (selectType == SelectType.SINGLE_IRREVOCABLY) {
            return;
        }
        setLabelSelect(position, false);
    }

    public void clearAllSelect() {
        // Copied first because setLabelSelect removes from selectedPositions while the loop runs.
        List<Integer> old = new ArrayList<Integer>(selectedPositions);
        for (Integer p : old) {
            setLabelSelect(p, false);
        }
    }

    private void clearAllSelectQuietly() {
        for (Integer p : new ArrayList<Integer>(selectedPositions)) {
            setLabelSelect(p, false);
        }
    }

    /** Positions of the selected labels, ascending. */
    public List<Integer> getSelectLabels() {
        List<Integer> list = new ArrayList<Integer>(selectedPositions);
        // A sorted copy: callers get ascending order whatever the selection order, and cannot
        // change selectedPositions through it.
        Collections.sort(list);
        return list;
    }

    /** Data of the selected labels, in position order. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectLabelDatas() {
        List<T> list = new ArrayList<T>();
        for (Integer p : getSelectLabels()) {
            // Unchecked cast: T must match the type of the data passed to setLabels, or reading
            // from the list throws ClassCastException.
            list.add((T) labelDatas.get(p));
        }
        return list;
    }

    private void setLabelSelect(int position, boolean select) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        TextView label = (TextView) getChildAt(position);
        boolean was = selectedPositions.contains(position);
        // An unchanged state gives no callback, so the listener hears only real changes.
        if (was == select) {
            return;
        }
        if (select) {
            selectedPositions.add(position);
        } else {
            // Integer.valueOf removes the position by value; remove(int) would remove by list
            // index instead.
            selectedPositions.remove(Integer.valueOf(position));
        }
        label.setSelected(select);
        label.setTextColor(select ? selectedColor : normalColor);
        if (onLabelSelectChangeListener != null) {
            onLabelSelectChangeListener.onLabelSelectChange(label, labelDatas.get(position), select, position);
        }
    }

    @Override
    public void onClick(View v) {
        // -1 for views that are not direct children.
        int position = indexOfChild(v);
        if (position < 0) {
            return;
        }
        TextView label = (TextView) v;
        boolean selected = selectedPositions.contains(position);
        // SINGLE toggles the tapped label and clears the others. SINGLE_IRREVOCABLY only moves the
        // selection, so tapping the selected label keeps it. MULTI toggles the tapped label alone.
        // NONE changes nothing.
        switch (selectType) {
            case SINGLE:
                if (selected) {
                    setLabelSelect(position, false);
                } else {
                    clearAllSelectQuietly();
                    setLabelSelect(position, true);
                }
                break;
            case SINGLE_IRREVOCABLY:
                if (!selected) {
                    clearAllSelectQuietly();
                    setLabelSelect(position, true);
                }
                break;
            case MULTI:
                setLabelSelect(position, !selected);
                break;
            default:
                break;
        }
        // Called after the selection update, in every mode including NONE.
        if (onLabelClickListener != null) {
            onLabelClickListener.onLabelClick(label, labelDatas.get(position), position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit all labels go on one row; half of Integer.MAX_VALUE keeps x + w
            // from overflowing.
            maxWidth = Integer.MAX_VALUE / 2;
        }
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test puts a label wider than the row on a row of its own instead of
            // leaving an empty row. Example: width 300, hSpace 16, three labels 120 wide: after
            // two labels x is 272, and 272 + 120 > 300, so the third starts a second row and
            // height becomes two row heights plus vSpace.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + vSpace;
                x = 0;
                rowHeight = 0;
            }
            x += w + hSpace;
            // Subtracting hSpace drops the gap after the row's last label.
            widest = Math.max(widest, x - hSpace);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right bound in the view's own coordinates; since x starts at the left padding, this
        // wraps at the same width that onMeasure used.
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The same x > start test as onMeasure, so an over-wide label gets its own row here
            // too.
            if (x > getPaddingLeft() && x + w > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + vSpace;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + hSpace;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
