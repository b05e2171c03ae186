/*
 * Hosts an interval gainer list as a child fragment under a title bar, passes refresh item lists
 * down to that child, and launches a landscape screen when the device is turned sideways. Its view
 * setup reads the activity's requested orientation, shows the title bar only in portrait and
 * installs back, refresh and tilt handlers. The tilt listener and the back button share two static
 * flags, AppUtils.isQuoteLoaded and AppUtils.isLayoutInitialized, which decide whether a sideways
 * tilt may open the landscape screen. The listener is enabled in onResume, disabled in onPause and
 * dropped in onDestroyView.
 */
package app.market2;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.LandActvity;

import app.model.RefreshItem;

import java.util.List;

public class GainerFragment extends BaseFragment {
    /**
     * Requested orientation captured in initViews; it sets title bar visibility, the flag value
     * written on back, and whether the child's bundle is cleared on view teardown.
     */
    private int orientation;
    /**
     * Taken from the "type" argument; stays 0 when the fragment has no arguments.
     */
    private int type;
    private OrientationEventListener orientationListener;

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public void _refresh(List<RefreshItem> list) {
        // An empty batch returns before reaching the child, so the child only sees non-empty
        // lists.
        if (list.size()==0){
            return;
        }
        if (childFM !=null){
            childFM._refresh(list);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_interval_gainer_base_layout, null);
        initViews();
        return view;
    }

    protected void initViews() {
        ViewGroup titleLayout = (ViewGroup) view.findViewById(R.id.title_ly);
        ImageView backImg = (ImageView) view.findViewById(R.id.back);

        refresh = (ImageView) view.findViewById(R.id.refresh);
        AppUtils.reSizeView(backImg, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        // The title bar, back button and tilt listener are set up only while attached to an
        // activity; the refresh button and child fragment below are set up either way.
        if (getActivity()!=null) {
            orientation = getActivity().getRequestedOrientation();
            titleLayout.setVisibility(orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT?View.VISIBLE:View.GONE);
            backImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    // Leaving a sensor-landscape screen marks the layout as initialized, which
                    // blocks the tilt listener from relaunching landscape until the device returns
                    // upright and clears the flag; clearing isQuoteLoaded lets later tilts be
                    // handled again.
                    AppUtils.isLayoutInitialized = (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    AppUtils.isQuoteLoaded = false;
                }
            });
            orientationListener = new OrientationEventListener(getActivity()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int sensorState;
                    try {
                        // ACCELEROMETER_ROTATION reads 0 when auto-rotate is off; if the setting
                        // is missing the value becomes -1, which does not return below, so tilts
                        // are still handled.
                        sensorState = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                        sensorState = -1;
                    }
                    // auto-rotate switched off
                    if (sensorState == 0)
                        return;

                    if (orientation == ORIENTATION_UNKNOWN)
                        return;

                    if (!AppUtils.getAppStatus().isAppOnForeground())
                        return;

                    // While this flag is set every event returns here, so the branch below that
                    // clears it is not reached; the back button is what resets it.
                    if (AppUtils.isQuoteLoaded)
                        return;

                    // device held in the default orientation: clear the landscape flags;
                    // otherwise turned sideways: open the landscape screen once
                    if ((!AppUtils.isDefaultOrientationLand()
                            && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
                            || (AppUtils.isDefaultOrientationLand()
                            && (orientation > 75 && orientation < 105 || (orientation > 255 && orientation < 285)))) {
                        // Worked bands for a device whose default is portrait: angles 10, 350 or
                        // 180 lie within 15 degrees of upright and clear the flags, while 90 or
                        // 270 lie within 15 degrees of sideways and open landscape if the layout
                        // is not marked initialized. An angle such as 40 matches neither band and
                        // changes nothing. On a landscape-default device the two band sets swap
                        // roles.
                        AppUtils.isQuoteLoaded = false;
                        if (AppUtils.isLayoutInitialized)
                            AppUtils.isLayoutInitialized = false;
                    } else if (((AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))
                            || (!AppUtils.isDefaultOrientationLand() && (orientation > 75 && orientation < 105 || (orientation > 255 && orientation < 285))))
                            && (!AppUtils.isLayoutInitialized)) {
                        // Set before launching so the following stream of sensor events returns
                        // early instead of opening the landscape screen again.
                        AppUtils.isQuoteLoaded = true;
                        startLandAct();
                    }

                }
            };
        }
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // A new child is created each time the view is built; _refresh forwards lists to whichever
        // child is current.
        childFM = new IntervalGainerFragment();
        AppUtils.switchFragment(this, R.id.content, childFM);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same canDetectOrientation condition as onResume, so the listener is only torn
        // down when it could have been enabled.
        if ( orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
            orientationListener = null;
        }
        // Only a portrait host clears the child's static bundle when its view is destroyed.
        if (orientation==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            IntervalGainerFragment.clearBundle();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    /**
     * Starts the landscape activity from whichever activity is current, passing a fixed
     * activity_type extra.
     */
    public void startLandAct() {
        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(),
                LandActvity.class);
        intent.putExtra("activity_type",39);
        AuxiliaryUtil.getCurActivity().startActivity(intent);
    }

}
