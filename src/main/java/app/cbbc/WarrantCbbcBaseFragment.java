/*
 * Shows a pager under two title tabs: a CbbcListFragment page, and a WarrantDistributionFragment
 * page that is left out when the host activity requested sensor landscape. Selecting a page
 * recolours the tabs and sets the refresh button. It also picks the child that gets forwarded
 * refresh data through childFM, and runs the orientation listener only on the list page. That
 * listener launches LandActvity when the device turns sideways, working with other screens through
 * the static AppUtils flags isQuoteLoaded and isLayoutInitialized.
 */
package app.cbbc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.LandActvity;
import app.model.RefreshItem;

import java.util.ArrayList;
import java.util.List;

public class WarrantCbbcBaseFragment extends BaseFragment {

	private ViewPager viewPager;
	private MyFragmentPageAdapter pageAdapter;
	/**
	 * Selected page, 0 for the list and 1 for distribution; it also decides which child changeTAB
	 * stores in childFM.
	 */
	private int currentTab = 0;
	private ArrayList<Fragment> fragments = new ArrayList<>();
	private TransTextView watchListTab, marketTab;
	/**
	 * Read once from the theme in initViews: the first two paint the selected tab's text and
	 * background, the last two the unselected tab's.
	 */
	private int watchListColor, merge_bg_color, title_text_color, title_bg_color;
	private boolean isLandscapeLocked = false;
	private int requestedOrientation;
	private OrientationEventListener orientationListener;

