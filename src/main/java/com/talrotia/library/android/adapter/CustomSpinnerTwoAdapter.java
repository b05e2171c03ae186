/*
 * Supplies the rows of a CustomSpinner from a fixed string array. Each row view is inflated once,
 * given a height scaled by the app's resize factor and screen density, and cached with a holder in
 * its tag so recycled views skip the lookups. On every bind, the row whose index equals
 * selectedPosition gets the selected background and a visible tick. Every other row gets the
 * normal background with the tick removed.
 */
package com.talrotia.library.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;

public class CustomSpinnerTwoAdapter extends CustomSpinner.SpinnerAdapter {
    
    /**
     * Background for the row matching selectedPosition, set in the constructor.
     */
    private int selectedBgColor;
    /**
     * Background for all other rows.
     */
    private int normalBgColor;
    
    private String[] items;
    
    @Keep
    public CustomSpinnerTwoAdapter(Context context, String[] items) {
        this.items = items;
        AppUtils.mainActivity.obtainStyledAttributes(new int[] {R.attr.com_talrotia_pulldown_txt});
        selectedBgColor=Color.rgb(31, 38, 48);
        
        normalBgColor=Color.rgb(29, 34, 40);
    }
    
    @Override public View getView(int i, View view, ViewGroup viewgroup) {
        if (view == null) {
            view = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_custom_spinner_textview, viewgroup, false);
            SpinnerItemHolder itemHolder = new SpinnerItemHolder();
            itemHolder.textView = (TransTextView) view.findViewById(R.id.text_view);
            itemHolder.tick = (ImageView) view.findViewById(R.id.tick);

            // Row height in pixels is 40 times the resize factor times the density. For example, a
            // factor of 1 and a density of 2 give 80 px.
            view.getLayoutParams().height = (int) ((40.0f * AppUtils.getResize()) * AppUtils.density);
            AppUtils.reSizeView(itemHolder.tick,15,15);
            
            view.setTag(itemHolder);
        }
        // Recycled views reach here with the holder stored when they were first inflated.
        SpinnerItemHolder itemHolder = (SpinnerItemHolder) view.getTag();
        
        // Both branches set background and tick, so a recycled row never keeps the previous row's
        // selection look.
        if(selectedPosition == i)
        {
            view.setBackgroundColor(selectedBgColor);
            itemHolder.tick.setVisibility(View.VISIBLE);
            
        }
        else 
        {
            view.setBackgroundColor(normalBgColor);
            itemHolder.tick.setVisibility(View.GONE);
        }
        
        // With a null or empty array the text is left as inflated or as last bound.
        if(items!=null&&items.length>0)
            itemHolder.textView.setText(items[i]);
        
        return view;
    }
    
    public String getItem(int i) {
        // An index at or past the end yields an empty string instead of an array exception.
        if(items.length <= i)
            return "";
        return items[i];
    }
    
    public long getItemId(int i) {
        return (long) i;
    }
    
    public int getCount() {
        return items.length;
    }
    
    class SpinnerItemHolder {
        private TransTextView textView;
        private ImageView tick;
    }
}
