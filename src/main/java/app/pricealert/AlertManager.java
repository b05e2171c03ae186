/*
 * Talks to a remote price-alert service through string HTTP requests and turns its search replies
 * into data for alert lists and the quote page. Each request adds query parameters to a URL read
 * from string resources. Each reply goes through AlertResponseParser, which gives a result code
 * and a list of string maps. Those rows go either to parseAlertList, which filters them by status,
 * formats numbers, sorts them with AlertComparator and groups them, or to latestAlertsByCode,
 * which keeps one triggered alert per code for the quote handler. The static monitorCount is
 * shared: parseAlertList resets and counts it, a -1 search result zeroes it, and a successful
 * delete that has a callback lowers it.
 */
package app.pricealert;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.talrotia.centaline.android.R;
import app.market.AlertResponseParser;
import app.chart.indicator.ChartDataHelper;
import app.marketdata.MarketDataStore;
import app.alert.AlertItem;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlertManager {
	/**
	 * Stays -1 until a non-empty search result is parsed, and getCurMonitorCount returns it. With
	 * type 0 it counts rows whose status is outside the triggered set. With type 1 it counts the
	 * pending rows that are kept.
	 */
	private static int monitorCount = -1;
	public static Map<String, AlertRecord> alertMap;
	/**
	 * These are read once, when the class loads. stockNameKey is the key passed to send4CodesData
	 * for name lookups, and the others are base URLs that get query strings appended.
	 */
	private static String stockNameKey = AppUtils.getString(R.string.com_talrotia_stock_name);
	private static String deleteUrl = AppUtils.getString(R.string.com_talrotia_alert_url_del);
	private static String searchUrl = AppUtils.resources.getString(R.string.com_talrotia_alert_searchMsg);
	private static String addUrl = AppUtils.getString(R.string.com_talrotia_alert_url_add);
	private static String modifyUrl = AppUtils.getString(R.string.com_talrotia_alert_url_modify);

	// Keeps the latest finished alert per stock code, triggered no earlier than the code's current trade day
	private static Map<String, AlertItem> latestAlertsByCode(ArrayList<HashMap<String, String>> list) {
        // Keyed by the normalized code. Null or empty input gives an empty map, not null.
        Map<String, AlertItem> result=new HashMap<String, AlertItem>();
        if(list != null && list.size() > 0) {
            for(HashMap<String, String> alertMap : list) {
                if(alertMap != null && alertMap.size() > 0) {
                    AlertItem model = new AlertItem();
                    
                    boolean skip = true;
                    String status = alertMap.get("status");
                    if(status!=null && !status.equals("")){
                        // SS, SF, NS, CM and PS form the triggered set. Any other status, and a
                        // missing or empty one, drops the row.
                        if(status.equalsIgnoreCase("SS") || status.equalsIgnoreCase("SF") || status.equalsIgnoreCase("NS") || status.equalsIgnoreCase("CM") || status.equalsIgnoreCase("PS")) {
                        	skip = false;
                         }
                    }
                    if (skip) {
                    	continue;
                    }
                    
                    // A numeric code is rebuilt through an int, so leading zeros go: "00700"
                    // becomes "700", the same key form parseAlertList produces.
                    String code = alertMap.get("stock").toString();
                    if(StringUtil.isNumeric(code)){
                        int num=StringUtil.parseToInt(code);
                        code=num+"";
                    }

                    String triggerTime = alertMap.get("triggerTime");
                    
                    // If this code already has a row, the new row replaces it unless the saved
                    // triggerTime is greater as a string. On a tie the later row wins. String
                    // order matches numeric order only while both times have the same number of
                    // digits.
                    AlertItem trigger = result.get(code);
					if (trigger != null) {
						String trigger_saved = trigger.getTriggerTime();
						if (trigger_saved.compareTo(triggerTime) > 0) {
							continue;
						}
					}

					long triggerTimeInMillis = StringUtil
							.parseToLong(triggerTime);

					// triggerTime is read as epoch milliseconds and compared with the value
					// AppUtils derives from the code's current trade day. Rows below that value
					// are dropped, so an earlier kept row for the code stays in place.
					if (AppUtils.praseTradeDayToLongTime(ChartDataHelper.getToday(code)) > triggerTimeInMillis) {
						continue;
					}
                    
					// The model is stored before its fields are set. The map holds the same
					// object, so the fields filled in below still show through it.
					result.put(code, model);
                    	
					model.setCode(code);
					model.setId(alertMap.get("aid"));
					String msgType = alertMap.get("alerttype");
					model.setAlerttype(msgType);
					model.setPid(alertMap.get("pid"));


					model.setStatus(status);
					model.setTriggerTime(triggerTime);

					String triggerValue = alertMap.get("triggerValue");
					// SH. and SZ. codes round to 2 decimals and all others to 3. Type 38 values
					// and rows with a null type keep their raw text. For any other type, a null or
					// empty value becomes "".
					int decimal_value_as = 3;
					if(code.startsWith("SH.") || code.startsWith("SZ.")) {
						decimal_value_as = 2;
					}
					if(msgType!=null && !msgType.equals("38")){
						if(triggerValue!=null && !triggerValue.equals("")){
							triggerValue = StringUtil.formatRoundNumber(triggerValue,decimal_value_as);
						}else{
							triggerValue="";
						}
					}
					model.setTriggerValue(triggerValue);

                    
					model.setTime(alertMap.get("time"));
					String value = alertMap.get("value");
					if(msgType!=null && !msgType.equals("38")){
						if(value!=null && !value.equals("")){
							value = StringUtil.formatRoundNumber(value,decimal_value_as);
						}else{
							value="";
						}
					}
					model.setValue(value);

                } // end if
            } // end for
        }
        return result;
	}
    /**
     * Maps alert type ids to localized labels. get on an id not listed here returns null, and
     * requestAlertedCodeMap passes that null on as the record type.
     */
    public static HashMap<String, String> getTypeNames() {
        HashMap<String, String> typeMap = new HashMap<String, String>();
        typeMap.put("36", AppUtils.getString(R.string.com_talrotia_price_chg_per));
        typeMap.put("38",AppUtils.getString(R.string.com_talrotia_price_volume));
        typeMap.put("40",AppUtils.getString(R.string.com_talrotia_price_chg));
        
        typeMap.put("52", AppUtils.getString(R.string.com_talrotia_price_ask));
        typeMap.put("53", AppUtils.getString(R.string.com_talrotia_price_bid));
        typeMap.put("202", AppUtils.getString(R.string.com_talrotia_price_to_call));
        return typeMap;
    }
    
	/**
	 * Display row for the quote page: the code, the trigger date and time split apart, the value,
	 * the type label and the alert id. The no-argument constructor leaves every field null.
	 */
	public static class AlertRecord {
        String code, time, value,type,date,aid;

        public String getAid() {
			return aid;
		}
		public AlertRecord(String code,String date, String time, String value,String type,String aid) {
            this.code = code;
            this.time = time;
            this.value = value;
            this.type=type;
            this.date=date;
            this.aid=aid;
        }
		public AlertRecord() {
			super();
		}
        
		public String getCode() {
            return code;
        }
        
        public String getTime() {
            return time;
        }

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }
        
        public String getDate() {
            return date;
        }
    }
	// type 0: triggered alerts grouped by trigger date; type 1: pending alerts (at most 20)
	private static Map<String, Object> parseAlertList(ArrayList<HashMap<String, String>> list,int type) {
		// Null or empty input returns an empty map and leaves monitorCount as it was. Otherwise
		// the map always holds codeList, holds data for type 0 or 1, and holds sections for type
		// 0.
		Map<String, Object> map = new HashMap<String, Object>();
        
        if(list != null && list.size() > 0) {
        	ArrayList<AlertItem> results = new ArrayList<AlertItem>();
        	
			ArrayList<AlertItem> invalidResults = new ArrayList<AlertItem>();
        	
        	// Reset only when there are rows, so the count describes this response alone.
        	monitorCount = 0; 
            for(HashMap<String, String> alertMap : list) {
            	if(type ==1 && results.size()==20){
            		break; // get only 20 
            	}
                if(alertMap != null && alertMap.size() > 0) {
                    AlertItem model = new AlertItem();
                    
                    // Type 0 keeps triggered-status rows and counts the rest as still monitored.
                    // Type 1 keeps U and M rows. Rows with a missing status, or with another
                    // status under type 1, are still built below but are never added to a list, so
                    // they are dropped.
                    boolean skip = true;
                    String status = alertMap.get("status");
                    if(status!=null && !status.equals("")){
                    	if(type==0){
                    		if(status.equalsIgnoreCase("SS") || status.equalsIgnoreCase("SF") || status.equalsIgnoreCase("NS") || status.equalsIgnoreCase("CM") || status.equalsIgnoreCase("PS")) {
                    			results.add(model);
                    		}else{
                    			monitorCount++;
                    		}
                    		skip = false;
                    	}else if (type==1 && (status.equalsIgnoreCase("U") || status.equalsIgnoreCase("M"))){
                    		if(results.size()!=20){
								// Shanghai/Shenzhen alerts without the matching quote type are deleted afterwards
								if ((alertMap.get("stock").startsWith("SH.") && !ConfigurationUtils.isShQuoteTypeSs())) {
									invalidResults.add(model);
								} else if ((alertMap.get("stock").startsWith("SZ.") && !ConfigurationUtils.isSzQuoteTypeSs())) {
									invalidResults.add(model);
								} else {
									// Only pending rows that are kept count. Rows queued in
									// invalidResults for deletion do not.
									monitorCount++;
									results.add(model);
                    			}
	                    		skip = false;
                	        }
                    	}else{
                    		skip = false;
                    	}
                    }else{
                    	skip = false;
                    }
                    if (skip) {
                    	continue;
                    }
                    
                    model.setId(alertMap.get("aid"));
                    String msgType = alertMap.get("alerttype");
                    model.setAlerttype(msgType);
                    String code = alertMap.get("stock").toString();
                    if(StringUtil.isNumeric(code)){
                        int num=StringUtil.parseToInt(code);
                        code=num+"";
                    }
                    model.setCode(code);
                    // Same rounding rule as latestAlertsByCode. Numeric codes have lost their
                    // prefix and leading zeros by now, so they take 3 decimals.
                    int decimal_value = 3;
                    if(code.startsWith("SH.") || code.startsWith("SZ.")) {
                        decimal_value = 2;
                    }
                    model.setPid(alertMap.get("pid"));
                    model.setStatus(status);
                	// Pending rows (type 1) get no trigger time or trigger value, and
                	// AlertComparator type 1 never reads them.
                	if(type ==0){ // trigger time and value only for triggered alerts
                		model.setTriggerTime(alertMap.get("triggerTime"));
                        String triggerValue = alertMap.get("triggerValue");
                        if(msgType!=null && !msgType.equals("38")){
                        	if(triggerValue!=null && !triggerValue.equals("")){
                        		triggerValue = StringUtil.formatRoundNumber(triggerValue,decimal_value);
                        	}else{
                        		triggerValue="";
                        	}
                        }
                        model.setTriggerValue(triggerValue);
                	}
                    
                    model.setTime(alertMap.get("time"));
                    String value = alertMap.get("value");
                    if(msgType!=null && !msgType.equals("38")){
                    	if(value!=null && !value.equals("")){
                    		value = StringUtil.formatRoundNumber(value,decimal_value);
                    	}else{
                    		value="";
                    	}
                    }
                    model.setValue(value);
                    
                    
                } // end if
            } // end for
            
            // Section keys are the yyyy-MM-dd dates of triggerTime read as epoch milliseconds.
            // results is sorted newest first before grouping, so keys come out with the newest
            // date first and each section stays newest first.
            SimpleDateFormat formatter = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
			Map<String, List<AlertItem>> _map = new HashMap<String, List<AlertItem>>();
			List<String> keys = new ArrayList<String>();
			List<String> stockcodes = new ArrayList<String>();
			if(results.size()>=1){
				Collections.sort(results,
						new AlertComparator(type));
				for (AlertItem aItem : results) {
					if(type==0){
						String timeStr = aItem.getTriggerTime();
						
						String key = formatter.format(new Date(Long.valueOf(timeStr)));
						List<AlertItem> item = _map.get(key);
						if (item == null) {
							item = new ArrayList<AlertItem>();
							item.add(aItem);
							_map.put(key, item);
							keys.add(key);
						} else {
							item.add(aItem);
						}
					}
					// codeList follows the sorted order and repeats a code once for each alert
					// that stock has.
					stockcodes.add(aItem.getCode());
				}
			}
			map.put("codeList", stockcodes);
			if(type ==0){
				map.put("data", _map);
				map.put("sections", keys);
			}else if(type==1){
				map.put("data", results);
			}
			
			// Each row is deleted with position -1 and no callback. That means no loading state,
			// no list change and no monitorCount decrement, but deleteAlert still shows its
			// failure message if the delete fails.
			if (invalidResults.size() > 0) {
				for (AlertItem model : invalidResults) {
					AlertManager.deleteAlert(model.getId(), -1, null);
				}
			}
        } // end if
		return map;
	}

	/**
	 * For type 1 the ranking list fixes the type order used in compare. For type 0 the list stays
	 * empty.
	 */
	static class AlertComparator implements Comparator<AlertItem> {
		int sortType = 0;
		private List<String> typeStr = new ArrayList<String>();
		
		AlertComparator(int type) {
			this.sortType = type;
			if(sortType==1){
				typeStr.clear();
				typeStr.add("202");
				typeStr.add("38");
				typeStr.add("36");
				typeStr.add("40");
				typeStr.add("52");
				typeStr.add("53");
			}
		}

		/*
		 * type 0: by trigger time, newest first;
		 * type 1: by stock code, then alert type order, then value
		 */
		@Override
		public int compare(AlertItem object1, AlertItem object2) {
			int result = 0;
			if(sortType==0){
				if (object1.getTriggerTime() != null
						&& object2.getTriggerTime() != null) {
					try {
						// Times are cut to whole seconds, so two alerts in the same second compare
						// equal. sub2 > sub returns 1, which puts the later alert first. A null or
						// non-numeric time leaves the result at 0.
						long sub = Long.valueOf(object1.getTriggerTime()) / 1000;
						long sub2 = Long.valueOf(object2.getTriggerTime()) / 1000;
						if (sub2 > sub) {
							result = 1;
						} else if (sub2 >= sub) {
							result = 0;
						} else {
							result = -1;
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} // end if
			}else if (sortType==1){
				if (object1.getCode() != null
						&& object2.getCode() != null) {
					String code1 = object1.getCode();
					String code2 = object2.getCode();
					// The text up to and including the first dot is dropped. SH.600000 and
					// SZ.600000 both compare as 600000 and are then ordered only by type and
					// value.
					if(code1.contains(".")){
						code1 = code1.substring(code1.indexOf(".")+1);
					}
					if(code2.contains(".")){
						code2 = code2.substring(code2.indexOf(".")+1);
					}
					// This orders codes ascending by number. For example, 700 against 5 gives 695,
					// a positive result, so 700 sorts after 5. The long difference is turned back
					// into an int through its text.
					long value = StringUtil.parseToLong(code1)-StringUtil.parseToLong(code2);
					result=StringUtil.parseToInt(""+value, 0);
					if(result==0){ // same stock comparison
						if(object1.getAlerttype() != null && object2.getAlerttype() != null) {
							String type1 = object1.getAlerttype();
							String type2 = object2.getAlerttype();
							int index1 = typeStr.indexOf(type1);
							int index2 = typeStr.indexOf(type2);
							// If either type is not in typeStr, result stays 0 and the value
							// comparison below decides.
							if(index1==-1 || index2==-1){
								
							}else{
								// The type found later in typeStr sorts first. 202 (index 0)
								// against 38 (index 1) gives 1, so 38 goes ahead of 202.
								result=index2-index1;
							}
							
							if(result==0){ // same stock and type, compare by value
								if(object1.getValue() != null && object2.getValue() != null) {
									String value1 = object1.getValue();
									String value2 = object2.getValue();
									Double dValue1 = StringUtil.formatKMBToDouble(value1);
									Double dValue2 = StringUtil.formatKMBToDouble(value2);
									if(dValue1 != null && dValue2 != null){
										// Values sort ascending. The int cast truncates, so 10.2
										// against 10.8 gives (int)-0.6 = 0 and the two count as
										// equal.
										result=(int)(dValue1-dValue2);
									}
								}
							}
						}
					}
				} // end if
			}
			return result;
		}
	}
	

	/**
	 * Null or empty input gives "". Text whose formatKMBToDouble value is below 10000 is returned
	 * unchanged. Larger amounts are rewritten by bigNumVolumeFormatEx4Double with 10000 as the
	 * unit.
	 */
	private static String formatVolumeValue(String volumeK, int decimal_value) {
		String volume = "";
		if(TextUtils.isEmpty(volumeK)) {
			return volume;
		} else {
			Double volumeValue = StringUtil.formatKMBToDouble(volumeK);
			if(volumeValue >= 10000) {
				volume = StringUtil.bigNumVolumeFormatEx4Double(StringUtil.formatKMBToDouble(volumeK), decimal_value, true, 10000);
			} else {
				volume = volumeK;
			}
		}
		return volume;
	}
	
	/**
	 * True only for a non-empty code of at most five characters whose MarketDataStore security
	 * type is 2.
	 */
	static boolean isStockCode(String code) {
		if(TextUtils.isEmpty(code)) {
			return false;
		} else {
			return !(code.length() > 5) && (MarketDataStore.getSecType(code) == 2);
		}
	}
	
	/**
	 * getAlertes leaves a code out of the name request when this map has a non-empty entry for it.
	 */
	static Map<String, String> codeNameCache = new HashMap<String, String>();
    /**
     * The popup is shown before the request goes out. The search then only refreshes monitorCount:
     * parseAlertList's map is discarded, and a -1 result sets the count to 0.
     */
    public static void getAlerteForQuotePage(final PriceEditPopup popup, View view,final String stockCode) {
        if (popup!= null) 
            popup.show(view,0, stockCode);
    	
        String url = searchUrl + "?uid=" + AppUtils.uid + "&type="+1;

        RequestCommand.send4StringData(new Response.Listener<String>() {
			public void onResponse(String data) {
				if (!TextUtils.isEmpty(data)) {
					AlertResponseParser parser = new AlertResponseParser();
					HashMap<String, Object> res = parser.formatSearchMsges(data);
					ArrayList<String> codeList = new ArrayList<String>();
					if (res != null && res.size() > 0) {
						String resultCode = (String) res.get("resultCode");
						if (resultCode != null && !resultCode.equals("")) {
							if (resultCode.equals("0")) {
								ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) res.get("list");
								parseAlertList(list,1);
							} else if (resultCode.equals("-1")) {
								monitorCount=0;

							} else if (resultCode.equals("-3")) {

							}
						}
					}
				}
			}
		}, null, url, null);
    }


	/**
	 * The query always asks with type=1. The type argument only decides how parseAlertList sorts
	 * and groups the rows.
	 */
	public static void getAlertes(final int type,final EditCallback editCallback) {
		String url = searchUrl
				+ "?uid=" + AppUtils.uid+"&type="+1;

		RequestCommand.send4StringData(new Response.Listener<String>() {
			public void onResponse(String data) {
				if (!TextUtils.isEmpty(data)) {
					AlertResponseParser parser = new AlertResponseParser();
					HashMap<String, Object> res = parser.formatSearchMsges(data);
					ArrayList<String> codeList = new ArrayList<String>();
					if (res != null && res.size() > 0) {
						String resultCode = (String) res.get("resultCode");
						if (resultCode != null && !resultCode.equals("")) {
							if (resultCode.equals("0")) {
								ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) res.get("list");
								Map<String, Object> map = parseAlertList(list,type);
								codeList = (ArrayList<String>) map.get("codeList");
								if (codeList == null) {
									// No alerts: the callback gets null data, as for -1.
									codeList = new ArrayList<String>();
									map = null;
								}
								// Builds the uncached codes with a trailing comma. For example,
								// 700 and 5 with nothing cached give "700,5,". The name request is
								// sent even when the string is empty.
								String quotecodes = "";
								for(int i=0;i<codeList.size();i++){
									String code = codeList.get(i);
									if(codeNameCache == null || TextUtils.isEmpty(codeNameCache.get(code))) {
										quotecodes = quotecodes + code + ",";
									}
								}
			
								RequestCommand.send4CodesData(stockNameKey, quotecodes,  null, null, false);
								// The callback is told at once with the parsed map and does not
								// wait for the name request.
								if(editCallback!=null){
									editCallback.setData(map, codeList);
								}
								
							} else if (resultCode.equals("-1")) {
								// Results -1 and -3 both give the callback null data and an empty
								// code list. Any other code, an empty body or a failed request
								// never reaches the callback, because no error listener is given.
								if(editCallback!=null){
									editCallback.setData(null, codeList );
								}

							} else if (resultCode.equals("-3")) {
								if(editCallback!=null){
									editCallback.setData(null, codeList );
								}
							}
						}
					}
				}
			}
		}, null, url, null);
	}
	
	public static int getCurMonitorCount() {
		return monitorCount;
	}



	/**
	 * The alert is tied to this user and to the id from NotificationUtils.getFcmId(). On success,
	 * the list is refreshed through a fresh getAlertes(1, ...) search only when a callback is
	 * given. The success message is shown either way.
	 */
	static void addAlert(String stocknId,String msgid,String alertPrice,final EditCallback editCallback) {
		String url = addUrl+"?pid=" + NotificationUtils.getFcmId() + "&uid=" + AppUtils.uid+"&code="+stocknId
				+"&alerttype="+msgid + "&value="+alertPrice;
		RequestCommand.send4StringData(new Response.Listener<String>() {
			public void onResponse(String data) {
				if (!TextUtils.isEmpty(data)) {
					AlertResponseParser parser = new AlertResponseParser();
					HashMap<String, String> res = parser.formatAddMsges(data);
					if (res != null && res.size() > 0) {
						String resultCode = res.get("resultCode");
						if (resultCode != null && resultCode.equals("0")) {
							if(editCallback!=null){
								getAlertes(1,editCallback);
							}
							
							AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_success_add));
						}else{
							AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_fail_add));
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_fail_add));
			}
		}, url, null);
	}



	/**
	 * showLoading(true) is raised before sending and every failure path lowers it. On success the
	 * callback is instead told which position to remove.
	 */
	static void deleteAlert(String id, final int position,final EditCallback editCallback) {
        
		String url = deleteUrl + "?aid=" + id;
		if (editCallback != null) 
            editCallback.showLoading(true);

        RequestCommand.send4StringData(new Response.Listener<String>() {
			public void onResponse(String data) {
				if (!TextUtils.isEmpty(data)) {
					AlertResponseParser parser = new AlertResponseParser();
					int resultCode = parser.formatDelMsg(data);
					// formatDelMsg returns an int. -1 and -3 mean failure and 0 means success. Any
					// other value, or success without a callback, changes nothing.
					if(resultCode==-3 || resultCode==-1){
						if (editCallback != null) {
							editCallback.showLoading(false);
						}
						AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_fail_del));
					}else if(resultCode==0){
						if(editCallback!=null){
							AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_success_del));
							editCallback.delPasAtPosition(position);
							// The count drops only when a callback exists. This matches
							// parseAlertList, which never counted the rows it deletes on its own.
							monitorCount--;
						}
					}
				} else {
					AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_fail_del));
					if (editCallback != null) {
						editCallback.showLoading(false);
					}
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				if (editCallback != null) {
					editCallback.showLoading(false);
				}
				AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_fail_del));
			}
		}, url, null);
		
    }
	/**
	 * Success calls editSuccess only and does not reload the list. A non-empty reply that parses
	 * to no entries shows no message at all.
	 */
	static void modifyAlert(String stocknId,String id,String msgid,String alertPrice,final EditCallback editCallback) {
		String url = modifyUrl+"?aid="+id + "&uid=" + AppUtils.uid+"&pid=" + NotificationUtils.getFcmId() 
				+"&alerttype="+msgid+"&code="+stocknId + "&value="+alertPrice;

		RequestCommand.send4StringData(new Response.Listener<String>() {
			public void onResponse(String data) {
				if (!TextUtils.isEmpty(data)) {
					AlertResponseParser parser = new AlertResponseParser();
					HashMap<String, String> res = parser.formatModifyMsges(data);
					if (res != null && res.size() > 0) {
						String resultCode = res.get("resultCode");
						if (resultCode != null && resultCode.equals("0")) {
							AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_success_modify));
							if(editCallback!=null){
								editCallback.editSuccess();
							}
							
						}else{
							AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_fail_modify));
						}
					}

				}else{
					AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_fail_modify));

				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_alert_msg_fail_modify));
			}
		}, url, null);
	}

    /**
     * Each received reply posts exactly one message with the given what. obj is a
     * code-to-AlertRecord map for result 0, and null for other codes or an empty body. A failed
     * request posts nothing, because no error listener is passed.
     */
    public static void requestAlertedCodeMap(final Handler quoteHandler, final int what) {
        
        String url = searchUrl + "?uid=" + AppUtils.uid + "&type="+1;

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
				Map<String, AlertRecord> map_result = null;
				if (!TextUtils.isEmpty(data)) {
					AlertResponseParser parser = new AlertResponseParser();
					HashMap<String, Object> res = parser.formatSearchMsges(data);
					if (res != null && res.size() > 0) {
						String resultCode = (String) res.get("resultCode");
						if (resultCode != null && !resultCode.equals("")) {
							if (resultCode.equals("0")) {
								ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) res.get("list");
								
									Map<String, AlertItem> map = latestAlertsByCode(list);
									
									if(map != null) {
										map_result = new HashMap<String, AlertRecord>();
										HashMap<String, String> typemap = getTypeNames();
										// Each trigger time is formatted as yyyyMMdd HH:mm and
										// split at the space. The first part becomes the record's
										// date and the second, such as 14:05, its time.
										SimpleDateFormat formatter = StringUtil.getSimpleDateFormat("yyyyMMdd HH:mm");
										
				                        String code; AlertItem alert;
										for(Iterator iter = map.keySet().iterator(); iter.hasNext();) {
				                            String[] dateTime; 
				                            
				                            code = (String)iter.next(); alert = map.get(code); 
				                            String timeStamp = alert.getTriggerTime();
				                            String type = typemap.get(alert.getAlerttype());
				                            String value = alert.getValue();
				                            
				                            // latestAlertsByCode left type 38 values raw. Here
				                            // values from 10000 up are reformatted with 3 decimals
				                            // and smaller ones stay as they are.
				                            if("38".equals(alert.getAlerttype())) {
				                                value = formatVolumeValue(value, 3);
				                            }
				                            dateTime = formatter.format(new Date(Long.valueOf(timeStamp))).split(" ");
				                            AlertRecord model=new AlertRecord(code, dateTime[0], dateTime[1], value, type,alert.getId());
				                            // One record per code, because latestAlertsByCode
				                            // already kept a single alert for each code.
				                            map_result.put(code, model);
				                        }
				                    }
								
							} else if (resultCode.equals("-1")) {
							} else if (resultCode.equals("-3")) {
							}
						}
					}
				}
				// Sent even when map_result is null, so the handler gets an answer for every
				// received reply.
				Message msg = new Message();
				msg.what = what;
				msg.obj = map_result;
				quoteHandler.sendMessage(msg);
            }
        }, null, url, null);
    }

}
