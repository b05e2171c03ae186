/*
 * Keeps the app's push state: the FCM token, which lives in the "PrefAll" preferences and in a
 * static field, and topic subscriptions named as a topic id plus "_" plus a language. It also
 * holds the news and price badge views and turns incoming FCM data bundles into static fields on
 * AppUtils, AePushUtil and Welcome. registerAlert4Server is the main path. When the token changes,
 * it deletes the old token on the server, drops the old topics, stores the new token and
 * subscribes again according to the SettingHelper flags. Server calls go through RequestCommand on
 * AppUtils.threadPool and act only on the JSON "resultCode".
 */
package com.talrotia.library.mq.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.log.Logger;

import com.talrotia.android.iq.Welcome;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.GCMRegistOrUnRegistInterface;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AePushUtil;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.BadgeView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.util.List;

import app.chart2.CryptoUtil;
import config.ServerConfig;
import notification.GcmRegistrar;
import push.registration.PushConstants;

public class NotificationUtils {
	@Keep
	public static int newsNum = 0;
	@Keep
	public static int priceNum = 0;
	/**
	 * Set by addBadge according to the tag; until then updateAlertCount does nothing for that tag.
	 */
	private static BadgeView newsBadge, priceBadge;
	private static View newsAlertView, priceAlertView;
	private static String fcmTag = "EXAMPLEFCM";
	/**
	 * In-memory token; while it is empty, registerAlert4Server treats the next id as a first
	 * registration, and readOldRegistId can fill it from preferences.
	 */
	public static String registrationId = "";




	//FCM
	public static String getRegistIdFCM() {
		// Returns "" when no token has been stored under "FCM_RegistrationId".
		SharedPreferences prefs = AppUtils.context.getSharedPreferences("PrefAll",
				Context.MODE_PRIVATE);
		return prefs.getString("FCM_RegistrationId", "");
	}
	/**
	 * Builds a new BadgeView on targetView on every call and keeps it only for the two known tags,
	 * so a repeated call replaces the stored reference. A count of 0 leaves the badge hidden.
	 */
	private static void addBadge(int num, Context context, View targetView, String playboyTag) {
		if (targetView == null) {
			return;
		}
		BadgeView badgeView = new BadgeView(context, targetView);
		badgeView.setText("" + num);
		badgeView.setBadgePosition(2);
		// The badge margin is the alert padding dimension minus 3 px.
		int noticeMargin = AppUtils.resources.getDimensionPixelSize(R.dimen.com_talrotia_setting_item_alert) - 3;
		badgeView.setTextSize(AppUtils.px2sp(context, AppUtils.dip2px(context, 22.0F)) * AppUtils.getResize());
		badgeView.setBadgeMargin(noticeMargin);
		badgeView.setTextColor(Color.WHITE);
		badgeView.setBackgroundDrawable(AppUtils.getDrawable(R.drawable.notification));
		badgeView.toggle();
		badgeView.measure(0, 0);
		if ("GCM_PRICE_NUM".equals(playboyTag)) {
			priceBadge = badgeView;
		} else if ("GCM_NEWS_NUM".equals(playboyTag)) {
			newsBadge = badgeView;
		}
		if (num == 0) {
			badgeView.setVisibility(View.GONE);
		} else {
			badgeView.setVisibility(View.VISIBLE);
		}
	}

	public static void handleAlertCount(View gcmLayout, String PlayboyTag) {
		int gcmNum;
		// Any tag other than "GCM_NEWS_NUM" selects the price count and the price view slot.
		if ("GCM_NEWS_NUM".equals(PlayboyTag)) {
			gcmNum = newsNum;
		} else {
			gcmNum = priceNum;
		}
		int gcmPadd = AppUtils.resources.getDimensionPixelSize(R.dimen.com_talrotia_setting_item_alert);
		gcmLayout.setPadding(gcmPadd, gcmPadd, gcmPadd, gcmPadd);
		addBadge(gcmNum, AppUtils.mainActivity, gcmLayout, PlayboyTag);
		if ("GCM_NEWS_NUM".equals(PlayboyTag)) {
			newsAlertView = gcmLayout;
		} else {
			priceAlertView = gcmLayout;
		}
	}
	public static void writeRegistIdFCM(String registrationId) {
		SharedPreferences prefs = AppUtils.context.getSharedPreferences("PrefAll",
				Context.MODE_PRIVATE);
		// apply() writes asynchronously, and getRegistIdFCM reads the same key.
		prefs.edit().putString("FCM_RegistrationId", registrationId).apply();
	}
	public static void subscribeToTopic(String topicId){
		/**
		 * 订阅topic
		 */
		Logger.error("subscribeToTopic", "/topics/" + topicId+"_"+SettingLibHelper.getLang());
		Logger.error("mipush", "subscribeToTopic  /topics/" + topicId+"_"+SettingLibHelper.getLang());
		// The name passed to Firebase has no "/topics/" prefix, unlike the logged text.
		FirebaseMessaging.getInstance().subscribeToTopic(topicId+"_"+SettingLibHelper.getLang());
	}

