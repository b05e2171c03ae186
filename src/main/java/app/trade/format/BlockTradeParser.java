/*
 * Parses block-trade records for one stock code at a time and keeps, per code, a cached result
 * holding all stored records, the subset that passes the current filter, and block-trade totals.
 * formatData accepts either a FieldList, whose first struct value is split and reordered by
 * formatString into comma-separated lines, or a list of comma-separated lines. formatList turns
 * each line into a TradeRecord, adds the records to the cached result, and re-filters every stored
 * record through constructFilterList. The shared fields code, filter and result are set by
 * formatData and formatList before the filtering helpers read them.
 */
package app.trade.format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.market.data.FieldList;
import app.market.data.PricePercent;
import app.marketdata.MarketDataStore;
import com.talrotia.library.android.util.AppUtils;
import blocktrade.BlockTradeResult;
import blocktrade.BlockTradeTotals;
import blocktrade.FilterCriteria;
import blocktrade.PriceLevelTotal;
import blocktrade.TradeRecord;

public class BlockTradeParser extends BaseFormatter{
	/**
	 * Lazily created by getInstance; the constructor is private, so this is the only instance.
	 */
	private static BlockTradeParser instance = null;
	String subType;

	/**
	 * normal filter criteria
	 */
	FilterCriteria filter = new FilterCriteria();
	String code = "";
	String[] bidAskFlags = {"All","A","B"};

	/**
	 * Results are kept per stock code, so switching codes and back reuses the records already
	 * stored.
	 */
	Map<String,BlockTradeResult> resultCache = new HashMap<String, BlockTradeResult>();
	BlockTradeResult result;
	/**
	 *  constructor
	 */
	private BlockTradeParser (){
		super();
	}

	/**
	 * singleton mode
	 * @return singleton trade record parser
	 */
	public static BlockTradeParser getInstance(){
		// Creates the instance on the first call only; later calls return the same object.
		if(instance==null){
			instance = new BlockTradeParser();
		}
		return instance;
	}


