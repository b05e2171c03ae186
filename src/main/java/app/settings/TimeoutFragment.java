/*
 * Lets the user pick one of six timeout rows, each with a tick icon. bindViews finds the rows and
 * icons and draws the current choice through changeState. It then gives each row a click listener
 * that stores SettingHelper.TIMEOUT_ARRAY at that row's index through SettingHelper.changeTimeout
 * and redraws. The selection lives in the static SettingHelper.timeout, which changeState reads on
 * every call instead of keeping a local copy. Taps on the rows change nothing while
 * AuxiliaryUtil.isAutoLogin() returns true.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.mq.setting.SettingHelper;

public class TimeoutFragment extends RefreshContentFragment {


    /**
     * Tick icons, one per row, in the same order as the layouts below and as TIMEOUT_ARRAY indexes
     * 0 to 5.
     */
    private ImageView timeout0Icon, timeout5Icon, timeout10Icon, timeout15Icon, timeout30Icon, timeout1DayIcon;
    private View zeroMinLayout, fiveMinLayout, tenMinLayout, fifteenMinLayout, thirtyMinLayout, sixtyMinLayout;

    private void bindViews(View rootView) {

        timeout0Icon = (ImageView) rootView.findViewById(R.id.timeout_0min);
        timeout5Icon = (ImageView) rootView.findViewById(R.id.timeout_5min);
        timeout10Icon = (ImageView) rootView.findViewById(R.id.timeout_10min);
        timeout15Icon = (ImageView) rootView.findViewById(R.id.timeout_15min);
        timeout30Icon = (ImageView) rootView.findViewById(R.id.timeout_30min);
        timeout1DayIcon = (ImageView) rootView.findViewById(R.id.timeout_1day);

        zeroMinLayout = rootView.findViewById(R.id.zeromin_layout);
        fiveMinLayout = rootView.findViewById(R.id.fivemin_layout);
        tenMinLayout = rootView.findViewById(R.id.tenmin_layout);
        fifteenMinLayout = rootView.findViewById(R.id.fifteenmin_layout);
        thirtyMinLayout = rootView.findViewById(R.id.thirtymin_layout);
        sixtyMinLayout = rootView.findViewById(R.id.sixtymin_layout);

        // Draws the stored choice before the listeners are attached; it must come after every
        // field above is bound, since changeState touches all twelve views.
        changeState();

        // Every listener follows one rule: do nothing if the row's value is already current or
        // auto-login is on; otherwise store the new value, passing this fragment to changeTimeout,
        // and redraw the ticks. For example, with timeout equal to TIMEOUT_ARRAY[0], tapping this
        // row again does nothing.
        zeroMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[0] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[0], TimeoutFragment.this);
                    changeState();
                }
            }
        });

        fiveMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[1] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[1], TimeoutFragment.this);
                    changeState();
                }

            }
        });

        tenMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[2] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[2], TimeoutFragment.this);
                    changeState();
                }

            }
        });

        fifteenMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[3] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[3], TimeoutFragment.this);
                    changeState();
                }

            }
        });

        thirtyMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[4] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[4], TimeoutFragment.this);
                    changeState();
                }

            }
        });
        // Sixth row: it stores index 5, and its tick is timeout1DayIcon, which changeState fills
        // only when timeout is 60.
        sixtyMinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingHelper.timeout != SettingHelper.TIMEOUT_ARRAY[5] && !AuxiliaryUtil.isAutoLogin()) {
                    SettingHelper.changeTimeout(SettingHelper.TIMEOUT_ARRAY[5], TimeoutFragment.this);
                    changeState();
                }
            }
        });

    }

    /**
     * Requires bindViews to have run, because it dereferences every row and icon field.
     */
    public void changeState() {
        final int transparent = AuxiliaryUtil.getColor(R.color.com_talrotia_transparent);

        // Each row is first given a transparent background and made clickable, so every redraw
        // starts from the same base state whatever ran before.
        zeroMinLayout.setBackgroundColor(transparent);
        fiveMinLayout.setBackgroundColor(transparent);
        tenMinLayout.setBackgroundColor(transparent);
        fifteenMinLayout.setBackgroundColor(transparent);
        thirtyMinLayout.setBackgroundColor(transparent);
        sixtyMinLayout.setBackgroundColor(transparent);
        zeroMinLayout.setClickable(true);
        fiveMinLayout.setClickable(true);
        tenMinLayout.setClickable(true);
        fifteenMinLayout.setClickable(true);
        thirtyMinLayout.setClickable(true);
        sixtyMinLayout.setClickable(true);

        // Matches the literal values 0, 5, 10, 15, 30 and 60 rather than TIMEOUT_ARRAY, so a tick
        // lands on the tapped row only when the array holds those values in that order. Any other
        // value falls to default and leaves every icon as it was; for example, a stored 20 keeps
        // the previous tick visible.
        switch (SettingHelper.timeout) {
            case 0:

                // Each case puts the tick on one row and a transparent color resource on the other
                // five, so only one tick shows.
                timeout0Icon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                timeout5Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout10Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout15Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout30Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout1DayIcon.setImageResource(R.color.com_talrotia_transparent);
                break;
            case 5:

                timeout0Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout5Icon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                timeout10Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout15Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout30Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout1DayIcon.setImageResource(R.color.com_talrotia_transparent);
                break;

            case 10:

                timeout0Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout5Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout10Icon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                timeout15Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout30Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout1DayIcon.setImageResource(R.color.com_talrotia_transparent);
                break;

            case 15:

                timeout0Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout5Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout10Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout15Icon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                timeout30Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout1DayIcon.setImageResource(R.color.com_talrotia_transparent);
                break;

            case 30:

                timeout0Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout5Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout10Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout15Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout30Icon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                timeout1DayIcon.setImageResource(R.color.com_talrotia_transparent);
                break;

            case 60:

                timeout0Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout5Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout10Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout15Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout30Icon.setImageResource(R.color.com_talrotia_transparent);
                timeout1DayIcon.setImageResource(R.drawable.com_talrotia_tick_dropdown);
                break;

            default:
                break;
        }

    }

    /**
     * No request is made; the state comes entirely from SettingHelper's static fields.
     */
    @Override
    public void sendRequest(boolean reConnect) {

    }

    /**
     * Suppresses the lint warning about inflating with a null parent; the fragment manager
     * attaches the returned view.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.com_talrotia_setting_timeout, null);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Empty: the screen redraws only through changeState after clicks, not through this refresh
     * callback.
     */
    @Override
    public void _refreshUI(Message msg) {

    }

}
