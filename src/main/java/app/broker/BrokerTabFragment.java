/*
 * Hosts two child fragments in a ViewPager with a tab title strip, plus back, refresh and search
 * buttons in the title bar. onCreateView inflates the layout and calls initViews, which builds the
 * pager, its tabs and the listeners, and points childFM at the tab for currentChildIndex. Every
 * page selection goes through changeMenu, which either refreshes the child already shown or
 * switches childFM and the strip to the new tab. onDestroy marks the fragment destroyed and resets
 * lastChildIndex, so the next page selection can restore the saved tab.
 */
package app.broker;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.model.RefreshItem;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

public class BrokerTabFragment extends BaseFragment {
	private TabPagerStrip tabStrip;
	private ViewPager viewPager;
	private MyFragmentPageAdapter pageAdapter;
	private ArrayList<Fragment> tabFragments;
	public static BrokerTabFragment instance;
	private String[] tabTitles;
	private ImageView backButton;
	private boolean destroyed;
	
	@Override
	public void changeMenu(int currentChildIndex) {
		// Reselecting the tab already shown, while lastChildIndex is not -1, asks the child to
		// refresh and scroll to top, and requests data only if that returns true. Any other case
		// goes to the base class and then looks up childFM by index in tabFragments.
		if(lastChildIndex != -1 && BrokerTabFragment.this.currentChildIndex == currentChildIndex){
			if(childFM.refreshChildAndScrollTop()){
				childFM.performRequest(false);
			}
		}else{
			super.changeMenu(currentChildIndex);
			childFM = (RefreshContentFragment) tabFragments.get(currentChildIndex);
			tabStrip.setCurrentItem(currentChildIndex);
		}
	}

	@Override
	public void _refresh(List<RefreshItem> input) {
	}
	@Override
	public void dismissAllLoading() {
		if(childFM != null) 
			childFM.setLoadingVisibility(false);
	}
	
	/**
	 * Relies on view having been inflated by onCreateView before this is called.
	 */
	protected void initViews() {

		tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
		viewPager = (ViewPager) view.findViewById(R.id.viewpage);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		search = (ImageView) view.findViewById(R.id.search);
		backButton = (ImageView) view.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		AppUtils.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		AppUtils.reSizeView(search, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		ImageView notification = (ImageView) view.findViewById(R.id.notification);
		if(notification != null) 
			AppUtils.reSizeView(notification, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		// The search button gets a click listener but starts hidden.
		search.setVisibility(android.view.View.GONE);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public  void onClick(View arg0) {
				showPopupBar(true);
			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refresh();
			}
		});
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// after the fragment was destroyed, restore the previously selected tab once
				if(destroyed && position != currentChildIndex){
					// Setting lastChildIndex to -1 makes changeMenu take its switching branch
					// instead of treating the call as a reselect.
					lastChildIndex = -1;
					changeMenu(currentChildIndex);
					destroyed = false;
				} else {
					destroyed = false;
					changeMenu(position);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});

		tabTitles = AppUtils.resources.getStringArray(R.array.com_talrotia_broker_array);
		tabFragments = new ArrayList<Fragment>();
		// Fragment order must match the title array, because currentChildIndex indexes both the
		// pager and tabFragments.
		tabFragments.add(new BrokerStockFragment());
		tabFragments.add(new BrokerFragment());
		pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), tabFragments);
		viewPager.setAdapter(pageAdapter);
		tabStrip.setTitles(viewPager, tabTitles);

		childFM = (RefreshContentFragment) tabFragments.get(currentChildIndex);
		tabStrip.setCurrentItem(currentChildIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The static instance is overwritten each time a view is created, so it refers to the most
		// recent fragment.
		instance = this;
		view = inflater.inflate(R.layout.com_talrotia_borker_main, null);
		initViews();
		return view;
	}
	@Override
	public void _refreshUI(Message msg) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resetting lastChildIndex and setting destroyed makes the next onPageSelected restore
		// currentChildIndex rather than accept the pager's position.
		lastChildIndex = -1;
		destroyed = true;
	}

}
