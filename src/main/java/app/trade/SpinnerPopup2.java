/*
 * Drop-down picker shown as a popup under an anchor view, listing string items and highlighting
 * the selected one. Each constructor inflates the popup content, posts a width update to the
 * anchor, copies the items and builds the list; only the three-argument form can make the anchor
 * open the popup on click. Picking an item stores its position, notifies the OnSelectListener,
 * redraws the highlight and closes. While shown, the popup is held in AppUtils.popupWindows and
 * removed again on dismiss.
 */
package app.trade;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpinnerPopup2 extends PopupWindow {

    private View             popupView;
    private List<String>     items        = new ArrayList<>();
    private ListView         listView;
    private SpinnerAdapter   adapter;
    private int              selectedColor   = Color.WHITE;
    private int              unselectedColor = Color.BLACK;
    /**
     * Index into items; getSelectedItem throws when it is out of range, e.g. with an empty item
     * list.
     */
    private int              selectedPosition =0;
    /**
     * When true, anchor clicks do not open the popup, but show() still works when called directly.
     */
    private boolean          blockClick = false;
    private View anchor;

    public SpinnerPopup2(String[] items, View anchor, boolean clickEnable) {
        super(AuxiliaryUtil.getCurActivity());
        this.anchor = anchor;
        initPopup(anchor);
        if (clickEnable) {
            anchor.setOnClickListener(v -> onAnchorClick(v));
        }
        // The items are copied, so later changes to the caller's array do not reach the list.
        Collections.addAll(this.items, items);
        initViews();
    }

    private void initPopup(final View anchor) {
        LayoutInflater inflater = LayoutInflater.from(AuxiliaryUtil.getCurActivity());
        popupView = inflater.inflate(R.layout.com_talrotia_trade_popspinner, null);
        setContentView(popupView);
        // popup takes the anchor's width once it has been laid out
        anchor.post(new Runnable() {
            @Override
            public void run() {
                int width = anchor.getWidth();
                setWidth(width);
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        // A background drawable together with focusable lets the popup close on an outside touch
        // or back press.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
    }

     private void onItemClick(AdapterView<?> parent, View view, int position, long id){
         this.selectedPosition = position;
         // The callback may be unset; the selection then only updates the highlight.
         if (callback != null) callback.changeSelect(position, items.get(position));
         // Redraws so the new row takes selectedColor and the old one goes back to
         // unselectedColor.
         adapter.notifyDataSetChanged();
         dismiss();
     }

     private void onAnchorClick(View v) {
         if (!blockClick)
             show();
     }

     public void initViews() {
         // Both attributes fall back to white when the theme lacks them, replacing the field
         // defaults.
         TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(new int[]{R.attr.com_talrotia_trade_spinner_select_txt,R.attr.com_talrotia_trade_spinner_unselect_txt});
         selectedColor = a.getColor(0, Color.WHITE);
         unselectedColor = a.getColor(1, Color.WHITE);
         // A TypedArray must be recycled once its values are read.
         a.recycle();

         listView = popupView.findViewById(R.id.sort_list);
         adapter = new SpinnerAdapter();
         listView.setAdapter(adapter);
         listView.setOnItemClickListener((parent,view,position, id)->onItemClick(parent,view,position, id));
         // A dismissal by any route takes the popup off the shared list.
         setOnDismissListener(() -> onDismiss());
    }

    private void onDismiss() {
        AppUtils.popupWindows.remove(SpinnerPopup2.this);
    }

    public void setSelect(int position){
        // Negative positions are ignored; a position past the end is stored, but the callback is
        // skipped.
        if (position <0) return;
        this.selectedPosition = position;
        listView.setSelection(position);
        if(callback!=null && items.size()>position) callback.changeSelect(position, items.get(position));
    }

    /**
     * Same setup without a click listener on the anchor, so the caller opens the popup with
     * show().
     */
    public SpinnerPopup2(String[] items, View anchor){
        super(AuxiliaryUtil.getCurActivity());
        this.anchor=anchor;
        initPopup(anchor);
        Collections.addAll(this.items, items);
        initViews();
    }

    /**
     * Copies the given list, as the array constructors do.
     */
    public SpinnerPopup2(List<String> items, View anchor){
        super(AuxiliaryUtil.getCurActivity());
        this.anchor = anchor;
        initPopup(anchor);
        this.items.addAll(items);
        initViews();
    }

    public String getSelectedItem(){
        return items.get(selectedPosition);
    }

    public int getSelectedItemPosition(){
        return selectedPosition;
    }



    public void show() {
        // Added before showing; onDismiss removes it again.
        AppUtils.popupWindows.add(this);
        showAsDropDown(anchor);
    }

    public void setBlockClick(boolean blockClick) {
        this.blockClick = blockClick;
    }

    /**
     * Set through setmCallback and may stay null.
     */
    OnSelectListener callback;

    public void setmCallback(OnSelectListener callback){
        this.callback = callback;
    }

    public interface OnSelectListener {
        void changeSelect(int position, String text);
    }

    class SpinnerAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                // Inflated against the parent without attaching it, so the item layout's params
                // apply; the text size is set once, since recycled views keep it.
                convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_spinner_white_item, parent, false);
                holder = new ItemHolder();
                holder.label = (TextView) convertView.findViewById(R.id.text1);
                convertView.setTag(holder);
                AuxiliaryUtil.setTextSize(holder.label,14);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.label.setText(items.get(position));
            // The color is set on every bind because a recycled row may have been the selected
            // one.
            if (position == selectedPosition) {
                holder.label.setTextColor(selectedColor);
            } else {
                holder.label.setTextColor(unselectedColor);
            }

            return convertView;
        }

        class ItemHolder {
            TextView label;
        }
    }



}
