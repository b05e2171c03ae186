/*
 * Lets the user pick one of three rows for SettingHelper.voiceInputLan and shows a tick on the
 * chosen one. The value lives in that static field. initViews draws it, and each row's listener
 * writes 0, 1 or 2 through SettingHelper.changeVoiceInputLan and then redraws through changeState.
 */
package app.settings;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.mq.setting.SettingHelper;

public class VoiceInputFragment extends RefreshContentFragment {

    private View rootView;
    /**
     * Rows and icons pair by prefix: tc, sc and en stand for codes 0, 1 and 2 in the listeners.
     */
    private View tcLayout, scLayout, enLayout;
    private ImageView tcIcon, scIcon, enIcon;

    private void initViews() {
        tcIcon = (ImageView) rootView.findViewById(R.id.tc_btn);
        scIcon = (ImageView) rootView.findViewById(R.id.sc_btn);
        enIcon = (ImageView) rootView.findViewById(R.id.en_btn);
        tcLayout = rootView.findViewById(R.id.tc_layout);
        scLayout = rootView.findViewById(R.id.sc_layout);
        enLayout = rootView.findViewById(R.id.en_layout);

        changeState();

        // A tap on the row that already matches voiceInputLan is ignored, so a repeated tap does
        // not rewrite the setting.
        tcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.voiceInputLan != 0) {
                    SettingHelper.changeVoiceInputLan(0);
                    changeState();
                }
            }
        });

        scLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.voiceInputLan != 1) {
                    SettingHelper.changeVoiceInputLan(1);
                    changeState();
                }
            }
        });

        enLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.voiceInputLan != 2) {
                    SettingHelper.changeVoiceInputLan(2);
                    changeState();
                }
            }
        });
    }

    /**
     * An unknown value still shows a tick, because default draws the same state as case 0.
     */
    public void changeState() {
        switch (SettingHelper.voiceInputLan) {
            case 0:
                tcIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                scIcon.setImageResource(R.color.com_talrotia_transparent);
                enIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 1:
                tcIcon.setImageResource(R.color.com_talrotia_transparent);
                scIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                enIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 2:
                tcIcon.setImageResource(R.color.com_talrotia_transparent);
                scIcon.setImageResource(R.color.com_talrotia_transparent);
                enIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                break;
            // For example, a stored 7 shows the first row ticked while voiceInputLan stays 7;
            // tapping that row then passes the != 0 check and stores 0.
            default:
                tcIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                scIcon.setImageResource(R.color.com_talrotia_transparent);
                enIcon.setImageResource(R.color.com_talrotia_transparent);
                break;

        }

    }

    /**
     * No request is made: the state comes only from the static field.
     */
    @Override
    public void sendRequest(boolean reConnect) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initViews must run before the view is returned, because
        // changeState dereferences the icon fields.
        rootView = inflater.inflate(R.layout.com_talrotia_setting_voice_input, null);
        initViews();
        return rootView;
    }

    @Override
    public void _refreshUI(Message msg) {

    }
}
