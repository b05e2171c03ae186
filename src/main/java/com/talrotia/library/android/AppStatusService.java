/*
 * Watches whether the app is in the foreground. checkAppStatus starts a thread that polls AppUtils
 * every 1.5 seconds until onDestroy sets the volatile stopRequested flag. Going to background
 * cancels the Bmp108 timer and records the time. Coming back refreshes the trade-day flags, picks
 * status code 2, 3 or 4 by session type, restarts the timer in some cases and posts
 * Bmp108Manager.handleFromBackgroundInMain to the main-thread handler. Clients reach the service
 * instance through MyStatusBinder.
 */
package com.talrotia.library.android;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.mq.setting.SettingHelper;

public class AppStatusService extends Service {
	private ActivityManager activityManager;
	private String packageName;
	/**
	 * Starts false, so the foreground branch does nothing until a background poll has been seen;
	 * after that it flips once per transition.
	 */
	private boolean wasInBackground;
	private long backgroundSinceMillis;

	private volatile boolean stopRequested = false;
	private MyStatusBinder binder = new MyStatusBinder();
	private boolean[] tradeDayFlags;
	private final Handler mainHandler = new Handler();
	private int statusCode = -1;

	@Keep
	public void checkAppStatus(){
		// Each call starts another polling thread; all of them share the fields below and stop
		// together when stopRequested is set.
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();

		// polls the foreground state until the service is destroyed
		Thread t = new Thread() {
			@Override
			public void run() {
				while (!stopRequested) {
					try {
						if (isAppOnForeground()) {
							if (wasInBackground) {
								wasInBackground = false;
								tradeDayFlags = Bmp108Manager.checkTradeDayInThread();
								if (!AppUtils.isDynamicSession) {
									if (AppUtils.getAppStatus() != null && !MainHelper.isShowingTerminalDialog()) {
										//version check + company verification
										AppUtils.getAppStatus().checkVersion();
										AppUtils.getAppStatus().verifyCompany();
									}
									statusCode = 2;
									Bmp108Manager.start108Timer(Bmp108Manager.refreshInterval);
								} else {
									//dynamic
									//status
									// 4 -> auto login
									// 3 -> otherwise
									// 2 -> not dynamic
									if (LoginSessionManager.isAutoLogin()) {
										statusCode = 4;
									} else {
										// True when the app stayed in background longer than
										// SettingHelper.timeout minutes. For example, timeout 5
										// gives 300000 ms, so 6 minutes away (360000 ms) sets it
										// and the timer below is not restarted.
										LoginSessionManager.quoteFlagT = System.currentTimeMillis() - backgroundSinceMillis > SettingHelper.timeout * 60 * 1000;
										if(!LoginSessionManager.quoteFlagT && (ConfigurationUtils.isHkQuoteTypeDL() || ConfigurationUtils.isHkQuoteTypeRT())){
											Bmp108Manager.start108Timer(Bmp108Manager.refreshInterval);
										}
										statusCode = 3;
									}
								}
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										// Reads statusCode and tradeDayFlags when the main thread
										// runs this, not when it is posted; tradeDayFlags must
										// hold at least two entries.
										Bmp108Manager.handleFromBackgroundInMain(statusCode, tradeDayFlags[0], tradeDayFlags[1]);
									}
								});
							}
						} else {
							TalrotiaCustomToast.clear();
							// Toasts are cleared on every background poll, but the timer cancel
							// and timestamp happen only once per transition.
							if(!wasInBackground){
								Bmp108Manager.cancelBmp108Timer();
								backgroundSinceMillis = System.currentTimeMillis();
								wasInBackground = true;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						Thread.sleep(1500);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.start();
	}

	public boolean isAppOnForeground() {
		// Without a status object the app counts as background, so the loop takes its background
		// branch.
		if(AppUtils.getAppStatus()!=null){
			return AppUtils.getAppStatus().isAppOnForeground();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The polling loop sees this at its next check, at most one 1.5-second sleep later.
		stopRequested = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class MyStatusBinder extends Binder {

		@Keep
		public AppStatusService getService() {
			return AppStatusService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
