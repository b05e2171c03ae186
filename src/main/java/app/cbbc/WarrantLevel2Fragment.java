/*
 * Hosts one CbbcListFragment in R.id.content, marked with a level2 argument, and forwards refresh
 * data to it. It repeats the rotation handling of WarrantCbbcBaseFragment. An orientation listener
 * made in initViews launches LandActvity when the device turns sideways, working through the
 * static AppUtils flags isQuoteLoaded and isLayoutInitialized, and it runs between onResume and
 * onPause. initViews must run after onCreateView has inflated the layout.
 */
package app.cbbc;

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

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.LandActvity;
import app.model.RefreshItem;

import java.util.List;

public class WarrantLevel2Fragment extends BaseFragment {
    private int requestedOrientation;
    /**
     * True when the activity requested sensor landscape; it hides the title bar and passes false
     * to the child's setVertical.
     */
    private boolean isLandscape = false;
    private OrientationEventListener orientationListener;
    @Override
    public void _refresh(List<RefreshItem> refreshlist) {
        // Empty batches are dropped; others go to the list child created in initViews.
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

    protected void initViews() {
        final ViewGroup title_ly = view.findViewById(R.id.title_ly);
        final ImageView back = view.findViewById(R.id.back);
        refresh = view.findViewById(R.id.refresh);
        AppUtils.reSizeView(back, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        FragmentActivity act = getActivity();
        // With no attached activity no listener is created, so rotation never launches
        // LandActvity.
        if (act != null) {
            requestedOrientation = getActivity().getRequestedOrientation();
            isLandscape = requestedOrientation ==  ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            title_ly.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    AppUtils.isLayoutInitialized = isLandscape;
                    AppUtils.isQuoteLoaded = false;
                }
            });
            orientationListener = new OrientationEventListener(getActivity()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Read on each callback; 0 means auto-rotate is off, and a missing setting
                    // leaves -1, which keeps handling on.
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
                        // Within 15 degrees of 0 or 180 is upright and of 90 or 270 sideways on a
                        // portrait-natural device, swapped on a landscape-natural one. At 270 on a
                        // portrait-natural device the second branch launches if
                        // isLayoutInitialized is false.
                        if((!AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195)))||(AppUtils.isDefaultOrientationLand() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285)))){
                            AppUtils.isQuoteLoaded = false;
                            if(AppUtils.isLayoutInitialized){
                                AppUtils.isLayoutInitialized = false;
                            }
                        }else if((AppUtils.isDefaultOrientationLand() && (orientation < 15 || orientation > 345 || (orientation > 165 && orientation < 195))) || (!AppUtils.isDefaultOrientationLand() && ((orientation > 75 && orientation < 105) || (orientation > 255 && orientation < 285)))) {
                            if (!AppUtils.isLayoutInitialized) {
                                // Set before launching so further callbacks stop at the
                                // isQuoteLoaded check.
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

        // Set only once here, as this screen has a single page.
        refresh.setVisibility(ConfigurationUtils.isHkQuoteTypeSs()? View.GONE:View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        childFM = new CbbcListFragment();
        CbbcListFragment list = (CbbcListFragment) childFM;
        ((CbbcListFragment) childFM).setVertical(!isLandscape);
        // When arguments exist, level2 is written into this fragment's own bundle, which the child
        // then shares; otherwise a new bundle is used.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putBoolean("level2", true);
        childFM.setArguments(arguments);
        // Arguments are set before the child is placed in R.id.content, so it sees level2 from the
        // start.
        AppUtils.switchFragment(this, R.id.content, childFM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.com_talrotia_warrant_cbbc_base__level2_layout, null);
        initViews();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(orientationListener!=null && orientationListener.canDetectOrientation()){
            orientationListener.disable();
            orientationListener = null;
        }
        // Only when the activity requested 1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; passes
        // true where the pager screen passes false.
        if (requestedOrientation == 1) CbbcListFragment.clearBundle(true);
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
        // Re-enabled with no page check, since the list is the only content.
        if (orientationListener != null && orientationListener.canDetectOrientation())
            orientationListener.enable();
    }

    public void startLandAct() {
        Intent intent = new Intent(AuxiliaryUtil.getCurActivity(), LandActvity.class);
        // Sends activity_type 53 where the pager screen sends 52.
        intent.putExtra("activity_type", 53);
        AuxiliaryUtil.getCurActivity().startActivity(intent);
    }


}
