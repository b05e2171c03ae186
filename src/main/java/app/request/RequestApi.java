/*
 * Builds endpoint URLs and query strings, then hands each one to a RequestCommand sender that
 * delivers the reply to a listener or callback supplied by the caller. RequestApi keeps no fields.
 * Each call reads global settings at the moment it runs: the uid and token from AppUtils, the
 * language from SettingLibHelper, and the quote-type flags from ConfigurationUtils. Portfolio
 * writes pass through sendPortfolioRequest, which turns a list reply into a 0 or -1 code on
 * PortfolioCallback. News requests pick a language code and add an isrestricted value. Most quote
 * requests fill the placeholder of a UrlConstants template with "content" or "content_dl".
 */
package app.request;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.AppUtils.RefreshErrorListener;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.Data108Usage;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.chart.indicator.ChartDataHelper;
import app.log.ChartDataResponse;
import app.market.FeatureNewsParser;
import app.market.IpoFormatter;
import app.market.SyncDataFormatter;
import stockcode.IndexChecker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RequestApi {

	/**
	 * Single-method callback that requestMarketIPOListing uses to hand back an already parsed list
	 * instead of the raw response text.
	 */
	public interface ResultCallback<T> {
		void onResponse(T result);
	}

	/**
	 * Sends pid, the dynamic uid and the stock code as the parameter argument of send4StringData,
	 * separate from the servlet URL. Both the success and the error outcome go to the caller's own
	 * listeners.
	 */
	public static void addPortfolio(Response.Listener<String> listener, Response.ErrorListener errorListener,String compoCode,String pId){
		RequestCommand.send4StringData(listener, errorListener,
				UrlConstants.mobilePortfolioServlet,"pid=" + pId + "&uid=" + AppUtils.getUidDynamic() + "&stock=" + compoCode);

	}

	/**
	 * Same shape as addPortfolio, with the same parameter names and order, but aimed at the delete
	 * servlet.
	 */
	public static void deletePortfolio(Response.Listener<String> listener, Response.ErrorListener errorListener,String compoCode,String pId){
		RequestCommand.send4StringData(listener, errorListener,
				UrlConstants.deletePortfolioServlet,"pid=" + pId + "&uid=" + AppUtils.getUidDynamic()+ "&stock=" + compoCode);

	}

	/**
	 * Errors go to a new RefreshErrorListener rather than to a caller handler, so the caller's
	 * listener is only called with successful responses.
	 */
	public static void requestPortfolioCodeList(Response.Listener<String> listener, String pId) {
		RequestCommand.send4StringData(listener, new RefreshErrorListener(),
				UrlConstants.searchPortfolioServlet, "uid=" + AppUtils.getUidDynamic() + "&pid=" + pId);
	}

	/**
	 * Posts one holding's details to the update endpoint. The outcome reaches the caller only as
	 * showMessage(0) or showMessage(-1) through sendPortfolioRequest.
	 */
	public static void requestUpdatePortfolio(int portType, String stockcode, String stockHolding, String average, String buyfee, String date, final PortfolioCallback callback){
		String sUrl = UrlConstants.updatePortfolioMember;
		StringBuilder sClause = new StringBuilder();
		// The clause starts with "?" and is passed as the parameter argument of send4ListData.
		// getUid_Token() is appended straight after the date with no separator added here.
		sClause.append("?cpcode=").append(portType)
				.append("&ccode=").append(stockcode)
				.append("&choldingshares=").append(stockHolding)
				.append("&cavgprice=").append(average)
				.append("&chandingfee=").append(buyfee)
				.append("&yyyyMMdd=").append(date)
				.append(AppUtils.getUid_Token());

		sendPortfolioRequest(sUrl, sClause.toString(), callback);
	}

	/**
	 * Builds exactly the same clause as requestUpdatePortfolio; only the endpoint,
	 * addPortfolioMember, differs.
	 */
	public static void requestAddPortfolio(int portType, String stockcode, String stockHolding, String average, String buyfee, String date, final PortfolioCallback callback){
		String sUrl = UrlConstants.addPortfolioMember;
		StringBuilder sClause = new StringBuilder();
		sClause.append("?cpcode=").append(portType)
				.append("&ccode=").append(stockcode)
				.append("&choldingshares=").append(stockHolding)
				.append("&cavgprice=").append(average)
				.append("&chandingfee=").append(buyfee)
				.append("&yyyyMMdd=").append(date)
				.append(AppUtils.getUid_Token());

		sendPortfolioRequest(sUrl, sClause.toString(), callback);
	}

	/**
	 * A delete needs only the portfolio type and the stock code, followed by the uid/token suffix.
	 */
	public static void requestDelPortfolio(int portType, String stockcode, final PortfolioCallback callback){
		String sUrl = UrlConstants.deletePortfolioMember;
		StringBuilder sClause = new StringBuilder();
		sClause.append("?cpcode=").append(portType)
				.append("&ccode=").append(stockcode)
				.append(AppUtils.getUid_Token());

		sendPortfolioRequest(sUrl, sClause.toString(), callback);
	}

	/**
	 * 更新投資組合排序
	 *
	 * @param type the type
	 * @param codes the codes
	 * @param callback the callback
	 */
	public static void requestUpdatePorfolioOrder(int type, List<String> codes, final PortfolioCallback callback) {
		// The request carries three parallel comma-separated lists of equal length: the portfolio
		// type repeated once per code, the codes in list order, and a descending order number for
		// each.
		String sUrl = UrlConstants.updatePortfolioMemberUrl2;
		StringBuilder sCpCode = new StringBuilder("?cpcode=");
		StringBuilder sCcode = new StringBuilder("&ccode=");
		StringBuilder sCorderNo = new StringBuilder("&corderno=");

		// A null codes list throws here. An empty list skips the loop and sends
		// "?cpcode=&ccode=&corderno=" followed by the token.
		int size = codes.size();
		String code;
		// Worked example with type 2 and codes [A, B, C]: cpcode becomes "2,2,2", ccode becomes
		// "A,B,C" and corderno becomes "2,1,0". The first code in the list gets the highest order
		// number.
		for(int i=0;i<size;i++){
			code=codes.get(i);
			// The last element is written without a trailing comma. Its order number 0 equals
			// size-1-i when i is size-1, so this branch differs from the other one only by the
			// missing comma.
			if(i==size-1){
				///最後一筆
				sCpCode.append(type);
				sCcode.append(code);
				sCorderNo.append(0);

			}else{
				sCpCode.append(type).append(",");
				sCcode.append(code).append(",");
				// size-1-i counts down from size-1. For five codes the numbers run 4,3,2,1 and the
				// last branch adds 0.
				sCorderNo.append(size-1-i).append(",");
			}
		}

		// The StringBuilders are turned into strings by concatenation, and the token suffix
		// follows the order list directly.
		String sClause = sCpCode.toString() + sCcode + sCorderNo + AppUtils.getUid_Token();
		sendPortfolioRequest(sUrl, sClause, callback);
	}

	/**
	 * 取投資組合
	 *
	 * @param type the type
	 * @param callback the callback
	 * @param listener the listener
	 */
	public static void requestSyncPorfolio(final int type, final PortfolioCallback callback, final Response.Listener<ArrayList<HashMap<String, String>>> listener){
		// The whole query, type and token included, goes into the URL itself, so an empty
		// parameter string is passed to send4ListData.
		String sUrl = UrlConstants.portfolioMemberList + "?cpcode=" + String.valueOf(type) + AppUtils.getUid_Token();
		RequestCommand.send4ListData(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> data) {
				// Assumes data is non-null, because the ArrayList copy constructor throws on null.
				// The copy is handed to SyncDataFormatter.format4Sync.
				ArrayList<HashMap<String, String>> tempList = SyncDataFormatter.format4Sync(new ArrayList<>(data));

				// The listener gets the formatted rows before the callback is told 0. Either one
				// may be null and is then skipped.
				if(listener != null) {
					listener.onResponse(tempList);
				}
				if(callback!=null){
					callback.showMessage(0);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(callback!=null) {
					// A transport error reports -1 and never calls the listener, so the caller
					// keeps whatever list it already had.
					callback.showMessage(-1);
				}
			}
		},sUrl, "");
	}

	/**
	 * Shared by the add, update, delete and reorder requests. It reports 0 only when the first
	 * element of the reply equals "true" ignoring case. A null or empty reply, or any other first
	 * value, reports -1. For example, ["TRUE","x"] gives 0, while [] and ["false"] both give -1.
	 */
	private static void sendPortfolioRequest(String sUrl,String sClause, final PortfolioCallback callback){
		RequestCommand.send4ListData(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> data) {
				boolean isSuccess = false;
				if(data!=null&&data.size()>0){
					if(data.get(0).equalsIgnoreCase("true")){
						isSuccess = true;
					}
				}

				if(isSuccess){
					if(callback!=null){
						callback.showMessage(0);
					}
				}else {
					if(callback!=null){
						callback.showMessage(-1);
					}
				}
			}
		}, new Response.ErrorListener() {
			// Volley errors also map to -1, so the callback cannot tell a server refusal from a
			// network or parse failure.
			@Override
			public void onErrorResponse(VolleyError error) {
				if(callback!=null){
					callback.showMessage(-1);
				}
			}
		},sUrl
				, sClause);
	}

	/**
	 * Checks English first, then simplified Chinese, and falls back to "TC". These upper-case
	 * codes differ from the lower-case ones some feature and notification requests build inline.
	 */
	private static String getLangCode() {
		return SettingLibHelper.checkLan(SettingLibHelper.ENG) ? "EN" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC";
	}

	/**
	 * Keeps only the part after the first "." of the code, so "HK.00700" becomes "00700". Without
	 * a dot, indexOf returns -1 and substring(0) keeps the whole code. The result carries no
	 * leading "?"; callers add it themselves.
	 */
	private static String buildRelatedQuery(String relatedCode) {
		String refinedCode = relatedCode.substring(relatedCode.indexOf(".") + 1);
		// The isrestricted value here comes from MainHelper.getIsRestricted(), whereas the other
		// news URLs use AppUtils.fieldPrefix.
		return "lang=" + getLangCode() + "&section=RELATED&packagecd=IQ&relatedcode=" + refinedCode + "&isrestricted=" + MainHelper.getIsRestricted();
	}

	// Builds the news list url; type 1 uses a separate marking url, the others a pseudo category
	private static String buildNewsListUrl(int type) {
		// A type outside 1 to 16 matches no case and leaves category empty, so no pseudocategory
		// parameter is added and the plain realtime list is requested.
		String category = "";
		// Defaults to getLangCode(), which can be "EN". Types 1 and 16 override it with SC or TC
		// only.
		String lang = getLangCode();
		switch (type) {
			case 1:
				lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
				// Returns early, so the marking URL never gets section or packagecd. Paging
				// callers still append their cursor to this URL.
				return UrlConstants.newsMarking + "?lang=" + lang + "&markid=ECC&isrestricted=" + AppUtils.fieldPrefix;	//Special case

			case 2:
				// TC is tested first and SC second; any other language setting, English included,
				// falls through to the EN category.
				if (SettingLibHelper.checkLan(SettingLibHelper.TC))
					category = "_Z5TC_";
				else if (SettingLibHelper.checkLan(SettingLibHelper.SC))
					category = "_Z5SC_";
				else
					category = "_Z5EN_";
				break;
			// The mapping from type to category is not in numeric order. For example, type 4 maps
			// to _Z2_ and type 7 to _Z3_, so new types must be added by explicit case.
			case 3:
				category = "_Z4_";break;
			case 4:
				category = "_Z2_";break;
			case 5:
				category = "_Z7_";break;
			case 6:
				category = "_Z8_";break;
			case 7:
				category = "_Z3_";break;
			case 8:
				category = "_Z9_";break;
			case 9:
				category = "_Z6_";break;
			case 10:
				category = "_Z10_";break;
			case 11:
				category = "_Z12_";break;
			case 12:
				category = "_Z15_";break;
			case 13:
				category = "_Z14_";break;
			case 14:
				category = "_Z18_";break;
			case 15:
				category = "_Z19_";break;
			case 16:
				// Like type 1, this forces SC or TC, but it still goes through the common REALTIME
				// URL below instead of returning early.
				lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
				category = "_Z17_";break;
		}

		String section = "section=REALTIME";
		// Worked example for type 3 with English selected: newsList +
		// "?lang=EN&section=REALTIME&packagecd=IQ&pseudocategory=_Z4_&isrestricted=" +
		// fieldPrefix.
		return UrlConstants.newsList + "?lang=" + lang + "&" + section + "&packagecd=IQ" + (!StringUtil.isEmpty(category) ? "&pseudocategory=" + category : "") + "&isrestricted=" + AppUtils.fieldPrefix;
	}

	/**
	 * Removes the bracket characters [ ] { } 【 】 《 》 and then form-encodes the result as UTF-8.
	 * For example, "【A B】" becomes "A+B". UTF-8 is a charset Java must support, so the catch only
	 * keeps the method compiling; if it ran, the stripped but unencoded text would be returned.
	 */
	private static String encodeTopicPrefix(String topicPrefix) {
		String tmpStr = topicPrefix.replaceAll("[\\[{【《》】}\\]]", "");
		try {
			tmpStr = URLEncoder.encode(tmpStr, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return tmpStr;
	}

	/**
	 * Fetches the first page of a news category; the URL comes entirely from buildNewsListUrl.
	 */
	public static void requestNewsList(int newsId, Response.Listener<String> resultListener) {
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(), buildNewsListUrl(newsId), "");
	}

	/**
	 * Adds a paging cursor made of lastTime and lastNewsId joined by an underscore. For example,
	 * 1200 and 55 give "&newsdate_newsid_to=1200_55". The cursor is appended for type 1 as well,
	 * to the marking URL.
	 */
	public static void requestNewsList(int newsId, Response.Listener<String> resultListener, String lastTime, String lastNewsId) {
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(), buildNewsListUrl(newsId) + "&newsdate_newsid_to=" + lastTime + "_" + lastNewsId, "");
	}

	/**
	 * Uses section NEWSRESREPORT and only SC or TC, so an English setting gets the TC list.
	 */
	public static void requestNewsBrokerList(Response.Listener<String> resultListener) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
		String url = UrlConstants.newsList+ "?lang=" + lang + "&section=NEWSRESREPORT" + "&packagecd=IQ" + "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(), url, "");
	}

	/**
	 * Builds the same URL as the first-page variant and adds the same underscore-joined paging
	 * cursor as requestNewsList.
	 */
	public static void requestNewsBrokerList(Response.Listener<String> resultListener, String lastTime, String lastNewsId) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
		String url = UrlConstants.newsList+ "?lang=" + lang + "&section=NEWSRESREPORT" + "&packagecd=IQ" + "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(), url + "&newsdate_newsid_to=" + lastTime + "_" + lastNewsId, "");
	}

	/**
	 * Requests PORTFOLIO-section news for the given code with a paging cursor. The code goes into
	 * relatedcode exactly as passed, with no stripping of the part before a dot.
	 */
	public static void requestNewsWatchlist(Response.Listener<String> resultListener, String code, String lastTime, String lastNewsId) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
		String url = UrlConstants.newsList + "?lang=" + lang + "&section=PORTFOLIO&packagecd=IQ" + "&relatedcode=" + code + "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(), url + "&newsdate_newsid_to=" + lastTime + "_" + lastNewsId, "");
	}

	/**
	 * lastCount is appended directly after the isrestricted value with no separator. The other
	 * overload puts "&limitno=10" in that same position. A null error listener is passed.
	 */
	public static void requestNewsRelated(Response.Listener<String> resultListener, String code, String lastCount) {
		String prams = buildRelatedQuery(code) + lastCount;
		RequestCommand.send4StringData(resultListener, null, UrlConstants.newsRelated + "?" + prams, "");
	}

	/**
	 * First-page form of the PORTFOLIO-section watchlist request, without the paging cursor.
	 */
	public static  void requestNewsWatchlist(Response.Listener<String> resultListener, String stockCode) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
		String url = UrlConstants.newsList + "?lang=" + lang + "&section=PORTFOLIO&packagecd=IQ" + "&relatedcode=" + stockCode + "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(), url, "");
	}

	/**
	 * Asks for at most 10 related items and parses them with FeatureNewsParser.getHeadline.
	 */
	public static void requestNewsRelated(final Response.Listener<ArrayList<HashMap<String, Object>>> resultListener, String compoCode) {
		String prams = buildRelatedQuery(compoCode) + "&limitno=10";
		RequestCommand.send4StringData(new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				// A null or empty body returns without calling the listener, so the caller gets no
				// signal for an empty reply.
				if (TextUtils.isEmpty(data)) {
					return;
				}
				if (resultListener != null) {
					resultListener.onResponse(FeatureNewsParser.getHeadline(data));
				}
			}
		}, null, UrlConstants.newsRelated + "?" + prams, "");
	}

	/**
	 * 取得推送字典資料
	 *
	 * @param product   產品類型
	 * @param listener  回呼
	 */
	public static void requestNotificationNews(String product, Response.Listener<String> listener) {
		// Uses lower-case codes "en", "sc" and "tc", unlike getLangCode.
		String lang = SettingLibHelper.checkLan(SettingLibHelper.ENG) ? "en" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "sc" : "tc";
		// The three message type IDs go as a single parameter, separated by "|".
		String sClause2 = "?lang=" + lang + "&product=" + product + "&messageTypeID=" + "001|002|105";
		String sUrl2 = UrlConstants.searchSystemMessageServlet + sClause2;
		RequestCommand.send4StringData(listener, new RefreshErrorListener(), sUrl2, "");
	}
	public static void requestCollectionList(String ids, Response.Listener<String> resultListener) {
		String reqId = "2016j";
		// The request id is fixed. ids goes into refid_lang exactly as the caller formats it.
		String URL = UrlConstants.newsMultilang + "?reqid=" + reqId + "&refid_lang=" + ids + "&isrestricted=" + AppUtils.fieldPrefix;

		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(),
				URL, "");
	}

	public static void requestNewsContent(String lang, String newsId, Response.Listener<String> resultListener) {
		// Takes the language from the caller instead of from the settings, so a detail page can
		// follow the language of the item that was picked.
		String URL = UrlConstants.newsDetail + "?lang=" + lang+ "&refId=" + newsId;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(),
				URL, "");
	}

	public static void requestRumoursList(Response.Listener<String> resultListener) {
		// Uses the RUMOURS section and only SC or TC, like the other headline lists.
		String lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
		String URL = UrlConstants.newsList + "?lang=" + lang + "&section=RUMOURS&packagecd=IQ" + "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(),
				URL, "");
	}

	public static void requestArticleList(String topicPrefix, Response.Listener<String> resultListener) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
		// Uses the newsCommentary endpoint with COM_LATEST. topicPrefix is appended as given,
		// without going through encodeTopicPrefix.
		String URL = UrlConstants.newsCommentary + "?lang=" + lang + "&section=COM_LATEST&packagecd=IQ&topicprefix=" + topicPrefix+ "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(),
				URL, "");
	}

	public static void requestMoreComments(String lang, String topicPrefix, Response.Listener<String> resultListener) {
		// The COM_MORE section carries no packagecd. The topic prefix is stripped of brackets and
		// encoded before use.
		String URL = UrlConstants.newsCommentary + "?lang=" + lang + "&section=COM_MORE&topicprefix=" + encodeTopicPrefix(topicPrefix)+ "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(),
				URL, "");
	}

	public static void requestMoreRelated(String lang, String topicPrefix, Response.Listener<String> resultListener) {
		// Same topic-prefix handling as requestMoreComments, but against newsList with section
		// NEWSL30D14.
		String URL = UrlConstants.newsList + "?lang=" + lang + "&section=NEWSL30D14&packagecd=IQ&topicprefix=" + encodeTopicPrefix(topicPrefix)+ "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(),
				URL, "");
	}

	public static void requestMoreRumor(String lang, String topicPrefix, Response.Listener<String> resultListener) {
		// Topic-filtered form of requestRumoursList, with the language supplied by the caller.
		String URL = UrlConstants.newsList + "?lang=" + lang + "&section=RUMOURS&packagecd=IQ&topicprefix=" + encodeTopicPrefix(topicPrefix)+ "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(),
				URL, "");
	}


	public static void requestCommentaryList(Response.Listener<String> resultListener) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
		// Uses section COM_LATEST on newsList, while requestArticleList uses the same section on
		// newsCommentary.
		String URL = UrlConstants.newsList + "?lang=" + lang + "&section=COM_LATEST&packagecd=IQ" + "&isrestricted=" + AppUtils.fieldPrefix;
		RequestCommand.send4StringData(resultListener, new RefreshErrorListener(),
				URL, "");
	}

	public static void requestCommentaryAuthor(Response.Listener<String> resultListener, Response.ErrorListener errorListener) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.SC) ? "SC" : "TC"; //headline : 1-SC, 0-TC, 2-EN
		// The SC/TC code is appended directly to expertInfo, with no parameter name added here.
		String URL = UrlConstants.expertInfo + lang;
		RequestCommand.send4StringData(resultListener, errorListener, URL, "");
	}

	/**
	 * 取出產品類別List
	 *
	 * @param listener 回呼
	 */
	public static void requestFeatureTopic(Response.Listener<String> listener) {
		// English is written "eng" here, whereas requestNotificationNews uses "en" and getLangCode
		// uses "EN".
		String lang = SettingLibHelper.checkLan(SettingLibHelper.ENG) ? "eng" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "sc" : "tc";

		// The product is fixed to trade. The same lang, type and product pattern is repeated by
		// requestFeatureCatlist and requestFeatureLatest.
		String sClause2 = "?lang=" + lang + "&type=topic_menu" + "&product=trade";
		String sUrl2 = UrlConstants.tqData + sClause2;

		RequestCommand.send4StringData(listener, new RefreshErrorListener(),sUrl2, "");
	}

	/**
	 * 取出產品類別下的Subtype
	 *
	 * @param parma 產品類別
	 * @param listener 回呼
	 */
	public static void requestFeatureCatlist(String parma, Response.Listener<String> listener) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.ENG) ? "eng" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "sc" : "tc";
		// parma is sent as the alias parameter exactly as given.
		String sClause2 = "?lang=" + lang + "&type=topic_catlist" + "&product=trade" + "&alias=" + parma;
		String sUrl2 = UrlConstants.tqData + sClause2;
		RequestCommand.send4StringData(listener, new RefreshErrorListener(),sUrl2, "");
	}

	/**
	 * 取出最新的Feature新聞列表
	 *
	 * @param listener 回呼
	 */
	public static void requestFeatureLatest(Response.Listener<String> listener) {
		String lang = SettingLibHelper.checkLan(SettingLibHelper.ENG) ? "eng" : SettingLibHelper.checkLan(SettingLibHelper.SC) ? "sc" : "tc";;
		// Asks for a fixed maximum of 20 latest items.
		String sClause2 = "?lang=" + lang + "&type=topic_latest"+ "&product=trade" + "&limit=20";
		String sUrl2 = UrlConstants.tqData + sClause2;
		RequestCommand.send4StringData(listener, new RefreshErrorListener(),sUrl2, "");
	}


	public static void requestFiveTopTurnover(final Response.Listener<String> listener, String code) {
		// The code is appended directly to transSummaryServlet, followed by the token suffix and a
		// limit of 5.
		String sUrl = UrlConstants.transSummaryServlet + code + AppUtils.getUid_Token() + "&limit=5";

		// Adds isDelay=y unless the HK quote type is Ss. requestTransChartList applies the same
		// rule.
		if(!ConfigurationUtils.isHkQuoteTypeSs() ){
			sUrl = sUrl + "&isDelay=y";
		}

		RequestCommand.send4StringData(listener, new RefreshErrorListener(),
				sUrl, "");
	}

	/**
	 * 歷史資金流向
	 *
	 * @param listener the listener
	 * @param code     the code
	 */
	public static void requestTransPieHistory(final Response.Listener<List<String>> listener, String code) {
		// Same servlet as requestQuoteTransTurnoverHistory, but the token comes before the options
		// and the limit is 50.
		String sUrl = UrlConstants.moneyFlowServlet + code + AppUtils.getUid_Token() + "&minType=100&&limit=50";


		RequestCommand.send4ListData(listener, new RefreshErrorListener(),
				sUrl, "");
	}


	/**
	 * 歷史資金流向
	 *
	 * @param listener the listener
	 * @param code     the code
	 */
	public static void requestMarketTransPieHistory(final Response.Listener<List<String>> listener, String code) {
		// Adds dataType=index and lowers the limit to 20 for market-level history.
		String sUrl = UrlConstants.moneyFlowServlet + code + AppUtils.getUid_Token() + "&minType=100&dataType=index&limit=20";


		RequestCommand.send4ListData(listener, new RefreshErrorListener(),
				sUrl, "");
	}


	/**
	 * 每日資金流向交易快照量
	 *
	 * @param listener 回呼
	 * @param code the code
	 */
	public static void requestTransChartList(Response.Listener<String> listener,String code) {
		// Same URL pattern and delay rule as requestFiveTopTurnover, but asks for up to 1000 rows.
		String sUrl = UrlConstants.transSummaryServlet + code + AppUtils.getUid_Token() + "&limit=1000";

		if(!ConfigurationUtils.isHkQuoteTypeSs() ){
			sUrl = sUrl + "&isDelay=y";
		}

		RequestCommand.send4StringData(listener, new RefreshErrorListener(),
				sUrl, "");
	}

	public static void requestBrokerBroker(Response.Listener<String> listener, Response.ErrorListener errorListener, String brokerType, String code) {
		// Only this broker request adds stockType=stk; requestBrokerStock sends the same query
		// without it.
		String sUrl = UrlConstants.brokerServlet + "?code=" + code + "&brokerType=" + brokerType + AppUtils.getUid_Token() + "&stockType=stk";
		RequestCommand.send4StringData(listener, errorListener, sUrl, "");
	}

	public static void requestBrokerStock(Response.Listener<String> listener, Response.ErrorListener errorListener, String brokerType, String code) {
		String sUrl = UrlConstants.brokerServlet + "?code=" + code + "&brokerType=" + brokerType + AppUtils.getUid_Token();
		RequestCommand.send4StringData(listener, errorListener, sUrl, "");
	}

	/**
	 * Fetch static chart by html.
	 *
	 * @param listener      the listener
	 * @param errorListener the error listener
	 * @param code          the code
	 * @param width         the width
	 * @param height        the height
	 */
	public static void requestStaticChart(Response.Listener<Bitmap> listener, Response.ErrorListener errorListener, String code, int width, int height) {
		String groupID;
		// The value from checkCodevalid picks the group id string that is passed on with the chart
		// request.
		int codevalid = AppUtils.checkCodevalid(code);
		// security type 2 is requested as an index
		switch(codevalid){
			// For 0, an index always uses the real-time index group. Other codes use rt or dl
			// depending on isHkQuoteTypeSs.
			case 0:
				if(IndexChecker.getSecurityType(code)==2){
					groupID = RequestCommand.groupIdParam+"=rt&type=index";
				}else {
					// Example: a non-index code with isHkQuoteTypeSs false gives groupIdParam +
					// "=dl".
					groupID = ConfigurationUtils.isHkQuoteTypeSs()? RequestCommand.groupIdParam+"=rt": RequestCommand.groupIdParam+"=dl";
				}

				break;
			case 1:
				// For 1 and 2 the delayed group is always used, with a fixed type, whatever the
				// quote configuration.
				groupID= RequestCommand.groupIdParam+"=dl&type=csistock";
				break;
			case 2:
				groupID = RequestCommand.groupIdParam+"=dl&type=szstock";
				break;
			default:
				// Any other value still sends an index as the real-time index group; everything
				// else gets an empty group id.
				groupID = IndexChecker.getSecurityType(code)==2 ? RequestCommand.groupIdParam+"=rt&type=index" : "";
				break;
		}

		// The width and height in pixels go to send4StaticChart along with the code and group id,
		// and the result arrives as a Bitmap.
		RequestCommand.send4StaticChart(listener, errorListener, UrlConstants.intradayChart, code, groupID, width, height);
	}

	public static void requestQuoteTransRecord(ChartDataResponse listener, String code, String transNo, int limit) {
        // Without a dynamic token no request is made and the listener is never called, so the
        // caller must not wait on it.
        if(StringUtil.isEmpty(AppUtils.getTokenDynamic())){
            return;
        }
		String sUrl = UrlConstants.transExServlet;
		// The parameters have no leading "?" because they are passed to send4ListData separately
		// from transExServlet.
		StringBuilder param = new StringBuilder();
		param.append("code=").append(code);
		param.append("&").append("limit=").append(limit);
		param.append(AppUtils.getUid_Token());

		// transNo is added only when it is non-empty, so a null or "" value sends the plain
		// request.
		if(!TextUtils.isEmpty(transNo))
			param.append("&transNo=").append(transNo);

		// Delayed data is requested for anything ChartDataHelper.isAShareStockIndex accepts, or
		// whenever the HK quote type is not Ss.
		if(ChartDataHelper.isAShareStockIndex(code) || !ConfigurationUtils.isHkQuoteTypeSs() ){
			param.append("&isDelay=y");
		}

		RequestCommand.send4ListData(listener, null,
				sUrl, param.toString());
	}

	public static void requestQuoteTransTurnoverHistory(final Response.Listener<List<String>> listener, String code) {
		// The token goes last here, after the options. The empty error listener drops failures, so
		// the caller's listener simply never fires on error.
		String sUrl = UrlConstants.moneyFlowServlet + code + "&minType=100&limit=50" + AppUtils.getUid_Token();
		RequestCommand.send4ListData(listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				},
				sUrl, null);
	}

	public static void requestQuoteTransTurnoverToday(final Response.Listener<List<String>> listener, Response.ErrorListener errorListener, String code) {
		// The template's placeholder is filled with content or content_dl, and the code is
		// appended as a query.
		String sUrl = String.format(UrlConstants.quoteTransTurnover,ConfigurationUtils.isHkQuoteTypeSs() ? "content" : "content_dl") + "?code=" + code;
		RequestCommand.send4ListData(listener, errorListener,
				sUrl, null);
	}

	public static void requestTransCashFlowToday(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// Always requests the delayed section, whatever the quote configuration.
		String sUrl = String.format(UrlConstants.capitalFlow, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}


	public static void requestTransDetsClose(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.summaryAdd, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}


	public static void requestTransCurNominal(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// Uses getContentSection, so the section follows isHkQuoteTypeSs.
		String sUrl = String.format(UrlConstants.quoteTransChart, getContentSection());
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}

	public static void requestMktIndex(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// The URL constant is used as is, and null rather than "" is passed as the fourth
		// argument.
		String sUrl =  UrlConstants.marketIndexCollapseDownload;
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, null, true);
	}

	public static void requestMktExchange(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl =   UrlConstants.marketExchangeDownload;
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}

	public static void requestMktAH(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// Uses the same marketAhDownload constant that requestMarketSectorCurCodeList uses for
		// type "AH".
		String sUrl =   UrlConstants.marketAhDownload;
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, null, true);
	}

	public static void requestTransPieToday(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// Section follows getContentSection, like requestTransCurNominal.
		String sUrl =   String.format(UrlConstants.quoteWholeDayTrans, getContentSection());
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}

	public static void requestMarketTransPieToday(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// Same template and section as requestMarketNetFlow.
		String sUrl =   String.format(UrlConstants.marketWholeDayTrans, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}


	/**
	 * Shared switch between real-time and delayed sections; several other methods inline the same
	 * isHkQuoteTypeSs test.
	 */
	private static String getContentSection() {
		return ConfigurationUtils.isHkQuoteTypeSs() ? "content" : "content_dl";
	}




	public static void request108Data(final Data108Usage.DataCheckCallback callback, String productCodes) {
		// request81 sends to the same commonList endpoint with the same arguments.
		RequestCommand.send108Request(callback, UrlConstants.commonList, productCodes, "");
	}


	public static void request108_90US(final Data108Usage.DataCheckCallback callback, String productCodes) {
		// requestUS108Data builds the same request against usCommonList.
		RequestCommand.send108Request(callback, UrlConstants.usCommonList, productCodes, "");
	}

	public static void request81(final Data108Usage.DataCheckCallback callback, String productCodes) {
		RequestCommand.send108Request(callback, UrlConstants.commonList, productCodes, "");
	}

	public static void requestisRestrictedTaobaoIp(Response.Listener<String> resultlistener , Response.ErrorListener errorListener) {
		// Queries an external IP-information endpoint and passes null instead of "" as the
		// parameter string.
		RequestCommand.send4StringData(resultlistener,errorListener,UrlConstants.taobaoIpInfo,null);
	}

	public static void requestUS108Data(final Data108Usage.DataCheckCallback callback, String productCodes) {
		RequestCommand.send108Request(callback, UrlConstants.usCommonList, productCodes, "");
	}

	public static void requestAShareHKStockCollapse(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		// Collapsed variant; requestAShareHKStockExpand differs only in the template.
		String sUrl = String.format(UrlConstants.hkShareStockCollapse, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, null, true);
	}

	public static void requestAShareHKStockExpand(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.hkShareStockExpand, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, null, true);
	}

	public static void requestAShareTradeStock(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		// Builds the same URL as requestHKTradeStock; the two differ only by name.
		String sUrl = String.format(UrlConstants.tradeQuote, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestHKTradeStock(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.tradeQuote, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestFutureRecordDaily(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		// The futuresDaily URL needs no formatting, and it is the only futures request here whose
		// last argument is false.
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, UrlConstants.futuresDaily, productCodes, null, false);
	}

	public static void requestFutureRecordHistory(final Response.Listener<List<String>> listener, String productCodes) {
		// Fixed 15-minute type for today's data. The token suffix ends the parameter string, which
		// is sent separately from futuresServlet.
		String parameters = "code=" + productCodes + "&minType=15&dataType=today&intervalsScreen=1" + AppUtils.getUid_Token();
		RequestCommand.send4ListData(listener, null, UrlConstants.futuresServlet, parameters);
	}

	public static void requestFutureUnderly(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, UrlConstants.futuresUnderlying, productCodes, null, true);
	}

	/**
	 * The US template wins when isUSstock is true, and isExpand is then ignored. Otherwise HK or
	 * A-share picks between expand and collapse. Example: isUSstock false, isHKstock true,
	 * isExpand true and content "content_dl" gives watchlistHkStockExpand formatted with
	 * "content_dl". The caller chooses the section.
	 */
	public static void requestWatchList(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes, boolean isUSstock, boolean isHKstock, boolean isExpand,String content) {
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				isUSstock ? String.format(UrlConstants.watchlistUsStockCollapse,content)
						: (isHKstock ? String.format(isExpand ? UrlConstants.watchlistHkStockExpand : UrlConstants.watchlistHkStockCollapse,content)
						: String.format(isExpand ? UrlConstants.watchlistAStockExpand : UrlConstants.watchlistAStockCollapse,content)), productCodes, "",true);
	}

	public static void requestStockName(final Response.Listener<List<String>> listener, String code) {
		RequestCommand.getNameData(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> data) {
				if (listener != null) {
					// The raw name reply is reduced by RequestCommand.retrieveName before it
					// reaches the caller. A null listener makes the reply be dropped.
					listener.onResponse(RequestCommand.retrieveName(data));
				}
			}
		}, code);
	}

	public static void requestisRestrictedWhosIp(Response.Listener<String> listener,Response.ErrorListener errorListener) {
		// Second external IP-information endpoint, also with a null parameter string.
		RequestCommand.send4StringData(listener, errorListener, UrlConstants.pconlineIpInfo,null);
	}

	public static void requestQuoteHK2A(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		// Same URL as requestQuoteDtdc; requestQuoteA2HK uses the same template with the real-time
		// section.
		String sUrl = String.format(UrlConstants.quoteAhDtdc, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteTitle(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes, boolean isRealTime) {
		// The caller's isRealTime flag picks the section instead of the configuration.
		String sUrl = String.format(UrlConstants.quoteTitle, isRealTime ? "content" : "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteIndexbar(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes, boolean isRealTime) {
		// Real-time uses the indexes constant unformatted; delayed formats quoteIndexBar, the same
		// URL requestMarketHKIndex sends.
		if(isRealTime) {
			RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, UrlConstants.indexes, productCodes, "", true);
		} else {
			String sUrl = String.format(UrlConstants.quoteIndexBar, "content_dl");
			RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
		}
	}

	public static void requestQuoteStock(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes, boolean isRealTime) {

		// Section follows the caller's flag, like requestQuoteTitle.
		String sUrl = String.format(UrlConstants.quoteStock, isRealTime ? "content" : "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteETF(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.quoteEtf, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteCbbc(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.quoteCbbc, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteInlineWarr(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.quoteInlineWarrant, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteWarr(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.quoteWarrant, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteBidAsk(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.quoteBidAsk, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteUSFin(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		// US quote requests switch on isUSQuoteTypeRT: RT gives content, anything else gives
		// content_dl.
		String sUrl = String.format(UrlConstants.usQuoteFin, ConfigurationUtils.isUSQuoteTypeRT() ? "content" : "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteUSstock(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.usQuote, ConfigurationUtils.isUSQuoteTypeRT() ? "content" : "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	/**
	 * Request AH comparison for detail.
	 *
	 * @param listener 結果回呼
	 * @param code 詳情代號
	 */
	public static void requestQuoteAshare(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// These two field ids go both into reformToRealFieldID and, as the array, into the quote
		// request.
		String[] fields = new String[] { "324S1" ,"OrderRatioAH"};
		// Arrays.asList gives a fixed-size view backed by fields. Any element that
		// reformToRealFieldID replaces in ids also changes fields as sent below, while adding or
		// removing would throw UnsupportedOperationException.
		List<String> ids = Arrays.asList(fields);
		// realFields holds only the code and is not used after the call.
		List<String> realFields = new ArrayList<>();
		realFields.add(code);
		AppUtils.reformToRealFieldID(ids, false, realFields);

		String sUrl = String.format(UrlConstants.quoteAShare, "content_dl");
		// This overload also passes the fields array to the quote sender.
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true, fields);
	}

	public static void requestQuoteDtdc(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.quoteAhDtdc, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuoteA2HK(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes) {
		String sUrl = String.format(UrlConstants.quoteAhDtdc, "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCodes, "", true);
	}

	public static void requestQuota(RefreshContentLibFragment.QuoteResponseListener listener,String code){
		String sUrl = String.format(UrlConstants.quota, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, null, true);
	}

	public static void requestCBBCListQuote(RefreshContentLibFragment.QuoteResponseListener listener, List<String> productCodes) {
		// The code list is turned into one string by AppUtils.convertToString before sending.
		String sUrl = String.format(UrlConstants.cbbcList, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, AppUtils.convertToString(productCodes), "", true);
	}

	public static void requestWarrListQuote(RefreshContentLibFragment.QuoteResponseListener listener, List<String> productCodes) {
		String sUrl = String.format(UrlConstants.warrList, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, AppUtils.convertToString(productCodes), "", true);
	}

	public static void requestMultiquoteDL(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.partnerMultiQuote, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}

	public static void requestUSMultiquote(RefreshContentLibFragment.QuoteResponseListener listener,String code) {
		// Tests isUSQuoteTypeDL instead of isUSQuoteTypeRT. When neither flag is set this yields
		// content, whereas the RT-based US requests yield content_dl.
		String sUrl = String.format(UrlConstants.partnerUsMultiQuote, ConfigurationUtils.isUSQuoteTypeDL()? "content_dl" : "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}

	public static void requestUSStockName(final Response.Listener<List<String>> listener, String code) {
		// Uses the listener-based sender with no error listener; the reply arrives as a list of
		// strings.
		RequestCommand.sendQuoteRequestBmp(listener, null, UrlConstants.usStockName,code,"");
	}

	/**
	 * 交易狀態    stock_event
	 *
	 * @param listener the listener
	 */
	public static void requestUSTradeStute(RefreshContentLibFragment.QuoteResponseListener listener) {
		String sUrl = String.format(UrlConstants.usTradeStatus, ConfigurationUtils.isUSQuoteTypeRT()? "content" : "content_dl");
		// The code is the fixed market identifier "US", not a stock code.
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, "US", "", true);
	}

	public static void requestUSTradeQuote(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// Same DL-first section choice as requestUSMultiquote.
		String sUrl = String.format(UrlConstants.partnerUsTradeQuote, ConfigurationUtils.isUSQuoteTypeDL()? "content_dl" : "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}

	public static void requestUSIndustryADUI(Response.Listener<List<String>> listener,String code) {
		String sUrl;
		// Same RT-based choice as the other US requests. The code is sent as a "code=" parameter
		// rather than in the URL.
		if(ConfigurationUtils.isUSQuoteTypeRT()){
			sUrl = String.format(UrlConstants.usIndustryAdui, "content");
		}else {
			sUrl = String.format(UrlConstants.usIndustryAdui, "content_dl");
		}
		RequestCommand.send4ListData(listener, null, sUrl, "code=" + code);
	}

	public static void requestMarketIndustryADUI(Response.Listener<List<String>> listener, String code) {
		// HK industry data always uses the delayed section.
		String sUrl = String.format(UrlConstants.hksIndustryAdui, "content_dl");
		RequestCommand.send4ListData(listener, null, sUrl, "code=" + code);
	}

	public static void requestMarketIPOListing(final ResultCallback<ArrayList<HashMap<String, Object>>> resultCallback, Response.ErrorListener errorListener) {
		RequestCommand.send4StringData(new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						// A null or empty body is dropped silently, so neither the callback nor
						// the error listener hears about it.
						if(TextUtils.isEmpty(result)) {
							return;
						}
						if (resultCallback != null) {
							// IpoFormatter.formatListingIpo turns the text into a list of maps
							// before a non-null callback gets it.
							resultCallback.onResponse(IpoFormatter.formatListingIpo(result));
						}
					}
				}, errorListener,
				UrlConstants.upcomingIpoListing+ "&lang="+SettingLibHelper.getLang() ,"");
	}

	public static void requestMarketIPOListed(Response.Listener<String> resultListener, Response.ErrorListener errorListener) {
		// Returns the raw text, unlike requestMarketIPOListing, which parses it.
		RequestCommand.send4StringData(resultListener, errorListener, UrlConstants.upcomingIpoListed+ "&lang="+SettingLibHelper.getLang() ,"");
	}

	/**
	 * 熱門股票排行榜
	 *
	 * @param listener      the listener
	 * @param errorListener the error listener
	 */
	public static void requestPopularityList(Response.Listener<String> listener, Response.ErrorListener errorListener) {
		RequestCommand.send4StringData(listener, errorListener, UrlConstants.popularityStockList,"");
	}

	public static void requestMarketTurnoverToday(RefreshContentLibFragment.QuoteResponseListener listener,
												  String code, boolean ischecked) {
		// A checked flag selects the delayed section; unchecked selects real-time.
		String sUrl = String.format(UrlConstants.turnoverToday, ischecked ? "content_dl" : "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}


	public static void requestMarketNetFlow(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.marketWholeDayTrans, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, code, "", true);
	}

	public static void requestMarketRankHKStock(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// The rank requests come in pairs: this one uses content, its DL twin content_dl. Both
		// pass false as the last argument.
		String sUrl = String.format(UrlConstants.marketHkStockExpand, "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketRankHKStockDL(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.marketHkStockExpand, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketRankCbbc(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.marketCbbcExpand, "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketRankCbbcDL(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.marketCbbcExpand, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketRankWarrant(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.marketWarrantExpand, "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketRankWarrantDL(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.marketWarrantExpand, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketHKIndex(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// Builds the same URL as the delayed branch of requestQuoteIndexbar.
		String sUrl = String.format(UrlConstants.quoteIndexBar, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}

	public static void requestMarketHKStockUnexpand(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.marketHkStockCollapse, "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketHKStockUnexpandDL(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.marketHkStockCollapse, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketAShareRank(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		String sUrl = String.format(UrlConstants.aShareStockCollapse, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", false);
	}

	public static void requestMarketHKHotSector(RefreshContentLibFragment.QuoteResponseListener listener, String code) {
		// Same URL as requestMarketRankHKStockDL, but passes true as the last argument.
		String sUrl =  String.format(UrlConstants.marketHkStockExpand, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}

	public static void requestUSStock(RefreshContentLibFragment.QuoteResponseListener listener,String code) {
		String sUrl = String.format(UrlConstants.usMarketStockCollapse, ConfigurationUtils.isUSQuoteTypeRT()? "content" : "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}

	public static void requestAStockExpand(RefreshContentLibFragment.QuoteResponseListener listener,String code) {
		String sUrl = String.format(UrlConstants.aShareStockExpand, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, null, true);
	}

	public static void requestAStockCollapse(RefreshContentLibFragment.QuoteResponseListener listener,String code) {
		String sUrl = String.format(UrlConstants.aShareStockCollapse, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, null, true);
	}

	public static void requestMarketHKStock(RefreshContentLibFragment.QuoteResponseListener listener,String code, int tabIndex) {
		// tabIndex 0 selects the collapsed template and any other value the expanded one.
		// requestMarketQuoteIndexList builds the same URL.
		String sUrl = String.format(tabIndex == 0 ? UrlConstants.marketHkStockCollapse : UrlConstants.marketHkStockExpand, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}

	public static void requestMarketUSsendLeadingStock(RefreshContentLibFragment.QuoteResponseListener listener,String code) {
		String sUrl = String.format(UrlConstants.usMarketLeadStock, ConfigurationUtils.isUSQuoteTypeRT()? "content" : "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}

	public static void requestMarketsendLeadingStock(RefreshContentLibFragment.QuoteResponseListener listener,String code) {
		String sUrl = UrlConstants.marketLeadStockDownload;
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}

	public static void requestMarketCommodity(RefreshContentLibFragment.QuoteResponseListener listener,String code) {
		String sUrl = UrlConstants.marketCommodity;
		// The last argument is !AppUtils.isDynamicSession, read at call time, so it follows the
		// session type at the moment of each request.
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl,code, "",!AppUtils.isDynamicSession);
	}

	public static void requestMarketForex(RefreshContentLibFragment.QuoteResponseListener listener,String code) {
		String sUrl = UrlConstants.marketForex;
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl,code, "",!AppUtils.isDynamicSession);
	}

	public static void requestMarketETFCurCodeList(RefreshContentLibFragment.QuoteResponseListener listener,String code,String type) {
		String sUrl;
		// The literal is compared first, so a null type is allowed and falls to the ETF template;
		// only "REIT" uses the HK stock template.
		if("REIT".equals(type)){
			sUrl = String.format(UrlConstants.marketHkStockExpand, "content_dl");
		} else {
			sUrl = String.format(UrlConstants.marketEtfExpand, "content_dl");
		}
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl, code, "", true);
	}

	public static void requestMarketIndex(RefreshContentLibFragment.QuoteResponseListener listener, String code, String category) {
		String sUrl;
		// Either value of category yields marketIndexExpand with content_dl. category must be
		// non-null because equals is called on it.
		sUrl = category.equals("LocalIndex") ? String.format(UrlConstants.marketIndexExpand,"content_dl"): String.format(UrlConstants.marketIndexExpand,"content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl,code, "", true);
	}

	public static void requestMarketRankShortSell(RefreshContentLibFragment.QuoteResponseListener listener, String code){
		String results =String.format(UrlConstants.marketShortsellExpand, "content_dl");
		// Delayed short-sell ranking, with false as the last argument like the other rank
		// requests.
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				results, code, "", false);
	}

    public static void requestMarketQuoteIndexList(RefreshContentLibFragment.QuoteResponseListener listener,String code,int tabIndex) {
        // tabIndex 0 selects collapse and anything else selects expand, the same as
        // requestMarketHKStock.
        String results = String.format((tabIndex==0?UrlConstants.marketHkStockCollapse:UrlConstants.marketHkStockExpand),"content_dl");
        RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, results, code, "", true);

    }

	public static void requestMarketQuoteAShareIndexList(RefreshContentLibFragment.QuoteResponseListener listener, String productCodes,int tabID) {
		// tabID 0 selects the A-share collapse template and any other value the expand one.
		String results = String.format((tabID==0?UrlConstants.aShareStockCollapse:UrlConstants.aShareStockExpand), "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, results, productCodes, "", true);
	}

	//分別對應取得ADR列表，AH列表，DTDC列表
	public static void requestMarketSectorCurCodeList(RefreshContentLibFragment.QuoteResponseListener listener, String code,String type) {
		// An unmatched type leaves the URL empty and the request is still sent. type must be
		// non-null, since a switch on a null String throws NullPointerException.
		String results ="";
		switch(type){
			case "ADR":results=UrlConstants.marketAdrDownload;
						break;
			case "AH": results=UrlConstants.marketAhDownload;
						break;
			case "DTDC": results=UrlConstants.marketDtdcDownload;
						break;

		}

		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				results,code, "", true);
	}

	public static void requestDividendLatest(final int requestType, Response.Listener<String> resultListener, Response.ErrorListener errorListener, int pageNo) {
		String sUrl;
		// 1 selects the US dividend list, 2 the A-share list, and any other value the default
		// dividend constant. Example: requestType 1 with pageNo 3 gives usMarketDividend +
		// "3&lang=" + language.
		switch (requestType) {
			case 1:
				sUrl = UrlConstants.usMarketDividend + pageNo + "&lang=" + SettingLibHelper.getLang();
				break;
			case 2:
				sUrl = UrlConstants.asMarketDividend + pageNo + "&lang=" + SettingLibHelper.getLang();
				break;
			default:
				sUrl = UrlConstants.dividend + pageNo + "&lang=" + SettingLibHelper.getLang();
				break;
		}

		RequestCommand.send4StringData(resultListener, errorListener, sUrl, "");
	}

	public static void requestDividendPersonal(Response.Listener<String> resultListener, Response.ErrorListener errorListener, String code) {
		// The code is appended directly to the constant, followed by the language; the A-share and
		// US variants differ only in the constant.
		String sUrl = UrlConstants.companyDividend + code + "&lang=" + SettingLibHelper.getLang();
		RequestCommand.send4StringData(resultListener, errorListener, sUrl, "");
	}

	public static void requestDividendPersonalAShare(Response.Listener<String> resultListener, Response.ErrorListener errorListener, String code) {
		String sUrl = UrlConstants.asQuoteDividend + code + "&lang=" + SettingLibHelper.getLang();
		RequestCommand.send4StringData(resultListener, errorListener, sUrl, "");
	}

	public static void requestDividendPersonalUS(Response.Listener<String> resultListener, Response.ErrorListener errorListener, String code) {
		String sUrl = UrlConstants.usQuoteDividend + code + "&lang=" + SettingLibHelper.getLang();
		RequestCommand.send4StringData(resultListener, errorListener, sUrl, "");
	}

	public static void requestFutureQuoteDL(RefreshContentLibFragment.QuoteResponseListener listener, String ccCode) {
		String results;
		// Delayed futures quote; requestFutureQuoteRT is the same with "content".
		results = String.format(UrlConstants.futureQuote, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				results,ccCode, null, true);
	}

	public static void requestFutureQuoteRT(RefreshContentLibFragment.QuoteResponseListener listener, String ccCode) {
		String results;
		results = String.format(UrlConstants.futureQuote, "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				results,ccCode, null, true);
	}

	public static void requestMarketState(RefreshContentLibFragment.QuoteResponseListener listener,String ccCode){
		String results;
		// Real-time market status; requestMarketStateDL is the same with content_dl.
		results = String.format(UrlConstants.futuresMarketStatus, "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				results,ccCode, null, true);

	}

	public static void requestMarketStateDL(RefreshContentLibFragment.QuoteResponseListener listener,String ccCode){
		String results;
		results = String.format(UrlConstants.futuresMarketStatus, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				results,ccCode, null, true);

	}

	public static void requestQuoteUnderly(RefreshContentLibFragment.QuoteResponseListener listener, String productCode, boolean useDL) {
		// The caller's useDL flag picks the section.
		String sUrl = String.format(UrlConstants.quoteUnderlying, useDL ? "content_dl" : "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCode, "", true);
	}

	public static void requestOutstandingDistubution(final RefreshContentLibFragment.QuoteResponseListener listener,String ccCode,boolean useDL){
		String sUrl ;
		// When StringUtil.isNumeric accepts the code the CBBC template is used, otherwise the
		// index template; useDL then picks the section.
		sUrl = String.format(StringUtil.isNumeric(ccCode)?UrlConstants.cbbcOutstandingDistribution:
				UrlConstants.indexCbbcOutstandingDistribution,useDL?"content_dl" : "content");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener,
				sUrl,ccCode, "", true);
	}

	public static void requestMarketHKADUIBar(RefreshContentLibFragment.QuoteResponseListener listener, String productCode) {
		// HK market breadth bar from the brileRelAnalysis template, always delayed.
		String sUrl = String.format(UrlConstants.brileRelAnalysis, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, productCode, "", true);
	}

	public static void requestIntervalGainer(RefreshContentLibFragment.QuoteResponseListener listener, List<String> codes) {
		// Follows isHkQuoteTypeSs, and the code list is joined by AppUtils.convertToString.
		String sUrl = String.format(UrlConstants.marketIntervalExpand, ConfigurationUtils.isHkQuoteTypeSs() ? "content" : "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, AppUtils.convertToString(codes), "", true);
	}

	public static void requestStockName(final Response.Listener<List<String>> listener, Response.ErrorListener errorListener,
										String codes) {
		// Unlike the one-argument requestStockName, this asks stockNameContent through the list
		// sender, gives the caller an error listener and skips retrieveName.
		RequestCommand.sendQuoteRequestBmp(listener, errorListener, UrlConstants.stockNameContent, codes,
				"");

	}

	public static void requestMarginable(final RefreshContentLibFragment.QuoteResponseListener listener, List<String> codes) {

		// These four field ids go both to reformToRealFieldID and, as the array, to the request.
		// ids is backed by the array, so element replacements carry over.
		String[] fields = new String[] { "324S1" ,"OrderRatio","OrderRatioAH","Fluctuation"};
		List<String> ids = Arrays.asList(fields);
		// codes is the caller's own list and is converted to a string right after this call, so
		// any change reformToRealFieldID makes to it shows in the request and to the caller.
		AppUtils.reformToRealFieldID(ids, false, codes);

		String sUrl = String.format(UrlConstants.marginable, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, AppUtils.convertToString(codes), "", true, fields);
	}

	public static void requestMarginableUS(final RefreshContentLibFragment.QuoteResponseListener listener, List<String> codes) {
		// US variant; it sends no field list and picks the section with isUSQuoteTypeRT.
		String sUrl = String.format(UrlConstants.usMarginable, ConfigurationUtils.isUSQuoteTypeRT() ? "content" : "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, AppUtils.convertToString(codes), "", true);
	}

	public static void requestCapFlowTitle(final RefreshContentLibFragment.QuoteResponseListener listener, String ccCode) {
		// Capital-flow title data, always from the delayed section.
		String sUrl = String.format(UrlConstants.capitalFlowTitle, "content_dl");
		RequestCommand.sendQuoteRequestBmpHandleBySelf(listener, sUrl, ccCode, "", true);
	}



}
