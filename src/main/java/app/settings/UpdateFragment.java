/*
 * Offers four update-type rows, each with a tick icon, and puts the tick on the row that matches
 * SettingLibHelper.updateType. initViews binds the views and draws the current state. It then
 * attaches listeners that call SettingHelper.changeUpdateType with the row's code, 0 to 3, and
 * then redraw. The value is read from SettingLibHelper but written through SettingHelper, so
 * changeState shows the new tick only once that write has reached SettingLibHelper.updateType.
 */
package app.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.mq.setting.SettingHelper;

public class UpdateFragment extends RefreshContentFragment {

    /**
     * Rows and icons share one order: hand, Ss, 3s and 5s map to codes 0, 1, 2 and 3.
     */
    private View handUpdateLayout, autoUpdateSsLayout, autoUpdate3sLayout, autoUpdate5sLayout;
    private ImageView handUpdateIcon, autoUpdateSsIcon, autoUpdate3sIcon, autoUpdate5sIcon;
    private View rootView;

    private void initViews(){
        handUpdateLayout = rootView.findViewById(R.id.hand_update_layout);
        autoUpdateSsLayout = rootView.findViewById(R.id.auto_update_ss_layout);
        autoUpdate3sLayout = rootView.findViewById(R.id.auto_update_3s_layout);
        autoUpdate5sLayout = rootView.findViewById(R.id.auto_update_5s_layout);

        handUpdateIcon = (ImageView) rootView.findViewById(R.id.hand_update);
        autoUpdateSsIcon = (ImageView) rootView.findViewById(R.id.auto_update_ss);
        autoUpdate3sIcon = (ImageView) rootView.findViewById(R.id.auto_update_3s);
        autoUpdate5sIcon = (ImageView) rootView.findViewById(R.id.auto_update_5s);
        // Drawn once before the listeners exist, so the current type is ticked on first display;
        // it needs all four icon fields bound above.
        changeState();
        // Each listener skips the write when its code is already active, so tapping the ticked row
        // does nothing. Otherwise it stores the code and redraws; for example, tapping this row
        // while updateType is 2 stores 0 and moves the tick from the third row to the first.
        handUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingLibHelper.updateType != 0) {
                    SettingHelper.changeUpdateType(0);
                    changeState();
                }
            }
        });
        autoUpdateSsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingLibHelper.updateType != 1) {
                    SettingHelper.changeUpdateType(1);
                    changeState();
                }
            }
        });
        autoUpdate3sLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingLibHelper.updateType != 2) {
                    SettingHelper.changeUpdateType(2);
                    changeState();
                }
            }
        });
        autoUpdate5sLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingLibHelper.updateType != 3) {
                    SettingHelper.changeUpdateType(3);
                    changeState();
                }
            }
        });
    }

    /**
     * Each case sets all four icons, one tick and three transparent color resources, so no old
     * tick survives a change between known codes. A value outside 0 to 3 falls to default and
     * leaves the icons untouched.
     */
    public void changeState() {
        switch (SettingLibHelper.updateType) {
            case 0:
                handUpdateIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                autoUpdateSsIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate3sIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate5sIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 1:
                handUpdateIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdateSsIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                autoUpdate3sIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate5sIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 2:
                handUpdateIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdateSsIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate3sIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                autoUpdate5sIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 3:
                handUpdateIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdateSsIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate3sIcon.setImageResource(R.color.com_talrotia_transparent);
                autoUpdate5sIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                break;
            default:
                break;
        }
    }

    /**
     * Nothing to fetch; the screen reflects only the static update type.
     */
    @Override
    public void sendRequest(boolean reConnect) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and bound at once, so changeState in initViews has views to
        // work on.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_data_update, null);
        initViews();
        return rootView;
    }

    @Override
    public void _refreshUI(Message msg) {

    }
}
