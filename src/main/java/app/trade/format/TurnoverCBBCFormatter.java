/*
 * Turns a "bear|bull" turnover pair into a BullBearTurnover that holds both values, their sum and
 * each side's share of that sum.
 */
package app.trade.format;

import java.util.List;

import app.market.data.BullBearTurnover;
import app.util.PriceRounder;

/**
 * A parser to convert bull/bear turnover data to a BullBearTurnover object
 */
public class TurnoverCBBCFormatter  extends BaseFormatter
{

	private static TurnoverCBBCFormatter instance = null; //single instance

	String label;

	/**
	 * Singleton Pattern
	 */
	private TurnoverCBBCFormatter() 
	{
		super();
	}

	public static TurnoverCBBCFormatter getInstance()
	{
		if(instance==null)
			instance = new TurnoverCBBCFormatter();
		return instance;
	}

	@Override
	public Object formatString(String value) {
		this.label = this.label;
		// Null or blank input returns null, whereas a malformed pair returns an empty
		// BullBearTurnover.
		if(value ==null){
			return null;
		}
		if(value.trim().equals("")) return null;
		String[] datas = value.split("\\|");
		BullBearTurnover bullbearturnover = new BullBearTurnover();
		if(datas.length==2){
			if(datas[0].equals("") || datas[0].equals(" "))//empty value, nothing to convert
			{
			}else{
				//convert bull turnover.
				Long bullTurnover =null;
				Long bearTurnover =null;
				try{
				 bullTurnover =Long.parseLong(datas[1]);
				 bearTurnover =Long.parseLong(datas[0]);
				
				}catch(NumberFormatException ne){
					// A decimal value is cut to its integer part, so "1500.75|2500.5" gives bear
					// 1500 and bull 2500. Any other parse failure returns the object unfilled.
					if(datas[0].contains(".")||datas[1].contains(".")){
						bullTurnover=Long.parseLong(datas[1].split("\\.")[0]);
						bearTurnover=Long.parseLong(datas[0].split("\\.")[0]);
					}else{
						return bullbearturnover;
					}
					
				}
				
				
				Long allTurnover = bullTurnover + bearTurnover;
				bullbearturnover.setBullTurnover(bullTurnover);
				bullbearturnover.setBearTurnover(bearTurnover);
				bullbearturnover.setAllTurnover(allTurnover);
				double bullPercent = 0.0;
				double bearPercent = 0.0;
				// With the values above the total is 4000, so bullPercent is 0.625 and bearPercent
				// is 0.375 before rounding. A zero total keeps both at 0.0.
				if(allTurnover!=0){
					bullPercent = (double)bullTurnover / allTurnover;
					bearPercent= (double)bearTurnover / allTurnover;
				}
				bullPercent = PriceRounder.format(bullPercent);
				bearPercent = PriceRounder.format(bearPercent);
				bullbearturnover.setBullPercent(bullPercent);
				bullbearturnover.setBearPercent(bearPercent);
			}
		}
		return bullbearturnover;
	}

	@Override
	public Object formatList(List input) {
		return null;
	}
}
