/*
 * Restores the TCP connection selected by the intent's tcpType, which defaults to 0. onCreate
 * closes the current connection and stops its heartbeat. onStart then runs requestSsip at once and
 * every 5 seconds to fetch a server address. The first stored address triggers reconnectTcp, which
 * cancels that timer and retries buildTcpConnection every 5 seconds on its own thread, then tells
 * the handler to finish the activity. onStop, the logout dialog and the failure dialog all stop
 * this work through stopReconnect.
 */
package com.talrotia.library.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.AppUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Timer;
import java.util.TimerTask;

import app.chart2.ConnectionUtils;

public class Reconnect extends Activity{
	 Thread reconnectThread;
	 Intent reconnectIntent;
	 public AlertDialog reconnectDialog;
	private Timer reconnectTimer;
	/**
	 * Responses from earlier timer ticks can still arrive after the timer is cancelled; this flag
	 * keeps them from starting a second reconnect thread, and onStart resets it.
	 */
	private boolean reconnectRunning = false;
	/**
	 * 1 selects the US address request and clears isTokenRefreshed on exit; any other value uses
	 * the uid/token request and clears isSearchReady.
	 */
	private int tcpType = 0;
	public Reconnect() {

	}
	/**
	 * Created with the activity, so messages sent from the reconnect thread are handled on that
	 * thread's looper; what 0 shows the failure dialog, what 1 finishes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showDialog();
				break;
			case 1:
				finish();
				// After finishing, the ready flag for this connection type is cleared, just as
				// stopReconnect does.
				if(tcpType==1){
					AppUtils.isTokenRefreshed = false;
				}else{
					AppUtils.isSearchReady = false;
				}
				break;
			default:
				break;
			}

		}
	};
	private void reconnectTcp() {
		// A second address response while a reconnect thread exists is ignored.
		if(reconnectRunning){
			return ;
		}
		// Stops further address requests once one has succeeded.
		reconnectTimer.cancel();
		reconnectRunning = true;
		reconnectThread = new Thread() {
			@Override
			public void run() {
				// Ends on a successful build, when a refresh starts elsewhere, or on interrupt
				// outside the sleep; the last two also send message 1.
				while (!AppUtils.isRefreshing&&!isInterrupted()) {
					if (ConnectionUtils.buildTcpConnection(tcpType))
						break;
					else
						try {
							Thread.sleep(5000);
						} catch (Exception e) {
							e.printStackTrace();
							// An interrupt during sleep, as from stopReconnect, lands here and
							// returns without message 1, so the handler does not finish the
							// activity.
							return;
						}
				}
				handler.sendEmptyMessage(1);
			};
		};
		reconnectThread.start();
	}

	private void stopReconnect(){
		if(reconnectTimer!=null){
			reconnectTimer.cancel();
		}
		if(reconnectThread!=null){
			reconnectThread.interrupt();
		}
		if(tcpType==1){
			AppUtils.isTokenRefreshed = false;
		}else{
			AppUtils.isSearchReady = false;
		}
	}

	private void requestSsip() {
		// Runs on the Timer thread; while another refresh is in progress this screen stops all
		// reconnect work and closes.
		if (AppUtils.isRefreshing){
			stopReconnect();
			finish();
			return;
		}

		if(tcpType==1){
			final String urlUS = AppUtils.getString(R.string.com_talrotia_ssip_us_url);
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					LoginSessionManager.setSsipUS(response);
					reconnectTcp();
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Errors are only printed; the timer is still running, so the next 5-second
					// tick sends the request again.
					error.printStackTrace();
				}
			}, urlUS, "");
		}else{
			String params = AppUtils.getUid_Token() + "&region=" + LoginSessionManager.serverRegion;
			final String url = AppUtils.getString(R.string.com_talrotia_ssip_url);
			RequestCommand.send4StringCommon(new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Accepts only a reply shorter than 100 characters containing a colon, split
					// at the first colon: "host:9000" stores ssip "host" and ssport "9000".
					if (!(response.length() < 100 && response.indexOf(":") >= 0))
						return;
					LoginSessionManager.setSsip(response.substring(0, response.indexOf(":")));
					LoginSessionManager.setSsport(response.substring(response.indexOf(":") + 1));
					reconnectTcp();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
				}
			}, url, params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_talrotia_reconnect);
		this.setFinishOnTouchOutside(false);
			// Without an intent or the extra, tcpType stays 0.
			reconnectIntent = getIntent();
			if(reconnectIntent!=null)
			 tcpType = reconnectIntent.getIntExtra("tcpType", 0);
			// join blocks onCreate until the close finishes, so the heartbeat timer is stopped
			// only after the connection is closed.
			Thread thread = new Thread(){
				@Override
				public void run() {
					ConnectionUtils.closeTCPConnectionNotSetNull(tcpType);
				};
			};
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ConnectionUtils.stopHearBeatTimer(tcpType);
			if (reconnectTimer != null) {
				reconnectTimer.cancel();
				reconnectTimer = null;
			}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		int action = msg.getKeyCode();
		switch (action) {
		// Back never leaves directly; it opens the logout dialog and returns true to consume the
		// key.
		case KeyEvent.KEYCODE_BACK:
			openLogoutDialogForBack();

			return true;
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		reconnectRunning = false;
		// A fresh Timer is needed because a cancelled java.util.Timer cannot be scheduled again;
		// period 0 delay makes the first request immediate.
		reconnectTimer = new Timer();
		reconnectTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				requestSsip();
			}
		}, 0, 5000);

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels the timer, interrupts the reconnect thread and clears the
		// ready flag, so a later onStart starts over.
		stopReconnect();
	}
	public void openLogoutDialogForBack() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setTitle(getResources().getText(R.string.com_talrotia_message))
				.setMessage(getResources().getText(R.string.com_talrotia_logout_req)).setCancelable(false)
				.setPositiveButton(getResources().getText(R.string.com_talrotia_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						stopReconnect();
						finish();
						LoginSessionManager.goToLogout();
					}
				}).setNegativeButton(getResources().getText(R.string.com_talrotia_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});


		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.com_talrotia_reconnect_fail)).setCancelable(false)
				.setNegativeButton(getResources().getString(R.string.com_talrotia_confirm_border), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Gives RESULT_CANCELED with the launching intent, so the caller can tell
						// this exit from a successful reconnect, which finishes without setting a
						// result.
						reconnectDialog.hide();
						stopReconnect();
						setResult(RESULT_CANCELED, reconnectIntent);
						finish();
					}
				});
		reconnectDialog = builder.create();
		reconnectDialog.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
