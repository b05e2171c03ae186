/*
 * Lets the user edit the futures watchlist in two modes that share the inherited codes list of
 * watchlist entries. In edit mode a drag-sort list shows each entry, which can be reordered or
 * removed. In add mode a sectioned list shows every available month of each future with an add
 * button. The constructor loads the future codes, their parallel names and each future's month
 * list before any view exists, and onCreateView then builds the views starting in edit mode.
 * Changes are written back through FutureUtil.editFutureWatchList on pause and when back leaves
 * add mode.
 */
package app.futures;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.talrotia.library.components.dragsortlistview.DragSortListView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FutureWatchlistEditFragment extends RefreshContentFragment {
    private View rootView;
    private MonthListAdapter monthAdapter;
    private CodeListAdapter codeAdapter;
    private View addPreLayout;
    private View addCurLayout;
    private PinnedHeaderListView futureListView;
    private LayoutInflater inflater;
    /**
     * Parallel to futureNames: futureNames[i] is the name of futureCodes.get(i), and
     * loadFutureCodes fills both together.
     */
    private List<String> futureCodes = new ArrayList<>();
    private String[] futureNames;
    /**
     * loadFutureCodes gives every code in futureCodes an entry here, empty when the future map has
     * no months for it, so the month adapter's lookups never return null.
     */
    private HashMap<String, List<String>> monthCodesMap = new HashMap<>();

    /**
     * Loading here means the codes, names and months are ready before onCreateView builds any
     * list.
     */
    public FutureWatchlistEditFragment() {
        loadFutureCodes();
    }

    /**
     * 根據期貨代碼IndexOf 取得期貨名稱
     */
    private String getFutureName(String code) {
        // Stays "" when the code is not in futureCodes, so unknown codes display with an empty
        // name.
        String name = "";
        int index = futureCodes.indexOf(code);
        if (index != -1) {
            name = futureNames[index];
        }
        return name;
    }

    /**
     * 顯示某個期貨代碼+到期月份的名稱，只用於顯示期貨
     *
     * @param codeDate 包含期貨代碼+到期月份
     */
    private String getCodeDisplayName(String codeDate) {

        // Takes the last character as the month selector and the three characters before it as the
        // future code, so the entry needs at least four characters; for a seven-character entry
        // the code is zero-based characters 3 to 5 and the selector is character 6.
        String dateChar = codeDate.substring(codeDate.length() - 1, codeDate.length());
        String code = codeDate.substring(codeDate.length() - 4, codeDate.length() - 1);
        String name = getFutureName(code);

        String date = getMonthCode(code, dateChar.charAt(0));
        // getMonthCode returns "" when the month cannot be found, and then the bare future name is
        // shown without a month label.
        if (!"".equals(date)) {
            name += " (" + formatMonthLabel(date) + ")";
        }
        return name;
    }

    /**
     * Must run after rootView is inflated. codeAdapter is created before setEditMode(true) because
     * edit mode hands it the list, while monthAdapter is only attached to its list when add mode
     * is first entered.
     */
    private void initViews() {
        addPreLayout = rootView.findViewById(R.id.add_pre);
        addCurLayout = rootView.findViewById(R.id.add_cur);
        ImageView add = (ImageView) rootView.findViewById(R.id.add_icon);
        AppUtils.reSizeView(add, 15, 15);
        DragSortListView listView = (DragListView) rootView.findViewById(R.id.drag_list);
        codeAdapter = new CodeListAdapter();
        listView.setDropListener(codeAdapter);
        listView.setAdapter(codeAdapter);
        setEditMode(true);
        TransTextView addWatchlist = (TransTextView) rootView.findViewById(R.id.add_future);
        futureListView = (PinnedHeaderListView) rootView.findViewById(R.id.future_list);
        monthAdapter = new MonthListAdapter();
        // The text link and the plus icon both switch to add mode.
        addWatchlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    /**
     * Converts the selector with FutureUtil.getCharToInt and subtracts one for a zero-based index,
     * so a selector worth 3 reads the third month in the list. The result is "" when the future
     * has no month list or the list is too short.
     */
    private String getMonthCode(String code, char dateChar) {
        int date = FutureUtil.getCharToInt(dateChar) - 1;
        String rt = "";
        List<String> dates = monthCodesMap.get(code);
        if (dates != null && dates.size() > date) {
            rt = dates.get(date);
        }
        return rt;
    }

    /**
     * 顯示某個期貨到期月份的名稱，只用於顯示期貨的月份名稱
     */
    private String formatMonthLabel(String date) {
        // Expects at least six characters: the first four are the year and the next two the month.
        // Outside English each part gets its localized suffix string, and the two parts are joined
        // with a space.
        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String yearStr = year + AppUtils.getString(R.string.com_talrotia_future_year);
        String monthStr = month + AppUtils.getString(R.string.com_talrotia_future_mth);
        // When checkLan(ENG) holds, the year has no suffix and the month comes from
        // FutureUtil.MonthEng of the numeric month.
        if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
            yearStr = year;
            monthStr = FutureUtil.MonthEng(StringUtil.parseToInt(month));
        }
        return yearStr + " " + monthStr;
    }

    @Override
    public void sendRequest(boolean isPerformance) {
    }

    /**
     * 载入期货代码
     */
    private void loadFutureCodes() {
        // initFutureCodesAndNames fills futureCodes and returns the names in the same order.
        futureNames = FutureUtil.initFutureCodesAndNames(futureCodes);
        monthCodesMap.clear();
        for (String code : futureCodes) {
            List<String> date = new ArrayList<>();
            // Months are copied only when the future map exists and has this code; otherwise the
            // list stays empty.
            if (AppUtils.getFutureMap() != null && AppUtils.getFutureMap().containsKey(code))
                date.addAll((Collection) AppUtils.getFutureMap().get(code));
            monthCodesMap.put(code, date);
        }
        // The working list is reloaded from FutureUtil.futureWatchlist, replacing whatever it
        // held.
        codes.clear();
        codes.addAll(FutureUtil.futureWatchlist);
    }

    /**
     * Entering edit mode refreshes the drag list from codes so that entries added in add mode
     * appear. Entering add mode re-attaches monthAdapter, which rebuilds its rows so the added
     * markers match the current codes.
     */
    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            addPreLayout.setVisibility(View.VISIBLE);
            addCurLayout.setVisibility(View.GONE);
            codeAdapter.setList(codes);
        } else {
            addPreLayout.setVisibility(View.GONE);
            addCurLayout.setVisibility(View.VISIBLE);
            futureListView.setAdapter(monthAdapter);
        }
    }

    /**
     * From edit mode this closes the activity of AppUtils.mainFragment. From add mode it returns
     * to edit mode and saves the list.
     */
    public void BackToFuture() {
        if (addPreLayout.getVisibility() == View.VISIBLE) {
            AppUtils.mainFragment.getActivity().finish();
        } else {
            setEditMode(true);
            FutureUtil.editFutureWatchList(codes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.com_talrotia_future_watchlist_edit, null);
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves on every pause, so leaving the screen by any route keeps the current order and
        // entries.
        FutureUtil.editFutureWatchList(codes);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press; BackToFuture decides between leaving and changing mode.
        BackToFuture();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sections follow futureCodes in order, each headed by the future's name, and each section's
     * rows are that future's months.
     */
    private class MonthListAdapter extends PinnedHeaderAdapter {
        class ItemHolder {
            private TransTextView monthText;
            private TransTextView addedText;
            private ImageView addButton;

        }

        class TitleHolder {
            private TransTextView titleText;
        }

        @Override
        public int getSectionCount() {
            return futureCodes.size();
        }

        @Override
        public int getCountForSection(int section) {
            return monthCodesMap.get(futureCodes.get(section)).size();
        }

        @Override
        public Object getItem(int section, int position) {
            return monthCodesMap.get(futureCodes.get(section)).get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.com_talrotia_future_edit_item_listitem, parent, false);
                // Row height is 45 scaled by screen density and the AppUtils resize factor.
                convertView.getLayoutParams().height = (int) (45 * AppUtils.density * AppUtils.getResize());
                holder = new ItemHolder();
                holder.monthText = (TransTextView) convertView.findViewById(R.id.month);
                holder.addedText = (TransTextView) convertView.findViewById(R.id.added_tv);
                holder.addButton = (ImageView) convertView.findViewById(R.id.add);
                AppUtils.reSizeView(holder.addButton, 25, 25);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            final String code = futureCodes.get(section);
            // getIntToChar of position + 1 builds the selector that getMonthCode decodes, so the
            // row at position 0 stands for the first month and its entry is code plus that
            // character.
            final char sufferChar = FutureUtil.getIntToChar(position + 1);
            holder.monthText.setText(formatMonthLabel(getItem(section, position).toString()));
            // An entry already in codes shows the added label instead of the add button.
            if (codes.contains(code + sufferChar)) {//已经加入
                holder.addedText.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            } else {
                holder.addedText.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
                // The listener is set on every bind because rows are recycled and must capture
                // this row's code and selector.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At eight entries, taps are ignored, so this screen never grows the list
                        // beyond eight.
                        if (codes.size() == 8) {
                            return;
                        }
                        holder.addedText.setVisibility(View.VISIBLE);
                        holder.addButton.setVisibility(View.GONE);
                        // New entries go to the front, so they appear at the top of the drag list
                        // when edit mode returns.
                        codes.add(0, code + sufferChar);
                    }
                });
            }
            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            final TitleHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.com_talrotia_future_edit_title_listitem, parent, false);
                convertView.getLayoutParams().height = (int) (35 * AppUtils.density * AppUtils.getResize());
                holder = new TitleHolder();
                holder.titleText = (TransTextView) convertView.findViewById(com.talrotia.centaline.android.R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (TitleHolder) convertView.getTag();
            }
            // futureNames is indexed by section because it runs parallel to futureCodes.
            holder.titleText.setText(futureNames[section]);
            return convertView;
        }

    }

    /**
     * 期貨觀察使用的listViewAdapter
     */
    private class CodeListAdapter extends DragListAdapter implements DragSortListView.DropListener {

        @Override
        public void remove(int which) {
            // After removing from codes, the delete state is reset so no row stays in its
            // delete-confirm look, and the adapter is reloaded from codes.
            codes.remove(which);
            deletePos = -1;
            isHidden = false;
            setList(codes);
        }

        @Override
        public void drop(int from, int to) {
            // exChange reorders the adapter's own data; pastList then copies that order into codes
            // so the next save keeps it.
            exChange(from, to);
            pastList();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.com_talrotia_future_edit_listitem, parent, false);
                // Row height is 40 scaled by density and the resize factor.
                convertView.getLayoutParams().height = (int) (40 * AppUtils.density * AppUtils.getResize());
                holder = new Holder();
                holder.check_del = (ImageView) convertView.findViewById(R.id.check_del);
                AppUtils.reSizeView(holder.check_del, 27, 27);
                int padding = (int) (5 * AppUtils.density * AppUtils.getResize());
                holder.check_del.setPadding(padding, padding, padding, padding);
                holder.tv = (TransTextView) convertView.findViewById(R.id.drag_list_item_text);
                holder.drag = (ImageView) convertView.findViewById(R.id.drag_handle);
                AppUtils.reSizeView(holder.drag, 0, 20);
                holder.del = (TransTextView) convertView.findViewById(R.id.click_remove);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Shows the future name, followed by the month label in parentheses when the month is
            // known.
            holder.tv.setText(getCodeDisplayName(mData.get(position)));
            // Listeners are recreated with the current position because recycled views may have
            // been bound to another row.
            holder.check_del.setOnClickListener(new onClickListener(holder, position));
            holder.del.setOnClickListener(new onClickListener(holder, position));
            // Only the row at deletePos, while isHidden is set, shows the remove text and hides
            // the check icon and drag handle; every other row shows the normal controls.
            if (position == deletePos && isHidden) {
                holder.check_del.setVisibility(View.INVISIBLE);
                holder.del.setVisibility(View.VISIBLE);
                holder.drag.setVisibility(View.INVISIBLE);
            } else {
                holder.check_del.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.INVISIBLE);
                holder.drag.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Replaces the contents of codes with the adapter's current data, in its current order.
         */
        public void pastList() {
            codes.clear();
            codes.addAll(mData);
        }

    }
}
