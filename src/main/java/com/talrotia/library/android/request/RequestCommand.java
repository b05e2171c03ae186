/*
 * Builds market-data request URLs and sends quote, sort, name, chart and string requests, either
 * over HTTP through ConnectionUtils with listener callbacks or as TCP add/remove commands run on
 * AppUtils.threadPool. Most HTTP methods pass through buildUrl, which fills path placeholders,
 * adds a default host and scheme, and appends a "code=" parameter trimmed by formatCodeParams.
 * Quote replies are split: the leading rows go to a time callback, and the remaining rows get a
 * fixed "1,1,1" row in front and are parsed on the pool. handleQuoteResult also lowers the shared
 * per-code field counters in AppUtils.fieldCountMap. send4StringCommonWithSnackBar uses Retrofit
 * on a client built from the shared OkHttp builder, and shows a slow-network hint when no reply
 * arrives in five seconds.
 */
package com.talrotia.library.android.request;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.log.CodeCallback;
import app.log.Logger;
import app.log.TimeCallback;

import app.debugoptions.DebugFlags;

import app.res.StringRes;

import app.request.QuoteRequestKt;
import app.request.UrlConstants;

import app.chart2.ConnectionUtils;

import parser.QuoteDataHandler;

import network.NetErrorHandler;

import executor.ThreadExecutors;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.Bmp108Manager;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.Data108Usage;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RequestCommand {
	/**
	 * Paths whose "{arg}" placeholder buildUrl turns into "partner" instead of "trade". The match
	 * is a substring test, so a URL that contains any of these paths anywhere counts.
	 */
	private static final List<String> partnerPaths = Arrays.asList("/quoteIdx.php",
			"/mkt_intervalExpand.php", "/capitalFlowTitle.php", "/tradeQuote.php",
			"/quoteIdxbar.php", "/capitalFlow.php", "/summary_add.php", "/marginable.php",
			"/commonList.php", "/indexCbbcOutstandingDistribution.php", "/warrList.php");
    public static String defaultString = "UNDEFINE";
 public static String groupIdParam = "&groupID";

    /**
     * Shared builder. Each send4StringCommonWithSnackBar call builds a new client from it, so
     * every such client gets the 10-second connect, read and write timeouts and the header
     * interceptor below.
     */
    private static final OkHttpClient.Builder clientBuilder = new OkHttpClient()
            .newBuilder()
			.connectTimeout(10000L, TimeUnit.MILLISECONDS)
			.readTimeout(10000L, TimeUnit.MILLISECONDS)
			.writeTimeout(10000L, TimeUnit.MILLISECONDS)
			.addInterceptor(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					// header() replaces any value of the same name that the caller set. So
					// Content-Type is always form-urlencoded, even for GET calls, while the method
					// and body pass through unchanged.
					Request original = chain.request();
					// Adds the common headers; the URL is sent as encoded, so escaped values keep
					// their meaning
					Request request = original.newBuilder()
							.header("Cache-Control", "no-cache")
							.header("User-Agent", MainHelper.userAgent)
							.header("Accept-Encoding", "gzip, deflate")
							.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
							.url(original.url())
							.method(original.method(), original.body())
							.build();
					return chain.proceed(request);
				}
			});
	/**
	 * Removes at most one trailing comma: "A,B," becomes "A,B" and "A,," becomes "A,". A null or
	 * empty string is returned as is, so callers that concatenate it get "null" or "".
	 */
	public static String formatCodeParams(String code){
		if(TextUtils.isEmpty(code)){
			return code;
		}

		if(code.endsWith(",")){
			code = code.substring(0,code.length()-1);
		}
		return code;
	}

	// Fills the path placeholders, adds a default host and scheme, then appends the query params
	private static String buildUrl(String url, String params){
		// An empty URL gives "" and the params are dropped, so ConnectionUtils is then handed an
		// empty URL.
		if(TextUtils.isEmpty(url))
			return "";

		// Example: "/{arg}/tradeQuote.php" matches a partner path and becomes
		// "/partner/tradeQuote.php". The if/else below then finds no placeholder left, so its
		// "trade" replace does nothing. "/{arg}/other.php" matches nothing and becomes
		// "/trade/other.php".
		if(url.contains("{arg}")){
			for(String uri:partnerPaths)
				if(url.contains(uri))
					url=url.replace("{arg}", "partner");
			// A URL that contains the default host or "uscontent" also gets "partner";
			// String.replace changes every occurrence of the placeholder.
			if(url.contains("market-data.example")||url.contains("uscontent")){
				url=url.replace("{arg}", "partner");
			}else {
				url = url.replace("{arg}", "trade");
			}
		}
		if(url.contains("{arg2}")){
			url = url.replace("{arg2}","trade");
		}
		if(url.contains("{arg3}")){
			url = url.replace("{arg3}","cntrade");
		}

		if(!url.startsWith("http://") && !url.startsWith("https://")){
			if(url.startsWith("/")){
				url = "market-data.example" + url;
			}
			url = "http://" + url;
		}

		if(!TextUtils.isEmpty(params)){
			if(!url.contains("?")){
				url+="?";
			}
			if(params.startsWith("&")||params.startsWith("?")){
				params = params.substring(1);
			}
			if(url.endsWith("?")){
				url+=params;
			}else{
				url+="&"+params;
			}
		}
		return url;
	}
	public static void getNameData(final Listener<List<String>> namelistener, final String codeParamlsit) {
		// An empty code list sends nothing. The name-service URL comes from a string resource, and
		// no error listener is passed, so failures reach no caller.
		if (TextUtils.isEmpty(codeParamlsit)) {
			return;
		}
		ConnectionUtils.requestListData(namelistener,
                buildUrl(AppUtils.getString(StringRes.com_talrotia_stock_name), "code=" + formatCodeParams(codeParamlsit)),
                null);
	}
	/**
	 * isForceRequest decides how many leading rows are time values: 8 when true, else 2. Example:
	 * a forced reply of 10 rows puts rows 0-7 into timeParams and rows 8-9 after "1,1,1". With
	 * fewer rows than slots, the unfilled slots stay null.
	 */
	public static void handleQuoteResult(final boolean isForceRequest,
										 List<String> outPut, final RefreshContentLibFragment.QuoteResponseListener listener, final String... fieldIDs) {
		final String[] timeParams = new String[isForceRequest ? 8 : 2];
		if ((outPut != null) && (outPut.size() > 0)) {
			final Vector<String> result = new Vector<String>();
			result.add("1,1,1");
			for (int i = 0; i < outPut.size(); i++) {
				if (isForceRequest) {
					if (i < 8) {
						timeParams[i] = outPut.get(i);
					} else {
						result.add(outPut.get(i));
					}
				} else {
					if (i == 0) {
						timeParams[0] = outPut.get(0);
					} else if (i == 1) {
						timeParams[1] = outPut.get(1);
					} else {
						result.add(outPut.get(i));
					}
				}
			}
			// Parsing runs on the pool, so handleQuoteData is called on a pool thread and usually
			// after handleTime has already run on the caller's thread.
			AppUtils.threadPool.execute(new Runnable() {
				@Override
				public void run() {
					QuoteQueue queue = new QuoteDataHandler().handleData(result);
					// The counters are only touched when field IDs were given and parsing produced
					// a queue. The counters nest as code, then real field ID, then requested field
					// ID, then count.
					if (fieldIDs!= null && fieldIDs.length > 0 && queue != null) {
						List<QuoteStruct> quoteStructs = queue.getQueue();
						List<String> codeList = new ArrayList<>();
						for (QuoteStruct quoteStruct:quoteStructs) {
							codeList.add(quoteStruct.getCode());
						}
						List<String> fieldIDArray = new ArrayList<>();
						for(String fieldID : fieldIDs){
							fieldIDArray.add(fieldID);
						}

						List<String> realFieldIDs = null;
						if(fieldIDArray.size() > 0) {
							realFieldIDs = QuoteRequestKt.reformToRealFieldID(fieldIDArray);
						}

						// Decrease the request count of each field and drop the entries that reach zero
						for(String code : codeList){
							Map<String, Map<String, Integer>> fCountMap = AppUtils.fieldCountMap.get(code);
							if(fCountMap != null){
								for(String rFieldID : realFieldIDs){
									Map<String, Integer> countMap = fCountMap.get(rFieldID);
									if(countMap != null){
										for(String fID : fieldIDArray){
											// A missing count is read as 0. Example: a count of 2
											// becomes 1 and is kept, a count of 1 becomes 0 and is
											// removed, and a missing count becomes -1 and is
											// removed.
											int value = 0;
											if(countMap.get(fID) == null) value = 0;
											else value = countMap.get(fID);

											value--;
											if(value <= 0){
												countMap.remove(fID);
											}else{
												countMap.put(fID, value);
											}
										}
										// Empty inner maps are removed level by level, so a code
										// stays in fieldCountMap only while some field still has a
										// positive count.
										if(countMap.isEmpty()){
											fCountMap.remove(rFieldID);
										}
									}
								}
								if(fCountMap.isEmpty()){
									AppUtils.fieldCountMap.remove(code);
								}
							}
						}
					}
					if (listener != null) {
						listener.handleQuoteData(queue);
					}
				}
			});
		}
		// handleTime runs even for a null or empty reply; the array is then all nulls.
		if (listener != null) {
			listener.handleTime(timeParams);
		}
	}

	/**
	 * Both lists are copied at once on the caller thread, so later changes by the caller do not
	 * reach the queued command, and a null list throws here. If isUsAction is absent or false,
	 * usAction is 0 and the HK quote-type check applies; true gives 1 and the US check. A failed
	 * check returns without sending.
	 */
	public static void removeQuoteRequestTcp(final List<String> codeList,
			final List<String> fieldIDArray, final boolean... isUsAction) {
		final List<String> codes = new ArrayList<>(codeList);
		final List<String> fields = new ArrayList<>(fieldIDArray);
		int usAction = 0;
		if (isUsAction != null && isUsAction.length > 0) {
			usAction = isUsAction[0] ? 1 : 0;
		}
		if (usAction == 0){
			if(!ConfigurationUtils.isHkQuoteTypeSs()){
				return;
			}
		}else if (usAction == 1){
			if(!ConfigurationUtils.isUSQuoteTypeSs()){
				return;
			}
		}
		if(DebugFlags.debugFlagH.isEnabled()){
			Logger.debug(DebugFlags.debugFlagH.tag,"-----> removeQuoteRequestTcp: codes" + codeList + "  fieldIDs" + fieldIDArray);
		}
		// Nothing is queued unless both codes and fields are non-empty.
		if (codes.size() > 0 && fields.size() > 0) {
			final int finalUsAction = usAction;
			AppUtils.threadPool.submit(new Runnable() {
				@Override
				public void run() {
					ConnectionUtils.sendRemoveQuoteCommand(codes, fields, finalUsAction);
				}
			});
		}
	}

	/**
	 * Blocks the calling thread with an untimed future.get() until the pool task ends. It returns
	 * the value of sendAddSortCommand, or -1 if the task throws or the wait is interrupted.
	 */
	public static int sendSortRequestTcp(String reqID, int sortFieldID, String category, String sort,
										  String filters, String requestKey, int from, int size, String customFields, String orders, String customCodes, final boolean... isUsAction) {
		Future<Integer> future = AppUtils.threadPool.submit(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				int usAction = 0;
				if (isUsAction != null && isUsAction.length > 0) {
					usAction = isUsAction[0] ? 1 : 0;
				}
				return ConnectionUtils.sendAddSortCommand(reqID, sortFieldID, category, sort, filters, requestKey, from, size, customFields, orders, customCodes, usAction);
			}
		});
		int result;
		try {
			result = future.get();
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	/**
	 * The lists are copied on the caller thread. An empty code list is dropped silently. A failed
	 * TCP check is reported through NetErrorHandler.processorNetError(1, usAction) and the request
	 * is dropped. Unlike the remove methods, there is no quote-type check.
	 */
	public static void sendQuoteRequestTcp(final List<String> codeList,
			final List<String> fieldIDArray, final String requestKey, final boolean... isUsAction) {
		final List<String> codes = new ArrayList<>(codeList);
		final List<String> fields = new ArrayList<>(fieldIDArray);
		if(DebugFlags.debugFlagH.isEnabled()){
			Logger.debug(DebugFlags.debugFlagH.tag,"-----> sendQuoteRequestTcp: codes" + codeList + "  fieldIDs" + fieldIDArray);
		}
		AppUtils.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				if (codes.size() == 0){
					return;
				}
				int usAction = 0;
				if (isUsAction != null && isUsAction.length > 0) {
					usAction = isUsAction[0] ? 1 : 0;
				}
				if (!ConnectionUtils.checkTcpConnectivity(usAction)) {
					NetErrorHandler.processorNetError(1,usAction);
					return;
				}
				if (codes.size() > 0 && fields.size()>0) {
					ConnectionUtils.sendAddQuoteCommand("1",
							codes, fields, requestKey, usAction);
				}
			}
		});
	}
	/**
	 * The code is wrapped in a one-element list, and fieldID is copied only inside the pool task,
	 * so caller changes made before the task runs are still seen. A null fieldID throws on the
	 * pool thread.
	 */
	public static void sendQuoteRequestTcp(final String code,
			final List<String> fieldID, final String requestKey, final boolean... isUsAction) {
		AppUtils.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(code)) {
					return;
				}
				List<String> codeList = new ArrayList<String>();
				codeList.add(code);
				final List<String> codes = codeList;
				final List<String> fields = new ArrayList<>(fieldID);
				if (codes.size() == 0){
					return;
				}
				int usAction = 0;
				if (isUsAction != null && isUsAction.length > 0) {
					usAction = isUsAction[0] ? 1 : 0;
				}
				if (!ConnectionUtils.checkTcpConnectivity(usAction)) {
					NetErrorHandler.processorNetError(1,usAction);
					return;
				}
				if (codes.size() > 0 && fields.size()>0) {
					ConnectionUtils.sendAddQuoteCommand("1",
							codes, fields, requestKey, usAction);
				}
			}
		});
	}
	/**
	 * The quote-type check runs on the pool thread. fieldIDArray is used without a copy, and a
	 * null or empty field list sends nothing.
	 */
	public static void removeQuoteRequestTcp(final String code,
			final List<String> fieldIDArray, final boolean... isUsAction) {
		AppUtils.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				int usAction = 0;
				if (isUsAction != null && isUsAction.length > 0) {
					usAction = isUsAction[0] ? 1 : 0;
				}
				if(usAction == 0){
					if(!ConfigurationUtils.isHkQuoteTypeSs()){
						return;
					}
				}else if(usAction ==1){
					if(!ConfigurationUtils.isUSQuoteTypeSs()){
						return;
					}
				}
				if(TextUtils.isEmpty(code)){
					return;
				}
				List<String> codeList = new ArrayList<String>();
				codeList.add(code);
				final List<String> codes = codeList;

				if (codes.size() > 0 && fieldIDArray != null && fieldIDArray.size() > 0) {
					ConnectionUtils.sendRemoveQuoteCommand(codes, fieldIDArray, usAction);
				}
			}
		});
	}

	/**
	 * The same HK/US quote-type check as removeQuoteRequestTcp applies. A sortFieldID of -1 sends
	 * no command.
	 */
	public static void removeSortRequestTcp(String reqID, int sortFieldID, String requestKey, final boolean... isUsAction) {
		AppUtils.threadPool.submit(new Runnable() {
			@Override
			public void run() {
				int usAction = 0;
				if (isUsAction != null && isUsAction.length > 0) {
					usAction = isUsAction[0] ? 1 : 0;
				}
				if(usAction == 0){
					if(!ConfigurationUtils.isHkQuoteTypeSs()){
						return;
					}
				}else if(usAction ==1){
					if(!ConfigurationUtils.isUSQuoteTypeSs()){
						return;
					}
				}
				if (sortFieldID != -1) {
					ConnectionUtils.sendRemoveSortCommand(reqID, sortFieldID, requestKey, usAction);
				}
			}
		});
	}

	/**
	 * Result callback for the send4SortedCodes overload that parses per-code values. errorResponse
	 * runs on a failed request, and handleCodes runs on every reply, even one that could not be
	 * parsed.
	 */
	public interface CodesCallback{
		void errorResponse();
		void handleCodes(List<String> codes, HashMap<String, Object> values);
	}

    /**
     * Row 2 is a CSV of field IDs and each row from 3 on is a data row; fewer than 4 rows give an
     * empty list. Each data row adds one entry, "market|name", or "" when fields 2, 3 and 4 are
     * all absent or processCodeName returns null. Example: header "1,2" with row "HK,ABC" gives
     * "HK|" + processCodeName("ABC", null, null).
     */
    public static List<String> retrieveName(List<String> rst) {
        List<String> result = new ArrayList<>();
        if (rst != null && rst.size() >= 4) {
            String[] arrFieldID = rst.get(2).split(",");
            Map<String, String> dataMap = new HashMap<>();
            String market = "";
            String name = null;
            for (int i = 3; i < rst.size(); i++) {
                name = null;
                try {
                    dataMap.clear();
                    // A row with more columns than the header throws here; it is caught, and the
                    // map keeps the columns put before the failure.
                    String[] split = StringUtil.buildCsvArray(rst.get(i));
                    for (int s = 0; s < split.length; s++) {
                        if (!TextUtils.isEmpty(split[s])){
                            dataMap.put(arrFieldID[s], split[s]);
                        }else{
                            dataMap.put(arrFieldID[s],null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // market carries over from the previous row when a row has no field "1".
                if (dataMap.containsKey("1")) {
                    market = dataMap.get("1")==null?"":dataMap.get("1");
                }
                if(dataMap.containsKey("2")||dataMap.containsKey("3")||dataMap.containsKey("4")){
					name = AppUtils.processCodeName(dataMap.get("2"), dataMap.get("3"), dataMap.get("4"));
                }
                name = name == null ? "" : market+"|"+name;
                result.add(name);
            }
        }
        return result;
	}
	/**
	 * send 108 request
	 */
	public static void send108Request(final Data108Usage.DataCheckCallback checkCallback, final String url,
                                  final String codeParams, String fIDs) {
        if (TextUtils.isEmpty(codeParams)) {
            return;
        }
		// fIDs is appended as given, so it must carry its own leading separator, for example
		// "code=A,B" + "&fid=1".
		String params = TextUtils.isEmpty(fIDs) ? "code=" + formatCodeParams(codeParams) : "code=" + formatCodeParams(codeParams) + fIDs;

		Listener<List<String>> response = new Listener<List<String>>() {
			@Override
			public void onResponse(List<String> response) {
				// The first two rows are dropped here, while the TimeCallback quote methods pass
				// them to handleTime.
				if(response != null && response.size() > 0){
					final Vector<String> v = new Vector<>();
					v.add("1,1,1");
					for(int i = 0; i < response.size(); i++) {
						if (i == 0) {

						} else if (i == 1) {

						} else {
							v.add(response.get(i));
						}
					}
					// The sender is set up before processing is queued. checkData runs on the same
					// pool thread right after processData, so it sees the processed rows.
					Bmp108Manager.initBmpBrokerNameSender();
					AppUtils.threadPool.execute(new Runnable() {
						@Override
						public void run() {
							Bmp108Manager.getBmpProcess().processData(v);
							if (checkCallback != null)
								checkCallback.checkData();
						}
					});
				}
			}
		};

		// Errors are ignored, and checkCallback is not called on failure.
		ErrorListener error = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		ConnectionUtils.requestListData(response, error, buildUrl(url, params), null);
	}


	public static void send4CodesData(final String url,
                                      final String codeParams, final Handler handler, final String fIDs,
                                      boolean isNeedToRefreshAgain) {
		// Adapts TimeCallback to Handler messages: an error sends what 8575495 with no object, and
		// times send what 7859631 with the String[] as obj. A null handler drops both.
		TimeCallback callback = new TimeCallback() {
			@Override
			public void errorResponse() {
				if(handler == null) return;
				Message message = Message.obtain(handler,
                        8575495);
				handler.sendMessage(message);
			}
			
			@Override
			public void handleTime(String[] returnTimeParams) {
				if (handler == null) return;
				Message message = Message.obtain(handler,
						7859631, returnTimeParams);
				handler.sendMessage(message);
			}
		};
		
		// The retry variant's error listener extends RefreshErrorListener and calls its default
		// handling; the NoRetry variant uses a plain listener that only reports the error.
		if (isNeedToRefreshAgain)
			sendQuoteRequestBmp(callback, url, codeParams, fIDs);
		else
			sendQuoteRequestBmpNoRetry(callback, url, codeParams, fIDs);
	}

	public static void send4ListCommon(final Listener<List<String>> listener, final ErrorListener errorListener, String url, String params){
		// params is handed to requestListData separately rather than appended to the URL, which is
		// built with null params. A null listener sends nothing.
		if (listener != null) {
			Logger.debug("RequestCommand",url+params);
			ConnectionUtils.requestListData(listener, errorListener, buildUrl(url, null), params);
		}
	}
	public static void send4ListData(final Listener<List<String>> listener, final ErrorListener errorListener, String url, String params) {
		// Unlike send4ListCommon, params is appended to the URL by buildUrl.
		if (listener != null) {
			ConnectionUtils.requestListData(listener, errorListener, buildUrl(url, params), null);
		}
	}
	public static void send4SortedCodes(final Handler handler, final String url,String reqID, String category,
										  String sortFieldID, String sort, int from, int size,String customFields, String filters){
		// Values are concatenated without URL encoding, and orders is always sent empty.
		String params = "reqID="+reqID+"&category="+category+"&sortFieldID="+sortFieldID+"&sort="+sort+"&from="+from+"&size="+size+"&orders="+""+"&filters="+filters;

		Listener<List<String>> listener = new Listener<List<String>>() {
			@Override
			public void onResponse(List<String> outPut) {
				// The reply's row 2, or "" when there are fewer than 3 rows, is sent as what
				// 8575494. handler must not be null, since sendMessage is called on it directly.
				String codes = "";
				if(outPut != null && outPut.size() >= 3){
					codes = outPut.get(2);
				}
				Message message = Message.obtain(handler, 8575494, codes);
				handler.sendMessage(message);
			}
		};
		ErrorListener errorListener = new AppUtils.RefreshErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// The RefreshErrorListener default runs first, then what 8575495 is sent.
				super.onErrorResponse(error);
				Message message = Message.obtain(handler,
                        8575495);
				handler.sendMessage(message);
			}
		};
		ConnectionUtils.requestListData(listener, errorListener, buildUrl(url, params), null);

	}
	public static void send4SortedCodes(final Handler handler, final int what, final String url,String reqID, String category,
										  String sortFieldID, String sort, int from, int size,String customFields, String filters){
		// Same request as the overload above, but a successful reply uses the caller's what;
		// errors still send 8575495.
		String params = "reqID="+reqID+"&category="+category+"&sortFieldID="+sortFieldID+"&sort="+sort+"&from="+from+"&size="+size+"&orders="+""+"&filters="+filters;

		Listener<List<String>> listener = new Listener<List<String>>() {
			@Override
			public void onResponse(List<String> outPut) {
				String codes = "";
				if(outPut != null && outPut.size() >= 3){
					codes = outPut.get(2);
				}
				Message message = Message.obtain(handler, what, codes);
				handler.sendMessage(message);
			}
		};
		ErrorListener errorListener = new AppUtils.RefreshErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				Message message = Message.obtain(handler,
                        8575495);
				handler.sendMessage(message);
			}
		};
		ConnectionUtils.requestListData(listener, errorListener, buildUrl(url, params), null);

	}
	public static void send4SortedCodes(final CodesCallback callback, final String url,String reqID, String category,
										String sortFieldID, String sort, int from, int size,String customFields, String filters, final boolean isBackgroundRequest){
		// customFields is trimmed of a trailing comma and sent as "customFields" only when
		// non-empty.
		String params = "reqID="+reqID+"&category="+category+"&sortFieldID="+sortFieldID+"&sort="+sort+"&from="+from+"&size="+size+"&filters="+filters ;
		if(!TextUtils.isEmpty(customFields)) params += "&customFields="+formatCodeParams(customFields);

		Listener<List<String>> listener = new Listener<List<String>>() {
			@Override
			public void onResponse(List<String> outPut) {
				List<String> codes = new ArrayList<>();
				HashMap<String, Object> valueMap = new HashMap<>();
				try {
					// Row 1 is stored under "time", and row 2 is the header of field IDs. In each
					// later row the column whose ID is "1" gives the code, and the other columns
					// go into that code's map. Example: header "1,5" and row "A,10" give codes [A]
					// and valueMap {"time": row 1, "A": {"5": "10"}}.
					valueMap.put("time", outPut.size()>1?outPut.get(1):"");
					String arrCodes[] = StringUtil.buildCsvArray(outPut.get(2));
					for(int i = 3; i < outPut.size(); i++){
						String value = outPut.get(i);
						String code = null;
						String arrValues[] = StringUtil.buildCsvArray(value);
						Map<String, String> values = new HashMap<>();
						// A row whose column count differs from the header adds nothing. A null or
						// short reply throws; the exception is caught, and the callback still gets
						// whatever was collected.
						if(arrValues.length == arrCodes.length)
						for(int j = 0; j < arrValues.length; j++){
							if("1".equals(arrCodes[j])){
								code = arrValues[j];
								codes.add(code);
							}else{
								values.put(arrCodes[j], arrValues[j]);
							}
						}
						if(!TextUtils.isEmpty(code)){
							valueMap.put(code, values);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(callback != null){
					callback.handleCodes(codes, valueMap);
				}
			}
		};
		ErrorListener errorListener = new AppUtils.RefreshErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				// The RefreshErrorListener default runs only for background requests; the callback
				// is told in both cases.
				if (isBackgroundRequest)
					super.onErrorResponse(error);
				if(callback != null){
					callback.errorResponse();
				}
			}
		};
		ConnectionUtils.requestListData(listener, errorListener, buildUrl(url, params), null);
	}
	public static void send4SortedCodes(final CodeCallback callback, final String url,String reqID, String category,
										String sortFieldID, String sort, int from, int size,String customFields, String filters, final boolean isBackgroundRequest){
		String params = "reqID="+reqID+"&category="+category+"&sortFieldID="+sortFieldID+"&sort="+sort+"&from="+from+"&size="+size+"&filters="+filters ;
		// In this overload customFields is sent as "customCodes", and the callback receives row 2
		// as one raw string.
		if(!TextUtils.isEmpty(customFields)) params += "&customCodes="+formatCodeParams(customFields);

		Listener<List<String>> listener = new Listener<List<String>>() {
			@Override
			public void onResponse(List<String> outPut) {
				String codes = "";
				if(outPut != null && outPut.size() >= 3 ){
					codes =  outPut.get(2);
				}
				if(callback != null){
					callback.handleCodes(codes);
				}
			}
		};
		ErrorListener errorListener = new AppUtils.RefreshErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				if (isBackgroundRequest)
					super.onErrorResponse(error);
				if(callback != null){
					callback.errorResponse();
				}
			}
		};
		ConnectionUtils.requestListData(listener, errorListener, buildUrl(url, params), null);
	}

	public static void send4byteData(final String url,final Listener<byte[]> listener, final ErrorListener errorListener){
		// The URL is used as given, without buildUrl. An empty URL sends nothing and neither
		// listener is called.
		if(!TextUtils.isEmpty(url)){
			ConnectionUtils.requestBytes(url, listener,errorListener);
		}
	}
	/* request bitmap */
	public static void send4StaticChart(final Listener<Bitmap> listener,
										final ErrorListener errorListener, String url, String codeParams, String fIDs, int maxWidth, int maxHeight) {
		// An empty code list sends nothing. requestImage gets maxWidth and maxHeight as limits for
		// the returned bitmap.
		if (TextUtils.isEmpty(codeParams)) {
			return;
		}
		String params = TextUtils.isEmpty(fIDs)?
				"code=" + formatCodeParams(codeParams):
				"code=" + formatCodeParams(codeParams) + fIDs;
		ConnectionUtils.requestImage(buildUrl(url, params), listener,
                maxWidth, maxHeight, errorListener);
	}

	public static void sendQuoteRequestBmp(final Listener<List<String>> listener,
										   final ErrorListener errorListener, String url, String codeParams, String fIDs) {
		// Unlike the other quote methods, fIDs is appended without an empty check.
		if (TextUtils.isEmpty(codeParams)) {
			return;
		}
		ConnectionUtils.requestListData(listener, errorListener,
				buildUrl(url, "code=" + formatCodeParams(codeParams) + fIDs), null);
	}

	public static void sendQuoteRequestBmpHandleBySelf(final RefreshContentLibFragment.QuoteResponseListener listener,
													   final String url, String codeParams, String fIDs,
													   final boolean isBackgroundRequest, final String... fieldIDs) {
		if (TextUtils.isEmpty(codeParams)) {
			return;
		}
		String params = TextUtils.isEmpty(fIDs)?
				"code=" + formatCodeParams(codeParams):
				"code=" + formatCodeParams(codeParams) + fIDs;

		/**
		 * Response handler
		 */
		Listener<List<String>> response = new Listener<List<String>>() {
			@Override
			public void onResponse(List<String> outPut) {
				// Forced mode is chosen by comparing the raw url, before buildUrl, with
				// forceRequestUrl while ignoring case; it then reads 8 time rows instead of 2.
				RequestCommand.handleQuoteResult(url.equalsIgnoreCase(UrlConstants.forceRequestUrl), outPut, listener, fieldIDs);
			}
		};

		/**
		 * Error listener
		 */
		ErrorListener error = new AppUtils.RefreshErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The RefreshErrorListener default runs only for background requests;
				// listener.errorResponse runs either way.
				if (isBackgroundRequest)
					super.onErrorResponse(error);
				if (listener != null)
					listener.errorResponse();
			}
		};
		ConnectionUtils.requestListData(response, error, buildUrl(url, params), null);
	}
	
	public static void sendQuoteRequestBmp(final TimeCallback callback, String url,
                                           String codeParams, String fIDs) {
		if (TextUtils.isEmpty(codeParams)) {
			return;
		}
		String params = TextUtils.isEmpty(fIDs)?
				"code=" + formatCodeParams(codeParams):
				"code=" + formatCodeParams(codeParams) + fIDs;

		/**
		 * Response handler
		 */
		Listener<List<String>> response = new Listener<List<String>>() {
			@Override
			public void onResponse(List<String> outPut) {
				// Rows 0 and 1 become the time values, and the rest go to the Bmp process on the
				// pool. handleTime is called right after queuing, so it usually runs before
				// processing finishes.
				final String[] timeParams = new String[2];
				if ((outPut != null) && (outPut.size() > 0)) {
					final Vector<String> result = new Vector<>();
					result.add("1,1,1");
					for (int i = 0; i < outPut.size(); i++) {
						if (i == 0) {
							timeParams[0] = outPut.get(0);
						} else if (i == 1) {
							timeParams[1] = outPut.get(1);
						} else {
							result.add(outPut.get(i));
						}
					}

					Bmp108Manager.initBmpBrokerNameSender();
					AppUtils.threadPool.execute(new Runnable() {
						@Override
						public void run() {
							Bmp108Manager.getBmpProcess().processData(result);
						}
					});
				}
				if (callback != null) {
					callback.handleTime(timeParams);
				}
			}
		};

		/**
		 * Error listener
		 */
		ErrorListener error = new AppUtils.RefreshErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The RefreshErrorListener default always runs here, before
				// callback.errorResponse.
				super.onErrorResponse(error);
				if (callback != null)
					callback.errorResponse();
			}
		};
		ConnectionUtils.requestListData(response, error, buildUrl(url, params), null);
	}
	
	public static void sendQuoteRequestBmpNoRetry(final TimeCallback callback, String url,
                                                  String codeParams, String fIDs) {
		if (TextUtils.isEmpty(codeParams)) {
			return;
		}
		String params = TextUtils.isEmpty(fIDs)?
				"code=" + formatCodeParams(codeParams):
				"code=" + formatCodeParams(codeParams) + fIDs;

		/**
		 * Response handler
		 */
		Listener<List<String>> response = new Listener<List<String>>() {
			@Override
			public void onResponse(List<String> outPut) {
				// Same row split as sendQuoteRequestBmp. The only difference is the plain error
				// listener below.
				final String[] timeParams = new String[2];
				if ((outPut != null) && (outPut.size() > 0)) {
					final Vector<String> result = new Vector<>();
					result.add("1,1,1");
					for (int i = 0; i < outPut.size(); i++) {
						if (i == 0) {
							timeParams[0] = outPut.get(0);
						} else if (i == 1) {
							timeParams[1] = outPut.get(1);
						} else {
							result.add(outPut.get(i));
						}
					}
					Bmp108Manager.initBmpBrokerNameSender();
					AppUtils.threadPool.execute(new Runnable() {
						@Override
						public void run() {
							Bmp108Manager.getBmpProcess().processData(result);
						}
					});
				}
				if (callback != null) {
					callback.handleTime(timeParams);
				}
			}
		};

		/**
		 * Error listener
		 */
		ErrorListener error = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null)
					callback.errorResponse();
			}
		};
		ConnectionUtils.requestListData(response, error, buildUrl(url, params), null);
	}

	@Keep
	public static void send4StringCommon(final Listener<String> listener, final ErrorListener errorListener,
										 String url, String formData){
		// formData is handed to requestStringData separately, and the URL is built without params.
		// A null listener sends nothing.
		if (listener != null) {
			Logger.debug("RequestCommand",url+formData);
			ConnectionUtils.requestStringData(listener, errorListener, buildUrl(url, null), formData);
		}
	}

	@Keep
	public static void send4StringCommonWithSnackBar(final Listener<String> listener,
													 final ErrorListener errorListener, final String url, final String formData){
		// Setup runs on the main thread, because the CountDownTimer and snackbar need it. The
		// Retrofit call is then built on a background thread and enqueued. Either result cancels
		// the timer. A null listener sends nothing.
		if (listener != null) {
			Logger.debug("RequestCommand",url+",  params : "+formData);
			ThreadExecutors.onMainThread().execute(new Runnable() {
				@Override
				public void run() {
				// Shows a slow network hint if no reply arrives within 5 seconds
				final CountDownTimer timer = new CountDownTimer(5000, 5000) {
					@Override
					public void onTick(long l) {

					}

					@Override
					public void onFinish() {
						// An open dialog with a window is preferred as the snackbar anchor;
						// otherwise the main fragment's view is used if it is added.
						if(AppUtils.currentDialog != null && AppUtils.currentDialog.isShowing()
								&& AppUtils.currentDialog.getWindow() != null){
							AppUtils.setSnackbar(AppUtils.currentDialog.getWindow().getDecorView(), AuxiliaryUtil.getString(StringRes.com_talrotia_slow_network));
						}else if(AppUtils.mainFragment != null && AppUtils.mainFragment.isAdded()){
							AppUtils.setSnackbar(AppUtils.mainFragment.getView(), AuxiliaryUtil.getString(StringRes.com_talrotia_slow_network));
						}
						cancel();
					}
				}.start();
				try {
					final URL parsedURL = new URL(buildUrl(url, null));
					final Retrofit retrofit = new Retrofit.Builder().baseUrl(parsedURL.getProtocol()+"://"+parsedURL.getAuthority()+"/")
							.addConverterFactory(ScalarsConverterFactory.create())
							.client(clientBuilder.build()).build();
					ThreadExecutors.onBackgroundThread().execute(new Runnable() {

						@Override
						public void run() {
							try {
								Call<String> call;
								if(TextUtils.isEmpty(formData)){
									call = retrofit.create(TradeRetrofitUrl.class)
											.requestTradePathWithGET((parsedURL.getFile().startsWith("/")?parsedURL.getFile().substring(1):parsedURL.getFile()));
								}else{
									call = retrofit.create(TradeRetrofitUrl.class)
											.requestTradePathWithPOST((parsedURL.getPath().startsWith("/")?parsedURL.getPath().substring(1):parsedURL.getPath()), formData);
								}
								Logger.debug("BS_CN_retrofit","call : "+call.request());
								call.enqueue(new Callback<String>() {
									@Override
									public void onFailure(Call<String> call, Throwable t) {
										// A toast appears only while the app is in the foreground,
										// the main fragment is added and the message is non-empty.
										// A message over 145 characters is cut to 140 plus "...".
										// The error then reaches errorListener as a VolleyError.
										if(timer != null) timer.cancel();
										if (AppUtils.getAppStatus() != null&&AppUtils.getAppStatus().isAppOnForeground()) {
											if (AppUtils.mainFragment != null && AppUtils.mainFragment.isAdded() && t != null) {
												if (!TextUtils.isEmpty(t.getMessage())) {
													String showErrMsg = t.getMessage();
													if (t.getMessage().length() > 145)
														showErrMsg = t.getMessage().substring(0, 140) + "...";
													Toast.makeText(AppUtils.mainFragment.getContext(), showErrMsg, Toast.LENGTH_LONG).show();
												}
											}
										}
										if(errorListener != null){
											errorListener.onErrorResponse(new VolleyError(t==null?"":t.getMessage()));
										}
									}

									@Override
									public void onResponse(Call<String> call, retrofit2.Response<String> response) {
										if(timer != null) timer.cancel();
										// A null response or body reaches the listener as "", not
										// as an error.
										if (response != null && response.body() != null) {
											String str;
											try {
												str = response.body();
												Logger.debug("BS_CN_retrofit","finalStr : "+str);
												listener.onResponse(str);
											}catch (Exception e){
												Logger.debug("BS_CN_retrofit","response.body() : "+response.body());
												listener.onResponse(response.body());
											}
										}else {
											listener.onResponse("");
										}

									}
								});
								call.request();
							} catch (Exception e) {
								// Exceptions while building or enqueuing the call are only logged;
								// neither listener is called.
								Logger.errorWithException("BS_CN_retrofit","error",e);
							}
						}
					});
				} catch (Exception e) {
					// A MalformedURLException from a bad URL lands here after the timer has
					// started, so the slow-network hint still appears after five seconds.
					Logger.errorWithException("BS_CN_retrofit","error",e);
				}
				}
			});

		}
	}

	@Keep
	public static void send4StringData(final Listener<String> listener, final ErrorListener errorListener, String url, String params){
		// params is appended to the URL by buildUrl. A null listener sends nothing.
		if (listener != null) {
			ConnectionUtils.requestStringData(listener, errorListener, buildUrl(url, params), null);
		}
	}
	/**
	 * send GCM request
	 */
	public static void sendGcmRequest(String json,Map<String, String> map,Listener<String> listener, ErrorListener errorListener){
		// An empty json string sends nothing, and neither listener is called.
		if(!TextUtils.isEmpty(json)){
			ConnectionUtils.requestGCM(json, map,listener, errorListener);
		}
	}
}