	/**
	 * Totals every stored record into all-volume and all-turnover, returns those passing the
	 * filter, and builds block-trade totals from records whose turnover reaches the block
	 * threshold.
	 */
	protected  List<TradeRecord> constructFilterList(List<TradeRecord> allRecords) {
		List<TradeRecord> filterList = new ArrayList<TradeRecord>();
		BlockTradeTotals blockTradeTitle = null;
		Map<Integer,PriceLevelTotal> priceLevelTotalMap = new TreeMap<Integer,PriceLevelTotal>();

		// Block totals and all-volume/turnover start again from zero on every call, because every
		// stored record is totalled again below.
		blockTradeTitle = new BlockTradeTotals();
		result.setAllVolume(0L);
		result.setAllTurnover(0L);

		long minTurnover = filter.getTurnover();
		long minVolume = filter.getVolume();

		// The AM/PM boundary is parsed from this setting; a time at or below it counts as AM.
		String timeBoundary = AppUtils.refreshIntervalMs;
		if(timeBoundary.length() != 4)
			System.err.println("cutoff format is changed, need to chang code logic");

		long shouldSUM = 0L;//records with a valid time
		long actualSum = 0L;//records kept by the filter

		for(int index = 0 ;index < allRecords.size();index++){
			TradeRecord record = allRecords.get(index);
			// Records missing price or volume are left out of every total and of the returned
			// list.
			if(record.getPrice() == null || record.getVolume() == null)
				continue;

			int tmpPrice = record.getPrice();
			long sumPrice = record.getVolume();
			result.updateAllVolume(sumPrice);

			// Price is stored in thousandths, so turnover is too; 100 shares at 12345 (12.345)
			// give 1234500.
			record.setTurnover(sumPrice * tmpPrice);
			result.updateAllTurnover(record.getTurnover());

			int boundaryNew = Integer.parseInt(timeBoundary);
			int time = 0;
			// A time of 09:30:15 becomes 93015, and 09:30 becomes 930 and then 93000, so both
			// forms compare on the same HHMMSS scale; other lengths are skipped after being
			// counted in all-volume/turnover.
			if(record.getTime().length() == 8){
				time = Integer.parseInt(record.getTime().replaceAll(":",""));
			}else if(record.getTime().length() == 5){//time is either HH:MM:SS or HH:MM
				time = Integer.parseInt(record.getTime().replaceAll(":",""));
				time  *= 100;
			}else {
				continue;
			}

			shouldSUM ++ ;

			// When filtering is on, a record must meet the minimum volume and turnover and match
			// both the period and the trade type.
			if(filter.isIsneedFilter()){
				if(record.getVolume() >= minVolume && record.getTurnover() >= minTurnover && matchPeriod(time) && matchTradeType(record.getTransType())){
					filterList.add(record);
					actualSum ++;
				}
			}else{
				filterList.add(record);	//no filter should show all data on screen.		
				actualSum ++;
			}

			// The threshold is multiplied by 1000 to match the thousandths scale of turnover.
			if(record.getTurnover() >= (MarketDataStore.blockTradeTurnoverThreshold * 1000L)){
				PriceLevelTotal priceLevelTitle = priceLevelTotalMap.get(Integer.valueOf(tmpPrice));
				if(priceLevelTitle == null)
				{
					priceLevelTitle  = new PriceLevelTotal();
					priceLevelTitle.setPrice(tmpPrice);
				}
				priceLevelTitle.updateAllVolume(record.getVolume());
				blockTradeTitle.updateAllVolume(record.getVolume());
				blockTradeTitle.updateAllTurnover(record.getTurnover());

				// add ask , bid .am , pm
				if(record.getBidAskFlg().equals("A")){
					if(time <= boundaryNew){
						blockTradeTitle.updateAskAMTurnover(record.getVolume()*((long)tmpPrice));
					}else if(time > boundaryNew){
						blockTradeTitle.updateAskPMTurnover(record.getVolume()*((long)tmpPrice));
					}
				}else if(record.getBidAskFlg().equals("B")){
					if(time <= boundaryNew){
						blockTradeTitle.updateBidAMTurnover(record.getVolume()*((long)tmpPrice));
					}else if(time > boundaryNew){
						blockTradeTitle.updateBidPMTurnover(record.getVolume()*((long)tmpPrice));
					}
				}

				priceLevelTotalMap.put(Integer.valueOf(tmpPrice), priceLevelTitle);

			}	
		}
		// The result is marked as containing all records only when every record with a valid time
		// passed the filter.
		if(shouldSUM == actualSum)
			result.setContainAllRecord(true);
		else
			result.setContainAllRecord(false);

		if(blockTradeTitle != null){
			long bidAMTurnover = blockTradeTitle.getBidAMTurnover();
			long bidPMTurnover = blockTradeTitle.getBidPMTurnover();
			long askAMTurnover = blockTradeTitle.getAskAMTurnover();
			long askPMTurnover = blockTradeTitle.getAskPMTurnover();
			PricePercent blockTradeRatio  = TransFormatter.getInstance().formatData(bidAMTurnover,bidPMTurnover,askAMTurnover,askPMTurnover);

			result.setBlockTradeRatio(blockTradeRatio);
			// Block VWAP is turnover over volume rounded with Math.rint, e.g. 1234500 / 100 =
			// 12345; zero volume gives 0.
			int vwap = blockTradeTitle.getAllVolume()!=0?(int)Math.rint( (double)blockTradeTitle.getAllTurnover()  / (double)blockTradeTitle.getAllVolume()):0; //rounded with Math.rint

			result.setBlockTradeVWAP(vwap);
			result.setBlockTrade(blockTradeTitle);
		}

		return filterList;
	}

	/**
	 * Passes the records straight to constructFilterList.
	 */
	protected List<TradeRecord> filterRecordsList(List<TradeRecord> allRecords) {
		List<TradeRecord> filterList = new ArrayList<TradeRecord>();
		return constructFilterList(allRecords);
	}

