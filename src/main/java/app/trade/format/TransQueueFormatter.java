/*
 * Appends trade records from a '#'-separated message to a TransactionQueue, kept for each
 * instrument code in IqStorage under this formatter's type. It returns that shared queue, so data
 * accumulates across calls. Rows with six fields are filtered by transaction number, while
 * five-field rows are always added.
 */
package app.trade.format;

import java.util.List;

import app.log.Logger;
import app.market.data.TransRecord;
import app.market.data.TransactionQueue;
import storage.IqStorage;

public class TransQueueFormatter extends BaseFormatter{

	private static TransQueueFormatter instance = null;

	/**
	 * Singleton Pattern
	 */
	private TransQueueFormatter() {
		super();
	}
	
	public static TransQueueFormatter getInstance(){
		if(instance==null)
			instance = new TransQueueFormatter();
		return instance;
	}
	
	
	@Override
	public Object formatString(String value) {
		Logger.error("TransQueue", value);
		String[] allRecords = value.split("#");
		TransactionQueue transqueue = (TransactionQueue) IqStorage.getIQStorage(code).getFieldValueMap()
		.get(this.type);
		if(transqueue==null){
			transqueue = new TransactionQueue();
			IqStorage.getIQStorage(code).getFieldValueMap().put(type, transqueue);
		}
		// TR is captured once before the loop. Every six-field row is therefore compared with the
		// item that was last before this message, not with rows added during it.
		TransRecord 	TR = transqueue.getLastQueueItem();
		for (int i = 0; i < allRecords.length; i++) {

			String[] datas = allRecords[i].split("\\|");
			// The fields are price|volume|transType|bidAskFlag|time|transNo, and an empty field
			// leaves the record's default value.
			if(datas.length == 6){
				TransRecord transRecord = new TransRecord();
			// Set Price
			if (datas[0] != null && !datas[0].equals("")){
				transRecord.setPrice(Double.parseDouble(datas[0]));}
			// Set volume
			if (datas[1] != null && !datas[1].equals(""))
				transRecord.setVolume(Long.parseLong(datas[1]));
			// Set trans type
			if (datas[2] != null && !datas[2].equals(""))
				transRecord.setTransType(datas[2]);
			// Set bid ask flag
			if (datas[3] != null && !datas[3].equals(""))
				transRecord.setBidAskFlag(datas[3]);
			// Set trans time
			if (datas[4] != null && !datas[4].equals(""))
				transRecord.setTime(datas[4]);
			// Set trans no
			if (datas[5] != null && !datas[5].equals(""))
				transRecord.setTransNo(datas[5]);
			
			// Example: if the last item has transNo 120, row 121 is added while rows 119 and 120
			// are dropped. When such a last item exists, the row's transNo must parse as an int,
			// or the call throws.
			if(TR==null||TR.getTransNo()==null||Integer.parseInt(TR.getTransNo())<Integer.parseInt(datas[5])){
				transqueue.add(transRecord);
			}
			}else if(datas.length == 5){
				TransRecord transRecord = new TransRecord();
				// Set Price
				if (datas[0] != null && !datas[0].equals(""))
					transRecord.setPrice(Double.parseDouble(datas[0]));
				// Set volume
				if (datas[1] != null && !datas[1].equals(""))
					transRecord.setVolume(Long.parseLong(datas[1]));
				// Set trans type
				if (datas[2] != null && !datas[2].equals(""))
					transRecord.setTransType(datas[2]);
				// Set bid ask flag
				if (datas[3] != null && !datas[3].equals(""))
					transRecord.setBidAskFlag(datas[3]);
				// Set trans time
				if (datas[4] != null && !datas[4].equals(""))
					transRecord.setTime(datas[4]);
				
				// A five-field row carries no transNo to compare, so it is always added.
				transqueue.add(transRecord);
			}
		}
		return transqueue;
	}



	@Override
	public Object formatList(List input) {
		return null;
	}
	

}
