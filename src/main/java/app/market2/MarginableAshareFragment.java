/*
 * Shows one or two MarginableFragment pages in a ViewPager, chosen by the page type that
 * newInstance stores and onCreate reads before onCreateView calls initViews. On a portrait-locked
 * screen an OrientationEventListener opens LandActvity when the phone is turned sideways. The
 * static flags AppUtils.isQuoteLoaded and AppUtils.isLayoutInitialized gate this so it fires once
 * until the back button or a return to portrait clears them. The listener is enabled in onResume,
 * disabled in onPause and released in onDestroyView.
 */
package app.market2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.LandActvity;

public class MarginableAshareFragment extends BaseQuoteFragment {
	
	/**
	 * The requested orientation captured in initViews; the title bar shows only when it is
	 * portrait, and the back handler compares it with 6.
	 */
	private int orientation = 1;
	private View divider;
	private OrientationEventListener orientationListener;
	/**
	 * Static, so it is shared by every instance; each portrait instance resets it to 0 when it
	 * builds its views.
	 */
	private static int savedTabIndex = 0;
	private int pageType;
	/**
	 * The page type goes into the "type" argument read in onCreate; without arguments pageType
	 * stays 0, which matches no branch in initScoll, so no page is added.
	 */
	public static final MarginableAshareFragment newInstance(int pageType) {
		MarginableAshareFragment fragment = new MarginableAshareFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type",pageType);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected void initScoll(int index) {
		// 10053 builds two titled tabs; 10051 and 10052 show one page and hide the strip and
		// divider, so initViews must have assigned both before this runs.
		if(pageType == 10053){
			titles = AppUtils.resources.getStringArray(R.array.com_talrotia_ashare_risk_array);
			fragments.add(MarginableFragment.newInstance(1));
			fragments.add(MarginableFragment.newInstance(2));
        } else if (pageType == 10051) {
			tabStrip.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			fragments.add(MarginableFragment.newInstance(0));
        } else if (pageType == 10052) {
			tabStrip.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			fragments.add(MarginableFragment.newInstance(3));
        }
	}


	/** initialize the UI of the fragment */
	protected void initViews() {
		ViewGroup title = view.findViewById(R.id.title_ly);
		ImageView back = (ImageView) view.findViewById(R.id.back);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		AppUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		if (getActivity() != null) {
			orientation = getActivity().getRequestedOrientation();
			title.setVisibility(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
					// Uses the captured requested orientation, not a sensor angle; clearing
					// isQuoteLoaded lets the rotation listener open the landscape screen again.
					AppUtils.isLayoutInitialized = orientation == 6;
					AppUtils.isQuoteLoaded = false;
				}
			});
			// Only a portrait-locked screen listens for rotation, and a fresh portrait page starts
			// on its first tab.
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				savedTabIndex = 0;
				orientationListener = new OrientationEventListener(getActivity()) {
					@Override
					public void onOrientationChanged(int orientation) {
						int sensorState = -1;
						try {
							// An ACCELEROMETER_ROTATION of 0 means auto-rotate is off. If the
							// setting is missing, sensorState stays -1, which does not return
							// early. An orientation of -1 means the device lies flat.
							sensorState = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
						} catch (Settings.SettingNotFoundException e) {
							e.printStackTrace();
						}
						if (sensorState == 0 || orientation == ORIENTATION_UNKNOWN || !AppUtils.getAppStatus().isAppOnForeground())
							return;
						// Angles are in degrees. On a portrait-default device, portrait means
						// within 15 of 0 or 180 and sideways means within 15 of 90 or 270;
						// landscape-default devices swap these. An angle of 40 matches neither and
						// changes nothing. At 90 on a portrait-default device, with
						// isLayoutInitialized false, the listener sets isQuoteLoaded, starts
						// LandActvity and disables itself.
						if (AppUtils.isQuoteLoaded) {
							return;
						} else if (((!AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
								|| (AppUtils.isDefaultOrientationLand() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285))))) {
							// held in the portrait position: stay on this screen
							AppUtils.isQuoteLoaded = false;
							// The sideways branch requires this flag to be false, so returning to
							// portrait re-arms it.
							if (AppUtils.isLayoutInitialized)
								AppUtils.isLayoutInitialized = false;
						} else if (((AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
								|| (!AppUtils.isDefaultOrientationLand() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285))))
								&& AppUtils.isLayoutInitialized == false) {
							// turned sideways: open the landscape screen
							AppUtils.isQuoteLoaded = true;
							startLandAct();
							disable();
						}
					}
				};
				// Hardware that cannot report orientation never gets the listener enabled here,
				// but onResume still calls enable.
				if (orientationListener.canDetectOrientation())
					orientationListener.enable();
			}
		}
		refresh.setOnClickListener(refreshListener);
		divider = view.findViewById(R.id.divider);
		tabStrip = (TabPagerStrip) view.findViewById(R.id.id_tab);
		viewPager = (ViewPager) view.findViewById(R.id.viewpage);
		pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
		viewPager.addOnPageChangeListener(pageChangeListener);
		initSubMenu(pageType);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (orientationListener != null)
			orientationListener.enable();

		// Only page type 10053 has tabs; the tab saved in onPause is restored if it differs.
		if (pageType == 10053) {
			if (currentIndex != savedTabIndex)
				tabStrip.setCurrentItem(savedTabIndex);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (orientationListener != null && orientationListener.canDetectOrientation()) {
			orientationListener.disable();
			orientationListener = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (orientationListener != null)
			orientationListener.disable();
		if (pageType == 10053)
			savedTabIndex = currentIndex;
	}

	public void startLandAct() {
		Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), LandActvity.class);
		intent.putExtra("activity_type", pageType);
		AuxiliaryUtil.getCurActivity().startActivity(intent);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.com_talrotia_marginable_ashare_layout, null);
		initViews();
		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			pageType = bundle.getInt("type");
		}
		if (getActivity() != null) {
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null or empty code is ignored; otherwise the code is appended only when childFM is a
		// MarginableFragment.
		String code = AppUiHelper.onMainActivityResult(requestCode, resultCode, data, false);
		if (!TextUtils.isEmpty(code))
			if (childFM instanceof MarginableFragment) {
				MarginableFragment f = (MarginableFragment) childFM;
				f.appendText(code);
			}

	}
}
