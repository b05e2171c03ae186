/*
 * Gathers static helpers for the trading screens: stepping prices up or down by tick size,
 * stepping and validating quantities by lot size, number and date formatting, turning JSON text
 * into string maps, copying quote fields into QuoteData, and shared message dialogs. Every
 * price-stepping helper builds BigDecimal values from Double.toString, so the remainder against
 * the tick is taken on the decimal text rather than on binary doubles, and residues are compared
 * at three decimals through tickFormat. The progress, network-error and session-expired dialogs
 * are static and shared by all callers, created on first show. The disclaimer flow reads a
 * per-account preference and the disclaimerShowing flag, and both of its branches end by running
 * HkidrStatusChecker before loading the centre web advertisement.
 */
package app.trade;

import app.trading.StateHolder;
import app.trading.TradeCache;
import app.trading.StockInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import app.log.TripleDesEncryptor;
import app.log.Logger;

import app.model.QuoteData;

import app.webdialog.HkidrStatusChecker;

import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.mq.setting.SettingHelper;

import watchlist.PortfolioManager;

import app.marketdata.MarketDataStore;

import app.login.LoginState;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeUtil {
	/**
	 * Shared dialog instances are reused while non-null. progressDialog is reset to null on
	 * dismiss, and sessionExpiredDialog on dismiss or on confirm, so the next show builds a new
	 * one; netErrorDialog is never reset here.
	 */
	private static TradeMsgDialog progressDialog,sessionExpiredDialog,netErrorDialog;
	public static double minPrice = 0.01;
	
	/**
	 * Pattern ".000" has no integer digit, so 0.005 prints as ".005" and a zero residue prints as
	 * ".000"; the tick methods compare these strings to decide whether a residue equals zero or a
	 * full tick at three-decimal precision.
	 */
	private static final NumberFormat tickFormat = new DecimalFormat(".000");// to identify a tick
	private static final TradeCache helper = new TradeCache();
	private static Map<Integer, StockInfo> entryMap = new HashMap<Integer, StockInfo>();
	/**
	 * DecimalFormat built from a pattern uses the default locale's symbols and HALF_EVEN rounding,
	 * so separators follow the device and 0.125 under two decimals becomes 0.12.
	 */
	private static final NumberFormat amountFormat = new DecimalFormat("#,##0.00");
	private static final NumberFormat moneyFormat = new DecimalFormat("#,##0.000");
	private static final NumberFormat priceFormat = new DecimalFormat("#0.000");
	private static final NumberFormat qtyFormat = new DecimalFormat("#,###");
	private static final NumberFormat intFormat = new DecimalFormat("#,##0");
	private static final SimpleDateFormat ipoDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Fourteen-digit store timestamp format that the IPO formatters parse; these SimpleDateFormats
	 * use the default time zone, unlike formatMillisToDate.
	 */
	private static final SimpleDateFormat storeDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final SimpleDateFormat ipoDateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static final NumberFormat preciseFormat = new DecimalFormat("#0.000000");
	private static final NumberFormat ipoPercentFormat = new DecimalFormat("#,##0.00");
	private static final NumberFormat twoDecimalFormat = new DecimalFormat("#0.00");
	private static final NumberFormat wholeNumberFormat = new DecimalFormat("#,###");
	private static final StateHolder stateHolder = new StateHolder();
	/**
	 * Set to true when the disclaimer dialog is opened, so isNeedToShowDisclaimerDialog reports
	 * false and a second disclaimer is not stacked while one is up.
	 */
	public static boolean disclaimerShowing = false;
	/**
	 * Stays -1 until clickNewOrderButtonHandle loads the persisted counter.
	 */
	private static int sequenceId = -1;
	private static String requestTime = "";
	
	
	/**
	 * Advances the persisted order sequence counter and stamps requestTime; the counter survives
	 * restarts because it is read from and written back to the "sequenceID" preferences file on
	 * every call.
	 */
	public static void clickNewOrderButtonHandle(){
		
		SharedPreferences sharedPreferences = AuxiliaryUtil.getGlobalContext().getSharedPreferences("sequenceID", Context.MODE_PRIVATE);
		sequenceId = sharedPreferences.getInt("sequenceID", 0);
		
		// The counter wraps, so a stored 41 becomes 42 while a stored 99999 becomes 0; a first run
		// reads the default 0 and stores 1.
		if(sequenceId >=99999){
			sequenceId = 0;
		}else{
			sequenceId = sequenceId+1;
		}
		// commit() writes synchronously, so the new value is on disk before the method returns and
		// a quick second call reads it.
		sharedPreferences.edit().putInt("sequenceID", sequenceId).commit();
		
		
		// Wall-clock milliseconds as decimal text, taken after the counter is saved.
		requestTime =  String.valueOf(System.currentTimeMillis());
	}
	/**
	 * Clears the field only when the dialog was actually showing; a created but hidden dialog
	 * stays cached.
	 */
	public static void dismissessionExpiredDialog(){
		if(sessionExpiredDialog !=null && sessionExpiredDialog.isShowing()){
			sessionExpiredDialog.dismiss();
			sessionExpiredDialog = null;
		}
	}
	
	public static void dissmissProgressDiog(){
		if(progressDialog !=null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Run after the disclaimer dialog is dismissed, through HkidrStatusChecker.
	 */
	private static void initCenterWebAd(final Activity activity){
		doNothing();
		TradeMainFragment.initCenterWebViewAd(activity);
	}
	
	/**
	 * Joins items with "|", so ["a","b","c"] gives "a|b|c"; a single item gives just that item,
	 * and null or empty gives "".
	 */
	public static String forMatParam(List<String> list){
		StringBuffer sb = new StringBuffer();
		if(list !=null && list.size() > 0){
			// Stops one short of the end and appends the last item separately, so no trailing
			// separator is written.
			for (int i = 0; i < list.size()-1; i++) {
				sb.append(list.get(i)).append("|");
			}
			sb.append(list.get(list.size()-1));
		}
		return sb.toString();
	}
	
	/**
	 * Left-pads a numeric code with zeros up to length, so ("5", 5) gives "00005"; codes already
	 * at or past length are returned as they are.
	 */
	public static String formatCode(String code, int length){
		if (code == null || code.equals("") || code.equals("-")) return "";
		try{
			// Used only as a numeric test: text such as "A1", or digits beyond int range, fail it
			// and are returned unpadded.
			Integer.valueOf(code);
		}catch(NumberFormatException e){
			return code;
		}
		String out = code;
		int len = code.length();
		if(len != 0){
			for(int i = 0;i < (length - len);i++){
				out = "0" + out;
			}
			return out;
		}else return "";
	}
	
	/**
	 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm"; zero or negative input yields "".
	 */
	public static String formatMillisToDate(long time) {
		if(time > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The zone is pinned to UTC+8, so the output does not depend on the device's time
			// zone.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));  
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			return sdf.format(cal.getTime());
		} else
			return "";
	}
	
	private static void initCenterWebAdDelayed(final Activity activity) {
		doNothing();
		TradeMainFragment.initCenterWebViewAd(activity);
	}

	/**
	 * Moves a price to the next lower tick: with step 0.01, 1.234 has residue 0.004 and drops to
	 * 1.23, while 1.23 is on a tick and drops a full step to 1.22.
	 */
	public static double getASharePriceDown(double step,double s) {
		// Floor: any price at or below 0.01 returns 0.01, whatever the step.
		if(s<=0.01)return 0.01;
		BigDecimal p = new BigDecimal(Double.toString(s));
		BigDecimal tick = new BigDecimal(Double.toString(step));
		BigDecimal residue = p.remainder(tick);
		// A residue that prints as a whole tick at three decimals is treated as zero, so the price
		// counts as already on a tick.
		if (tickFormat.format(residue.doubleValue()).equals(tickFormat.format(step))){
			residue = new BigDecimal("0.0");
		}
		// Exact zero test: an off-tick price is snapped down to the tick; an on-tick price loses
		// one full tick.
		if (residue.compareTo(BigDecimal.ZERO) != 0) {
			return p.subtract(residue).doubleValue();
		}else{
			return p.subtract(tick).doubleValue();
		}
	}

	/**
	 * Moves a price to the next higher tick: with step 0.01, 1.234 snaps down to 1.23 and adds a
	 * tick to reach 1.24, and 1.23 also goes to 1.24.
	 */
	public static double getASharePriceUp(double step, double price) {
		BigDecimal p = new BigDecimal(Double.toString(price));
		BigDecimal tick = new BigDecimal(Double.toString(step));
		BigDecimal residue = p.remainder(tick);
		if (tickFormat.format(residue.doubleValue()).equals(tickFormat.format(step))){
			residue = new BigDecimal("0.0");
		}
		// Unlike the down method, this test uses the formatted residue, so a residue below 0.0005
		// prints as ".000" and the price is treated as on a tick.
		if (tickFormat.format(residue.doubleValue()).equals(".000") ) {
			return p.add(tick).doubleValue();
		} else {
			return p.subtract(residue).add(tick).doubleValue();
		}
	}

    /**
     * Unparseable or null text falls back to 0, so it prints "0.00"; "1234.567" prints "1,234.57".
     */
    public static String getFormattedAmountMoney(String amount){
        return amountFormat.format(parseDouble(amount, 0.00));
    }
    public static String getFormattedAmountMoney(double amount){
        return amountFormat.format(amount);
    }
    /**
     * Adds grouping to integer text ("12345" gives "12,345"); text that is not an int is returned
     * unchanged after the stack trace is printed.
     */
    public static String getFormattedQty(String qty){
        try {
            Integer value = Integer.valueOf(qty);
            qty = qtyFormat.format(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return qty;
    }
    /**
     * Steps a price down using the market's spread table: the level key chosen by getSpreadKey for
     * direction -1 selects the tick in spreadTable, and the remainder logic then matches
     * getASharePriceDown.
     */
    public static double getPriceDown(int market, double s) {
        Double price = MarketDataStore.getSpreadKey(MarketDataStore.spreadLevels.get("" + market), s, -1);
        // No level for this price or market leaves the price unchanged.
        if (price == null) return s;

        Double tick = null;
        Map<Double, Double> spreadTickMap = MarketDataStore.spreadTable.get("" + market);
        //spreadTickMap may be null here.
        if (spreadTickMap != null) {
            tick = spreadTickMap.get(price);
        }
        // A level with no usable tick returns the level key itself instead of a stepped price.
        if (tick == null || tick == 0) {
            return price;
        }

        // If the tick is 0.05, then 1.23 has residue 0.03 and becomes 1.20, and 1.20 becomes 1.15.
        BigDecimal p = new BigDecimal(Double.toString(s));
        BigDecimal tickbd = new BigDecimal(Double.toString(tick));
        BigDecimal residue = p.remainder(tickbd);

        if (tickFormat.format(residue.doubleValue()).equals(tickFormat.format(tick))) {
            residue = new BigDecimal("0.0");
        }

        if(residue.compareTo(BigDecimal.ZERO) != 0){
            return p.subtract(residue).doubleValue();
        }else{
            return p.subtract(tickbd).doubleValue();
        }
    }
    /**
     * Steps a price up using the tick of the level that getSpreadKey returns for direction 1, so a
     * price at a band edge takes the tick of the band above.
     */
    public static double getPriceUp(int market, double price) {
        List<Double>priceLevel=MarketDataStore.spreadLevels.get("" + market);
        // A price with no upward level, such as one outside the table, is returned unchanged.
        if (MarketDataStore.getSpreadKey(priceLevel, price, 1) == null) return price;
        Double tick = null;
        Double upLevel=MarketDataStore.getSpreadKey(priceLevel, price, 1);
        //spreadTickMap may be null here.
        Map<Double, Double> spreadTickMap = MarketDataStore.spreadTable
                .get("" + market);
        if (spreadTickMap != null) {
            tick = spreadTickMap.get(upLevel);
        }
        // A level with no usable tick returns that level's key as the new price.
        if (tick == null || tick == 0) return upLevel;

        BigDecimal p = new BigDecimal(Double.toString(price));
        BigDecimal tickbd = new BigDecimal(Double.toString(tick));
        BigDecimal residue = p.remainder(tickbd);

        if (tickFormat.format(residue.doubleValue()).equals(tickFormat.format(tick))) {
            residue = new BigDecimal("0.0");
        }

        // On-tick prices, including residues that round to ".000", gain one tick; others snap down
        // and then gain one tick.
        if (tickFormat.format(residue.doubleValue()).equals(".000")) {
            return p.add(tickbd).doubleValue();
        } else {
            return p.subtract(residue).add(tickbd).doubleValue();
        }
    }
    
    /**
     * Parses with preciseFormat and truncates to int, so "1234.9" shows as "1,234"; text that
     * cannot be parsed shows "---".
     */
    public static String getFormattedIpoQty(String qty){
        String result = "---";
        try {
            int tmp = preciseFormat.parse(qty).intValue();
            result = qtyFormat.format(tmp);
        } catch (ParseException e) {}
        return result;
    }
    
    public static String getFormattedQty(int qty){
        return qtyFormat.format(qty);
    }

    /**
     * Reads the first eight characters as year, month and day and returns "yyyy-MM-dd"; shorter
     * non-empty input throws StringIndexOutOfBoundsException.
     */
    public static String getHistDateFromStoreDate(String storeDate) {
        if (isEmpty(storeDate)) return "";
        else return storeDate.substring(0, 4)
                + "-" + storeDate.substring(4, 6)
                + "-" + storeDate.substring(6, 8);
    }

    /**
     * Same input layout, but only "MM-dd" is returned.
     */
    public static String getHistDateFromStoreDate2(String storeDate) {
        if (isEmpty(storeDate)) return "";
        else return storeDate.substring(4, 6)
                + "-" + storeDate.substring(6, 8);
    }

    /**
     * Turns URL-encoded JSON object text into a flat key-to-string map; on any failure the map
     * holds whatever was collected so far, which may be nothing.
     */
    public static HashMap<String, String> getJSONData(String string) {
		HashMap<String, String> mapVal = new HashMap<String, String>();

		try {
			try {
				// The whole string is decoded before it is parsed, so "+" becomes a space and
				// percent escapes are resolved in keys and values alike.
				string = URLDecoder.decode(string, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsObj = new JSONObject(string);
				Iterator<String> jsonit = jsObj.keys();
				while (jsonit.hasNext()) {
					String key = jsonit.next();
					// getString turns non-string values, nested objects included, into their text
					// form.
					mapVal.put(key, jsObj.getString(key));
				}
			} catch (JSONException e) {
				if (Log.isLoggable("TradeUtil", Log.ERROR))
					Logger.error("TradeUtil", "JSONException:" + e.getMessage());
			}
		} catch (Exception ex) {
		}
		return mapVal;

	}

	/**
	 * Parses a JSON array of objects into one string map per element, keeping array order.
	 */
	public static ArrayList<HashMap<String, String>> getListByKey(String string) {
		ArrayList<HashMap<String, String>> listVal = new ArrayList<HashMap<String, String>>();
		try {

			JSONArray jsArys = new JSONArray(string);

			for (int i = 0; i < jsArys.length(); i++) {
				HashMap<String, String> mapVal = new HashMap<String, String>();
				JSONObject jsObj = jsArys.getJSONObject(i);
				@SuppressWarnings("unchecked")
				Iterator<String> jsonit = jsObj.keys();
				String key, value;
				while (jsonit.hasNext()) {
					key = jsonit.next();
					value = jsObj.getString(key);
					try {
						// Unlike getJSONData, each value is decoded on its own after parsing; keys
						// are left as they are.
						value = URLDecoder.decode(value, "UTF-8");
						mapVal.put(key, value);
					} catch (UnsupportedEncodingException e) {
						// If decoding fails, the raw value is kept so the key is not lost.
						mapVal.put(key, value);
						if (Log.isLoggable("TradeUtil", Log.ERROR)) {
							Logger.error("TradeUtil",
									"JSONException:" + e.getMessage());
						}
					}
				}
				listVal.add(mapVal);
			}
		} catch (JSONException e) {
			if (Log.isLoggable("TradeUtil", Log.ERROR)) {
				Logger.error("TradeUtil", "JSONException:" + e.getMessage());
			}
		}
		return listVal;
	}
	
	/**
	 * Needs at least twelve characters laid out as yyyyMMddHHmm and returns "yyyy-MM-dd HH:mm".
	 */
	public static String getUIDatetimeFromStoreDatetime(String storeDate) {
        if (isEmpty(storeDate)) return "";
        else return storeDate.substring(0, 4)
                + "-" + storeDate.substring(4, 6)
                + "-" + storeDate.substring(6, 8)
                + " " + storeDate.substring(8, 10)
                + ":" + storeDate.substring(10, 12);
    }

    /**
     * Needs at least fourteen characters; only the time part (HH:mm:ss) of the store timestamp is
     * returned.
     */
    public static String getUIDatetimeFromStoretime(String storeDate) {
        if (isEmpty(storeDate)) return "";
        else return storeDate.substring(8, 10)
                + ":" + storeDate.substring(10, 12)
                + ":" + storeDate.substring(12, 14);
    }

    /**
     * Looks the code up in the mapping from MarketDataStore first; when that map is missing or
     * holds no entry, the market prefix is stripped instead.
     */
    public static String getUSIBCode(String usmsCode) {
        if (TextUtils.isEmpty(usmsCode)) return "";
        String ibCode = null;
        if (MarketDataStore.getUsMsIbMap() != null) {
            ibCode = MarketDataStore.getUsMsIbMap().get(usmsCode);
        }
        // replaceFirst takes a regex, so "." matches any one character: "US.XYZ" gives "XYZ", as
        // does "US_XYZ".
        return ibCode == null ? usmsCode.replaceFirst("US.", "") : ibCode;
    }

    /**
     * Tick is 0.001 up to and including 1 and 0.01 above it: 1.005 has residue 0.005 and drops to
     * 1.00, while 1.0 itself drops by 0.001 to 0.999.
     */
    public static double getUSPriceDown(double s) {
        double tickSize = 0.001;
        // Floor at one small tick, so 0.001 or less returns 0.001.
        if (s <= tickSize) return 0.001;
        if (s > 1) tickSize=0.01;
        BigDecimal p = new BigDecimal(Double.toString(s));
        BigDecimal tick = new BigDecimal(Double.toString(tickSize));
        BigDecimal residue = p.remainder(tick);
        if (tickFormat.format(residue.doubleValue()).equals(tickFormat.format(tickSize))){
            residue = new BigDecimal("0.0");
        }
        if (residue.compareTo(BigDecimal.ZERO) != 0) {
            return p.subtract(residue).doubleValue();
        }else{
            return p.subtract(tick).doubleValue();
        }
    }

    /**
     * Here the boundary is inclusive: 1.0 already uses the 0.01 tick and rises to 1.01, while
     * 0.999 rises by 0.001 to 1.0.
     */
    public static double getUSPriceUp(double s) {
        double tickSize = 0.001;
        if (s >= 1) tickSize = 0.01;
        BigDecimal p = new BigDecimal(Double.toString(s));
        BigDecimal tick = new BigDecimal(Double.toString(tickSize));
        BigDecimal residue = p.remainder(tick);
        if (tickFormat
                .format(residue.doubleValue()).equals(tickFormat.format(tickSize))){
            residue = new BigDecimal("0.0");
        }
        if (tickFormat.format(residue.doubleValue()).equals(".000")) {
            return p.add(tick).doubleValue();
        } else {
            return p.subtract(residue).add(tick).doubleValue();
        }
    }
    
    /**
     * Reports whether the disclaimer flag stored for the logged-in account is non-zero.
     */
    public static boolean haveShownDisclaimerDialogSharedPreference(){
		int status = 0;
		
		String accInfo = TradeLoginManager.getValue("accountId");

		SharedPreferences sharedPreferences = AuxiliaryUtil.getGlobalContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
		// The preference key joins "isShow" with the encrypted account id, so each account keeps
		// its own flag in the "PrefAll" file; a missing key reads as 0, meaning not shown.
		status = sharedPreferences.getInt("isShow"+TripleDesEncryptor.encryptString(accInfo),status);
		
		return status!=0;
	}
    
    /**
     * Converts a fourteen-digit store timestamp to "yyyy/MM/dd"; a parse failure returns "".
     */
    public static String iPODateFormatter(String input) {
        String result = "";
        try {
            Date date = storeDateTimeFormat.parse(input);
            result = ipoDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * formats the ipo date with the weekday of the current locale and the time
     *
     * @param input input date
     * @param globalContext globalContext
     * @return result
     */
    public static String iPODateFormatterLong(String input, Context globalContext) {
        // The weekday comes from the app's current locale setting, read from the global context,
        // and not from the device default.
        String result = "";
        try {
            Date date = storeDateTimeFormat.parse(input);
            java.util.Locale locale = SettingHelper.getCurrentLocale(AuxiliaryUtil.getGlobalContext());
            // The %ta conversion gives the abbreviated weekday name, which sits between the date
            // and the HH:mm time.
            result = ipoDateFormat.format(date) + "(" + String.format(locale, "%ta", date) + ") " + timeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same parse, but the output keeps the time as "yyyy/MM/dd HH:mm"; a failure returns "".
     */
    public static String iPODateLongFormatter(String input) {
        String result = "";
        try {
            Date date = storeDateTimeFormat.parse(input);
            result = ipoDateTimeFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Checks a price against the market's spread table: it must be at least 0.01, not below the
     * first level, and a whole number of ticks above its own level's key.
     */
    public static boolean isValidPrice(int market, double price){
        if (price < 0.01)
            return false;
        List<Double>priceLevel=MarketDataStore.spreadLevels.get("" + market);
        if (priceLevel == null)
            return false;
        // Direction 0 asks for the level that contains the price itself, not a neighbouring one.
        Double currentKey=MarketDataStore.getSpreadKey(priceLevel, price, 0);
        Double tick = null;
        Map<Double, Double> spreadTick = MarketDataStore.spreadTable
                .get("" + market);
        if (spreadTick != null) {
            tick = spreadTick.get(currentKey);
        }
        if (tick == null || tick == 0)
            return false;
        // Any price below the lowest listed level is rejected even when the table gives it a tick.
        if (price < priceLevel.get(0)) {
            return false;
        } else {
            BigDecimal p = new BigDecimal(Double.toString(price));
            BigDecimal tickbd = new BigDecimal(Double.toString(tick));
            BigDecimal residue = new BigDecimal(0);

            BigDecimal keyBD = new BigDecimal(Double.toString(currentKey));

            // The remainder is measured from the level key rather than from zero: with key 0.50
            // and tick 0.01, 0.755 leaves 0.005 and is rejected, while 0.75 leaves 0 and passes.
            residue = p.subtract(keyBD).remainder(tickbd);

            if (tickFormat.format(residue.doubleValue()).equals(tickFormat.format(tick))) {
                residue = new BigDecimal("0.0");
            }

            if(residue.compareTo(BigDecimal.ZERO) != 0){
                return false;
            }else{
                return true;
            }
        }
    }
    
    /**
     * With lot size 100, 300 is valid and 250 is not; zero or negative quantities are always
     * invalid.
     */
    public static boolean isValidQty(int qty, int lotsize){
        if (qty <= 0) return false;
        // A missing or non-positive lot size is logged but accepts any positive quantity, so
        // orders are not blocked by bad reference data.
        if (lotsize <= 0) {
            if (Log.isLoggable("TradeUtil", Log.ERROR))
                Logger.error("TradeUtil", "isValidQty: Invalid lot size:" + lotsize);
            return true;
        } else return (qty % lotsize) == 0;
    }
    
    /**
     * Packs the order parameters into a bundle (quantity 0, action "N", source screen 2001) and
     * either opens the trade screen or queues it behind login.
     */
    public static void openNewOrderWindow(String BIT_ASK, double price, String stockCode, boolean setnominalPrice) {
        Intent i = new Intent();

        Bundle bundle = new Bundle();
        bundle.putString("STOCK_CODE", stockCode);
        bundle.putString("BID_ASK", BIT_ASK);
        bundle.putBoolean("SET_NOMINAL_PRICE", setnominalPrice);
        bundle.putDouble("PRICE", price);
        bundle.putInt("QTY", 0);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putInt("SRC", 2001);

        bundle.putInt("NEED_JUMPTO", 4);

        i.putExtras(bundle);
        // When logged in, the bundle is passed through static AppUiHelper fields that the started
        // screen reads.
        if (MainHelper.isLoginOn()){
            AppUiHelper.lastNotificationBundle = bundle;
            AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_trade);
            AppUiHelper.startCommonAct(2001);
        }else{
            AppUiHelper.pendingNewsBundle = bundle;
            AppUiHelper.jumpAfterLogin = true;
            AppUiHelper.defaultFinStatusText = AuxiliaryUtil.getString(R.string.com_talrotia_trade);
            AppUiHelper.notificationTargetId =
                    2001;
            MainHelper.getWindowHandleInterface().showLoginOrLogoutPop(AuxiliaryUtil.getCurActivity());
        }
    }
    /**
     * parse a string into an int
     *
     * @param str
     * @param defInteger value returned when parsing fails
     * @return
     */
    public static int parseToInt(String str, int defInteger){
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defInteger;
    }
    /**
     * parse a string into a long
     *
     * @param str
     * @return
     */
    public static long parseToLong(String str){
        // Returns 0 for unparseable text, which callers cannot tell apart from a real "0".
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


	
	/**
	 * Copies quote fields from a keyed map into quoteData; each field is written only when its key
	 * is present, so a partial update keeps earlier values for absent keys.
	 */
	public static void setReturnDataForHK(String stkCode, QuoteData quoteData, Map<String,Object> maps){
		quoteData.setCode(stkCode);
		// The name is built from up to three name fields, and runs if any one of them is present.
		if(maps.containsKey("2")||maps.containsKey("3")||maps.containsKey("4")){
			quoteData.setName(AppUtils.processCodeName(maps.get("2"), maps.get("3"), maps.get("4")));
		}
		if(maps.containsKey("9")){
			quoteData.setMthHigh(StringUtil.formatStockNominal(maps.get("9"), 3));
		}
		if(maps.containsKey("10")){
			quoteData.setMthLow(StringUtil.formatStockNominal(maps.get("10"), 3));
		}
		if(maps.containsKey("11")){
			quoteData.setWkHigh52(StringUtil.formatRoundNumber(maps.get("11"),3,4,false));
		}
		if(maps.containsKey("12")){
			quoteData.setWkLow52(StringUtil.formatRoundNumber(maps.get("12"),3,4,false));
		}
		if(maps.containsKey("34")){
			quoteData.setNominal(StringUtil.formatStockNominal(maps.get("34"), 3));
		}
		if(maps.containsKey("41")){
			quoteData.setHigh(StringUtil.formatRoundNumber(maps.get("41"),3,4,false));
		}
		if(maps.containsKey("42")){
			quoteData.setLow(StringUtil.formatRoundNumber(maps.get("42"),3,4,false));
		}
		// A present key with a null value is stored as "" rather than "null".
		if(maps.containsKey("286")){
		  quoteData.setSuspend(maps.get("286")==null?"":(maps.get("286")+""));
		}
		if(maps.containsKey("217")){
		    quoteData.setHk_ip_date(maps.get("217")==null?"":(maps.get("217")+""));
		}
		if(maps.containsKey("223")){
			quoteData.setEvent(maps.get("223")==null?"":(maps.get("223")+""));
		}
		if(maps.containsKey("315")){
			// Unlike the other fields, this one is read through PortfolioManager from the whole
			// map, not from a single key.
			quoteData.setAshareEvent(PortfolioManager.getAEventFromMap(maps));
		}
	
	}
	/**
	 * Works like setReturnDataForHK, but the name comes from key "4" only and the fields also
	 * include previous close and a financial status.
	 */
	public static void setReturnDataForUS(String stkCode,QuoteData quoteData,Map<String,Object> maps){
		quoteData.setCode(stkCode);
		if(maps.containsKey("4")){
			quoteData.setName(maps.get("4")==null?"":maps.get("4")+"");
		}
		if(maps.containsKey("9")){
			quoteData.setMthHigh(StringUtil.formatStockNominal(maps.get("9"), 3));
		}
		if(maps.containsKey("10")){
			quoteData.setMthLow(StringUtil.formatStockNominal(maps.get("10"), 3));
		}
		if(maps.containsKey("11")){
			quoteData.setWkHigh52(StringUtil.formatRoundNumber(maps.get("11"),3,4,false));
		}
		if(maps.containsKey("12")){
			quoteData.setWkLow52(StringUtil.formatRoundNumber(maps.get("12"),3,4,false));
		}
		if(maps.containsKey("34")){
			quoteData.setNominal(StringUtil.formatStockNominal(maps.get("34"), 3));
		}
		if(maps.containsKey("49")){
		    Logger.debug("US_test", stkCode + ", close = "+maps.get("49"));
			quoteData.setPrvClose(StringUtil.formatStockNominal(maps.get("49"), 3));
		}
		if(maps.containsKey("41")){
			quoteData.setHigh(StringUtil.formatRoundNumber(maps.get("41"),3,4,false));
		}
		if(maps.containsKey("42")){
			quoteData.setLow(StringUtil.formatRoundNumber(maps.get("42"),3,4,false));
		}
		if(maps.containsKey("286")){
		  quoteData.setSuspend(maps.get("286")==null?"":(maps.get("286")+""));
		}
		if(maps.containsKey("223")){
			quoteData.setEvent(maps.get("223")==null?"":(maps.get("223")+""));
		}
		// The status key depends on the exchange code: exactly "NASDAQ" reads key "470", and any
		// other value reads "471".
		if(maps.containsKey("451")){
			String exCode = AppUtils.getStringFromMap(maps, "451");
			if("NASDAQ".equals(exCode))
				quoteData.setFin_status(QuoteHelper.getStringFromMap(maps, "470"));
			else
				quoteData.setFin_status(QuoteHelper.getStringFromMap(maps, "471"));
		}

	}
	
	
	/**
	 * Does nothing unless amending is allowed and the user is logged in; otherwise it either shows
	 * the disclaimer or goes straight to the status check and the advert.
	 */
	public static void showDisclaimerDialog(final Activity activity){
		if(OrderStatusConfig.allowAmend && MainHelper.isLoginOn()){
			// True only when this account's preference flag is unset and no disclaimer is already
			// open.
			if (isNeedToShowDisclaimerDialog()){
				Dialog dialog = new DisclaimerDialog(activity, true);
				if(activity != null && !dialog.isShowing()){
					dialog.show();
				}
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						onDisclaimerDismissed(activity, dialog);
					}
				});
				// Set after the dialog is created and shown, so later calls see the flag and skip
				// a duplicate.
				disclaimerShowing = true;
			}else{
				// With no disclaimer needed, the status check runs right away and then loads the
				// delayed advert.
				HkidrStatusChecker.getInstance().handleThenRun(activity, new Runnable() {
					@Override
					public void run() {
						initCenterWebAdDelayed(activity);
					}
				});
			}
		}
	}
	
	/**
	 * Runs the status check once the disclaimer closes, so the advert loads only after both steps.
	 */
	private static void onDisclaimerDismissed(final Activity activity, DialogInterface dialog){
		HkidrStatusChecker.getInstance().handleThenRun(activity, new Runnable() {
			@Override
			public void run() {
				initCenterWebAd(activity);
			}
		});

	}

    /**
     * Steps a quantity down to the previous lot multiple: with lot 100, 250 gives 200 and 300
     * gives 200; 100 gives 0, and zero or negative input gives 0.
     */
    public static int getQtyDown(int qty, int lotsize) {
        // A missing lot size returns the quantity unchanged rather than dividing by zero.
        if(lotsize <= 0){
            return qty;
        }
        if (qty <= 0)
            return 0;
        int devAmount = qty % lotsize;
        if (devAmount != 0) {
            return qty - devAmount;
        }
        return qty - lotsize;
    }

    /**
     * Steps a quantity up to the next lot multiple: with lot 100, 250 gives 300, 300 gives 400 and
     * 0 gives 100; negative input gives 0.
     */
    public static int getQtyUp(int qty, int lotsize) {
        if(lotsize <= 0){
            return qty;
        }
        if (qty < 0)
            return 0;
        int devAmount = qty % lotsize;
        int aq = devAmount != 0 ? qty - devAmount : qty;
        return aq + lotsize;
	}
	
	/**
	 * Shows a full-screen popup with a web page of order-type information.
	 */
	@Deprecated
	public static void showMarkWeb(Context context, int marketType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View markweb = inflater.inflate(R.layout.com_talrotia_trade_markweb, null);
		
		final WebView webView = (WebView) markweb.findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);

		ImageView close = (ImageView) markweb.findViewById(R.id.close);
		AuxiliaryUtil.reSizeView(close, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		
		webView.loadUrl(AdvertisementHelper.getOrderTypesInfoUrl("HKG"));

		// Passing true makes the popup focusable, so it takes touches and back presses while open.
		final PopupWindow popup = new PopupWindow(markweb,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setTouchable(true);
		markweb.setFocusable(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto and tel links are handed to outside apps through the current activity,
				// and a toast is shown when no app can handle them; other URLs load inside the
				// same WebView.
				if (url.startsWith("mailto:")) {
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						AuxiliaryUtil.getCurActivity().startActivity(mailIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
					}
				} else if (url.startsWith("tel:")) {
					Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						AuxiliaryUtil.getCurActivity().startActivity(callIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(AuxiliaryUtil.getCurActivity(), AuxiliaryUtil.getString(R.string.no_related_app_msg), Toast.LENGTH_LONG).show();
					}
				} else
					view.loadUrl(url);
				// Returning true means the WebView never navigates by itself; every link goes
				// through the branches above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The popup is shown only once the page has finished loading, on the decor view of
				// whatever activity is current then.
				popup.showAtLocation(AuxiliaryUtil.getCurActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		close.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}
	
	/**
	 * Dismisses the progress dialog first so the error is not hidden behind it, and reuses the
	 * single error dialog so repeated failures do not stack.
	 */
	public static void showNetErrorMsg(){
	    TradeUtil.dissmissProgressDiog();
		if (netErrorDialog == null) {
			netErrorDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
		}
		if (!netErrorDialog.isShowing()) { 
			netErrorDialog.showMsg(AuxiliaryUtil.getString(R.string.com_talrotia_net_error)+":E6 ");
		}
	}

	/**
	 * Creates the loading dialog on first use and starts it only when it is not already showing,
	 * so nested calls show one spinner.
	 */
	public static void showProgressDiog(){
		if(progressDialog==null){
			progressDialog=new TradeMsgDialog(TradeMsgDialog.LOADING);
		}
		if(!progressDialog.isShowing()){
			progressDialog.Loading(AuxiliaryUtil.getString(R.string.com_talrotia_loading));
		}
	}	
	
	/**
	 * If the expiry dialog is already up, only the progress dialog is cleared, so repeated expiry
	 * responses do not reopen it or add listeners.
	 */
	public static void showSessionExpiredMsg(){		
		if(sessionExpiredDialog!=null && sessionExpiredDialog.isShowing()){
			TradeUtil.dissmissProgressDiog();
			return;
		}
		if(sessionExpiredDialog==null){
			sessionExpiredDialog=new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
		}
		TradeUtil.dissmissProgressDiog();
		if(!sessionExpiredDialog.isShowing()){
			sessionExpiredDialog.showMsg(AuxiliaryUtil.getString(R.string.RTN00003));
			// On confirm: close any login dialog, flag the expired session for LoginState, log
			// out, then drop the cached dialog so a later expiry builds a new one.
			sessionExpiredDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
				@Override
				public void doConfirm() {
					if (LoginState.loginDialog != null) {
	                    LoginState.loginDialog.dismiss();
	                }
	                LoginState.sessionExpired = true;
	                MainHelper.goToLogout();
	                sessionExpiredDialog = null;
				}
			});
		}
	}
	
	/**
	 * Always anchors the toast to AppUtils.mainActivity rather than to the caller's activity.
	 */
	public static void showToast(String msg) {
	    new TalrotiaCustomToast(AppUtils.mainActivity).setText(msg).show();
	}

	/**
	 * Shows the alert at most once per set of the isChinaUser flag: the flag is cleared right
	 * after showing, so later calls do nothing until it is set again.
	 */
	public static void showUserNotInMainlandChinaAlertDialog(Activity activity) {
		if(LoginSessionManager.isChinaUser){
			TradeMsgDialog dialog = new TradeMsgDialog(activity, TradeMsgDialog.NOLY_CONFIRM_BTN);
			dialog.setTitle(AuxiliaryUtil.getString(R.string.alert_msg_title));
			dialog.showMsg(AuxiliaryUtil.getString(R.string.alert_13_dollar_package_delay));
			LoginSessionManager.isChinaUser = false;
		}
	}

	/**
	 * Removes leading zeros by turning them into spaces and trimming: "00700" gives "700", "000"
	 * gives "", and inner zeros stay; surrounding whitespace is trimmed as well.
	 */
	public static String trimStockCode(String in) {
		if (in == null) return "";
		StringBuffer sb = new StringBuffer(in);
		int len = sb.length();
		for (int i = 0; i < len; i++) {
			if (sb.charAt(i) == '0') sb.setCharAt(i, ' ');
			else break;
		}
		return sb.toString().trim();
	}

	/**
	 * URL-decodes the text and then turns each literal backslash-n pair into a real newline
	 * character.
	 */
	public static String turnUnicode(String str){
		try{
			str =URLDecoder.decode(str, "utf-8");//decode
			if (str.contains("\\n")) {
				// Character.toChars(10) is the line-feed character, so the two-character sequence
				// becomes one line break.
				return str.replace("\\n", new String(Character.toChars(10)));
			}
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();	
		}
		return str;
	}
	
	/**
	 * Any failure, null included, returns defaultValue without logging.
	 */
	public static double parseDouble(String str, double defaultValue){
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	/**
	 * Like parseToInt(str, 0): failures print a stack trace and return 0.
	 */
	public static int parseToInt(String str){
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * qtyFormat has no fraction digits, so doubles are rounded HALF_EVEN: 1234.6 gives "1,235" and
	 * 2.5 gives "2".
	 */
	public static String getFormattedQty(double qty) {
		return qtyFormat.format(qty);
	}

	public static int dip2px(Context context, float dp)
	{
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
		// density 1.5 is 4.5, which becomes 5.
		return (int)(0.5F + dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Rounds to a whole number with grouping, so 1234.5 gives "1,234" under HALF_EVEN.
	 */
	public static String getFormattedAmountMoneyNoDec(double amount) {
		return intFormat.format(amount);
	}

	/**
	 * Two decimals with grouping; no percent sign is added, unlike toPercentString.
	 */
	public static String getFormattedIpoPercent(double percent) {
		return ipoPercentFormat.format(percent);
	}

	/**
	 * Parses and then reformats with three decimals, so "1234.5" gives "1,234.500".
	 */
	public static String getFormattedMoney(String money) {
		return moneyFormat.format(getParsedMoney(money));
	}

	/**
	 * Same parse as getFormattedMoney but prints two decimals, so "1234.5" gives "1,234.50".
	 */
	public static String getFormattedMoney2Dex(String money) {
		return amountFormat.format(getParsedMoney(money));
	}

	public static String getFormattedPrice(double price) {
		return priceFormat.format(price);
	}

	/**
	 * Looks up a resource id by name in this app's package; Resources.getIdentifier returns 0 when
	 * no resource matches.
	 */
	public static int getIdentifierByName(Context context, String defType, String name) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	// returns NaN when the text is not a number in the money format
	public static double getParsedMoney(String money) {
		try {
			// NumberFormat.parse reads from the start of the text and ignores anything after the
			// number, so "12.5abc" gives 12.5.
			return moneyFormat.parse(money).doubleValue();
		} catch (ParseException e) {
			return Double.NaN;
		}
	}
	
	private static void doNothing(){
		
	}

	public static boolean isEmpty(String str) {
		return AuxiliaryUtil.isEmpty(str);
	}

	/**
	 * Checks only the first and last characters, so "[1]" is false and "{x}" is true; a null
	 * string throws.
	 */
	public static boolean isJSON(String str) {
		return str.startsWith("{") && str.endsWith("}");
	}

	/**
	 * Both conditions must hold: the account has not recorded a shown disclaimer, and none is open
	 * now.
	 */
	public static boolean isNeedToShowDisclaimerDialog() {
		return !haveShownDisclaimerDialogSharedPreference() && !disclaimerShowing;
	}

	/**
	 * Scales a fraction to a percentage with two decimals, so 0.1234 gives "12.34%".
	 */
	public static String toPercentString(double value) {
		return ipoPercentFormat.format(value * 100.0) + "%";
	}
}
