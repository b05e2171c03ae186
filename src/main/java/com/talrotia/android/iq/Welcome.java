/*
 * Acts as the launch screen: it reads the launch intent first, then either hands off and finishes
 * early or shows a splash and starts the app's main flow. A custom-scheme landing link goes
 * straight to the current activity if one exists; otherwise it is parsed and parked in a static
 * field. Extras are checked for a push-notification shape, and a copy of a push intent is kept.
 * Only a task-root instance goes on to show the layout and register itself with MainHelper for
 * retry and handler callbacks. It then runs startupTasks after 300 ms, which opens MainActivity
 * and starts the version and company checks. The public static fields keep launch facts for the
 * process's lifetime, since nothing here resets them except isPushLaunch.
 */
package com.talrotia.android.iq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.log.LocaleContextWrapper;

import com.comscore.analytics.comScore;
import com.talrotia.android.iq.util.StartUpPrefs;
import com.talrotia.android.iq.util.VersionChecker;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.HandlerInterface;
import com.talrotia.library.android.interfaces.RetryInterface;
import com.talrotia.library.android.util.AppInitializer;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.bs.openacc.Common.TelsaRaAPI;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.mq.setting.SettingHelper;

import java.util.Set;

import app.log.Logger;

public class Welcome extends AppCompatActivity implements RetryInterface, HandlerInterface {
	private ProgressBar progressBar;
	private LinearLayout retryLayout;
	/**
	 * Copy of the launch intent, assigned only when isPushLaunch is true and never cleared in this
	 * class.
	 */
	public static Intent pushIntent;
	/**
	 * Reset to false in each onCreate before detection, but a landing link handed to an existing
	 * activity returns before that reset, so the previous value survives.
	 */
	public static boolean isPushLaunch;
	/**
	 * Set true by goToMain just before MainActivity is started; nothing here sets it back to
	 * false.
	 */
	public static boolean mainStarted;
	/**
	 * Only ever set to true here, so once an account-open link is seen it stays true until the
	 * process ends.
	 */
	public static boolean isAccountOpenLink;
	public static UrlQuerySanitizer landingSanitizer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A substring match, so any data path that contains the account-open segment anywhere sets
		// the flag.
		if (intent != null && intent.getData() != null && intent.getData().getPath() != null && intent.getData().getPath().contains("/account/uat-et-app-account-open")) {
			isAccountOpenLink = true;
		}
		// The prefix check is case-sensitive, and "landing" may appear anywhere in the URI text,
		// including in its query.
		if(intent != null && intent.getData() != null && intent.getData().toString() != null && intent.getData().toString().startsWith("CentalineCN://")
				&& intent.getData().toString().contains("landing")){
			UrlQuerySanitizer urlQuerySanitizer= new UrlQuerySanitizer(intent.getData().toString());
			// With an activity already current, the link is handled there and this instance
			// finishes, skipping push detection, notification handling and all startup work.
			if (AuxiliaryUtil.getCurActivity()!=null){
				TelsaRaAPI.LandingHandle(AuxiliaryUtil.getCurActivity(),urlQuerySanitizer);
				finish();
				return;
			}
			// No current activity, so the parsed link is kept in the static field and startup
			// continues normally.
			landingSanitizer =urlQuerySanitizer;


		}
		isPushLaunch = false;
		Set<String> ks;
		if (intent != null && intent.getExtras() != null && (ks = intent.getExtras().keySet()) != null) {
			Object value;
			Bundle extras = getIntent().getExtras();
			// Push rule: both "body" and "title" present and neither "typeId" nor "srvUserId". For
			// example, extras {title, body} give true, while {title, body, typeId} give false.
			if (extras.containsKey("body") && extras.containsKey("title"))
				if (!extras.containsKey("typeId"))
					if (!extras.containsKey("srvUserId"))
						isPushLaunch = true;

			// Logs every extra as key, value and runtime class name; a null value prints "null"
			// for both value and class.
			for (String vk : ks) {
				value = intent.getExtras().get(vk);
				Logger.debug("Gen_BS_PUSH", String.format("%s : %s (%s)", vk, value, value == null ? null : value.getClass().getName()));
			}
		}