	@Override
	public synchronized Object formatData(String code,String subType, Object value) {
		this.subType = subType;

		if(value instanceof FieldList)
		{
			this.code = code;
			FieldList fl = (FieldList) value;
			List<String> values = new ArrayList<String>();
			// formatString uses this.code, so code must be set on the line above first.
			List<String> value4 = formatString(fl.getStruct(0).getValue());
			if(value4 !=null && !value4.equals(""))
			{
				values.addAll(value4);
			}
			return formatList(values, filter,true);
		} else if (value instanceof List)
		{
			this.code = code;
			return formatList(value, filter,false);
		} else
			return null;
	}

	/**
	 * Fetches or creates the cached result for the current code; with both value and filter null
	 * it returns that result untouched.
	 */
	public synchronized Object formatList(Object value, FilterCriteria filter,boolean isSS) {
		List<String> list = (List<String>)value;
		result = resultCache.get(code);//get this stored result record.

		if(result == null){
			result = new BlockTradeResult();
			resultCache.put(code, result);
		}

		if(value==null && filter==null)
		{
			return result;
		}

		if(result == null){
			result = new BlockTradeResult();
			resultCache.put(code, result);
		}

		// The given filter replaces the stored one and is used by every later filter pass.
		this.filter = filter;
		List<TradeRecord> allRecords = new ArrayList<TradeRecord>();
		List<TradeRecord> formatRecords = formatRecordList(list,isSS);
		List<TradeRecord> filteredRecords = result.getAllRecords();
		filteredRecords =  result.getFilteredRecords();

		// New records go to the streamed or HTTP store as isSS says; either way all stored records
		// are then re-filtered.
		if(formatRecords !=null){
			if(isSS){
				result.updateSSRecords(formatRecords);
			} else {
				result.updateHTTPRecords(formatRecords);
			}
			filteredRecords =  result.getAllRecords();
			filteredRecords = filterRecordsList(filteredRecords);
			result.setFilteredRecords(filteredRecords);
		}else if(formatRecords == null){//for fliter only
			filteredRecords =  result.getAllRecords();
			filteredRecords = filterRecordsList(filteredRecords);
			result.setFilteredRecords(filteredRecords);
		}

		return result;
	}

	/**
	 * Converts the string data (received from the stock server) to TradeRecord
	 * @param data The string data to be converted
	 * @return the TradeRecord of the string data
	 */
	protected TradeRecord formatRecord(String data,boolean isSS) {
		TradeRecord record = new TradeRecord();
		String[] datas = data.split(",");
		if(datas.length==7){
			//convert stock code
			if(datas[0]!= null && !datas[0].equals(""))
			{
				record.setCode(datas[0]);
				// The last parsed code is kept in this.code.
				this.code = datas[0];
			}
			//Set trans time
			if(datas[1]!= null && !datas[1].equals(""))
			{
				if(isSS){
					record.setTime(datas[1]);
				}else if(datas[1].length()==4 || datas[1].length() == 3){
					if(datas[1].length()==3){
						// An HTTP time of 930 becomes 09:30, and 1005 becomes 10:05.
						record.setTime("0"+datas[1].substring(0,1)+":"+datas[1].substring(1,3));
					}else{
						record.setTime(datas[1].substring(0,2)+":"+datas[1].substring(2,4));
					}
				}else if(datas[1].length()==6 || datas[1].length()==5){
					if(datas[1].length()==5){
						// An HTTP time of 93015 becomes 09:30:15.
						record.setTime("0"+datas[1].substring(0,1)+":"+datas[1].substring(1,3)+":"+datas[1].substring(3,5));
					}else{
						record.setTime(datas[1].substring(0,2)+":"+datas[1].substring(2,4)+":"+datas[1].substring(4,6));
					}
				}else{
					System.err.println("format time fail in formatRecord method, need change code logic");
				}	
			}
			//Set trans no
			if(datas[2]!= null && !datas[2].equals(""))
				record.setTransNo(Integer.parseInt(datas[2]));
			//Set trans type
			if(datas[3]!= null && !datas[3].equals(""))
				record.setTransType(datas[3]);
			//Set bid ask flag
			if(datas[4]!=null && (datas[4].equals("A") || datas[4].equals("B"))){
				record.setBidAskFlg(datas[4]);
			}else{
				// Any flag other than A or B is stored as a dash.
				record.setBidAskFlg("-");
			}
			//Set volume
			if(datas[5]!= null && !datas[5].equals(""))
				record.setVolume(Long.parseLong(datas[5]));
			//Set price
			if(datas[6]!= null && !datas[6].equals(""))
				record.setPrice((int)Math.rint(Double.parseDouble(datas[6])*1000));
		}
		return record;
	}

