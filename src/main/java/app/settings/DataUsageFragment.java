/*
 * Shows Wi-Fi and mobile bytes sent and received, plus the time the counters were last reset, and
 * lets the user reset them. Each onResume starts a worker thread that calls
 * TrafficStatsService.handleDataUsage and then reads the totals back with getTrafficDataFromFile.
 * The resulting map goes to trafficHandler as a message with what 0, and the handler writes the
 * five text views. The reset dialog's confirm button takes the same path after resetTrafficData,
 * but calls it straight from the click listener instead of a worker thread. The views and
 * lastTimeLabel are bound in onCreateView, which runs before onResume can post anything.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.mq.setting.TrafficStatsService;

import java.util.HashMap;

import app.trade.TradeUtil;

public class DataUsageFragment extends RefreshContentFragment{

	/**
	 * Bound once by initViews; trafficHandler writes to all five, so they must be set before any
	 * message arrives.
	 */
	private TransTextView wifiSendText,wifiReceiveText,gprsSendText,gprsReceiveText,resetTimeText;
	private String lastTimeLabel;
	private View rootView;
	
	/**
	 * Left empty: the figures come from onResume and the reset dialog, not from this request hook.
	 */
	@Override
	public void sendRequest(boolean reConnect) {}
	
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds the
	 * fragment; this lets the worker thread in onResume hand off the text updates instead of
	 * touching views itself.
	 */
	@SuppressLint("HandlerLeak")
	Handler trafficHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				// Each of the five keys must be present, because unboxing a missing value returned
				// by map.get throws NullPointerException.
				final HashMap<String,Long> map = (HashMap<String,Long>)msg.obj;
				long wifiSendData = map.get("wifiSendData");
				long wifiReceivedData = map.get("wifiReceivedData");
				long mobileSendData = map.get("mobileSendData");
				long mobileReceivedData = map.get("mobileReceivedData");
				wifiSendText.setText(AuxiliaryUtil.formatToTrafficUnit(Long.valueOf(wifiSendData)));
				wifiReceiveText.setText(AuxiliaryUtil.formatToTrafficUnit(Long.valueOf(wifiReceivedData)));
				gprsSendText.setText(AuxiliaryUtil.formatToTrafficUnit(Long.valueOf(mobileSendData)));
				gprsReceiveText.setText(AuxiliaryUtil.formatToTrafficUnit(Long.valueOf(mobileReceivedData)));
				resetTimeText.setText(lastTimeLabel+TradeUtil.formatMillisToDate(map.get("resetTime").longValue()));
			}
		}
	};
	
	/**
	 * Cancel only dismisses the dialog; confirm clears the counters and reposts fresh totals so
	 * the screen shows the reset at once.
	 */
	private void showResetDialog(){
		AlertDialog.Builder adb = new AlertDialog.Builder(AuxiliaryUtil.getCurActivity());
		adb.setTitle(AuxiliaryUtil.getString(R.string.com_talrotia_setting_reset_data));
		adb.setNegativeButton(AuxiliaryUtil.getString(R.string.com_talrotia_setting_reset_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		adb.setPositiveButton(AuxiliaryUtil.getString(R.string.com_talrotia_setting_reset_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TrafficStatsService.resetTrafficData();
				trafficHandler.sendMessage(Message.obtain(trafficHandler, 0, TrafficStatsService.getTrafficDataFromFile()));
			}
		});
		adb.show();
	}
	
	private void initViews(){
		wifiSendText = (TransTextView) rootView.findViewById(R.id.wifi_send);
		wifiReceiveText = (TransTextView) rootView.findViewById(R.id.wifi_receive);
		gprsSendText = (TransTextView) rootView.findViewById(R.id.gprs_send);
		gprsReceiveText = (TransTextView) rootView.findViewById(R.id.gprs_receive);
		resetTimeText = (TransTextView) rootView.findViewById(R.id.reset_time);
		Button resetBtn = (Button) rootView.findViewById(R.id.reset_usage_btn);
		AuxiliaryUtil.setTextSize(resetBtn, 16.0F);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResetDialog();
			}
		});
		
		lastTimeLabel=AuxiliaryUtil.getString(R.string.com_talrotia_setting_lastTime);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_setting_data_usage, null);
		initViews();
		return rootView;
	}
	
	@Override
	public void _refreshUI(Message msg){
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		new Thread(){
			@Override
			public void run() {
				TrafficStatsService.handleDataUsage();
				trafficHandler.sendMessage(Message.obtain(trafficHandler, 0, TrafficStatsService.getTrafficDataFromFile()));
			}
		}.start();
	}
	
}
