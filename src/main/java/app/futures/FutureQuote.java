/*
 * Holds display-ready strings for one futures contract and fills them step by step from pushed
 * QuoteStruct field maps. Setting the code, through the constructor or setCode, works out the
 * decimal precision and the month index. upDate copies only the keys that are present, formats
 * numbers to that precision, recomputes the average per tick and merges depth levels. Callers set
 * the underlying code and the index close and settlement values, and ChartPanel reads them to
 * build the chart's reference line.
 */
package app.futures;

import android.text.TextUtils;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.storage.struct.QuoteStruct;

import app.market.data.AskBid;
import app.market.data.DepthMap;
import app.market.data.IndicatorDay;

import java.util.List;
import java.util.Map;

/**
 * 期货指标详情
 */
public class FutureQuote {
	/** 期货代码 */
	private String code;
	/** 名称简码 */
	private String shortCode;
	/** 按盘价 */
	private String nominal;
	/** 涨跌 */
	private String chg;
	/** 涨跌幅 */
	private String chgPer;
	/** 收市 */
	private String close;
	/** 开市 */
	private String open;
	/** 最高 */
	private String high;
	/** 最低 */
	private String low;
	/** 升贴水 */
	private String prem;
	/** 升贴水名称 */
	private String premName;
	/** 买盘 */
	private String bid;
	/** 卖盘 */
	private String ask;
	private IndicatorDay vts;
	/** 相关指数代码 */
	private String underlyCode;
	/** 买卖盘 */
	private AskBid bidAskData;
	/** 成交量 */
	private String vol;
	/** 笔数 */
	private String tick;
	/** 笔均 */
	private String volTick;
	/** 前成交量 */
	private String prvVol;
	private String gol;
	private String nol;
	/** 深度数据 */
	private DepthMap futureDepthMap;
	/** 精度 */
	private int digit;
	/** 月份index */
	private int monthIndex = -1;
	/** 是否是T版 */
	private boolean tCode = true;

	/** 指数按盘价 */
	private Double indexNominal = null;
	/** 指数收市 */
	private Double indexClose = null;

	/**
	 * Leaves code null, digit 0 and monthIndex -1 until setCode is called. tCode stays true.
	 */
	public FutureQuote() {
		super();
	}

	public FutureQuote(boolean tCode, String code) {
		super();
		this.tCode = tCode;
		this.code = code;
		this.digit = FutureUtil.getFutureDP(code);
		calculateMonthIndex(code);
	}

	/**
	 * Recomputes precision and the month index. If the lookup finds no list, the previous
	 * monthIndex is kept.
	 */
	public void setCode(String code) {
		this.code = code;
		this.digit = FutureUtil.getFutureDP(code);
		calculateMonthIndex(code);
	}

