/*
 * Static helpers shared by the US quote screens: they build the remark line, reformat the update
 * time, compose exchange filters, map trade-status letters to text and copy quote fields into
 * QuoteData. usTradeStatus and updateTime are process-wide; the sendTradeStatus callbacks write
 * them, and createQuoteRemarksString and handUSRemark read them. After storing a new status,
 * sendTradeStatus posts 11113 to the caller's handler so the screen can rebuild its remarks.
 */
package app.market2;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import app.model.QuoteData;
import app.request.RequestApi;

public class UsQuoteUtils {

	private static SimpleDateFormat sourceDateFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy HH:mm");
	private static SimpleDateFormat displayDateFormat = StringUtil.getSimpleDateFormat("MM-dd HH:mm");
	/**
	 * Empty until sendTradeStatus fills them; an empty status shows as "--".
	 */
	public static String usTradeStatus = "";
	public static String updateTime = "";

	public static String createQuoteRemarksString(boolean isStreaming,boolean isWithProvidedBy) {
		// Streaming returns only the status text. Otherwise the result is the tip, status, a
		// space, updateTime and optionally a comma with the provided-by text, matching
		// handUSRemark's non-streaming branch.
		if (isStreaming) {
			return getUsStatus(usTradeStatus);
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(AppUtils.getString(ConfigurationUtils.isUSQuoteTypeRT() ? R.string.com_talrotia_tip_realtime : R.string.com_talrotia_tip_dl15)).append(getUsStatus(usTradeStatus))
					.append(" ").append(updateTime);
			if (isWithProvidedBy) {
				builder.append(AppUtils.getComma())
						.append(AppUtils.getString(R.string.remark_provided_by_talrotia));
			}
			return builder.toString();
		}
	}

