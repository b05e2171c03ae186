/*
 * Shows four push-notification switches (Q, PF, FF, X) and changes them on the server by posting a
 * pipe-delimited "sessionId|key|Y or N" string to settingUrl. A single row is toggled at once and
 * reverted if the server does not answer with returnCode RTN00000. The all-on and all-off buttons
 * change the boxes only after that success code. On success, TradeLoginManager.loginParams is
 * updated so the stored flags match the boxes. All requests share one progress dialog, which is
 * shown before sending and dismissed in every callback.
 */
package com.talrotia.mq.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import app.trade.TradeUtil;

public class TradeNoticeFragment extends RefreshContentFragment {

    private View contentView;
    private CheckBox qCheckBox, pfCheckBox, ffCheckBox, xCheckBox;
    /**
     * Created in onCreateView. showProgress and dismissProgress both check for null, so they do
     * nothing before then.
     */
    private ProgressDialog progressDialog;
    /**
     * Computed once, when the fragment instance is built, from the trade API base plus a path
     * resource.
     */
    private final String settingUrl = TradeLoginManager.getTradeApi() + AuxiliaryUtil.getString(R.string.user_setting);

    /**
     * The two branches differ only in the flag value, Y or N, sent and applied. A response without
     * the success code dismisses the dialog with no message and leaves the boxes unchanged. Only a
     * Volley error shows the save-failed message.
     */
    private void setAllPushEnabled(boolean isAllow) {
        showProgress();
        if (isAllow) {
            StringBuilder requestStr = new StringBuilder();
            String sessionId = TradeLoginManager.getValue("sessionId");
            // With session id S1 this sends "S1|PUSH_ENABLE_ALL|Y".
            requestStr.append(sessionId).append("|PUSH_ENABLE_ALL|").append("Y");
            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    Map<String, String> responseMap = TradeUtil.getJSONData(response);
                    if (responseMap.containsKey("returnCode")) {
                        if (responseMap.get("returnCode").equals("RTN00000")) {
                            qCheckBox.setChecked(true);
                            pfCheckBox.setChecked(true);
                            ffCheckBox.setChecked(true);
                            xCheckBox.setChecked(true);
                            // Writes all four flags so that the stored state matches the boxes
                            // just checked.
                            TradeLoginManager.loginParams.put("PUSH_ENABLE_Q","Y");
                            TradeLoginManager.loginParams.put("PUSH_ENABLE_PF","Y");
                            TradeLoginManager.loginParams.put("PUSH_ENABLE_FF","Y");
                            TradeLoginManager.loginParams.put("PUSH_ENABLE_X","Y");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    AppUiHelper.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_save_failed), false);
                }
            }, settingUrl, requestStr.toString());
        } else {
            // Same request as the enable branch but with flag N, so with session id S1 it sends
            // "S1|PUSH_ENABLE_ALL|N".
            StringBuilder requestStr = new StringBuilder();
            String sessionId = TradeLoginManager.getValue("sessionId");
            requestStr.append(sessionId).append("|PUSH_ENABLE_ALL|").append("N");
            RequestCommand.send4StringCommon(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgress();
                    Map<String, String> responseMap = TradeUtil.getJSONData(response);
                    if (responseMap.containsKey("returnCode")) {
                        if (responseMap.get("returnCode").equals("RTN00000")) {
                            qCheckBox.setChecked(false);
                            pfCheckBox.setChecked(false);
                            ffCheckBox.setChecked(false);
                            xCheckBox.setChecked(false);
                            TradeLoginManager.loginParams.put("PUSH_ENABLE_Q","N");
                            TradeLoginManager.loginParams.put("PUSH_ENABLE_PF","N");
                            TradeLoginManager.loginParams.put("PUSH_ENABLE_FF","N");
                            TradeLoginManager.loginParams.put("PUSH_ENABLE_X","N");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgress();
                    AppUiHelper.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_save_failed), false);
                }
            }, settingUrl, requestStr.toString());
        }
    }

    /**
     * Checks isShowing so that a callback arriving after the dialog has closed does nothing.
     */
    private void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Seeds each box from the stored flag. Only the exact value "Y" checks a box; any other value
     * unchecks it.
     */
    private void refreshCheckBoxes() {
        if (TradeLoginManager.getValue("PUSH_ENABLE_Q").equals("Y")) {
            qCheckBox.setChecked(true);
        } else qCheckBox.setChecked(false);

        if (TradeLoginManager.getValue("PUSH_ENABLE_PF").equals("Y")) {
            pfCheckBox.setChecked(true);
        } else pfCheckBox.setChecked(false);

        if (TradeLoginManager.getValue("PUSH_ENABLE_FF").equals("Y")) {
            ffCheckBox.setChecked(true);
        } else ffCheckBox.setChecked(false);

        if (TradeLoginManager.getValue("PUSH_ENABLE_X").equals("Y")) {
            xCheckBox.setChecked(true);
        } else xCheckBox.setChecked(false);

    }

    /**
     * The rows, not the checkboxes, carry the click listeners. A row click hands its setting key
     * and its box to statusChange.
     */
    private void initViews() {
        LinearLayout qLayout = (LinearLayout) contentView.findViewById(R.id.trade_q_layout);
        LinearLayout pfLayout = (LinearLayout) contentView.findViewById(R.id.trade_pf_layout);
        LinearLayout ffLayout = (LinearLayout) contentView.findViewById(R.id.trade_ff_layout);
        LinearLayout xLayout = (LinearLayout) contentView.findViewById(R.id.trade_x_layout);
        qCheckBox = (CheckBox) contentView.findViewById(R.id.trade_q_btn);
        pfCheckBox = (CheckBox) contentView.findViewById(R.id.trade_pf_btn);
        ffCheckBox = (CheckBox) contentView.findViewById(R.id.trade_ff_btn);
        xCheckBox = (CheckBox) contentView.findViewById(R.id.trade_x_btn);
        TransTextView allOnBtn = (TransTextView) contentView.findViewById(R.id.trade_allnotice_on);
        TransTextView allOffBtn = (TransTextView) contentView.findViewById(R.id.trade_allnotice_off);
        // Boxes are seeded from stored state before any listener is attached.
        refreshCheckBoxes();
        allOnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllPushEnabled(true);
            }
        });

        allOffBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllPushEnabled(false);
            }
        });
        qLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusChange("PUSH_ENABLE_Q", qCheckBox);
            }
        });

        pfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusChange("PUSH_ENABLE_PF", pfCheckBox);
            }
        });

        ffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusChange("PUSH_ENABLE_FF", ffCheckBox);
            }
        });

        xLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusChange("PUSH_ENABLE_X", xCheckBox);
            }
        });

    }


    /**
     * Configures and shows the dialog only when it is not already visible. Overlapping requests
     * therefore share one dialog, and the first callback to arrive dismisses it.
     */
    private void showProgress() {
        if (null != progressDialog && !progressDialog.isShowing()) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(AuxiliaryUtil.getString(R.string.is_saving));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }


    @Override
    public void _refreshUI(Message msg) {
        // A message with what equal to 0 is reported as a failed save. Other message codes are
        // ignored.
        if (msg.what == 0) {
            AppUiHelper.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_save_failed), false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.com_talrotia_setting_trade_notice, null);
        // The dialog is tied to the activity that AuxiliaryUtil reports as current, not to this
        // fragment's own context.
        progressDialog = new ProgressDialog(AuxiliaryUtil.getCurActivity());
        initViews();
        return contentView;
    }

    //對象 權限狀態是否啟動
    public void statusChange(final String object, final CheckBox checkbox) {
        showProgress();
        // Toggle at once; the old state is restored if the server does not confirm the change.
        final boolean box_isChecked = checkbox.isChecked();
        checkbox.setChecked(!box_isChecked);


        StringBuilder requestStr;
        final String status;
        // The requested value is the opposite of the state before the click: a box that was
        // checked sends N, and an unchecked one sends Y.
        if (box_isChecked) {
            status = "N";
        } else {
            status = "Y";
        }
        String sessionId = TradeLoginManager.getValue("sessionId");
        requestStr = new StringBuilder();
        // For example, session S1 switching PF off sends "S1|PUSH_ENABLE_PF|N".
        requestStr.append(sessionId).append("|").append(object).append("|").append(status);

        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                Map<String, String> responseMap = TradeUtil.getJSONData(response);
                // Only a confirmed change is stored. Any other reply quietly restores the
                // pre-click state without the failure message that the network-error path shows.
                if (responseMap.containsKey("returnCode") && responseMap.get("returnCode").equals("RTN00000")) {
                    TradeLoginManager.loginParams.put(object,status);
                } else {
                    checkbox.setChecked(box_isChecked);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                checkbox.setChecked(box_isChecked);
                AppUiHelper.showMessage(AuxiliaryUtil.getString(R.string.com_talrotia_save_failed), false);
            }
        }, settingUrl, requestStr.toString());
    }

    @Override
    public void sendRequest(boolean isTimer) {

    }

    @Override
    public boolean onBackPressed(){
        // Back is handled by clicking the settings screen's back icon, and returning true marks
        // the event as consumed.
        SettingMainFragment.getInstance().backIcon.performClick();
        return true;
    }
}
