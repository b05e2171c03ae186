package app.trade.format;

import java.util.List;

import app.market.data.IndicatorDay;
import app.market.data.IndicatorRecord;
import app.marketdata.MarketDataStore;

public class VcmTriggerFormatter extends BaseFormatter
{
	/**
	 * Pads with zeros to at least the given number of decimals and never shortens. "12" becomes
	 * "12.000", "1.5" becomes "1.500". Null or empty input is returned as is.
	 */
	private static String padDecimals(String number, int digits) {
		if (number != null && number.length() > 0) {
			int idx = number.lastIndexOf('.');

			if (idx < 0) {
				number = number + ".";
				idx = number.lastIndexOf('.');
			}

			int decDigits = number.length() - idx - 1;

			for (int i = 0; i < digits - decDigits; i++) {
				number = number + "0";
			}
		}

		return number;
	}
	
	/**
	 * Rows with fewer than seven fields are ignored. Each row is parsed twice: once into the day's
	 * morning or afternoon record, where a later row overwrites an earlier one, and once into a
	 * new record appended to the full list.
	 */
	private static void addIndicatorRecord(IndicatorDay ind, String instr) {
		// format is
		// sequence number|start time of indicator period|end time of indicator
		// period|reference price|price below which an indicator price is
		// valid|price above which an indicator price is valid|indicator
		String[] toks = instr.split("\\|");
		IndicatorRecord mr = ind.getMoringIndicator();
		if (toks.length >= 7) {
			String startTime = toks[1];
			// This is a string comparison, so the order is right only when the start time and the
			// cutoff have the same number of digits.
			boolean endOfMorning = (startTime == null || startTime.replace(":", "").compareTo(MarketDataStore.getStockDefCutoff()) <= 0);
			IndicatorRecord ir;
			if (endOfMorning) {
				ir = mr;
			}
			else {
				//afternoon
				ir = ind.getAfternoonIndicator();
			}
			parseOneRecord(ir, instr);
			ir = new IndicatorRecord();
			parseOneRecord(ir, instr);
			ind.getAllRecord().add(ir); 
		}
		
	}
	
	private static VcmTriggerFormatter instance = new VcmTriggerFormatter();

	public static VcmTriggerFormatter getInstance() {
		if (instance == null)
			instance = new VcmTriggerFormatter();
		return instance;
	}

	public static void parseOneRecord(IndicatorRecord rec, String value) {
		String[] toks = value.split("\\|");
		if (toks.length >= 7) {
			rec.setSeqNo(toks[0]);
			rec.setStartTime(toks[1]);
			rec.setEndTime(toks[2]);
			rec.setRefPrice(padDecimals(toks[3], 3));
			rec.setLowPrice(padDecimals(toks[4], 3));
			rec.setUpperPrice(padDecimals(toks[5], 3));
			// Only "1" sets the indicator; anything else clears it.
			rec.setIndicator("1".equalsIgnoreCase(toks[6]));
			rec.setValid(true);
		}
	}
	
	@Override
	public Object formatString(String value) {
		IndicatorDay indicatorDay = new IndicatorDay();
		if (value != null) {
			String[] records = value.split("#");
			for (int i = 0; i < records.length; i++) {
				String strRec = records[i];
				addIndicatorRecord(indicatorDay,strRec);				
			}
		}
		return indicatorDay;

	}
	
		
	@Override
	public Object formatList(List<String> input) {
		return null;
	}


}