	/**
	 * Day/month/year hour:minute becomes month-day hour:minute. Parsing stops after the minutes,
	 * so trailing text is dropped. Null or empty gives "", and an unparseable value is returned
	 * unchanged.
	 */
	public static String formatTime(String time) {
		if (StringUtil.isEmpty(time))
			return "";
		try {
			Date date = sourceDateFormat.parse(time);
			return displayDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Each extra filter is ORed onto the six exchange terms and the whole is parenthesised;
	 * getFilters("36>0") ends in "|451=IEX|36>0)". With no arguments the varargs array is empty
	 * rather than null.
	 */
	public static String getFilters(String... addFilters) {
		StringBuilder builder = new StringBuilder("451=NYSE|451=NASDAQ|451=ARCA|451=NYSE-M|451=BZX|451=IEX");
		if (addFilters != null)
			for (String filter : addFilters) {
				builder.append("|");
				builder.append(filter);
			}
		return "("+builder+")";
	}

	public static String getUsStatus(String status) {
		// Only O, N, P, R and C have texts; any other status, null or empty, becomes "--".
		if (!TextUtils.isEmpty(status))
			switch (status) {
				case "O":
					return AppUtils.getString(R.string.com_talrotia_tip_trade_status_O);
				case "N":
					return AppUtils.getString(R.string.com_talrotia_tip_trade_status_N);
				case "P":
					return AppUtils.getString(R.string.com_talrotia_tip_trade_status_P);
				case "R":
					return AppUtils.getString(R.string.com_talrotia_tip_trade_status_R);
				case "C":
					return AppUtils.getString(R.string.com_talrotia_tip_trade_status_C);
			}
		return "--";
	}

	public static void handUSRemark(boolean isStreaming) {
		// Writes into BaseQuoteFragment's static views, skipping any that are null.
		if (BaseQuoteFragment.remarksLayout != null) {
			BaseQuoteFragment.remarksLayout.setVisibility(View.VISIBLE);
		}
		if (isStreaming) {
			if (BaseQuoteFragment.remarksBar != null) {
				BaseQuoteFragment.remarksBar.setVisibility(View.VISIBLE);
				BaseQuoteFragment.remarksBar.setText(getUsStatus(usTradeStatus));
			}
		} else {
			if (BaseQuoteFragment.remarksBar != null) {
				BaseQuoteFragment.remarksBar.setVisibility(View.VISIBLE);
				String delayed = AppUtils.getString(ConfigurationUtils.isUSQuoteTypeRT() ? R.string.com_talrotia_tip_realtime : R.string.com_talrotia_tip_dl15);
				BaseQuoteFragment.remarksBar.setText((delayed + getUsStatus(usTradeStatus) + " " + updateTime) + AppUtils.getComma() + AppUtils.getString(R.string.remark_provided_by_talrotia));
			}
		}
	}

	public static void setReturnCodeData(String code, QuoteData stock, Map<String, Object> map) {
		// Keys missing from a partial update leave the earlier values on stock.
		stock.setCode(code);
		if (map.containsKey("4")) {
			stock.setName(QuoteHelper.getStringFromMap(map,"4"));
		}
		if (map.containsKey("9")) {
			stock.setMthHigh(QuoteHelper.formatUsPrice(map.get("9")));
		}
		if (map.containsKey("10")) {
			stock.setMthLow(QuoteHelper.formatUsPrice(map.get("10")));
		}
		if (map.containsKey("11")) {
			stock.setWkHigh52(QuoteHelper.formatUsPrice(map.get("11")));
		}
		if (map.containsKey("12")) {
			stock.setWkLow52(QuoteHelper.formatUsPrice(map.get("12")));
		}
		if (map.containsKey("49")) {
			stock.setPrvClose(QuoteHelper.formatUsPrice(map.get("49")));
		}
		if (map.containsKey("34")) {
			stock.setNominal(QuoteHelper.formatUsPrice(map.get("34")));
		}
		if (map.containsKey("41")) {
			stock.setHigh(QuoteHelper.formatUsPrice(map.get("41")));
		}
		if (map.containsKey("42")) {
			stock.setLow(QuoteHelper.formatUsPrice(map.get("42")));
		}
		if (map.containsKey("40")) {
			stock.setChg(QuoteHelper.formatUsChg(map.get("40")));
		}
		if (map.containsKey("36")) {
			stock.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
		}
		if (map.containsKey("286")) {
			stock.setSuspend(QuoteHelper.getStringFromMap(map,"286"));
		}
		if (map.containsKey("223")) {
			stock.setEvent(QuoteHelper.getStringFromMap(map,"223"));
		}
		if (map.containsKey("451")) {
			// If field 451 equals NASDAQ the status comes from key 470; any other value uses 471.
			stock.setFin_status(QuoteHelper.getStringFromMap(map,"NASDAQ".equals(QuoteHelper.getStringFromMap(map, "451"))?"470":"471"));
		}
	}

	public static void sendTradeStatus(final Handler handler) {
		RequestApi.requestUSTradeStute(new RefreshContentLibFragment.QuoteResponseListener() {
			// errorResponse is empty, so a failed request leaves usTradeStatus and updateTime as
			// they were.
			@Override
			public void errorResponse() {

			}

			@Override
			public void handleTime(String[] time) {
				// A third space-separated part of time[1] is kept as a zone and appended after the
				// reformatted time; with fewer parts the zone is "" and a trailing space remains.
				if (time != null && time.length > 1) {
					updateTime = time[1];
					String zone = updateTime != null && updateTime.split(" ").length > 2 ? updateTime.split(" ")[2] : "";
					updateTime = formatTime(updateTime) + " " + zone;
				}
			}

			@Override
			public void handleQuoteData(QuoteQueue queue) {
				if (queue.size() > 0) {
					Collection<QuoteStruct> data = queue.getQueue();
					for (QuoteStruct quoteStruct : data) {
						// Only a struct coded US that carries field 302 updates the status, and
						// each match posts 11113.
						if ("US".equals(quoteStruct.getCode())) {
							Map<String, Object> fieldValueMap = quoteStruct.getFieldValueMap();
							if (fieldValueMap.containsKey("302")) {
								usTradeStatus = QuoteHelper.getStringFromMap(fieldValueMap,"302");
								handler.sendEmptyMessage(11113);
							}
						}
					}
				}
			}

		});
	}
}
