/*
 * Abstract base for list adapters that pair each row position with a futures code, and optionally
 * an alternate code, and look up that code's FutureQuote in a shared map. Subclasses build the
 * rows. They read the lists, the selection and the background flag set here. setList replaces both
 * code lists and refreshes the list. Row clicks go through ItemClickListener to the registered
 * OnItemClickListener, which also receives the quotes captured when the row was bound.
 */
package app.futures;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChartListAdapter extends BaseAdapter {
    /**
     * Filled by subclasses or callers. Rows find their quote through the code at their position in
     * codeList or altCodeList.
     */
    protected Map<String, FutureQuote> futureDataMap = new HashMap<>(); // code, FutureDataStruct
    protected List<String> codeList = new ArrayList<>(); // 期货List
    protected List<String> altCodeList = new ArrayList<>();
    protected OnItemClickListener itemClickListener;
    protected SparseIntArray nightMap = new SparseIntArray(); // 夜期标记<Position, Night-code>

    /**
     * Starts at 0, so the first row begins selected. A value of -1 is also accepted and has an
     * extra effect in setSelectedPosition.
     */
    protected int selectedPosition = 0; // 已选中项
    protected boolean needChangeBg = false; // 是否需要改变背景--选中背景

    protected LinearLayout firstItemLayout, secondItemLayout, thirdItemLayout,fourthItemLayout;
    protected View futureChartView, indexChartView; // 期货、指数分时
    protected LayoutInflater inflater;

    /**
     * Returns null when the position is past the end of the given list or the map is missing, and
     * also when the code has no entry. The position must not be negative, because List.get would
     * throw.
     */
    protected FutureQuote getFutureDataStruct(List<String> codeList, int position) {
        if (codeList == null || codeList.size() <= position) {
            return null;
        }
        if (futureDataMap == null) {
            return null;
        }
        return futureDataMap.get(codeList.get(position));
    }

    public void setChartViews(View indexChartView, View futureChartView) {
        this.indexChartView = indexChartView;
        this.futureChartView = futureChartView;
    }

    /**
     * Holds the position and the two quotes as they were when the row was bound. A later change to
     * futureDataMap does not reach a listener that has already been created.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position;
        private FutureQuote quote;
        private FutureQuote altQuote;

        public ItemClickListener(int position, FutureQuote quote,FutureQuote altQuote) {
            this.position = position;
            this.quote = quote;
            this.altQuote=altQuote;
        }

        @Override
        public void onClick(View v) {
            // A click on the row that is already selected is ignored. The selection itself is not
            // changed here, so the caller must call setSelectedPosition.
            if(selectedPosition==position){
                return;
            }
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position, quote,altQuote);
            }
        }
    }

    /**
     * Copies the contents into the adapter's own lists, so later changes to the caller's lists
     * have no effect here. Both arguments must be non-null, since addAll throws on null. The two
     * lists are matched by position.
     */
    public void setList(List<String> codeList, List<String> altCodeList) {
        this.codeList.clear();
        this.altCodeList.clear();
        this.codeList.addAll(codeList);
        this.altCodeList.addAll(altCodeList);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // -1 marks "nothing selected" and also turns off the shared orientation listener. Nothing
        // in this class turns it back on.
        if (selectedPosition == -1) {
            AppUtils.getmOrientationEventListener().disable();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setNeedChangeBg(boolean needChangeBg) {
        this.needChangeBg = needChangeBg;
    }

    interface OnItemClickListener {
        void onItemClick(int position, FutureQuote quote,FutureQuote altQuote);
    }

    public void setShowNightMap(SparseIntArray nightMap) {
        this.nightMap = nightMap;
    }
}
