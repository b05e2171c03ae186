/*
 * A header bar that shows an account id, an optional icon button and a dropdown selector drawn in
 * a PopupWindow. The constructor inflates the layout into this view and binds the child views.
 * initSpinnerPopupWindow must run before the dropdown works: it shows the selector, fills a shared
 * adapter and list, makes the selector toggle the popup, and builds the popup after the next
 * layout pass. Picking a row stores the selection in the adapter, updates the label, closes the
 * popup and then calls the caller's listener. The getters read that adapter and return null until
 * it exists.
 */
package com.talrotia.android.iq.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.CustomSpinner;

public class AccountBarView extends ConstraintLayout {
    private TextView accountText;
    private TextView spinnerText;
    private LinearLayout spinnerLayout;
    private ImageView censorshipIcon, expandIcon;

    private CustomSpinner.StringArraySpinnerAdapter spinnerAdapter;
    private ListView listView;
    private PopupWindow popupWindow;

    public AccountBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, attrs);
    }

    /**
     * With a null context nothing is inflated and every view field stays null, so the public
     * setters must not be called on such an instance.
     */
    private void setupView(Context context, AttributeSet anyAttrs) {
        if (context == null)
            return;

        if (anyAttrs != null)
            applyAttributes(context, anyAttrs);

        // Passing this as the root attaches the layout's children to this bar, which is what lets
        // bindViews find them, so inflation has to come first.
        inflate(context, R.layout.com_talrotia_trade_account_bar, this);

        bindViews();
    }

    private void bindViews() {
        censorshipIcon = findViewById(R.id.censorship_icon_iv);
        expandIcon = findViewById(R.id.expand_icon_iv);
        spinnerLayout = findViewById(R.id.spinner_ll);

        accountText = findViewById(R.id.account_tv);
        spinnerText = findViewById(R.id.spinner_tv);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {

    }

    public void setAccountId(CharSequence accountId) {
        this.accountText.setText(accountId);
    }

    public void setCensorshipIconActivated(boolean activated) {
        this.censorshipIcon.setActivated(activated);
    }

    /**
     * The adapter selection is set before the caller's listener runs, so getSpinnerPosition and
     * the other getters already report the new row inside that callback.
     */
    private void onSpinnerItemSelected(String[] titles, AdapterView.OnItemClickListener onItemClickListener, AdapterView parent, View view, int position, long id) {
        spinnerAdapter.setSelection(position);

        this.spinnerText.setText(titles[position]);
        popupWindow.dismiss();

        onItemClickListener.onItemClick(parent, view, position, id);
    }

    /**
     * popupWindow is assigned only in the global-layout callback registered by
     * initSpinnerPopupWindow, so this depends on a layout pass having happened after that call.
     */
    private void toggleDropDown(View view) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(spinnerLayout);
        }
    }

    /**
     * All three getters read the adapter's current selection, which is set in
     * initSpinnerPopupWindow and again on each pick.
     */
    public String getSpinnerDataString() {
        return spinnerAdapter == null ? null : spinnerAdapter.getData(spinnerAdapter.getSelPosition());
    }

    public String getSpinnerDisplayedString() {
        return spinnerAdapter == null ? null : spinnerAdapter.getItem(spinnerAdapter.getSelPosition());
    }

    public Integer getSpinnerPosition() {
        return spinnerAdapter == null ? null : spinnerAdapter.getSelPosition();
    }

    public void initCensorButton(OnClickListener onClickListener) {
        this.censorshipIcon.setVisibility(VISIBLE);
        censorshipIcon.setOnClickListener(onClickListener);
    }

    @SuppressLint("InflateParams")
    public void initSpinnerPopupWindow(Context context, String[] titles, String[] data, int defaultIndex, AdapterView.OnItemClickListener onItemClickListener) {
        spinnerLayout.setVisibility(VISIBLE);
        if (spinnerAdapter == null)
            spinnerAdapter = new CustomSpinner.StringArraySpinnerAdapter(titles);
        else
            spinnerAdapter.setTitles(titles);
        if (data != null) spinnerAdapter.setData(data);
        if (listView == null)
            listView = (ListView) LayoutInflater.from(context).inflate(R.layout.com_talrotia_custom_spinner_listview, null);
        listView.setAdapter(spinnerAdapter);
        // The listener is replaced on each call, so it always captures the latest titles array.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onSpinnerItemSelected(titles, onItemClickListener, parent, view, position, id);
        });
        spinnerLayout.setOnClickListener(this::toggleDropDown);

        spinnerText.setText(titles[defaultIndex]);
        spinnerAdapter.setSelection(defaultIndex);

        // The popup width depends on the measured spinner width, so it is created after layout
        spinnerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The popup is three times the measured selector width, e.g. 120 px gives 360 px.
                // Removing the listener makes this run once; without it every layout pass would
                // build a new PopupWindow and drop the reference to the one being shown.
                AccountBarView.this.popupWindow = new PopupWindow(listView, spinnerLayout.getMeasuredWidth() * 3, LayoutParams.WRAP_CONTENT, true);
                spinnerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
}
