/*
 * Shows alerts that have already fired, grouped into titled sections in a pinned-header list.
 * setData expects a "data" map from section title to items and a "sections" list giving the title
 * order, and passes both to AlertedListAdapter. When the tab becomes visible, it hides the
 * parent's edit icon and logs the screen.
 */
package app.pricealert;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.alert.AlertItem;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AlertedFragment extends AlertFragmentBase {

    private View rootView;
    private PinnedHeaderListView listView;
    private AlertedListAdapter adapter;

    private void initViews() {
        if (rootView != null) {
            // requestType 0 marks this tab's requests, where the edit fragment uses 1. The type
            // names and time formats are set up before the adapter, which receives them in its
            // constructor.
            requestType = 0;
            initTypeNames();
            initTimeFormats();
            listView = (PinnedHeaderListView) rootView.findViewById(R.id.pinnedHeaderListView1);
            adapter = new AlertedListAdapter(typeNames, timeFormat, dateFormat);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_price_alerted, null,
                false);
        initViews();
        return createView(rootView);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null) {
            // Acts only when the list is scrolled away from the top: it jumps to row 0, reloads
            // without a loading flag and reports true. At the top it returns false and nothing is
            // reloaded.
            if (listView.getScroll() != 0) {
                listView.setSelection(0);
                performRequest(false);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setData(Map<String, Object> data) {
        setLoadingVisibility(false);
        if (adapter == null) {
            return;
        }
        if (data != null) {
            adapter.setAlertedMap((Map<String, List<AlertItem>>) data.get("data"), (List<String>) data.get("sections"));
        } else {
            // A null map empties the list: an empty TreeMap plus null titles leaves no sections.
            adapter.setAlertedMap(new TreeMap<String, List<AlertItem>>(), null);
        }
    }

    @Override
    protected void setNameMap(Map<String, String> nameMap) {
        if (adapter != null)
            adapter.setNameMap(nameMap);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // editIcon is static and is reached through the instance; the alerted tab never offers
            // editing.
            if (AppUtils.mainFragment instanceof AlertMainFragment) {
                ((AlertMainFragment) AppUtils.mainFragment).editIcon.setVisibility(View.GONE);
            }
            AppUiHelper.setGAscreen("AF_LimitAlarm_Alerted");
        }
    }
}
