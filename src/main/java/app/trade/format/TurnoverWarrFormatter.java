/*
 * Turns a "put|call" turnover pair into a CallPutTurnover that holds both values, their sum and
 * each side's share of that sum. The value passed in must be non-null, because it is split
 * straight away.
 */
package app.trade.format;

import java.util.List;

import app.market.data.CallPutTurnover;
import app.util.PriceRounder;

public class TurnoverWarrFormatter  extends BaseFormatter
{
	private static TurnoverWarrFormatter instance = null;

	/**
	 * Singleton Pattern
	 */
	private TurnoverWarrFormatter() 
	{
		super();
	}

	public static TurnoverWarrFormatter getInstance()
	{
		if(instance==null)
			instance = new TurnoverWarrFormatter();
		return instance;
	}
	
	@Override
	public Object formatString(String value) {
		String[] datas = value.split("\\|");
		CallPutTurnover callputturnover = new CallPutTurnover();
		// A blank message splits into one field, and a pair whose first field is empty or a single
		// space is skipped. Both cases return the object unfilled.
		if(datas.length==2){
			if(datas[0].equals("") || datas[0].equals(" "))//means call, put for value exception
			{
			}else{
				//convert call turnover.
				Long callTurnover =null;
				Long putTurnover =null;
				try{
				 callTurnover =Long.parseLong(datas[1]);
				 putTurnover =Long.parseLong(datas[0]);
				
				}catch(NumberFormatException ne){
					// Decimal inputs are cut to their integer part, and any other unparsable pair
					// returns the object unfilled.
					if(datas[0].contains(".")||datas[1].contains(".")){
						callTurnover=Long.parseLong(datas[1].split("\\.")[0]);
						putTurnover=Long.parseLong(datas[0].split("\\.")[0]);
					}else{
						return callputturnover;
					}
					
				}
				
				
				Long allTurnover = callTurnover + putTurnover;
				callputturnover.setCallTurnover(callTurnover);
				callputturnover.setPutTurnover(putTurnover);
				callputturnover.setAllTurnover(allTurnover);
				double callPercent = 0.0;
				double putPercent = 0.0;
				// Example "2000|6000": call is 6000, put is 2000 and the total is 8000, so
				// callPercent is 0.75 and putPercent is 0.25 before PriceRounder.format. A zero
				// total leaves both at 0.0.
				if(allTurnover!=0){
				callPercent = (double)callTurnover / allTurnover;
				putPercent = (double)putTurnover / allTurnover;
				}
				callPercent = PriceRounder.format(callPercent);
				putPercent = PriceRounder.format(putPercent);
				callputturnover.setCallPercent(callPercent);
				callputturnover.setPutPercent(putPercent);
			}
			
		}
		
		
		return callputturnover;
	}

	@Override
	public Object formatList(List input) {
		return null;
	}

}
