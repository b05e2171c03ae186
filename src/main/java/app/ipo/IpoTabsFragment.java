package app.ipo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.eipo.EipoSubscriptionFragment;

import app.calendar.IpoAllotmentFragment;
import app.calendar.IpoListedFragment;
import app.calendar.IpoListedQuoteFragment;
import app.calendar.PlaceholderFragment;

/**
 * Pager of IPO tabs. The order tabs are added in is the index used by changeSubMenu, by the titles
 * and by the dot ids.
 */
public class IpoTabsFragment extends BaseQuoteFragment {

    public int selectedIndex = 0;

    private void invalidateTabs(){
        FragmentActivity activity = getActivity();
        if (activity instanceof  MainActivity){
            ((MainActivity)activity).invalidateTabBarButtons();
        }
    }
    /**
     * selectedIndex is kept in a field, not in the arguments bundle, so a fragment recreated by
     * the system starts at 0.
     */
    public static IpoTabsFragment newInstance(int selectedIndex) {
        Bundle args = new Bundle();
        IpoTabsFragment fragment = new IpoTabsFragment();
        fragment.setArguments(args);
        fragment.selectedIndex= selectedIndex;
        return fragment;
    }

    @Override
    public void changeSubMenu(int index) {
        // Indexes past the last tab are ignored.
        if (index >= x3.size()) return;
        selectedIndex = index;
        childFM = (RefreshContentFragment) x3.get(index);
        w3.setCurrentItem(selectedIndex);
    }

    @Override
    protected void initScoll(int index) {
        // the first two tabs need a login; otherwise they show a placeholder
        t3 = AppUtils.resources.getStringArray(R.array.com_talrotia_calendar_eIPO_centaline_array);
        x3.add((MainHelper.isLoginOn()) ? new EipoSubscriptionFragment() :PlaceholderFragment.newInstance(""));

        x3.add(MainHelper.isLoginOn()?  new IpoHistoryFragment() : PlaceholderFragment.newInstance(""));
        // The third tab's fragment depends on the HK quote type.
        if (ConfigurationUtils.isHkQuoteTypeSs())
            x3.add( new IpoListedQuoteFragment());
        else
            x3.add( new IpoListedFragment());
        x3.add( new IpoAllotmentFragment());
    }

    @Override
    protected void initSubMenu(int index) {
        // Cleared first so that rebuilding the tabs does not append a second set.
        x3.clear();
        initScoll(index);
        r3.setAdapter(q3);

        // AppUtils.selectedRowIndex is a one-shot request. It is consumed here and reset to -1 so
        // it applies only once.
        if (AppUtils.selectedRowIndex != -1) {
            selectedIndex = AppUtils.selectedRowIndex;
            AppUtils.selectedRowIndex = -1;
        }
        childFM = (RefreshContentFragment) x3.get(index);

        // Four dot ids, one per tab, in the same order the tabs were added.
        w3.setTitles(r3, t3, new String[]{"dotId_ipo_subscriptionTab","dotId_ipo_tab_history","dotId_ipo_tab_performance","dotId_ipo_tab_news"},u3);
        w3.setOnNotificationIconHiddenListener(this::invalidateTabs);

        w3.setCurrentItem(index);
    }

    protected void initViews() {
        w3 = view.findViewById(R.id.id_tab);
        r3 = (ViewPager) view.findViewById(R.id.viewpage);
        q3 =  new MyFragmentPageAdapter(this, getChildFragmentManager(), x3);
        r3.addOnPageChangeListener(B3);
        initSubMenu(selectedIndex);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_tab_viewpager_layout, null);
        initViews();
        return view;
    }

    @Override
    public void setCurrentMainFragment() {
    }

    /**
     * Forwards visibility to the current child so its own refresh logic follows the tab.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (childFM != null) {
            childFM.setUserVisibleHint(isVisibleToUser);
        }
    }

}