		if (isPushLaunch) {
			// A new Intent copied from the launch intent, so its data and extras stay reachable
			// after this activity finishes.
			pushIntent = new Intent(intent);
		}
		if (intent != null) {
			// Runs for every non-null launch intent before the task-root check, so notification
			// extras are processed even when this instance then finishes; the extras passed may be
			// null.
			NotificationUtils.handleFCMBundle(intent.getExtras());
		}
		// only proceed when this activity is the root of its task
		if (!isTaskRoot()) {
			// Finishing uncovers the activities already below this one in the task, instead of
			// starting a second splash and main flow.
			finish();
			return;
		}
		// Views are bound before this activity registers as MainHelper's retry interface, so
		// retryLayout is already set when retry callbacks arrive.
		setContentView(R.layout.welcome);
		initViews();
		showVersion();
		AppUiHelper.setGAPropertyId("UA-36006184-4");
		AppUiHelper.setWelcomeGA();
		MainHelper.setRetryInterface(this);
		MainHelper.setHandlerInterface(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppInitializer.verifyPackageName(this, BlankActivity.class);
		// The handler uses the main looper, so startupTasks runs on the UI thread 300 ms after
		// onCreate returns, giving the splash a chance to draw first.
		Handler start = new Handler();
		start.postDelayed(new Runnable() {
			@Override
			public void run() {
				startupTasks();
			}
		}, 300);



		// API 30 and later draw content behind the system bars; older versions hide the status and
		// navigation bars with the older flags in sticky immersive mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
		} else {
			final View decorView = getWindow().getDecorView();
			final int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(flag);
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@SuppressLint("NewApi")
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// status bar came back: hide the system bars again
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(flag);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Tells the analytics library the app left the foreground, paired with the call in
		// onResume, and only when that mode is enabled in configuration.
		if (ConfigurationUtils.isComScoreModeOn()) {
			comScore.onExitForeground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (ConfigurationUtils.isComScoreModeOn()) {
			comScore.onEnterForeground();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Applies the same full-screen setup again on each focus change, because the system can
		// clear these flags while another window holds focus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);
		} else {
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(flag);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context with the saved locale before onCreate, so every resource this
		// activity loads uses the app's chosen language.
		super.attachBaseContext(LocaleContextWrapper.wrap(base, SettingHelper.getCurLocale()));
	}

	/**
	 * Callback for MainHelper's handler interface; every message type is ignored on this screen.
	 */
	@Override
	public void handleMessage(int type) {
	}

	/**
	 * Back quits the whole application through MyApplication instead of only finishing this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		((MyApplication) getApplication()).exit();
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setProgress(0);
		retryLayout = (LinearLayout) findViewById(R.id.retry_Layout);
		// The retry button hands control to MainHelper, which decides how startup is tried again.
		TransTextView retryBtn = (TransTextView) findViewById(R.id.retry);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainHelper.onWelcomeRetryClick(Welcome.this);
			}
		});
	}

	/**
	 * Finishes the splash after starting MainActivity, so pressing back in MainActivity does not
	 * return here.
	 */
	private void goToMain() {
		Logger.debug("isStaticDataExist", "Welcome finish ");
		mainStarted = true;
		Intent mainIntent = new Intent(this, MainActivity.class);
		startActivity(mainIntent);
		finish();
	}

	/**
	 * Label text, two spaces, then the installed versionName. If the package lookup fails, only a
	 * stack trace is printed and the text keeps its layout value.
	 */
	private void showVersion() {
		TransTextView version = (TransTextView) findViewById(R.id.version);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionStr = pInfo.versionName;

			version.setText(AuxiliaryUtil.getString(R.string.version) + "  " + versionStr);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void retry() {
		// Posting through the view's queue lets MainHelper call this from any thread; the
		// visibility change then runs on the UI thread.
		retryLayout.post(new Runnable() {
			public void run() {
				retryLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void retryFinish() {
		retryLayout.post(new Runnable() {
			public void run() {
				retryLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void setMargin(final int margin) {
		retryLayout.post(new Runnable() {
			@Override
			public void run() {
				// Expects retryLayout's parent to be a RelativeLayout, or the cast throws. The
				// margin is written into the existing layout params object.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) retryLayout.getLayoutParams();
				lp.bottomMargin = margin;
			}
		});
	}

	private void startupTasks() {
		// A default up/down colour is chosen only when the user has none saved: "N" gives 0 and
		// "Y" gives 1, and any other value, null included, leaves the preference unset.
		if("N".equals(MainHelper.getIsRestrictedCopy())){

			if(!SettingHelper.setupPref.contains("upDownColor")){
				SettingHelper.changeUpdownColor(0);
			}
		}else if("Y".equals(MainHelper.getIsRestrictedCopy())){

			if(!SettingHelper.setupPref.contains("upDownColor")){
				SettingHelper.changeUpdownColor(1);
			}
		}

		MainHelper.beforeStartMainActivity(this);
		AppUiHelper.checkPlayServices(this);
		// The migration runs once per install; the done flag is written only after the migration
		// call returns.
		if (!StartUpPrefs.getHasNewsTopicMigrationCompleted(Welcome.this)) {
			Logger.debug("Welcome", "ready to run News Topic Migration from 105 -> 205");
			NotificationUtils.runNewsTopicMigration();
			StartUpPrefs.setHasNewsTopicMigrationCompleted(Welcome.this, true);
		} else {
			Logger.debug("Welcome", "no need to run News Topic Migration");
		}
		// finish() does not end this method, so the version check and company verification still
		// run after MainActivity has been started.
		goToMain();
		VersionChecker.checking = true;
		VersionChecker.checkVersion();

		MainHelper.requestVerifyCompany();
	}
}