	public static void unsubscribeFromTopic(String topicId,String lang){
		/**
		 * 退订topic
		 */
		Logger.error("unsubscribeFromTopic", "/topics/" + topicId+"_"+lang);
		Logger.error("mipush", "unsubscribeFromTopic  /topics/" + topicId+"_"+lang);
		// Example: id "205" with lang "tc" unsubscribes from "205_tc".
		FirebaseMessaging.getInstance().unsubscribeFromTopic(topicId+"_"+lang);

	}
	/**
	 * Drops only the topics whose setting flags are on now, except "105", which is always dropped.
	 */
	public static void unSubscribeAll(String lang) {
		if ( SettingHelper.ipo_notice) {
			unsubscribeFromTopic("002",lang);
		}
		if (SettingHelper.mkt_notice) {
			unsubscribeFromTopic("001",lang);
		}
		unsubscribeFromTopic("105",lang);
		if (SettingHelper.news_notice) {
			unsubscribeFromTopic("205",lang);
		}
	}
	public static void initSubscribeAll() {
        if (SettingHelper.ipo_notice) {
            subscribeToTopic("002");
		}
		if (SettingHelper.mkt_notice) {
            subscribeToTopic("001");
        }
		// Topic "105" is always removed here and "205" is added only when news_notice is on, the
		// same steps as runNewsTopicMigration.
		unsubscribeFromTopic("105",SettingLibHelper.getLang());
        if (SettingHelper.news_notice) {
            subscribeToTopic("205");
        }

    }
	public static void unRigistAll(String registrationId){

		// Asks the server to delete the given token; only a resultCode of "0" removes the stored
		// id, and network errors are ignored.
		String serviceUrl = ServerConfig.getSERVER_URL() + "/DeleteDeviceServlet";

		String url = serviceUrl + "?token=" + registrationId ;
		AppUtils.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				RequestCommand.send4StringData(new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							String resultCode = jobj.optString("resultCode");
							if(resultCode.equals("0")){
								removeOldRigistId();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, url, "");

			}
		});
	}

	public static String getRegId() {
		// Can be empty until readOldRegistId or registerAlert4Server has run.
		return registrationId;
	}
	public static void register(GCMRegistOrUnRegistInterface gcmrouri,String channelID,
								String... senderIds) {
		GcmRegistrar.register(gcmrouri, channelID,
				senderIds);
	}
	public static void unregister(GCMRegistOrUnRegistInterface gcmrouri,String channelID,String registrationId,
								  String... senderIds) {
		GcmRegistrar.unregister(gcmrouri, channelID, registrationId,
				senderIds);
	}
	public static String getFcmId() {
		return "EXAMPLE" + "2FCM";
	}
	/**
	 * Runs its request only until the "updatePid" flag is set. The flag is set only when the
	 * server answers "0", "-2" or "-3", so any other answer or a network error leaves it false and
	 * the next call tries again.
	 */
	public static void updatePid() {
		if (!AppUtils.context.getSharedPreferences(
				"PrefAll", Context.MODE_PRIVATE).getBoolean("updatePid", false)) {
			try {
				// 请求地址为：{Server_url}/ChangePriceAlertServlet，
				String alertUrl = fcmTag;

				String fcmId = getFcmId();

				// The token is CryptoUtil.encode of the comma-joined uid, the fcmTag value and the
				// getFcmId value.
				String token = CryptoUtil.encode(
						AppUtils.uid + "," + alertUrl + "," + fcmId,"YOUR_ENCODE_KEY");
				String serviceUrl = ServerConfig.getSERVER_URL() + "/ChangePriceAlertServlet";
				String url = serviceUrl + "?token=" + token;
				// The Thread is used only as a Runnable, and the pool calls its run() on a pool
				// thread.
				AppUtils.threadPool.submit(new Thread(new Runnable() {
					@Override
					public void run() {
						RequestCommand.send4StringData(new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									JSONObject jobj = new JSONObject(response);
									String resultCode = jobj.optString("resultCode");
									if (resultCode.equals("0") || resultCode.equals("-2") || resultCode.equals("-3")) {
										AppUtils.context.getSharedPreferences(
												"PrefAll", Context.MODE_PRIVATE).edit().putBoolean("updatePid", true).apply();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
							}
						}, url, "");
					}
				}));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void readOldRegistId() {
        SharedPreferences shared = AppUtils.context.getSharedPreferences("PrefAll",
                Context.MODE_PRIVATE);
		if(shared != null) {
            String registrId = shared.getString("FCM_RegistrationId", "");
			// A stored empty value never overwrites the in-memory token.
			if (!TextUtils.isEmpty(registrId)) {
				registrationId = registrId;
			}
        }
    }
	public static void removeOldRigistId() {
		// Only the preference entry is removed; the registrationId field keeps its value.
		AppUtils.context.getSharedPreferences("PrefAll",
				Context.MODE_PRIVATE).edit().remove(PushConstants.registrationIdKey).apply();
	}
	public static void registerAlert4Server(String newId,boolean isSubscribe) {
		if (!registrationId.equals(newId)) {
			// With no earlier token known, both "sc" and "tc" topics are dropped, which covers
			// either language the earlier subscriptions may have used.
			if(TextUtils.isEmpty(registrationId)){
				unSubscribeAll("sc");//解绑简体
				unSubscribeAll("tc");//解绑繁体
			}else{
				// The old token is passed by value, so the asynchronous delete is not affected by
				// the reassignment below.
				unRigistAll(registrationId);
				unSubscribeAll(SettingLibHelper.getLang());
			}
			registrationId = newId;
			writeRegistIdFCM(registrationId);
			initSubscribeAll();
		}else{
			// With an unchanged token, topics are re-added only when isSubscribe is true.
			if(isSubscribe){
				initSubscribeAll();
			}
		}
		// Runs on every call while isDynamicSession is set, whether or not the token changed. The
		// token goes into channelID and "101" or "109" into senderIds.
		if(AppUtils.isDynamicSession) {
			register(null, registrationId, "101");
			if(SettingHelper.watchListnews_notice) {
				register(null, registrationId, "109");
			}
		}
	}
	
	public static void updateAlertCount(String tag, int num) {
		TextView gcmTextview;
		// Tags other than "GCM_PRICE_NUM" update the news badge.
		if ("GCM_PRICE_NUM".equals(tag)) {
			gcmTextview = priceBadge;
		} else {
			gcmTextview = newsBadge;
		}
		if ("GCM_PRICE_NUM".equals(tag)) {
		} else {
		}
		if (gcmTextview != null) {
			if (num == 0) {
				gcmTextview.setVisibility(View.GONE);
			} else {
				gcmTextview.setVisibility(View.VISIBLE);
				gcmTextview.setText("" + num);
			}
		}
	}

	public static boolean isTopActivity() {
		boolean isTopActivity = false;
		// Returns false when AppUtils has no app status object.
		if (null != AppUtils.getAppStatus()) {
			isTopActivity = AppUtils.getAppStatus().isAppOnForeground();
		}
		return isTopActivity;
	}

	public static void handleFCMBundle(Bundle bound) {
		if(bound == null) {
			return;
		}
		// "typeId" is stored as pendingUrl whatever its value, and it picks which other extras are
		// read.
		AppUtils.pendingUrl = bound.getString("typeId");
		if("105".equals(AppUtils.pendingUrl) || "205".equals(AppUtils.pendingUrl)
				|| "109".equals(AppUtils.pendingUrl)) {
			AppUtils.setPushNewsRefId(bound.getString("refId"));
			AppUtils.setPushNewsTitle(bound.getString("message"));
			String lang=bound.getString("lang");
			if(StringUtil.isEmpty(lang)){
				// Without a "lang" extra, falls back to "SC" if the current setting is simplified,
				// otherwise to "TC".
				lang=SettingLibHelper.checkLan(SettingLibHelper.SC)?"SC":"TC";
			}
			AppUtils.setPushNewsLang(lang);
		}
		if("AE".equals(AppUtils.pendingUrl)) {
			AePushUtil.setAePushTargetId(bound.getString("pushPageId"));
			AePushUtil.setAePushMarketCode(bound.getString("marketCode"));
			AePushUtil.setAePushStockCode(bound.getString("stockCode"));
			AePushUtil.setAePushRedirectUrl(bound.getString("url"));
		}
		// Unlike the other type checks, "BS" is matched case-insensitively, and the whole bundle
		// is kept as Welcome.pushIntent.
		if("BS".equalsIgnoreCase(AppUtils.pendingUrl)) {
			Intent newintent = new Intent();
			newintent.putExtras(bound);

			Logger.debug("Gen_BS_PUSH_FCM",
					AppUtils.pendingUrl+", AuxiliaryUtil.getCurActivity() : "+AuxiliaryUtil.getCurActivity());

			Welcome.pushIntent = newintent;
		}
	}
	public static void runNewsTopicMigration(){
		unsubscribeFromTopic("105",SettingLibHelper.getLang());
		if (SettingHelper.news_notice) {
			subscribeToTopic("205");
		}
	}

	public static boolean isRunnaingApp(ActivityManager activityManager, String packageName) {
		// Checks up to 100 tasks and returns true on the first whose top or base activity belongs
		// to packageName.
		List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo running : appProcesses) {
			if (running.topActivity.getPackageName().equals(packageName) || running.baseActivity.getPackageName().equals(packageName)) {
				Logger.info("GCMNotificationReceiver", running.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + running.baseActivity.getPackageName() + "  true");
				return true;
			}
		}
		return false;
	}

}
