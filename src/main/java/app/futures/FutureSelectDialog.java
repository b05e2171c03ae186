/*
 * Shows a centered picker with a list of futures and a list of contract months for the highlighted
 * future. The selection is held in public static indices, which the caller seeds before building
 * the dialog. Picking a future swaps the month list and clamps the month index to fit, and the
 * confirm button passes both indices to the callback and dismisses. Touching outside closes the
 * dialog without the callback, but indices changed by item clicks stay in the statics.
 */
package app.futures;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureSelectDialog extends Dialog {
    private View contentView;
    private TransTextView confirmButton;
    private ListView futureList, monthList;
    private List<String> futureNames = new ArrayList<>();
    /**
     * Future name to month labels, in the same order as the caller's periods, so a month position
     * is also a period index.
     */
    private Map<String, String[]> monthsByFuture = new HashMap<>();

    /**
     * Public and static, so they are shared with the caller and across dialog instances.
     */
    public static int selectedFutureIndex = 0;
    public static int selectedMonthIndex = 0;

    FutureChangeListener callback;

    private OptionAdapter futureAdapter;
    private OptionAdapter monthAdapter;

    /**
     * Fallbacks, used only when the theme does not define the selection colors.
     */
    private int selectedColor = Color.rgb(0x00, 0x84, 0xff);
    private int unselectedColor = Color.rgb(0x64, 0x63, 0x63);

    /**
     * Labels shown in the future list, by position, in the same order as futureNames.
     */
    private String[] futureCodes;

    public FutureSelectDialog(Map<String, String[]> aMonthsByFuture,
            List<String> aFutureNames, String[] aFutureCodes) {
        super(AppUtils.mainActivity);
        monthsByFuture = aMonthsByFuture;
        futureNames = aFutureNames;
        futureCodes = aFutureCodes;
        setupWindow();
        initViews();
    }

    private void setupWindow() {
        contentView = LayoutInflater.from(AppUtils.mainActivity).inflate(
                R.layout.com_talrotia_future_record_pop, null);
        // The no-title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The width is four fifths of the screen's short side: 1080 gives p = 216 and a width of
        // 864.
        int p = AppUtils.screenShortSide / 5;
        param.width = p * 4;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(param);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
    }

    /**
     * Throws if selectedFutureIndex is past the end of futureNames; a future with no labels
     * returns null, which the adapter shows as zero rows.
     */
    private String[] getMonthsForSelected() {
        String futureName = futureNames.get(selectedFutureIndex);
        String[] months = monthsByFuture.get(futureName);
        // Example: with two months and index 4, the index becomes 1 and the highlight moves to
        // match.
        if (months != null && selectedMonthIndex >= months.length) {
            selectedMonthIndex = months.length - 1;
            if (monthAdapter != null) {
                monthAdapter.setSelectedPosition(selectedMonthIndex);
            }
        }
        return months;
    }

    private void readColorAttrs() {
        TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{
                        R.attr.com_talrotia_sort_selected_color,
                        R.attr.com_talrotia_sort_unSelected_color});
        selectedColor = ta.getColor(0, selectedColor);
        unselectedColor = ta.getColor(1, unselectedColor);
        ta.recycle();
    }

    public void initViews() {
        readColorAttrs();

        confirmButton = contentView.findViewById(R.id.sure);
        confirmButton.setOnClickListener(confirmClickListener);
        futureList = contentView.findViewById(R.id.future_list);
        monthList = contentView.findViewById(R.id.montgh_list);

        futureAdapter = new OptionAdapter(futureCodes);
        futureAdapter.setSelectedPosition(selectedFutureIndex);
        futureList.setAdapter(futureAdapter);

        String[] currentMonths = getMonthsForSelected();
        monthAdapter = new OptionAdapter(currentMonths);
        monthAdapter.setSelectedPosition(selectedMonthIndex);
        monthList.setAdapter(monthAdapter);

        futureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The month index is kept, not reset, and only clamped when the new future has
                // fewer months.
                selectedFutureIndex = position;
                futureAdapter.setSelectedPosition(selectedFutureIndex);
                // setStr only swaps the array; the notify calls that follow are what redraw the
                // lists.
                monthAdapter.setStr(getMonthsForSelected());
                monthAdapter.notifyDataSetChanged();
                futureAdapter.notifyDataSetChanged();
            }
        });

        monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlight and static index change; nothing is reported until confirm.
                selectedMonthIndex = position;
                monthAdapter.setSelectedPosition(selectedMonthIndex);
                monthAdapter.notifyDataSetChanged();
            }
        });

    }

    public void setmCallback(FutureChangeListener mCallback) {
        this.callback = mCallback;
    }

    @Override
    public void show() {
        super.show();
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks the clicked view's id, so the listener only acts for the confirm button.
            if (v.getId() == R.id.sure) {
                if (callback != null) {
                    callback.onFuturechange(selectedFutureIndex, selectedMonthIndex);
                }
                dismiss();
            }
        }
    };

    public interface FutureChangeListener {
        void onFuturechange(int futureIndex, int monthIndex);
    }

    /**
     * Draws a single-choice list where only selectedPosition is shown with the active bullet and
     * the selected color; the other rows use the inactive bullet.
     */
    class OptionAdapter extends BaseAdapter {
        class ItemHolder {
            TransTextView nameView;
            ImageView radioView;
        }

        private String[] items;
        private int selectedPosition = 0;

        public OptionAdapter(String[] sort) {
            items = sort;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ItemHolder holder;
            if (v == null) {
                v = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_sort_listitem,
                        parent, false);
                holder = new ItemHolder();
                holder.nameView = v.findViewById(R.id.name);
                holder.radioView = v.findViewById(R.id.radioButton);
                v.setTag(holder);
            } else {
                holder = (ItemHolder) v.getTag();
            }
            holder.nameView.setText(items[position]);
            if (position == selectedPosition) {
                holder.radioView.setImageResource(R.drawable.com_talrotia_bullet_active);
                holder.nameView.setTextColor(selectedColor);
            } else {
                holder.radioView.setImageResource(R.drawable.com_talrotia_bullet_inactive);
                holder.nameView.setTextColor(unselectedColor);
            }
            return v;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list, so a future without month labels shows no rows.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        public void setStr(String[] str) {
            this.items = str;
        }
    }
}
