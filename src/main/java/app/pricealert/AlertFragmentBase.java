/*
 * Loads the alerts for one request type through AlertManager and keeps the display names of the
 * alerted codes current from streamed quote updates. sendRequest passes requestType and the shared
 * callback. The callback stores the returned code list, hands the data to the subclass's setData
 * and then sets dataLoaded. _refresh copies the refresh list into a task on
 * AppUtils.singleThreadPool. That task rewrites AlertManager.codeNameCache for listed codes whose
 * field map has key "2", "3" or "4", then posts setNameMap through mHandler. Subclasses set
 * requestType and call initTypeNames and initTimeFormats before building their views.
 */
package app.pricealert;

import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.RefreshItem;

public abstract class AlertFragmentBase extends RefreshContentFragment {
	SimpleDateFormat timeFormat;
	SimpleDateFormat dateFormat;
	HashMap<String,String> typeNames = new HashMap<String, String>();
	/**
	 * Selects which alert list AlertManager.getAlertes returns, so it must be set before the first
	 * sendRequest.
	 */
	public int requestType;

	@Override
	public void sendRequest(boolean showLoading) {
		AlertManager.getAlertes(requestType, callback);
	}

	protected boolean dataLoaded = false;
	
	/**
	 * One instance serves every request; only setData does work, and the codes it stores are what
	 * QuoteRefreshTask filters quote updates against.
	 */
	EditCallback callback = new EditCallback() {
		@Override
		public void setData(Map<String, Object> data, List<String> codes) {
			AlertFragmentBase.this.codes=codes;
			AlertFragmentBase.this.setData(data);
			// Set only after the subclass's setData has run, so true means a result has already
			// been delivered.
			dataLoaded = true;
		}
		
		@Override
		public void editSuccess() {}
		
		@Override
		public void delPasAtPosition(int position) {}
		
		@Override
		public void showLoading(boolean bl) {}
	};

	protected void initTimeFormats() {
		timeFormat = StringUtil.getSimpleDateFormat("HH:mm");
		dateFormat = StringUtil.getSimpleDateFormat("MM-dd");
	}
	
	@Override
	public void _refreshUI(Message msg) {
	}
	
	protected void initTypeNames() {
		typeNames = AlertManager.getTypeNames();
	}
	
	/**
	 * Raised by the background task when any cache entry was rewritten, and cleared once
	 * setNameMap has been posted.
	 */
	boolean nameMapChanged = false;
	
	@Override
	public void _refresh(List<RefreshItem> dataList) {
		// Quote parsing is moved off the caller's thread; only a copy of dataList reaches the
		// task.
		QuoteRefreshTask task = new QuoteRefreshTask();
		task.setQuotes(dataList);
		AppUtils.singleThreadPool.execute(task);
	}
	
	protected abstract void setData(Map<String, Object> data);
	protected abstract void setNameMap(Map<String, String> nameMap);
	class QuoteRefreshTask implements Runnable{

		private List<RefreshItem> quotes;
		
		@Override
		public void run() {
			Map<String,Object> fieldValueMap = null;
			for(RefreshItem i:quotes){
				if(i instanceof QuoteQueue){
					QuoteQueue quoteQueue = (QuoteQueue)i;
					if(quoteQueue.size()>0){
						for(QuoteStruct quoteStruct:quoteQueue.getQueue()){
							String code = quoteStruct.getCode();
							fieldValueMap = quoteStruct.getFieldValueMap();
							// Empty codes and codes absent from the alert list are skipped, so
							// only alerted codes get cached names.
							if(TextUtils.isEmpty(code)||!codes.contains(code)) continue;
							if(fieldValueMap.containsKey("2")
									||fieldValueMap.containsKey("3")
									||fieldValueMap.containsKey("4")){//change code map if has name update
								nameMapChanged=true;
								AlertManager.codeNameCache.put(code, AppUtils.processCodeName(fieldValueMap.get("2"), fieldValueMap.get("3"), fieldValueMap.get("4")));
							}
						}
					}
				}
			}
			// At most one setNameMap is posted per run, however many codes changed.
			if(nameMapChanged){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setNameMap(AlertManager.codeNameCache);
					}
				});
				nameMapChanged = false;
			}
		}
		
		private void setQuotes(List<RefreshItem> quotes){
			// Copied so that later changes to the caller's list cannot affect the iteration on the
			// pool thread.
			this.quotes = new ArrayList<RefreshItem>(quotes);
		}
	}

}