	protected View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.watchList:
					viewPager.setCurrentItem(0);
					break;
				case R.id.market:
					viewPager.setCurrentItem(1);
					break;
			}
		}
	};
	/**
	 * childFM comes from currentTab, not tabIdx, so callers must set currentTab first, as both
	 * call sites do; the cast throws unless that page is a RefreshContentLibFragment.
	 */
	private void changeTAB(int tabIdx) {
		childFM = (RefreshContentLibFragment) fragments.get(currentTab);
		switch (tabIdx) {
			case 0:
				watchListTab.setTextColor(watchListColor);
				watchListTab.setBackgroundColor(merge_bg_color);
				marketTab.setTextColor(title_text_color);
				marketTab.setBackgroundColor(title_bg_color);
				break;
			case 1:
				watchListTab.setTextColor(title_text_color);
				watchListTab.setBackgroundColor(title_bg_color);
				marketTab.setTextColor(watchListColor);
				marketTab.setBackgroundColor(merge_bg_color);
				break;
		}
	}

	/**
	 * One-shot guard after a tab is restored from AppUtils.selectedRowIndex: lastSwitchTime marks
	 * the restore, and pageSwitchEnabled is cleared once a switch has been reverted.
	 */
	public long lastSwitchTime;
	public boolean pageSwitchEnabled = true;
	/**
	 * Pages are rebuilt on each call, and the listener is attached before the start page is chosen
	 * so a restored selection passes through onPageSelected.
	 */
	private void initViewPager() {
		fragments = new ArrayList<Fragment>();
		Fragment fragment = new CbbcListFragment();
		((CbbcListFragment) fragment).setVertical(!isLandscapeLocked);
		fragment.setArguments(getArguments());
		fragments.add(fragment);
		if(!isLandscapeLocked){
			Fragment distribution = new WarrantDistributionFragment();
			distribution.setArguments(getArguments());
			fragments.add(distribution);
		}
		pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
		viewPager.setAdapter(pageAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Example: restore to page 1 at time T and a selection of page 0 at T+20 ms; the
				// pager is set back to 1, and that callback finds the flag cleared and applies
				// page 1.
				if(pageSwitchEnabled &&
						((System.currentTimeMillis() - lastSwitchTime) < 50)
						&& position != currentTab) {
					pageSwitchEnabled = false;
					viewPager.setCurrentItem(currentTab);
					return;
				}
				currentTab = position;
				changeTAB(currentTab);
				updateRefreshVisibility(currentTab);
				updateOrientationListener();
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A pending index wins over currentTab and is reset to -1 so it applies only once.
		if (AppUtils.selectedRowIndex != -1) {
			currentTab = AppUtils.selectedRowIndex;
			viewPager.setCurrentItem(currentTab);
			AppUtils.selectedRowIndex = -1;
			pageSwitchEnabled = true;
			lastSwitchTime = System.currentTimeMillis();
		} else
			viewPager.setCurrentItem(currentTab);
		// Applied directly too, since setCurrentItem may not call onPageSelected when the pager
		// already shows that page, as for page 0 on a new pager.
		changeTAB(currentTab);
		updateRefreshVisibility(currentTab);
		updateOrientationListener();
	}

	/**
	 * Does nothing when no listener exists: no activity was attached in initViews, or
	 * onDestroyView cleared it.
	 */
	private void updateOrientationListener() {
		if(orientationListener != null){
			if(currentTab == 0){
				orientationListener.enable();
			}else{
				orientationListener.disable();
			}
		}
	}

	/**
	 * The parameter shadows the field; only the list page hides the button, when
	 * ConfigurationUtils.isHkQuoteTypeSs() is true.
	 */
	private void updateRefreshVisibility(int currentTab) {
		if (currentTab == 0) refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs()? View.GONE:View.VISIBLE);
		else refresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void _refresh(List<RefreshItem> refreshlist) {
		// An empty batch is dropped; others reach only the child chosen by the last changeTAB
		// call.
		if (refreshlist.size() == 0) {
			return;
		}
		if (childFM != null) {
			childFM._refresh(refreshlist);
		}
	}

	@Override
	public void _refreshUI(Message msg) {

	}

	/**
	 * Needs view from onCreateView; with no attached activity no listener is created and rotation
	 * never launches LandActvity.
	 */
	protected void initViews() {
		final ViewGroup title_ly = view.findViewById(R.id.title_ly);
		final ImageView back = view.findViewById(R.id.back);
		refresh = view.findViewById(R.id.refresh);
		AppUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		FragmentActivity act = getActivity();
		if (act != null) {
			requestedOrientation = getActivity().getRequestedOrientation();
			isLandscapeLocked = requestedOrientation ==  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			title_ly.setVisibility(isLandscapeLocked ? View.GONE : View.VISIBLE);
			// Records in isLayoutInitialized whether this screen was landscape-locked, and clears
			// isQuoteLoaded so a later rotation can launch again.
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					AppUtils.isLayoutInitialized = isLandscapeLocked;
					AppUtils.isQuoteLoaded = false;
				}
			});
			orientationListener = new OrientationEventListener(getActivity()) {
				@Override
				public void onOrientationChanged(int orientation) {
					// Read on each callback so the system auto-rotate setting applies at once; 0
					// means off, and a missing setting leaves -1, which keeps handling on.
					int sensorState = -1;
					try {
						sensorState = android.provider.Settings.System.getInt(
								getActivity().getContentResolver(),
								android.provider.Settings.System.ACCELEROMETER_ROTATION);
					}catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					if(sensorState==0 || orientation == ORIENTATION_UNKNOWN) return;
					if(AppUtils.getAppStatus().isAppOnForeground()){
						if(AppUtils.isQuoteLoaded){
							return;
						}
						// Angles run 0 to 359: on a portrait-natural device, within 15 degrees of
						// 0 or 180 is upright and of 90 or 270 sideways; a landscape-natural
						// device swaps them. At 92 degrees the second branch runs, at 40 neither
						// does.
						if((!AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))||(AppUtils.isDefaultOrientationLand() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285)))){
							AppUtils.isQuoteLoaded = false;
							if(AppUtils.isLayoutInitialized){
								AppUtils.isLayoutInitialized = false;
							}
						}else if((AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195))) || (!AppUtils.isDefaultOrientationLand() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285)))) {
							// isQuoteLoaded is set before launching so further callbacks stop at
							// the check above.
							if (!AppUtils.isLayoutInitialized) {
								AppUtils.isQuoteLoaded = true;
								startLandAct();
							}
						}
					}
				}
			};
			if (orientationListener.canDetectOrientation())
				orientationListener.enable();
		}
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		// Array order fixes the indices read below, and a missing attribute gives white; tabs and
		// colours must exist before initViewPager, whose changeTAB uses them.
		final TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_merge_selected_title_text, R.attr.com_talrotia_merge_selected_title_bg, R.attr.com_talrotia_merge_unselected_title_text, R.attr.com_talrotia_merge_unselected_title_bg});
		watchListColor = ta.getColor(0, Color.WHITE);
		merge_bg_color = ta.getColor(1, Color.WHITE);
		title_text_color = ta.getColor(2, Color.WHITE);
		title_bg_color = ta.getColor(3, Color.WHITE);
		ta.recycle();
		watchListTab = view.findViewById(R.id.watchList);
		marketTab = view.findViewById(R.id.market);
		watchListTab.setOnClickListener(tabClickListener);
		marketTab.setOnClickListener(tabClickListener);
		viewPager = view.findViewById(R.id.viewpage);
		initViewPager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_warrant_cbbc_base_layout, null);
		initViews();
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulled so onResume and updateOrientationListener skip it later.
		if(orientationListener!=null && orientationListener.canDetectOrientation()){
			orientationListener.disable();
			orientationListener = null;
		}
		// Only when the activity requested 1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
		if (requestedOrientation == 1) CbbcListFragment.clearBundle(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (orientationListener != null && orientationListener.canDetectOrientation())
			orientationListener.disable();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On resume the listener returns only if the list page is selected, matching
		// updateOrientationListener.
		if (orientationListener != null && orientationListener.canDetectOrientation() && (currentTab == 0))
			orientationListener.enable();
	}

	/**
	 * Started from AuxiliaryUtil.getCurActivity() with activity_type 52; WarrantLevel2Fragment
	 * sends 53.
	 */
	public void startLandAct(){
		Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), LandActvity.class);
		intent.putExtra("activity_type", 52);
		AuxiliaryUtil.getCurActivity().startActivity(intent);
	}
}
