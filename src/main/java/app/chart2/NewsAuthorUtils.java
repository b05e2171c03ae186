/*
 * Static helpers for the news pages that hold the commentary author lists for each language,
 * reader font sizes and line spacing, sharing, and small preference and disk-cache helpers.
 * fetchAuthors decides, per language, whether to reuse the authors JSON kept in SharedPreferences
 * for the same trade day or to request it again. Either way, FeatureNewsParser fills langAuthors,
 * and applyLangAuthors then points the static list fields that the getters return at the current
 * language's entries. setLevel must run after sizeIndex or textLevel change before the size
 * getters reflect them. Every field is static, so all callers share this state.
 */
package app.chart2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.res.StringRes;
import app.market.FeatureNewsParser;
import app.request.RequestApi;
import app.chart.indicator.ChartDataHelper;
import app.news.NewsArticle;
import cache.DiskCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAuthorUtils {

	// changing news_header font_size
	public static int sizeIndex = 2;
	/**
	 * Only setLevel reads textLevel, to set line spacing; the default 2 gives 1 + 0.5 = 1.5.
	 */
	public static int textLevel = 2;
	/**
	 * The four size tables are indexed together by sizeIndex, so each needs five entries;
	 * sizeIndex 2 selects 20, 14, 20 and 50.
	 */
	private static int[] headlineSizes={14,16,20,24,28};
	private static int[] dateSizes={12,14,14,16,18};
	private static int[] contentSizes={9,16,20,24,28};
	private static int[] featureSizes = {32,40,50,60,70};
	public static int lastAdIndex = -1;
	/** News tabs the news page had when its view was last destroyed. */
	public static int newsTabCount;
	/**
	 * These starting values apply until setLevel first runs; until then getLineSpace returns 1.25
	 * rather than the 1.5 the default textLevel would give.
	 */
	private static int headlineSize = 20;
	private static int dateSize = 14;
	private static int contentSize = 20;
	private static int featureFontSize = 40;
	private static float lineSpace = 1.25f;
	private static SharedPreferences newsPref;
	private static String shareUrl;
	private static String headline;
	public static final String shareTitle = AuxiliaryUtil.getString(StringRes.com_talrotia_news_rumor_share);
	public static String collectionsStr = "";
	
	
	/**
	 * After applyLangAuthors these fields refer to the map and list objects stored inside
	 * langAuthors, so clearing them also empties those stored entries.
	 */
	private static Map<String, List<NewsArticle>> newsTypeAuthors = new HashMap<String, List<NewsArticle>>();
	private static List<String> newsTypeList = new ArrayList<String>();
	private static Map<String,NewsArticle> newsAllAuthors = new HashMap<String,NewsArticle>();

 
	/**
	 * Keyed by "sc" or "tc"; each value holds the allKey, typeKey and key entries that
	 * FeatureNewsParser fills and applyLangAuthors reads.
	 */
	private static Map<String, Map<String, Object>> langAuthors = new HashMap<String, Map<String, Object>>();

	private static String simplifiedCode = "sc";
	private static String traditionalCode = "tc";
	public static String allKey = "all";
	public static String typeKey = "type";
	public static String key = "key";
	public static String separator = "－";
	private static String newsPrefName = "news_commentary_json";
	private static Map<String, Drawable> imageCache = new HashMap<String, Drawable>();
	private static int defaultLevel = 1;

	static void resetCache() {
		deleteDiskCache();
	}

	static void reloadAuthors() {
		applyLangAuthors();
	}

	/**
	 * Inserts ad placeholder maps using one counter that runs over the items of every list, in
	 * typeList order: "AD1" goes after the item counted 1 and "AD2" after the item counted 3.
	 * Every type in typeList must have a list in the map. For one list of five items the result is
	 * a0 a1 AD1 a2 a3 AD2 a4. If AD1 landed in that same list, AD2's index is shifted by one extra
	 * place.
	 */
	public static void addAdTag(List<String> typeList,
                                Map<String, ArrayList<HashMap<String, Object>>> newsTypeAuthors) {
		if (ConfigurationUtils.getCurrentAdMode() == 0){
			return;
		}
		// Remembers which list received AD1, so AD2 in the same list is placed after the shift
		// that AD1 caused.
		int index = -1;
		// the item counter runs across all type lists
		int count = 0;
		for (int j = 0;j<typeList.size();j++){
			ArrayList<HashMap<String,Object>> tempArray = newsTypeAuthors.get(typeList.get(j));
			ArrayList<HashMap<String,Object>> newList = new ArrayList<HashMap<String,Object>>(tempArray);
			for (int i = 0;i<tempArray.size(); i++){
				if (count == 1){
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("AD","AD1");
					newList.add(i+1,map);
					index = j;
				}
				if (count == 3){
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("AD","AD2");
					if (index == j){
						newList.add(i + 2, map);
					}else{
						newList.add(i + 1, map);
					}
				}
				count ++;
			}
			// The map entry is replaced by the copy, so the list object the map held before is
			// left unchanged.
			newsTypeAuthors.put(typeList.get(j),newList);
		}
	}

	/**
	 * Changes tempArray in place while looping over a copy, so i always follows the original
	 * positions. AD1 goes to index 2, and AD2 goes to index 5 because AD1 has already shifted
	 * later items by one. A list of two items gets only AD1; one of four or more items gets both.
	 */
	public static void addAdTag(ArrayList<HashMap<String, Object>> tempArray) {
		if (tempArray == null) {
			return;
		}
		if (ConfigurationUtils.getCurrentAdMode() == 0){
			return;
		}
		
		ArrayList<HashMap<String,Object>> newList = new ArrayList<HashMap<String,Object>>(tempArray);
		for (int i = 0;i<newList.size(); i++){
			if (i == 1){
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("AD","AD1");
				tempArray.add(i+1,map);
			}
			if (i == 3){
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("AD","AD2");
				tempArray.add(i + 2, map);
			}
		}
	}

	/**
	 * Chooses "sc" when the global language is SC and "tc" otherwise. If that language has no
	 * parsed data yet, it starts a fetch for today's Hong Kong trade day instead of changing the
	 * visible lists.
	 */
	private static void applyLangAuthors() {

		if (getLangAuthorsMap() == null) {
			return;
		}
		String langKey = null;
		if(SettingLibHelper.globalLan == SettingLibHelper.SC){
			langKey=simplifiedCode;
		}else{
			langKey=traditionalCode;
		}
		Map<String, Object> langMap = getLangAuthorsMap().get(langKey);
		if (langMap == null || langMap.size() <= 0) {
			fetchAuthors(ChartDataHelper.todayHk);
		}else{
			newsAllAuthors = (Map<String, NewsArticle>) langMap.get(allKey);
			newsTypeAuthors = (Map<String, List<NewsArticle>>) langMap.get(typeKey);
			 newsTypeList = (List<String>) langMap.get(key);
		}
	}

	/**
	 * Stored data is reused only when the stored trade day for this language equals tradeDay and
	 * the stored JSON is non-empty. If the language's "all" map is already filled, nothing is
	 * done. Otherwise the stored JSON is parsed, and a network request is made only when the
	 * stored data is missing or from another day.
	 */
	private static void fetchAuthors(final String tradeDay) {
		boolean isNeedUpdate = true;

		final String langKey;
		if (SettingLibHelper.globalLan == SettingLibHelper.SC) {
			langKey = simplifiedCode;
		} else {
			langKey = traditionalCode;
		}
		final String authorsKey = "newsAuthorsData_"+langKey;
		final String tradeDayLangKey = "tradeDay_"+langKey;

		String tradeDayOld = getNewsPref().getString(tradeDayLangKey, null);
		if (!TextUtils.isEmpty(tradeDayOld)) {
			if (tradeDayOld.equals(tradeDay)) {
				String authorsData = getNewsPref().getString(authorsKey, null);
				if (!TextUtils.isEmpty(authorsData)) {
					if (getLangAuthorsMap() != null) {
						Map<String, Object> langMap = getLangAuthorsMap().get(langKey);
						if (langMap != null) {
							Map<?, ?> allAuthors = (Map<?, ?>) langMap.get(allKey);
							if (allAuthors != null && allAuthors.size() > 0) {
								return;
							}
						}
					}
					// Re-applying only when parsing produced data for this language keeps this
					// path from calling back into fetchAuthors.
					FeatureNewsParser.formatNewsAuthors(getLangAuthorsMap(), authorsData);
					Map<String, Object> parsedLangMap = getLangAuthorsMap().get(langKey);
					if (parsedLangMap != null && parsedLangMap.size() > 0) {
						applyLangAuthors();
					}
					// A same-day stored copy suppresses the request even if parsing produced
					// nothing for this language.
					isNeedUpdate = false;
				}
			}
		}
		if (isNeedUpdate) {
			// A non-empty response clears the disk cache, saves the body with its trade day,
			// replaces all parsed data and re-applies it. An empty body or a failed request falls
			// back to the stored JSON, which may come from an earlier day, unless this language is
			// already loaded.
			RequestApi.requestCommentaryAuthor(new Response.Listener<String>() {
				@Override
				public void onResponse(String result) {
					if (!TextUtils.isEmpty(result)) {
						SharedPreferences.Editor prefEditor = getNewsPref().edit();
						resetCache();
						prefEditor.putString(authorsKey, result);
						prefEditor.putString(tradeDayLangKey, tradeDay);
						prefEditor.apply();
						formatNewsAuthors(result);
						reloadAuthors();
					} else {
						String authorsData = getNewsPref().getString(authorsKey, null);
						if (!TextUtils.isEmpty(authorsData)) {
							if (getLangAuthorsMap() != null) {
								Map<String, Object> langMap = getLangAuthorsMap().get(langKey);
								if (langMap != null && langMap.size() > 0) {
									return;
								}
							}
							FeatureNewsParser.formatNewsAuthors(getLangAuthorsMap(), authorsData);
							reloadAuthors();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					String authorsData = getNewsPref().getString(authorsKey, null);
					if (!TextUtils.isEmpty(authorsData)) {
						if (getLangAuthorsMap() != null) {
							Map<String, Object> langMap = getLangAuthorsMap().get(langKey);
							if (langMap != null && langMap.size() > 0) {
								return;
							}
						}
						FeatureNewsParser.formatNewsAuthors(getLangAuthorsMap(), authorsData);
						reloadAuthors();
					}
				}
			});
		}
	}

	/**
	 * Fills todayHk first when it is empty, so the trade-day comparison in fetchAuthors has a real
	 * day to compare against.
	 */
	public static void checkTradeDay() {
		if (TextUtils.isEmpty(ChartDataHelper.todayHk)) {
			ChartDataHelper.todayHk = AppUtils.getToday_HK();
		}
		fetchAuthors(ChartDataHelper.todayHk);
	}

	/**
	 * Obtain the news page corresponding to the author name
	 */
	public static Map<String,NewsArticle> getNewsAllAuthorsMap() {
		return newsAllAuthors;
	}

	/**
	 * Obtain the authors grouped by news type
	 */
	public static Map<String, List<NewsArticle>> getNewsTypeAuthorsMap() {
		return newsTypeAuthors;
	}

	/**
	 * Obtain map object for storing authors in different language
	 */
	public static Map<String, Map<String, Object>> getLangAuthorsMap() {
		return langAuthors;
	}


	public static List<String> getNewsTypeList(){
		return newsTypeList;
	}

	public static void clearNewsList() {
		newsAllAuthors.clear();
		newsTypeAuthors.clear();
		newsTypeList.clear();
	}


	/**
	 * UTF-8 is a charset every Java platform must support; if the exception were thrown anyway,
	 * the input would be returned unencoded.
	 */
	public static String encode(String result){
		try {
			result = URLEncoder.encode(result,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Clears both languages and the visible lists before parsing, but applies nothing; callers
	 * follow it with reloadAuthors.
	 */
	public static void formatNewsAuthors(String resultStr) {
		
		getLangAuthorsMap().clear();
		newsTypeAuthors.clear();
		newsAllAuthors.clear();
		newsTypeList.clear();
		FeatureNewsParser.formatNewsAuthors(getLangAuthorsMap(), resultStr);
	}

	/**
	 * Obtain format news time
	 * 
	 * @param text time as dd?MM?yyyy
	 * @return time as yyyy-MM-dd
	 */
	public static String formatTime(String text) {
		// Reads fixed positions only: characters 0–1 are the day, 3–4 the month and 6–9 the year,
		// whatever the separators are. Input shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		String day = text.substring(0, 2);
		String month = text.substring(3, 5);
		String year = text.substring(6, 10);
		text = year + "-" + month + "-" + day;
		return text;
	}

	public static void setLevel() {
		// sizeIndex must be between 0 and 4, otherwise ArrayIndexOutOfBoundsException is thrown.
		headlineSize = headlineSizes[sizeIndex];
		dateSize = dateSizes[sizeIndex];
		contentSize = contentSizes[sizeIndex];
		featureFontSize = featureSizes[sizeIndex];

		// This works out to 1.5 + (textLevel − 2) × 0.25, so textLevel 0 gives 1.0 and textLevel 4
		// gives 2.0.
		lineSpace = 1f + ((float) (0.5f + (textLevel - 2) * 0.25));
	}

	public static int getHeadLineSize() {
		return headlineSize;
	}

	public static int getDateSize() {
		return dateSize;
	}

	public static int getContentSize() {
		return contentSize;
	}

	public static int getFeatureFontSize() {
		return featureFontSize;
	}

	/**
	 * Obtain line spacing
	 */
	public static float getLineSpace() {
		return lineSpace;
	}
	
	/**
	 * The headline comes from "hl", or from "headline" when "hl" is empty. The chooser is started
	 * from AppUtils.mainActivity, not from the context passed in. The method returns true whenever
	 * map and newsId are present, even when a null newsTimeVal means nothing is launched.
	 */
	public static boolean showShareInterface(Context context,View v,HashMap<String,Object> map,String newsId,String newsTimeVal){
		if (map == null || TextUtils.isEmpty(newsId))
			return false;

		headline=(map.get("hl") == null)?"":map.get("hl").toString();
		if(TextUtils.isEmpty(headline)){
			headline=(map.get("headline") == null)?"":map.get("headline").toString();
		}

		shareUrl = newsTimeVal;
		if(shareUrl!=null){
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, headline +"\n"+shareUrl);
			AppUtils.mainActivity.startActivity(Intent.createChooser(sendIntent, "Share via"));
		}

		return true;

	}
	
	
	
	public static String formatNewsContnet(String str) {
		
		// Html.fromHtml drops the markup and decodes entities, leaving plain text.
		str = Html.fromHtml(str).toString();
		
		
		return str;
	}
	


	/**
	 * Produces a 32-character hex MD5 of the key's default-charset bytes; if MD5 is unavailable,
	 * it uses the decimal String.hashCode instead.
	 */
	public static String hashKeyForDisk(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = toHex(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF stops sign extension, so byte −1 becomes "ff" rather than
			// "ffffffff"; a single digit such as "a" is padded to "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}


	public static File getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		// External cache is preferred when storage is mounted or not removable, and internal cache
		// is used otherwise or when the external directory is null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			if (context.getExternalCacheDir() != null) {
				cachePath = context.getExternalCacheDir().getPath();
			}else if (context.getCacheDir() != null){
				cachePath = context.getCacheDir().getPath();
			}else{
				cachePath = null;
			}
		} else {
			if (context.getCacheDir() != null){
				cachePath = context.getCacheDir().getPath();
			}else{
				cachePath = null;
			}
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	public static int getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returned when the package lookup fails, so the caller still gets a usable version
		// number.
		return 1;
	}

	/**
	 * Reads stream 0 of the cache entry; it returns null when the key is absent, the bytes cannot
	 * be decoded, or any exception occurs.
	 */
	public static Bitmap getImageFromDisk1(DiskCache diskLruCache, String itemKey) {
		Bitmap bm = null;
		try {
			DiskCache.Snapshot snapshot = diskLruCache.get(itemKey);
			if (snapshot != null) {
				InputStream is = snapshot.getInputStream(0);
				try {
					bm = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}




	public static SharedPreferences getNewsPref() {
		if (newsPref != null) {
			return newsPref;
		}
		// Created on first use, so AppUtils.context must be set before any preference access.
		newsPref = AppUtils.context.getSharedPreferences(newsPrefName, Context.MODE_PRIVATE);
		return newsPref;
	}

	private static DiskCache openDiskCache() {
		DiskCache diskCache = null;
		try {
			File cacheDir = getDiskCacheDir(AppUtils.context, "authors");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// Opens the "authors" directory with one value per entry and a 10 × 1024 × 1024 =
			// 10,485,760-byte limit, and returns null if opening throws IOException.
			diskCache = DiskCache.open(cacheDir, getAppVersion(AppUtils.context), 1, 10 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return diskCache;
	}
	private static void deleteDiskCache(){
		DiskCache diskCache = openDiskCache();
		try {
			// If opening failed, diskCache is null and the resulting NullPointerException is
			// caught and printed like any other failure.
			diskCache.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Writes through an 8 KB buffer. Closing the buffer in finally flushes it and also closes out,
	 * and a failure during close is printed while true is still returned.
	 */
	public static boolean saveData(byte[] jsByteArray,OutputStream out) {
		BufferedOutputStream bud = null;
		try{
			bud=new BufferedOutputStream(out,8*1024);
			bud.write(jsByteArray);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if (bud != null){
				try {
					bud.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	public static String getCollectionsStr() {
		return collectionsStr;
	}
	/**
	 * Loads the saved collection string stored under AppUtils.newsIdKey, or "" if none;
	 * getCollectionsStr returns whatever was last loaded here.
	 */
	public static void getCollection() {
		SharedPreferences sp=AppUtils.context.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
		collectionsStr=sp.getString(AppUtils.newsIdKey, "");
	}

}
