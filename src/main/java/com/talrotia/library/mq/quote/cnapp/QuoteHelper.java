/*
 * Static helpers behind the stock-quote screens, all sharing class-level state. InitQuoteData
 * fills quoteCodes and quoteIndex for stepping through codes, and getRtData lazily creates one
 * RtData cache for the stock on screen. Other helpers turn A-share and HK event codes into
 * localized reminder text, and reformat dates, US prices and changes for display. Others colour,
 * size and fill the buy/sell bar, pie chart and VCM views. The last group trims long code lists to
 * the rows near the visible part of a list view. All fields are static and unsynchronized, and the
 * SimpleDateFormat instances are reused by every call.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PieChatView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;

import app.log.Logger;
import app.market.data.IndicatorDay;
import app.market.data.IndicatorRecord;
import app.market.data.PricePercent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class QuoteHelper {
	public static String lastSearchCode;
	public static boolean needRtQuote;
	/**
	 * Set together with needRtPanel by configNeedRt, so the two always hold the same value after
	 * that call.
	 */
	public static boolean needRtMenu;
	public static boolean needRtPanel;

	public static boolean needRtAlert;
	public static boolean rtSubscribed;
	public static String currentRefreshTime;
	/**
	 * Whether the quote panel shows its extra fields; shared, so the next stock opens the same way.
	 */
	public static boolean isExpanded;

	/**
	 * Created on the first getRtData call and reused afterwards; setCode clears its per-stock
	 * fields rather than a new instance being made.
	 */
	private static QuoteHelper.RtData rtData;

	/**
	 * Each formatting helper pairs a parser with a writer. formatTime uses this one with
	 * ymdHmFormat, turning "dd/MM/yyyy HH:mm" into "yyyy-MM-dd HH:mm".
	 */
	private static SimpleDateFormat dmyHmFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
	private static SimpleDateFormat ymdHmFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm");

	private static SimpleDateFormat dmyHmInputFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
	private static SimpleDateFormat monthDayHmFormat = StringUtil.getSimpleDateFormat("MM-dd HH:mm");

	private static SimpleDateFormat dmyFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
	private static SimpleDateFormat ymdFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat ymdSlashFormat = StringUtil.getSimpleDateFormat("yyyy/MM/dd");
	/**
	 * Sentinel code that getEventHK returns when the event date is today, and that
	 * getReminderHk(String, boolean) turns into the new-IPO text before any pipe parsing.
	 */
	private static String hkIpoCode = "HK_IPO";
	/**
	 * -1 means the current code is not in quoteCodes, or the list was left empty by InitQuoteData.
	 */
	public static int quoteIndex = -1;
	public static List<String> quoteCodes = new ArrayList<>();

	/**
	 * An empty mqCode returns before the clear, so the previous list and index stay. The list is
	 * copied when the code contains a dot, HK quotes are not real-time, or the user count reads
	 * "0"; quoteIndex is then mqCode's position, or -1 when absent. Otherwise the code is only
	 * passed to AppUtils.setSearchCode.
	 */
	public static void InitQuoteData(List<String> list, String mqCode) {
		if (TextUtils.isEmpty(mqCode)) return;
		// Cleared before branching, so the real-time branch leaves quoteCodes empty instead of
		// holding the previous stock's list.
		quoteCodes.clear();
		if (mqCode.contains(".") || (!ConfigurationUtils.isHkQuoteTypeRT() || "0".equals(AppUtils.getUserCount()))) {
			if (list != null) quoteCodes.addAll(list);
			quoteIndex = quoteCodes.indexOf(mqCode);
		} else {
			AppUtils.setSearchCode(mqCode);
			quoteIndex = -1;
		}
	}

	/**
	 * Per-stock cache holding the code, the real-time flag, a field map, dividend rows, the
	 * top-five turnover rows and their maximum. setCode wipes everything except maxValue, which
	 * only changes with the next setFiveTopTurnoverData call.
	 */
	public static class RtData {
		private boolean rt;
		private String code;
		private ClientPortfolioStruct cps;
		/**
		 * Never reassigned, only cleared in place by reset, so a map obtained from getMap stays
		 * the same object across setCode and simply sees it emptied.
		 */
		private HashMap<String, Object> map = new HashMap<String, Object>();
		private ArrayList<HashMap<String, Object>> dividendData;
		private List<String[]> fiveTopTurnoverData;
		private double maxValue;
		/**
		 * Does not touch code, because setCode overwrites it right after, or maxValue.
		 */
		private void reset() {
			this.cps = null;
			this.rt = false;
			this.map.clear();
			this.dividendData = null;
			this.fiveTopTurnoverData=null;
		}
		public void setCode(String code) {
			reset();
			this.code = code;
		}
		public String getCode() {
			return this.code;
		}
		/**
		 * Returns the live map, so callers fill and read quote fields on it directly.
		 */
		public HashMap<String, Object> getMap() {
			return map;
		}
		public boolean isRT() {
			return rt;
		}
		public void setIsRT(boolean rt) {
			this.rt = rt;
		}
		public void setDividendData(ArrayList<HashMap<String, Object>> dividendData) {
			this.dividendData = dividendData;
		}
		public ArrayList<HashMap<String, Object>> getDividendData() {
			return dividendData;
		}
		public void setCps(ClientPortfolioStruct cps) {
			this.cps = cps;
		}
		/**
		 * Rows and maximum are stored in one call, so getmMaxValue matches the list the caller
		 * supplied.
		 */
		public void setFiveTopTurnoverData(List<String[]> fiveTopTurnoverData,double maxValue) {
			this.fiveTopTurnoverData = fiveTopTurnoverData;
			this.maxValue = maxValue;
		}
		public List<String[]> getFiveTopTurnoverData() {
			return fiveTopTurnoverData;
		}
		public double getmMaxValue() {
			return maxValue;
		}
	}
	
	/**
	 * Packs a new-order request into a Bundle: side, price, code, zero quantity, action "N",
	 * source 2001 and nominal-price flag off. Logged in, it opens screen 2011 at once. Otherwise
	 * it parks the request for after login and shows the login popup.
	 */
	public static void openNewOrderWindow(String b_s, double price, String code) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("STOCK_CODE", code);
		bundle.putString("BID_ASK", b_s);
		bundle.putBoolean("SET_NOMINAL_PRICE", false);
		bundle.putDouble("PRICE", price);
		bundle.putInt("QTY", 0);
		bundle.putString("ORDER_ACTION", "N");
		bundle.putInt("SRC", 2001);
		// The jump target comes from the code prefix: "SH." or "SZ." gives 2, "US." gives 1, and
		// anything else, such as an unprefixed HK code, gives 0.
		if(code.startsWith("SH.") || code.startsWith("SZ."))
			bundle.putInt("NEED_JUMPTO", 2);
		else if(code.startsWith("US."))
			bundle.putInt("NEED_JUMPTO", 1);
		else 
			bundle.putInt("NEED_JUMPTO", 0);
		
		intent.putExtras(bundle);
		AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_trade);
		// Logged-in path: the bundle is kept as lastNotificationBundle and the trade screen is
		// started with id 2011.
		if (MainHelper.isLoginOn()) {
			AppUiHelper.lastNotificationBundle = bundle;
			AppUiHelper.startCommonAct(2011);
		} else {
			// lv2Code is added only when the main fragment is a StockQuoteFragment.
			if (AppUtils.mainFragment instanceof StockQuoteFragment) {
				bundle.putString("lv2Code", code);
			}
			// The same bundle is parked with jumpAfterLogin set and target 2011, so the trade
			// screen can open once login finishes; the code is also kept as the search code.
			AppUiHelper.pendingNewsBundle = bundle;
			AppUiHelper.jumpAfterLogin = true;
			AppUiHelper.defaultFinStatusText = AuxiliaryUtil.getString(R.string.com_talrotia_trade);
			AppUiHelper.notificationTargetId = 2011;
			AppUtils.setSearchCode(code);
			MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
		}
		
	}


	/**
	 * Picks the short or full A-share reminder table; both use the same event markers.
	 */
	public static String getRemiderAShare(String reminder, boolean isShort) {
		if (isShort) {
			return getEventReminderShort(reminder);
		}
		return getEventReminder(reminder);
	}

	/**
	 * Maps A-share event markers to short localized labels; empty input or an unknown marker gives
	 * "". XR, XD and DR get a "diviend|" prefix so callers can tell dividend events apart, e.g.
	 * "XD" yields "diviend|" plus its label. The four ST variants share one label.
	 */
	public static String getEventReminderShort(String event) {
		if (TextUtils.isEmpty(event)) {
			return "";
		}
		boolean diviend = false;
		String result = "";
		if (event.equals("N")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_new_listing_short);
		} else if (event.equals("XR")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_ex_date1_short);
			diviend = true;
		} else if (event.equals("XD")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_ex_date2_short);
			diviend = true;
		} else if (event.equals("DR")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_ex_date3_short);
			diviend = true;
		} else if (event.equals("PT")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_transfer_short);
		} else if (event.equals("S*ST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_risk_short);
		} else if (event.equals("SST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_risk_short);
		} else if (event.equals("*ST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_risk_short);
		} else if (event.equals("ST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_risk_short);
		} else if (event.equals("S")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_reforming_short);
		} else if (event.equals("NST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_new_risk_short);
		} else if (event.equals("退市")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_delisting_short);
		}
		if(diviend)
			return "diviend|"+result;
		return result;
	}

	/**
	 * Same marker table as getEventReminderShort but with full-length strings. A marker added to
	 * one table must be added to the other, or short and long views will disagree.
	 */
	public static String getEventReminder(String event) {
		if (TextUtils.isEmpty(event)) {
			return "";
		}
		boolean diviend = false;
		String result = "";
		if (event.equals("N")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_new_listing);
		} else if (event.equals("XR")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_ex_date1);
			diviend = true;
		} else if (event.equals("XD")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_ex_date2);
			diviend = true;
		} else if (event.equals("DR")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_ex_date3);
			diviend = true;
		} else if (event.equals("PT")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_transfer);
		} else if (event.equals("S*ST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_risk);
		} else if (event.equals("SST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_risk);
		} else if (event.equals("*ST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_risk);
		} else if (event.equals("ST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_risk);
		} else if (event.equals("S")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_reforming);
		} else if (event.equals("NST")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_new_risk);
		} else if (event.equals("退市")) {
			result = AppUtils.getString(R.string.com_talrotia_reminder_delisting);
		}

		if(diviend)
			return "diviend|"+result;
		
		return result;
	}

	/**
	 * HK_IPO is checked first because it has no pipe-separated fields; both parsers would
	 * otherwise return null for it.
	 */
	public static String getReminderHk(String type, boolean isShort) {
		if(hkIpoCode.equals(type))
			return AppUtils.getString(isShort?R.string.com_talrotia_reminder_new_ipo_short:R.string.com_talrotia_reminder_new_ipo);
			
		if(isShort)
			return QuoteHelper.getReminderHKShort(type);
		else
			return QuoteHelper.getReminderHk(type);
	}
	
	
	/**
	 * Expects "days|event|x" with exactly three fields and reads only the middle one, which must
	 * be an integer or Integer.valueOf throws. Events 1 to 4 map to ex-date, pay date, dividend
	 * and results labels. Anything else returns null, while empty input returns "". For example,
	 * "3|2|x" gives the pay-date label.
	 */
	public static String getReminderHKShort(String type) {
		if (TextUtils.isEmpty(type))
			return "";
		// 100 marks "not parsed" and falls to the default case.
		int event = 100;
		Resources resources= AppUtils.resources;
		String reminder = null; 
			if (type != null && !type.equals("")){
				// split takes a regex, so the pipe is escaped. Trailing empty fields are dropped,
				// so "3|2|" yields two parts and is treated as unparsed.
				String[] groups = type.split("\\|");
				if(groups.length==3){
					if(groups[1] != null && !groups[1].equals(""))
						event = Integer.valueOf(groups[1]);
					}
				}
				
				switch (event) {
				case 1:
					reminder = resources.getString(R.string.com_talrotia_reminder_exdate);
					break;
				case 2:
					reminder = resources.getString(R.string.com_talrotia_reminder_paydate);
					break;
				case 3:
					reminder = resources.getString(R.string.com_talrotia_reminder_dividend);
					break;
				case 4:
					reminder = resources.getString(R.string.com_talrotia_reminder_results);
					break;
				default:
					break;
				}
		
		return reminder;
	}
	
	/**
	 * First field is days until the event, second the event code. Days of 2 or more give "N" +
	 * unit + event name. Day 1 has texts only for events 1 and 4, day 0 for 1, 4 and 2, and
	 * negative days for 4 and 3; other pairs give null. Example: "5|1|x" gives 5, the day unit and
	 * the ex-date label.
	 */
	public static String getReminderHk(String type) {
		if (TextUtils.isEmpty(type))
			return "";
		int date = 100;
		int event = 100;
		Resources resources= AppUtils.resources;
		String eventName = null;
		String reminder = null; 
			if (type != null && !type.equals("")){
				String[] groups = type.split("\\|");
				if(groups.length==3){
					if(groups[0] != null && !groups[0].equals(""))
						date = Integer.valueOf(groups[0]);
					if(groups[1] != null && !groups[1].equals(""))
						event = Integer.valueOf(groups[1]);
					}
				}
				
				switch (event) {
				case 1:
					eventName = resources.getString(R.string.com_talrotia_reminder_exdate);
					break;
				case 2:
					eventName = resources.getString(R.string.com_talrotia_reminder_paydate);
					break;
				case 3:
					eventName = resources.getString(R.string.com_talrotia_reminder_dividend);
					break;
				case 4:
					eventName = resources.getString(R.string.com_talrotia_reminder_results);
					break;
				default:
					break;
				}
		
		// Both fields must have parsed; otherwise null is returned, unlike the "" returned for
		// empty input.
		if(date!=100&&event!=100){
			if (date >= 2) {
				String unit = resources.getString(R.string.com_talrotia_reminder_day_unit);
				// English pads the unit with spaces, giving "5 days Ex-date"-style text; other
				// languages join number, unit and name without spaces.
				if (SettingLibHelper.checkLan(SettingLibHelper.ENG)) {
					unit = " " + unit + " ";
				}
				reminder = date + unit + eventName;
			} else if (date == 1) {
				if (event == 1) {
					reminder = resources.getString(R.string.com_talrotia_reminder_next_exdate);
				} else if (event == 4) {
					reminder = resources.getString(R.string.com_talrotia_reminder_next_results);
				}
			} else if (date == 0) {
				if (event == 1) {
					reminder = resources.getString(R.string.com_talrotia_reminder_today_exdate);
				} else if (event == 4) {
					reminder = resources.getString(R.string.com_talrotia_reminder_today_results);
				} else if (event == 2) {
					reminder = resources.getString(R.string.com_talrotia_reminder_today_payable);
				}
			} else if (date < 0) {
				if (event == 4) {
					reminder = resources.getString(R.string.com_talrotia_reminder_lastest_results);
				}else if (event == 3) {
					reminder = resources.getString(R.string.com_talrotia_reminder_lastest_dividen);
				}
			}
			// The dividend prefix is added only when some text was produced, so a date and event
			// pair with no wording stays null.
			if(event==3 && reminder != null)
				return "diviend|"+reminder;
			else
				return reminder;
		}else{
			return null;
		}
	}

	/**
	 * Acts only when the current code type is 0; for other types both flags keep their previous
	 * values.
	 */
	public static void configNeedRt(boolean isNeedRt) {
		if (AppUtils.getCurrentCodeType() == 0) {
			// Chained assignment sets menu and panel flags together; a user count of "0" forces
			// both false whatever isNeedRt says.
			QuoteHelper.needRtMenu = QuoteHelper.needRtPanel = isNeedRt && !"0".equals(AppUtils.getUserCount());
			Logger.error("libing", "configNeedRt isNeedRtMenu:" + QuoteHelper.needRtMenu);
		}
	}

	/**
	 * infos[1] holds three comma-separated times in HK, SH, SZ order. Only the leading
	 * "dd/MM/yyyy" of each is parsed. If the HK date is earlier than either other date, SH wins
	 * when its date is not before SZ, else SZ; otherwise HK. On a parse failure the passed
	 * currency, defaulting to "HK", is kept.
	 */
	public static String getLatestRefreshTime(String[] infos, String currency_temp) {
		if (StringUtil.isEmpty(currency_temp)) {
			currency_temp = "HK";
		}
		Date[] dates = new Date[3];
		// Built per call, unlike the shared formats; parse stops after the date, so time of day is
		// ignored and same-day entries tie in HK's favour.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		try {
			String[] temps = infos[1].split(",");
			dates[0] = dateFormat.parse(temps[0]);
			dates[1] = dateFormat.parse(temps[1]);
			dates[2] = dateFormat.parse(temps[2]);
			if (dates[0].getTime() - dates[1].getTime() < 0 || dates[0].getTime() - dates[2].getTime() < 0) {
				if (dates[1].getTime() - dates[2].getTime() >= 0) {
					currency_temp = "SH";
				} else {
					currency_temp = "SZ";
				}
			} else {
				currency_temp = "HK";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getAllRefreshTime(infos, currency_temp);
	}

	/**
	 * Column chosen by currency: HK is index 0, SH 1, SZ 2. A single entry is returned whatever
	 * the currency. An unknown currency leaves results empty, and formatTime turns that into "".
	 */
	public static String getAllRefreshTime(String[] infos, String currency) {
		String results = "";
		if (infos != null && infos[1] != null) {
			String[] temps = infos[1].split(",");
			if (temps.length == 0) return "";
			if (temps.length == 1) return formatTime(temps[0]);
			if (currency.equals("HK")) {
				results = temps[0];
			} else if (currency.equals("SH")) {
				results = temps[1];
			} else if (currency.equals("SZ")) {
				results = temps[2];
			}
			return formatTime(results);
		}
		return "";
	}

	/**
	 * Reads the three theme colours on every call and recycles the TypedArray before deciding. A
	 * rise returns the up colour under RED_UP but the down colour under GREEN_UP, and a fall the
	 * reverse. Zero, or any other setting, gets the unchanged colour.
	 */
	public static int getColorByUpDown(Number number) {
		TypedArray typedArray = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_list_price_up, R.attr.com_talrotia_list_price_down, R.attr.com_talrotia_list_price_unchange});
		int upColor = typedArray.getColor(0, -1);
		int downColor = typedArray.getColor(1, -1);
		int colorResId = typedArray.getColor(2, -1);
		typedArray.recycle();
		if (number.doubleValue() > 0) {
			if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) return upColor;
			if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) return downColor;
		} else if (number.doubleValue() < 0) {
			if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) return downColor;
			if (SettingLibHelper.upDownColor == SettingLibHelper.GREEN_UP) return upColor;
		}
		return colorResId;
	}

	/**
	 * Converts "dd/MM/yyyy HH:mm" to "yyyy-MM-dd HH:mm". Empty input gives "", and text that fails
	 * to parse is returned unchanged.
	 */
	public static String formatTime(String time) {
		if (StringUtil.isEmpty(time)) {
			return "";
		}
		try {
			Date date = dmyHmFormat.parse(time);
			return ymdHmFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Date-only form of formatTime: "dd/MM/yyyy" becomes "yyyy-MM-dd", and empty input shows "--".
	 */
	public static String formatTime2(String time) {
		if (StringUtil.isEmpty(time)) {
			return "--";
		}
		try {
			Date date = dmyFormat.parse(time);
			return ymdFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Swaps slashes for dashes in "yyyy/MM/dd"; empty input shows "--", and unparseable text is
	 * returned as received.
	 */
	public static String formatDividendTime(String time) {
		if (StringUtil.isEmpty(time)) {
			return "--";
		}
		try {
			Date date = ymdSlashFormat.parse(time);
			return ymdFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Drops the year: "dd/MM/yyyy HH:mm" becomes "MM-dd HH:mm", and empty input gives "".
	 */
	public static String formatTime4(String time) {
		if (StringUtil.isEmpty(time)) {
			return "";
		}
		try {
			Date date = dmyHmInputFormat.parse(time);
			return monthDayHmFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Values below 100000 keep two decimals and larger ones none; null gives "".
	 */
	public static String formatUsField(Object data) {
		String result;
		if (data != null) {
			String temp = data.toString();
			double quotePrice = StringUtil.parseDouble(temp);
			if (quotePrice < 100000) {
				//<10W,保留2位小数
				result = StringUtil.formatRoundNumber(temp, 2);
			} else {
				//>=10W,保留0位小数
				result = StringUtil.formatRoundNumber(temp, 0);
			}
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * BigDecimal.toPlainString runs first so exponent forms such as "1E-5" become "0.00001" before
	 * the digit checks; unparseable input is returned as-is. Values of 100000 or more get no
	 * decimals, and values from 100 up get three.
	 */
	public static String formatUsPrice(Object data) {
		String result;
		if (data != null) {
			try {
				result = new BigDecimal(data.toString()).toPlainString();
			} catch (Exception e) {
				e.printStackTrace();
				return data.toString();
			}
			double quotePrice = StringUtil.parseDouble(result);
			if (quotePrice < 100) {
				//<100保留3位小数或者小数后面不进行几位的截位
				int indexOf = result.indexOf(".");
				if ((indexOf > 0) && result.length() - indexOf < 4) {
					result = StringUtil.formatRoundNumber(result, 3);
				} else {
					if (indexOf > 0) {
						int decimalPrecision = 3;
						for (int i = result.length(); i > indexOf + decimalPrecision + 1; i--) {
							if (result.charAt(i - 1) != '0') {
								// Returns early with all significant digits kept, bypassing the
								// three-place cut below.
								return result.substring(0, i);
							}
						}
						result = result.substring(0, indexOf + decimalPrecision + 1);
					} else {
						result = StringUtil.formatRoundNumber(result, 3);
					}
				}
			} else if (quotePrice >= 100000) {
				//>=100000,保留0位小数
				result = StringUtil.formatRoundNumber(result, 0);
			} else {
				//>=100,保留3位小数
				result = StringUtil.formatRoundNumber(result, 3);
			}
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * 涨跌信息：
	 * <1，保留3位小数
	 * >=1，保流2位小数
	 *
	 * @param data
	 * @return
	 */
	public static String formatUsQuoteChg(Object data) {
		// The sign is handled apart from the digits: a leading "-" is stripped, the magnitude is
		// formatted by formatUsQuotePrice, then the sign is put back. "+" is added only for values
		// above zero, so "0" gets no sign, and "-0.5" becomes "-" followed by three decimals.
		String result = "";
		if (data != null) {
			String temp = data.toString();
			boolean isNegative = temp.startsWith("-");
			if (isNegative) {
				temp = temp.substring(1);
			}
			StringBuilder builder = new StringBuilder();
			if (isNegative) {
				builder.append("-");
			} else {
				if (StringUtil.parseDouble(temp, 0.0) > 0) {
					builder.append("+");
				}
			}
			builder.append(formatUsQuotePrice(temp));
			result = builder.toString();
		}
		return result;
	}

	/**
	 * 涨跌信息：
	 * <1，保留3位小数
	 * >=1，保流2位小数
	 *
	 * @param data
	 * @return
	 */
	public static String formatUsQuotePrice(Object data) {
		String result;
		if (data != null) {
			String temp;
			try {
				// Plain-string conversion turns forms like "1E+2" into "100" before the threshold
				// test; text BigDecimal rejects is returned unchanged.
				temp = new BigDecimal(data.toString()).toPlainString();
			} catch (Exception e) {
				e.printStackTrace();
				return data.toString();
			}
			double quotePrice = StringUtil.parseDouble(temp);
			if (quotePrice < 1) {
				result = StringUtil.formatRoundNumber(temp, 3);
			} else {
				result = StringUtil.formatRoundNumber(temp, 2);
			}
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Same sign handling as formatUsQuoteChg but with formatUsPrice's rules, so "-0.001230"
	 * becomes "-0.00123" and a positive "1.5" becomes "+1.500".
	 */
	public static String formatUsChg(Object data) {
		String result = "";
		if (data != null) {
			String temp = data.toString();
			boolean isNegative = temp.startsWith("-");
			if (isNegative) {
				temp = temp.substring(1);
			}
			StringBuilder builder = new StringBuilder();
			if (isNegative) {
				builder.append("-");
			} else {
				if (StringUtil.parseDouble(temp, 0.0) > 0) {
					builder.append("+");
				}
			}
			builder.append(formatUsPrice(temp));
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone. An hour before 13 yields " (" + AM
	 * label + ")"; later hours yield the zero-padded day and month, e.g. " (05/03)". Unparseable
	 * input yields "".
	 */
	public static String getShortSellDate(String date) {
		SimpleDateFormat reciveFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = "";

		try {
			Date dateTime = reciveFormat.parse(date);
			int hour = dateTime.getHours();
			int month = dateTime.getMonth() + 1;
			int day = dateTime.getDate();
			String monthStr = month < 10 ? "0" + month : month + "";
			String dayStr = day < 10 ? "0" + day : day + "";
			if (hour < 13) {
				//am
				time = " (" + AppUtils.getString(R.string.com_talrotia_fid_am) + ")";
			} else {
				time = " (" + dayStr + "/" + monthStr + ")";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}

	/**
	 * Needs exactly four values; any other count or null clears the labels and the chart. Labels
	 * are filled only when exactly four views are given, each coloured from getPieChartColors at
	 * the same index.
	 */
	public static void updateBuySellPieChart(PieChatView pieChatView, double[] values, TransTextView[] tvBuySellPieChats) {
		LinkedHashMap<String, Double> dataMap = null;
		if (values != null && values.length == 4) {
			// LinkedHashMap keeps insertion order, so slices appear as block sell, private sell,
			// private buy, block buy, matching the label and colour indexes.
			dataMap = new LinkedHashMap<>();
			if (tvBuySellPieChats != null && tvBuySellPieChats.length == 4) {
				int[] colors = QuoteHelper.getPieChartColors();
				for (int i = 0; i < 4; i++) {
					tvBuySellPieChats[i].setText(StringUtil.format2KBMIncludeLan(values[i], 2));
					tvBuySellPieChats[i].setTextColor(colors[i]);
				}
			}
			dataMap.put(AppUtils.getString(R.string.com_talrotia_quote_block_sell_s), values[0]);
			dataMap.put(AppUtils.getString(R.string.com_talrotia_quote_private_sell_s), values[1]);
			dataMap.put(AppUtils.getString(R.string.com_talrotia_quote_private_buy_s), values[2]);
			dataMap.put(AppUtils.getString(R.string.com_talrotia_quote_block_buy_s), values[3]);

			pieChatView.setDataMap(dataMap);
			pieChatView.startDraw(1500);
		} else {
			if (tvBuySellPieChats != null && tvBuySellPieChats.length == 4) {
				for (int i = 0; i < 4; i++) {
					tvBuySellPieChats[i].setText("");
				}
			}
			pieChatView.clear();
		}
	}

	/**
	 * 获取颜色
	 */
	public static int[] getPieChartColors() {
		// Reads the two sell and two buy theme colours. Under RED_UP the result is buy_bg1,
		// buy_bg2, sell_bg2, sell_bg1; otherwise it is sell_bg1, sell_bg2, buy_bg2, buy_bg1.
		// Either way index 0 lines up with the first value in updateBuySellPieChart.
		final int[] attrsArray = {R.attr.com_talrotia_sell_bg1, R.attr.com_talrotia_sell_bg2, R.attr.com_talrotia_buy_bg2, R.attr.com_talrotia_buy_bg1};
		TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(attrsArray);
		int keyColor = ta.getColor(0, -1);
		int index = ta.getColor(1, -1);
		int timeColor = ta.getColor(2, -1);
		int valueColor = ta.getColor(3, -1);
		ta.recycle();

		int[] result = {};
		if (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP) {
			result = new int[]{valueColor, timeColor, index, keyColor};
		} else {
			result = new int[]{keyColor, index, timeColor, valueColor};
		}
		return result;
	}

	/**
	 * Builds the full-screen popup only when none is passed, then toggles it: showing dismisses
	 * it, hidden shows it centred. Callers must keep the returned popup and pass it back, or every
	 * call builds a new one.
	 */
	public static PopupWindow showHighShortSellPopup(View parent,
													 PopupWindow popup) {
		if (popup == null) {
			popup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			View root = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_quote_high_shortsell, null);
			LinearLayout main_linearlayout = (LinearLayout) root.findViewById(R.id.main_linearlayout);
			TextView tv1 = (TextView) root.findViewById(R.id.tv1);
			TextView tv2 = (TextView) root.findViewById(R.id.tv2);
			TextView tv3 = (TextView) root.findViewById(R.id.tv3);
			AppUtils.setTextSize(tv1, 15f);
			AppUtils.setTextSize(tv2, 15f);
			AppUtils.setTextSize(tv3, 15f);
			// Final copy so the click listener can dismiss the popup it belongs to.
			final PopupWindow pop = popup;
			popup.setContentView(root);
			popup.setFocusable(true);
			// A background drawable is set so the focusable popup responds to the back key and
			// outside touches.
			popup.setBackgroundDrawable(new BitmapDrawable());
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			// Registering even a null listener makes the inner layout clickable, so taps on the
			// content are consumed there and only taps around it reach root's dismiss listener.
			main_linearlayout.setOnClickListener(null);
		}
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
		return popup;
	}

	/**
	 * Splits a bar into four segments: bid AM, bid PM, ask PM, ask AM, each the side share times
	 * the session share. Tiny shares under 0.005 get no width, shares up to 0.1 get a fixed 0.1,
	 * and the rest split what remains in proportion. Example: 0.6, 0.3, 0.08 and 0.02 become
	 * 0.533, 0.267, 0.1 and 0.1, still summing to 1.
	 */
	@SuppressLint("NewApi")
	public static void updateBuySellBarStruct(final TransTextView[] tvBuySellBarStructs, PricePercent mData, final LinearLayout itemView) {
		if (tvBuySellBarStructs.length < 4) return;
		if (mData != null) {
			AppUtils.setBackgroundDrawable(itemView, null);
			double bidPer = mData.getBidPer();
			double askPer = mData.getAskPer();
			final double bid[] = new double[4];
			bid[0] = bidPer * mData.getBidAMPer();
			bid[1] = bidPer * mData.getBidPMPer();
			bid[2] = askPer * mData.getAskPMPer();
			bid[3] = askPer * mData.getAskAMPer();

			// All four zero is treated like missing data: labels are cleared and reset to
			// wrap-content width.
			if (bid[0] == 0 && bid[1] == 0 && bid[2] == 0 && bid[3] == 0) {
				for (TransTextView view : tvBuySellBarStructs) {
					AppUtils.reSizeView(view, ViewGroup.LayoutParams.WRAP_CONTENT, 16);
					view.setText("");
				}
			} else {
				for (int i = 0; i < 4; i++) {
					// Rounds to a whole percent, so 0.126 shows "13%" while anything under 0.005
					// rounds to 0 and shows no text.
					int flag = (int) (bid[i] * 100 + 0.5);
					tvBuySellBarStructs[i].setText(flag > 0 ? (flag + "%") : "");
				}
				double specialPercent = 0.1;
				double flag = 1;
				double bidResult = 0;
				for (int i = 0; i < 4; i++) {
					if (bid[i] < 0.005) {
						bid[i] = 0;
						flag += bid[i];
					} else if (bid[i] >= 0.005 && bid[i] <= 0.1) {
						flag -= specialPercent;
						bid[i] = specialPercent;
					} else {
						bidResult += bid[i];
					}
				}

				// Only segments above 0.1 are rescaled by flag / bidResult. flag is 1 minus the
				// fixed 0.1 slots, so the total width stays the full bar.
				for (int i = 0; i < 4; i++) {
					if (bid[i] > 0.1) {
						bid[i] = bid[i] * flag / bidResult;
					}
				}
				// Before layout the measured width is 0, so sizing waits for the first pre-draw.
				// The listener removes itself after one run, and returning false cancels that
				// frame so the new widths draw on the next one.
				int width = itemView.getMeasuredWidth();
				if (width > 0) {
					for (int i = 0; i < 4; i++) {
						tvBuySellBarStructs[i].setWidth((int) (width * bid[i]), -1);
					}
				} else {
					itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							int width = itemView.getMeasuredWidth();
							for (int i = 0; i < 4; i++) {
								tvBuySellBarStructs[i].setWidth((int) (width * bid[i]), -1);
							}
							itemView.getViewTreeObserver().removeOnPreDrawListener(this);
							return false;
						}

					});
				}
			}
		} else {
			for (TransTextView view : tvBuySellBarStructs) {
				AppUtils.reSizeView(view, ViewGroup.LayoutParams.WRAP_CONTENT, 16);
				view.setText("");
			}
		}
	}

	/**
	 * Both layouts are cleared first, so stale rows disappear even when mIndicatorDay is null.
	 * Only vcmLayout ever gets a row; hadVcmLayout is just emptied.
	 */
	public static void updateVcmStruct(final IndicatorDay mIndicatorDay, final LinearLayout vcmLayout, final LinearLayout hadVcmLayout) {
		vcmLayout.removeAllViews();
		hadVcmLayout.removeAllViews();
		if (mIndicatorDay == null) return;
		List<IndicatorRecord> mIndicatorRecords = mIndicatorDay.getAllRecord();
		if (mIndicatorRecords != null && mIndicatorRecords.size() > 0) {
			// Reverses the returned list in place, so the first isIndicator match below is the
			// last such record in the original order.
			Collections.reverse(mIndicatorRecords);
			IndicatorRecord indicatorRecord = null;
			for (IndicatorRecord temp : mIndicatorRecords) {
				if (temp.isIndicator()) {
					indicatorRecord = temp;
					break;
				}
			}
			if (indicatorRecord != null) {
				View vcm_line_item = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.vcm_line_item, null);
				ImageView vcm_close = (ImageView) vcm_line_item.findViewById(R.id.vcm_close);
				TextView vcm_time = (TextView) vcm_line_item.findViewById(R.id.vcm_time);
				TextView vcm_ref_price = (TextView) vcm_line_item.findViewById(R.id.vcm_ref_price);
				TextView bid_ask_range = (TextView) vcm_line_item.findViewById(R.id.bid_ask_range);
				vcm_close.setVisibility(View.GONE);
				vcm_time.setText(AppUtils.getLow_High(indicatorRecord.getStartTime(), indicatorRecord.getEndTime()));//开始时间
				vcm_ref_price.setText(indicatorRecord.getRefPrice());//参考价
				bid_ask_range.setText(AppUtils.getLow_HighCASPOS(indicatorRecord.getLowPrice(), indicatorRecord.getUpperPrice()));//下限价-上限价
				vcmLayout.addView(vcm_line_item);
			}
		}
	}

	/**
	 * Lazily created without locking and never replaced afterwards.
	 */
	public static RtData getRtData() {
		if (null == rtData)
			rtData = new RtData();
		return rtData;
	}

	/**
	 * Triggers only when all three strings are non-empty, notes exceeds shortpercent, turnover
	 * exceeds 20 and notes exceeds 20,000,000. For example, notes 30,000,000, shortpercent 10 and
	 * turnover 25 trigger. A triggered view turns red; otherwise it gets the theme's quote text
	 * colour.
	 */
	public static boolean checkHighShortSellTrigger(TransTextView textView, String notes, String shortpercent, String turnover) {
		double fPercent = 20;
		boolean isTriiger = false;
		if (!TextUtils.isEmpty(notes) && !TextUtils.isEmpty(shortpercent) && !TextUtils.isEmpty(turnover)) {
			double mNotes = StringUtil.parseDouble(notes);
			double mShortpercent = StringUtil.parseDouble(shortpercent);
			double mTurnover = StringUtil.parseDouble(turnover);
			if (mNotes > mShortpercent && mTurnover > fPercent && mNotes > 20000000) {
				isTriiger = true;
			}
		}
		if (textView != null) {
			int normalColor = AppUtils.getColor(R.color.com_talrotia_red);
			int mColor = isTriiger ? normalColor : -1;
			if (!isTriiger) {
				final int[] attrsArray = {R.attr.com_talrotia_quote_data_text};
				TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(attrsArray);
				mColor = ta.getColor(0, -1);
				ta.recycle();
			}
			textView.setTextColor(mColor);
		}
		return isTriiger;
	}

	/**
	 * Rewrites "MM/dd/yyyy" as "yyyyMMdd" and compares it with AppUtils.getToday_HK(); a match
	 * replaces the code with HK_IPO. On a parse failure the raw string is compared, so it can only
	 * match if it already has today's form.
	 */
	public static String getEventHK(String code, String timeString) {
		if (!TextUtils.isEmpty(timeString)) {
			SimpleDateFormat reciveFormat = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
			try {
				Date dateTime = reciveFormat.parse(timeString);
				reciveFormat.applyPattern("yyyyMMdd");
				timeString = reciveFormat.format(dateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (timeString.equals(AppUtils.getToday_HK())) {
				code = hkIpoCode;
			}
		}
		return code;
	}

	/**
	 * Reads field "315" as text and drops one trailing '2', so "XD2" becomes "XD" as used in the
	 * event tables. A missing field gives "".
	 */
	public static String getAEventFromMap(Map<String, Object> mData) {
		String caEvent = QuoteHelper.getStringFromMap(mData, "315");
		int length = caEvent.length();
		if (length > 0 && caEvent.charAt(length - 1) == '2') {
			caEvent = caEvent.substring(0, length - 1);
		}
		return caEvent;
	}

	/**
	 * The value must be a String; any other type or a null map throws inside the try and yields
	 * "". Every "()" is removed, so "HKD()" becomes "HKD".
	 */
	public static String getCurrencyFromMap(Map<String, Object> map, String key) {
		String result = "";
		try {
			if (map.get(key) != null) {
				result = ((String) map.get(key)).replace("()", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Missing keys, null values or a null map all yield "" rather than null.
	 */
	public static String getStringFromMap(Map<String, Object> map, String key) {
		String result = "";
		try {
			if (map.get(key) != null) {
				result = map.get(key).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * For dotted codes returns what follows the first dot, so "US.XYZ" gives "XYZ"; undotted codes
	 * go to StringUtil.formatCode with 5.
	 */
	public static String formatCodeByRealCode(String code) {
		if (code == null) {
			return "";
		}
		return code.contains(".") ? code.substring(code.indexOf(".") + 1) : StringUtil.formatCode(code, 5);
	}

	/**
	 * Null stays null; otherwise the elements are copied in order into a new Vector.
	 */
	public static List<String> convertArrayToList(String[] array) {
		if (array == null) {
			return null;
		}
		Vector<String> list = new Vector<>();
		for (String s : array) {
			list.add(s);
		}
		return list;
	}

	/**
	 * Joins with commas and trims the final one; an empty list gives "" and null elements become
	 * "null".
	 */
	public static String convertToCsvString(List<String> list) {
		String results = "";
		for (String s : list) {
			results += s + ",";
		}
		if (!TextUtils.isEmpty(results) && results.endsWith(",")) {
			results = results.substring(0, results.length() - 1);
		}
		return results;
	}

	public static String convertToCsvString(String[] list) {
		return TextUtils.join(",", list);
	}

	/**
	 * Pipe-joined counterpart of convertToCsvString, e.g. [A, B] gives "A|B".
	 */
	public static String convertToStringWithSome(List<String> list) {
		String results = "";
		for (String s : list) {
			results += s + "|";
		}
		if (!TextUtils.isEmpty(results) && results.endsWith("|")) {
			results = results.substring(0, results.length() - 1);
		}
		return results;
	}

	/**
	 * flag is a regular expression, so a pipe must be passed as "\\|". Empty or null input gives
	 * an empty list, and trailing empty pieces are dropped by split.
	 */
	public static List<String> convertStringToList(String string, String flag) {
		List<String> list = new ArrayList<>();
		if (!TextUtils.isEmpty(string)) {
			String[] temps = string.split(flag);
			for (String s : temps) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * Keeps the first occurrence of each element in order and rewrites the given list in place, so
	 * it must be mutable; [A, B, A, C] becomes [A, B, C].
	 */
	public static List<String> removeDuplicate(List<String> list) {
		HashSet set = new HashSet(list.size());
		List newList = new ArrayList(list.size());
		for (Iterator iter = list.iterator(); iter.hasNext(); ) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
		return list;
	}

	/**
	 * 列表较长时只取可见行及其前后少量行
	 */
	public static List<String> getTempListWithCache(AbsListView listView, List<String> codes, int... limits) {
		// A null code list gives a new empty list, but a null listView returns codes itself rather
		// than a copy. The limit comes from the varargs, or else is 20 when updateType is neither
		// -1 nor 0, and 50 otherwise.
		List<String> tempList = new ArrayList<>();
		if (codes == null) {
			return tempList;
		}
		if (listView == null) {
			return codes;
		}
		int start = 0;
		int maxSize;
		if (limits != null && limits.length > 0) {
			maxSize = limits[0];
		} else {
			int updateType = SettingLibHelper.updateType;
			maxSize = updateType != -1 && updateType != 0 ? 20 : 50;
		}
		if (codes.size() <= maxSize) {
			tempList.addAll(codes);
		} else {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			// A window is taken only when scrolled away from the top with distinct first and last
			// rows; at the top, or before layout when last is -1, the first 18 codes are used.
			if (last != -1 && first != last && first != 0) {
				int end = codes.size() - 1;
				first -= 2;
				if (first > 0) {
					start = first;
				}
				last += 2;
				if (last < end) {
					end = last;
				}
				if (codes.size() > end && start < end) {
					// subList's end is exclusive, so the increment keeps the last row in the
					// window. With 100 codes and rows 10 to 25 visible, rows 8 to 27 are returned,
					// 20 codes.
					end++;
					tempList.addAll(codes.subList(start, end));
				} else if (codes.size() <= end && start < codes.size()) {
					tempList.addAll(codes.subList(start, codes.size()));
				}
			} else if (codes.size() > 18) {
				tempList.addAll(codes.subList(0, 18));
			} else {
				tempList.addAll(codes.subList(0, codes.size()));
			}
		}
		return tempList;
	}

	/**
	 * Unlike getTempListWithCache, a null listView gives an empty list. Long lists take 10 rows
	 * before the first visible one to 20 after it, clamped; first row 50 of 200 gives codes 40 to
	 * 69.
	 */
	public static List<String> getTempListWithScreenCache(AbsListView listView, List<String> codes, int... limits) {
		List<String> tempList = new ArrayList<>();
		if (codes != null && listView != null) {
			int maxSize;
			if (limits != null && limits.length > 0) {
				maxSize = limits[0];
			} else {
				int updateType = SettingLibHelper.updateType;
				maxSize = updateType != -1 && updateType != 0 ? 20 : 50;
			}
			if (codes.size() <= maxSize) {
				tempList.addAll(codes);
			} else {
				int first = listView.getFirstVisiblePosition();
				tempList.addAll(codes.subList(Math.max(0, first - 10), Math.min(codes.size(), first + 20)));
			}
		}
		return tempList;
	}

	/**
	 * Empty or null text counts as 0 instead of going to the parser.
	 */
	public static double checkData(String data) {
		double result = 0;
		if (!TextUtils.isEmpty(data)) {
			result = StringUtil.parseDouble(data);
		}
		return result;
	}

	/**
	 * Negative prices show nothing. Below 100 keeps three decimals, below 1000 two, and larger
	 * prices none; 99.9999 is therefore formatted to three places.
	 */
	public static String formatInlineWarrPrice(double price) {
		String result = "";
		if (price < 0) {
			result = "";
		} else if (price < 100) {
			result = StringUtil.formatRoundNumber(price, 3);
		} else if (price < 1000) {
			result = StringUtil.formatRoundNumber(price, 2);
		} else {
			result = StringUtil.formatRoundNumber(price, 0);
		}
		return result;
	}

	/**
	 * The suffix is used only when nominal is empty, and then null becomes ""; a non-empty nominal
	 * is returned unchanged and the suffix ignored.
	 */
	public static String getNominalText(String nominal, String suffix) {
		if (TextUtils.isEmpty(nominal)) {
			return suffix == null ? "" : suffix;
		}
		return nominal;
	}
}