	/**
	 * Ignores quotes for another code, and quote.getCode() must not be null. Keys that are absent
	 * leave the earlier value in place, so the object builds up from partial pushes.
	 */
	public void upDate(QuoteStruct quote) {
		if (quote == null) {
			return;
		}
		if (quote.getCode().equals(this.code)) {
			Map<String, Object> map = quote.getFieldValueMap();
			if (map.containsKey("422")) {
				this.vts = (IndicatorDay) map.get("422");
			}
			if (map.containsKey("119")) {
				// Handled before bid and ask so their formatting uses this push's order book. A
				// null value becomes an empty AskBid instead of null.
				this.bidAskData = map.get("119") == null ? new AskBid() : (AskBid) map.get("119");
			}
			if (map.containsKey("53")) {
				this.bid = map.get("53") == null ? "" : "" + map.get("53");
				// If this push has no order book, the one stored earlier is used.
				this.bid = FutureUtil.formatBidAsk(bid, this.bidAskData == null ? null : this.bidAskData.getBid(), quote.getCode());
			}
			if (map.containsKey("52")) {
				this.ask = map.get("52") == null ? "" : "" + map.get("52");
				this.ask = FutureUtil.formatBidAsk(ask, this.bidAskData == null ? null : this.bidAskData.getAsk(), quote.getCode());
			}
			if (map.containsKey("34")) {
				nominal = StringUtil.formatRoundNumber(map.get("34"), digit);
			}
			if (map.containsKey("409")) {
				// Signed formatting. The label follows the sign: a positive value picks the "high"
				// text, a negative one the "low" text, and zero or text that cannot be parsed
				// (defaulting to 0) picks the premium text.
				prem = map.get("409") == null ? "" : StringUtil.formatRoundNumber(map.get("409"), digit, true);
				double doublePrem = StringUtil.parseDouble(prem, 0);
				if (doublePrem > 0) {
					premName = AppUtils.getString(R.string.com_talrotia_future_water_high);
				} else if (doublePrem < 0) {
					premName = AppUtils.getString(R.string.com_talrotia_future_water_low);
				} else {
					premName = AppUtils.getString(R.string.com_talrotia_future_water_premium);
				}
			}
			if (map.containsKey("40")) {
				chg = StringUtil.formateChg(map.get("40"), digit, true);
			}
			if (map.containsKey("36")) {
				// Always two decimal places, whatever digit is.
				chgPer = StringUtil.formatChgPer(map.get("36"), 2, true);
			}
			if (map.containsKey("54")) {
				open = StringUtil.formatRoundNumber(map.get("54"), digit);
			}
			if (map.containsKey("41")) {
				high = StringUtil.formatRoundNumber(map.get("41"), digit);
			}
			if (map.containsKey("42")) {
				low = StringUtil.formatRoundNumber(map.get("42"), digit);
			}
			if (map.containsKey("49")) {
				close = StringUtil.formatRoundNumber(map.get("49"), digit);
			}
			if (map.containsKey("38")) {
				vol = StringUtil.formatRoundNumber(map.get("38"), 0);
				// Uses the last tick count stored. For example, vol 1200 and tick 400 give 3,
				// rounded to three places. A tick of zero leaves the earlier volTick unchanged.
				if (!TextUtils.isEmpty(tick) && !TextUtils.isEmpty(vol)) {
					if (Double.parseDouble(tick) != 0) {
						volTick = StringUtil.formatRoundNumber(Double.parseDouble(vol) / Double.parseDouble(tick), 3);
					}
				}
			}
			if (map.containsKey("39")) {
				tick = StringUtil.formatRoundNumber(map.get("39"), 0);
				// Same calculation when the tick count arrives, using the last stored vol, so the
				// average is updated by whichever of the two comes second.
				if (!TextUtils.isEmpty(tick) && !TextUtils.isEmpty(vol)) {
					if (Double.parseDouble(tick) != 0) {
						volTick = StringUtil.formatRoundNumber(Double.parseDouble(vol) / Double.parseDouble(tick), 3);
					}
				}
			}
			if (map.containsKey("123")) {
				prvVol = StringUtil.formatRoundNumber(map.get("123"), 0);
			}
			if (map.containsKey("125")) {
				gol = StringUtil.formatRoundNumber(map.get("125"), 0);
			}
			if (map.containsKey("126")) {
				nol = StringUtil.formatRoundNumber(map.get("126"), 0);
			}
			// The first depth map is stored as given. Later ones overwrite matching keys, and
			// levels missing from the update keep their old values.
			if (map.containsKey("120") && map.get("120") != null) {
				DepthMap tmp = (DepthMap) map.get("120");
				if (this.futureDepthMap == null) {
					this.futureDepthMap = tmp;
				} else {
					// merge the new depth levels into the existing map
					for (String key : tmp.getMap().keySet()) {
						this.futureDepthMap.getMap().put(key, tmp.getMap().get(key));
					}
				}
			}
		}
	}

	public String getAsk() {
		return ask;
	}

	public String getBid() {
		return bid;
	}

	public String getChg() {
		return chg;
	}

	public String getChgPer() {
		return chgPer;
	}

	public String getClose() {
		return close;
	}

	public String getCode() {
		return code;
	}

	public int getDigit() {
		return digit;
	}

	public DepthMap getFutureDepthMap() {
		return futureDepthMap;
	}

	public String getGol() {
		return gol;
	}

	public String getHigh() {
		return high;
	}

	public Double getIndexClose() {
		return indexClose;
	}

	public Double getIndexNominal() {
		return indexNominal;
	}

	public String getLow() {
		return low;
	}

	public int getMonthIndex() {
		return monthIndex;
	}

	public String getNol() {
		return nol;
	}

	public String getNominal() {
		return nominal;
	}

	public String getOpen() {
		return open;
	}

	public String getPrem() {
		return prem;
	}

	public String getPremName() {
		return premName;
	}

	public String getPrvVol() {
		return prvVol;
	}

	public String getShortCode() {
		return shortCode;
	}

	public String getTick() {
		return tick;
	}

	public String getUnderlyCode() {
		return underlyCode;
	}

	public String getVol() {
		return vol;
	}

	public String getVolTick() {
		return volTick;
	}

	public IndicatorDay getVts() {
		return vts;
	}

	public boolean isTCode() {
		return tCode;
	}

	public void setIndexClose(Double indexClose) {
		this.indexClose = indexClose;
	}

	public void setIndexNominal(Double indexNominal) {
		this.indexNominal = indexNominal;
	}

	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}

	public void setUnderlyCode(String underlyCode) {
		this.underlyCode = underlyCode;
	}

	/**
	 * Splits the code at the first "." and the rest. The prefix selects a month list from
	 * AppUtils.getFutureMap and the suffix's position in it becomes monthIndex. For example, a
	 * suffix third in the list gives 2, a suffix not in the list or a code with no dot gives -1,
	 * and an unknown prefix leaves monthIndex unchanged.
	 */
	public void calculateMonthIndex(String code) {
		if (!TextUtils.isEmpty(code) && AppUtils.getFutureMap() != null) {
			String[] codeParts = code.split("\\.");
			List<String> futureList = AppUtils.getFutureMap().get(codeParts[0]);
			if (futureList != null) {
				monthIndex = codeParts.length > 1 ? futureList.indexOf(codeParts[1]) : -1;
			}
		}
	}

	@Override
	public String toString() {
		return code + "   nominal:" + nominal + "   chg:" + chg;
	}
}
