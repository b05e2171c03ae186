/*
 * Shows a clickable title row that opens a PopupWindow holding a ListView of choices, and writes
 * the chosen item back into the title. The constructor reads styled attributes, inflates the title
 * layout and a separate list view. The popup itself is created lazily on the first tap. Selection
 * state lives in the SpinnerAdapter's selectedPosition: the spinner writes it through
 * setSelection, and TextSpinnerAdapter reads it when rendering rows. An adapter must be set before
 * any row click or selection call, and setOnItemClickListener must be called for list clicks to do
 * anything.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.widget.ImageViewCompat;

import app.webdialog.AccountSummaryStyleable;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import java.util.List;

public class CustomSpinner extends LinearLayout {
    /**
     * Shared by every instance: setListViewPadding(true) applies this one value, in pixels, to all
     * four sides of the list.
     */
    public static int listPadding = 10;

    @Keep
    public interface OnItemClickedListener {
        void onItemClick(int pos);
    }

    private SpinnerAdapter adapter;
    private View rootView;
    private TextView titleView;
    private ListView listView;
    private Drawable popupBackground;
    private PopupWindow popupWindow;
    private OnItemClickedListener itemClickListener;
    private float spinnerTextSize = 16;
    private int popupBackgroundColor = Color.WHITE;
    /**
     * Half the screen's short side, read once at construction; togglePopup passes popupWidth only
     * when it first builds the popup, so setPopupWidth takes effect only before the first tap.
     */
    private int popupWidth = (int) (AppUtils.screenShortSide * 0.5);
    private int popupHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
    private final int listItemHeight = (int) (10 * AppUtils.getResize() * AppUtils.density);
    public ImageView iconView;
    public ImageView downIconView;
    private View titleLayout;
    private Context context;
    /**
     * When true, tapping hides the title row and swaps the arrow to the collapse icon, and
     * dismissing the popup restores both.
     */
    private boolean specialMode = false;
    boolean defaultState = true;


    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attributes are read by index from the shared styleable array; each getter falls back to
        // the given default when the attribute is absent, and the array is recycled once all
        // values are copied out.
        TypedArray a = context.obtainStyledAttributes(attrs, AccountSummaryStyleable.TestView);
        int spinnerTextColor = a.getColor(11, Color.WHITE);
        spinnerTextSize = a.getDimension(12, spinnerTextSize);
        boolean iconVisibility = a.getBoolean(2, true);
        int tintColor = a.getColor(3, Color.WHITE);
        boolean shadow = a.getBoolean(8, false);
        boolean padding = a.getBoolean(6, false);
        specialMode = a.getBoolean(9, false);
        a.recycle();
        // Inflating with this as root attaches the layout to the spinner, so rootView is the
        // spinner itself and a tap anywhere on it is handled here.
        rootView = LayoutInflater.from(context).inflate(R.layout.com_talrotia_custom_spinner, this);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (specialMode) {
                    titleLayout.setVisibility(View.GONE);
                    downIconView.setImageResource(R.drawable.com_talrotia_nav_collapse);
                }
                // With showPopup false the tap still applies the special-mode changes above, but
                // no popup opens.
                if (showPopup)
                    togglePopup();
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.title);
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        downIconView = (ImageView) rootView.findViewById(R.id.icon_down);
        titleLayout = rootView.findViewById(R.id.ll_title);

        // Inflated with no parent because it becomes the content view of the PopupWindow rather
        // than a child of this layout.
        listView = (ListView) LayoutInflater.from(context).inflate(R.layout.com_talrotia_custom_spinner_listview, null);

        setSpinnerTextColor(spinnerTextColor);
        setSpinnerTextSize(spinnerTextSize);
        if (!iconVisibility)
            iconView.setVisibility(View.GONE);
        // White is treated as no tint: any other color tints the icon, so a white tint cannot be
        // requested through the attribute.
        if (tintColor != Color.WHITE)
            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(tintColor));

        if (specialMode) {
            iconView.setVisibility(View.GONE);
            downIconView.setVisibility(View.VISIBLE);
        }
        AppUtils.reSizeView(iconView, 15, 15);
        AppUtils.reSizeView(downIconView, 10, 10);

        // A one-unit divider scaled like the rest of the widget, e.g. resize 1.0 at density 3.0
        // gives 3 px.
        listView.setDividerHeight((int) (AppUtils.getResize() * 1 * AppUtils.density));

        if (shadow) {
            ShadowHelper.bindShadowHelper(new ShadowProperty().setShadowColor(Color.parseColor("#88000000"))
                    .setShadowDy(5).setShadowRadius(10), listView, Color.WHITE);
        }

        if (padding) {
            setListViewPadding(true);
        }
    }

    public void setListViewPadding(boolean isPadding) {
        int p = isPadding ? listPadding : 0;
        listView.setPadding(p, p, p, p);
    }

    /**
     * Builds the popup on first use, then alternates between showing and dismissing it on each
     * tap. The empty BitmapDrawable gives the focusable window a background, which lets outside
     * touches dismiss it on older platform versions.
     */
    @SuppressWarnings("deprecation")
    private void togglePopup() {

        if (popupWindow == null) {
            popupWindow = new PopupWindow(listView, popupWidth, popupHeight, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (specialMode) {
                        titleLayout.setVisibility(View.VISIBLE);
                        downIconView.setImageResource(R.drawable.com_talrotia_nav_expand);
                    }

                }
            });
        }
        if (popupWindow.isShowing())
            popupWindow.dismiss();
        else {
            // On API 24 the window is placed by hand just below the spinner, at x 0 and at the
            // spinner's screen y plus its height; e.g. 300 + 120 puts the popup's top at 420.
            if (android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(rootView);
            } else {
                int[] location = new int[2];
                rootView.getLocationOnScreen(location);
                int screenY = location[1];
                popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, screenY + getHeight());
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses a still-open popup when the spinner leaves the window, so the popup does not
        // outlive its anchor.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Replaces the list's adapter and shows item 0 as the title. A null adapter clears the list
     * and leaves the title as it was. TextSpinnerAdapter returns an empty string for item 0 when
     * it has no titles.
     */
    public void setAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        if (adapter != null) {
            setSpinnerText(adapter.getItem(0));
        }

    }

    /**
     * Takes no argument: it only left-aligns the title text.
     */
    public void setGravity() {
        if (titleView != null)
            titleView.setGravity(Gravity.LEFT);
    }

    public void setIconVisibility(boolean isVisible) {
        if (isVisible) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setListViewPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        listView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Only the latest listener is kept; the list's click handler is replaced on each call.
     */
    public void setOnItemClickListener(OnItemClickedListener listener) {
        this.itemClickListener = listener;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The popup is closed on every row click, even when the click is then ignored.
                // Clicking the current row triggers nothing more unless the adapter's
                // allowReselect is true.
                popupWindow.dismiss();
                if (adapter.allowReselect || position != adapter.selectedPosition) {
                    // setSelection updates the title and the adapter state before the listener
                    // runs, so the listener sees the new position through getSelPosition.
                    setSelection(position);
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Stores the popup background drawable and resets the popup background color.
     *
     * @param id drawable resource id
     */
    @SuppressWarnings("deprecation")
    public void setPopupBackGroundDrawable(int id) {
        setPopupBackGroundDrawable(context.getResources().getDrawable(id));
    }

    /**
     * Stores the popup background drawable and resets the popup background color.
     *
     * @param backgroundDrawable popup background
     */
    public void setPopupBackGroundDrawable(Drawable backgroundDrawable) {
        popupBackground = backgroundDrawable;
        popupBackgroundColor = Color.WHITE;
    }


    /**
     * Stores the popup background color and clears the popup background drawable.
     *
     * @param color popup background color
     */
    public void setPopupBackgroundColor(int color) {
        popupBackgroundColor = color;
        popupBackground = null;
    }

    /**
     * Changes the title and the adapter's selectedPosition without calling the item-click
     * listener. The rows show the new tick or highlight the next time the list redraws them.
     */
    public void setSelection(int position) {
        if (adapter == null)
            return;
        setSpinnerText(adapter.getItem(position));
        adapter.setSelection(position);
    }

    /**
     * Like setSelection, but also notifies the item-click listener, without opening or closing the
     * popup. Negative positions and a missing adapter are ignored.
     */
    public void setSelectionAndClick(int position) {
        if (adapter == null || position < 0)
            return;
        setSpinnerText(adapter.getItem(position));
        adapter.setSelection(position);
        if (itemClickListener != null)
            itemClickListener.onItemClick(position);
    }

    /**
     * Only toggles the down arrow; the main icon keeps whatever visibility it had, unlike the
     * constructor, which also hides it in special mode.
     */
    public void setSpecialMode(boolean mode) {
        specialMode = mode;
        downIconView.setVisibility((mode ? VISIBLE : GONE));
    }

    /**
     * Enlarges the icon to 25 by 25 units before setting the image, against the 15 by 15 set in
     * the constructor.
     */
    public void setSpinnerIconRight(int resource) {
        AppUtils.reSizeView(iconView, 25, 25);
        iconView.setImageResource(resource);
    }

    /**
     * Ignores non-String items and any text while the title is hidden, so a title hidden by
     * special mode is not updated until it is shown again. The prefix is prepended: prefix "Sort:
     * " and item "Name" show "Sort: Name".
     */
    public void setSpinnerText(Object text) {
        if ((text instanceof String) && titleView.getVisibility() == View.VISIBLE) {
            titleView.setText(titlePrefix + text);
        }
    }

    public void setSpinnerTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setSpinnerTextSize(float sp) {
        spinnerTextSize = sp;
        AppUtils.setTextSize(titleView, spinnerTextSize);
    }

    public void setTextViewVisibility(boolean isVisible) {
        if (isVisible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

    }

    // optional
    private String titlePrefix = "";

    public void setListViewBackground(Drawable drawable) {
        AppUtils.setBackgroundDrawable(listView, drawable);
    }

    public void setListViewDividerNUll() {
        listView.setDivider(null);
    }

    /**
     * Clearing the flag keeps later taps from opening the popup; a popup that is already open
     * stays until it is dismissed.
     */
    public void setNeedshowPop(boolean b) {
        showPopup = b;
    }

    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    public void setRightIconVisibility(boolean flag) {
        iconView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void setTitleTextPrefix(String prefix) {
        this.titlePrefix = prefix;
    }

    /**
     * Read on each tap of the spinner, so setNeedshowPop takes effect from the next tap.
     */
    private boolean showPopup = true;

    /**
     * Base for the spinner's adapters. It holds the selected position, which the spinner writes
     * and row rendering reads, starting at 0.
     */
    public static abstract class SpinnerAdapter extends BaseAdapter {
        /**
         * Read by the spinner's row click handler; when false, clicking the row that is already
         * selected does nothing beyond closing the popup.
         */
        private boolean allowReselect;
        public int selectedPosition = 0;

        public int getSelPosition() {
            return selectedPosition;
        }

        public void setSelection(int position) {
            selectedPosition = position;
        }
    }

    /**
     * Renders one row per title and marks the selected row in one of three ways chosen by
     * displayMode.
     */
    public static class TextSpinnerAdapter extends SpinnerAdapter {
        private String[] titles;
        private int itemLayoutRes;
        /**
         * Values for displayMode. They are private, so callers of setAdapterLayout pass 0 for a
         * tick, 1 for a highlighted background or 2 for a colored title.
         */
        private final int MODE_TICK = 0, MODE_BACKGROUND = 1, MODE_TEXT_COLOR = 2;
        private int selectedTextColor, unselectedTextColor, pullDownBackground, selectedBackground, normalBackground;
        private float titleTextSize = 16;
        private int displayMode;
        private int itemHeightDp = 40;//adapter_height

        /**
         * An optional trailing resource id replaces the default row layout; only the first value
         * is used. The layout must contain item_layout, text_view and tick views, because getView
         * looks them up.
         */
        public TextSpinnerAdapter(String[] titles, int... resourceId) {
            this.titles = titles;
            itemLayoutRes = R.layout.com_talrotia_custom_spinner_item;
            if (resourceId != null && resourceId.length > 0)
                itemLayoutRes = resourceId[0];
            initColors();
        }

        /**
         * Copies the list into an array, so later changes to the list do not reach the adapter.
         */
        public TextSpinnerAdapter(List<String> titles, int... resourceId) {
            this.titles = new String[titles.size()];
            titles.toArray(this.titles);
            this.itemLayoutRes = R.layout.com_talrotia_custom_spinner_item;
            if (resourceId != null && resourceId.length > 0)
                itemLayoutRes = resourceId[0];
            initColors();
        }

        /**
         * Colors come from the theme of AppUtils.mainActivity, so that activity must be set before
         * an adapter is built. Missing attributes fall back to white. The selected background is a
         * fixed color rather than a theme color.
         */
        private void initColors() {
            TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                    R.attr.com_talrotia_pull_down_bg,// background color
                    R.attr.com_talrotia_chart_dropdown_list_selected_txt_color,
                    R.attr.com_talrotia_chart_dropdown_list_unselected_txt_color,
                    R.attr.com_talrotia_dropdown_txt,
            });

            pullDownBackground = a.getColor(0, Color.WHITE);
            selectedTextColor = a.getColor(1, Color.WHITE);
            unselectedTextColor = a.getColor(2, Color.WHITE);
            normalBackground = pullDownBackground;
            selectedBackground = Color.rgb(37, 144, 251);
            a.recycle();
        }

        class ViewHolder {
            private LinearLayout itemLayout;
            private TextView titleText;
            private ImageView tickView;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the tag. Background, height and
         * text size are set only when a row is inflated, so a later setAdapterLayout change to
         * height or size reaches only newly inflated rows. The selection marking is redone on
         * every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(itemLayoutRes, parent, false);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.titleText = (TextView) convertView.findViewById(R.id.text_view);
                holder.tickView = (ImageView) convertView.findViewById(R.id.tick);

                holder.itemLayout.setBackgroundColor(pullDownBackground);

                // Height in pixels from scaled units, e.g. 40 × resize 1.0 × density 2.0 = 80 px.
                convertView.getLayoutParams().height = (int) (itemHeightDp * AppUtils.getResize() * AppUtils.density);
                AppUtils.setTextSize(holder.titleText, titleTextSize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppUtils.reSizeView(holder.tickView, 15, 15);
            // In tick mode, unselected rows make the tick INVISIBLE rather than GONE, so it keeps
            // its space and the text sits at the same place in every row.
            if (displayMode == MODE_TICK) {
                if (selectedPosition == position) {
                    holder.tickView.setVisibility(View.VISIBLE);
                } else {
                    holder.tickView.setVisibility(View.INVISIBLE);
                }
            } else if (displayMode == MODE_BACKGROUND) {
                holder.tickView.setVisibility(View.GONE);
                if (selectedPosition == position) {
                    holder.itemLayout.setBackgroundColor(selectedBackground);
                } else {
                    holder.itemLayout.setBackgroundColor(normalBackground);
                }
            } else if (displayMode == MODE_TEXT_COLOR) {
                holder.tickView.setVisibility(View.GONE);
                if (selectedPosition == position) {
                    holder.titleText.setTextColor(selectedTextColor);
                } else {
                    holder.titleText.setTextColor(unselectedTextColor);
                }
            }

            if (titles != null && titles.length > 0) {
                holder.titleText.setText(titles[position]);
            }

            return convertView;
        }

        /**
         * The changes take effect on redraw through notifyDataSetChanged. displayMode takes the 0,
         * 1 and 2 values above; any other value leaves rows unmarked.
         */
        public void setAdapterLayout(int itemHeightDp, int titleTextSize, int displayMode) {
            this.itemHeightDp = itemHeightDp;
            this.titleTextSize = titleTextSize;
            this.displayMode = displayMode;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        public void setTitles(String[] titles) {
            this.titles = titles;
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            // An empty array yields an empty string instead of an index error, which lets
            // setAdapter read item 0 from an adapter with no titles.
            if (titles.length > 0)
                return titles[position];
            else
                return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null list is ignored and the current titles stay.
         */
        public void setTitles(List<String> titles) {
            if (titles != null) {
                String[] str = new String[titles.size()];
                for (int i = 0; i < titles.size(); i++) {
                    str[i] = titles.get(i);
                }
                setTitles(str);
            }
        }

    }

    /**
     * Pairs the displayed titles with a separate data array, which is set through setData and
     * looked up by row position.
     */
    public static class StringArraySpinnerAdapter extends TextSpinnerAdapter {
        private String[] data = null;

        public StringArraySpinnerAdapter(String[] data, int... resourceId) {
            super(data, resourceId);
        }

        public String getData(int pos) {
            // pos + 1 <= length means pos < length. With 3 entries, pos 2 returns the last one,
            // while pos 3 or a negative pos returns null. Any pos also returns null before setData
            // is called.
            if (data != null && pos >= 0 && pos + 1 <= data.length) {
                return data[pos];
            } else {
                return null;
            }
        }

        public void setData(String[] data) {
            this.data = data;
        }
    }
}