	protected List<TradeRecord> formatRecordList(List<String> dataList, boolean isSS) {
		List<TradeRecord> records = null;
		// A null list yields null, which formatList reads as a filter-only call.
		if( dataList == null)
		{
			return null;
		}

		records = new ArrayList<TradeRecord>();

		for(int i=0;i<dataList.size();i++){
			String data = dataList.get(i);
			TradeRecord record = formatRecord(data,isSS);
			records.add(record);
		}
		return records;
	}

	/**
	 * Period 0 matches any time, 1 matches after 85959 up to the boundary, 2 matches after the
	 * boundary up to 160001, and any other value matches nothing.
	 */
	protected boolean matchPeriod(int time){
		int period = filter.getTradingPeriod();
		int boundaryNew = Integer.parseInt(AppUtils.refreshIntervalMs);
		final int DAY_START_TIME_NEW = 85959;
		final int DAY_END_TIME_NEW = 160001;
		if (period == 0)
			return true;// allDay
		else if (period == 1) // AM
			return time > DAY_START_TIME_NEW	&& time <= boundaryNew;
		else if (period == 2) // PM
			return time > boundaryNew && time <= DAY_END_TIME_NEW;
		return false;
	}

	/**
	 * Type 0 matches all; 1 matches only the types " ", "U" and "Y"; 2 matches every other type;
	 * any other value matches nothing.
	 */
	public boolean matchTradeType(String transactionType) {

		int tradeType = filter.getTradeType();

		boolean isMatch = true;

		if (tradeType == 0) {

			return true;
		} else if (tradeType == 1) {

			isMatch = transactionType.equals(" ") || transactionType.equals("U")||transactionType.equals("Y");

		} else if (tradeType == 2) {

			isMatch = !(transactionType.equals(" ") || transactionType.equals("U")|| transactionType.equals("Y") );
		} else {

			isMatch = false;
		}

		return isMatch;

	}

	@Override
	public Object formatList(List input) {
		return null;
	}

	@Override
	public List<String> formatString(String value) {
		List<String> records = new ArrayList<String>();
		String[] allRecords = value.split("#");
		if(allRecords.length == 0)
		{
			return records;
		}
		for(int i=0;i<allRecords.length;i++){
			String columnValue = allRecords[i];
			String[] datas = columnValue.split("\\|");
			StringBuilder newDataStr = new StringBuilder();
			if(datas.length==6)
			{
				//convert stock code
				newDataStr.append(code);
				newDataStr.append(",");
				//Set trans time
				if(datas[4]!= null && !datas[4].equals(""))
				{
					newDataStr.append(datas[4]);
					newDataStr.append(",");
				}
				//Set trans no
				if(datas[5]!=null && !datas[5].equals(""))
				{
					newDataStr.append(datas[5]);
					newDataStr.append(",");
				}
				//Set trans type
				if(datas[2]!= null && !datas[2].equals(""))
				{
					newDataStr.append(datas[2]);
					newDataStr.append(",");
				}
				//Set bid ask flag
				if(datas[3]!= null && !datas[3].equals(""))
				{
					newDataStr.append(datas[3]);
					newDataStr.append(",");
				}
				//Set volume
				if(datas[1]!= null && !datas[1].equals(""))
				{
					newDataStr.append(datas[1]);
					newDataStr.append(",");
				}
				//Set price
				if(datas[0]!= null && !datas[0].equals(""))
				{
					newDataStr.append(datas[0]);
				}
			}
			// Entries without exactly six fields still add an empty string, keeping one output
			// line per input entry.
			records.add(newDataStr.toString());
		}
		return records;
	}
}
