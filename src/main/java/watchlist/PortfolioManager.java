/*
 * Keeps per-market watchlists, search histories and portfolio holdings in static lists and maps,
 * and persists the lists to SharedPreferences as pipe-joined strings. getPref must set prefs
 * first. Until then, initWatchList and initHistory load nothing, and every save is skipped, so
 * changes stay in memory only. New codes are routed by prefix or by AppUtils.checkCodevalid to the
 * matching list and placed at index 0, and most lists stop at 50 entries. Portfolios fetched
 * through RequestApi are parsed into QuoteData maps in porMap, with code lists ordered by corderNO
 * in porCodes. The setReturnData methods merge quote fields into a QuoteData and recompute cost,
 * P/L, P/L percent and market value, which calculatePortfolioData then totals.
 */
package watchlist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.watchlist.WatchlistMainFragment;
import com.android.volley.Response;
import com.talrotia.mq.setting.SettingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.model.QuoteData;
import app.request.RequestApi;
import app.marketdata.MarketDataStore;
import app.market.data.IndicatorDay;
import app.market2.UsQuoteUtils;

public class PortfolioManager {
    /**
     * Read from the "HkMode" and "AshareMode" preferences by loadViewMode (default 1) and written
     * back by writeViewMode.
     */
    public static int hkMode = 1;
    public static int aShareMode = 1;
    public static int[] viewModeIcons = {R.drawable.com_talrotia_icon_block_view,R.drawable.com_talrotia_icon_list_view,R.drawable.com_talrotia_icon_graph_view};
    /**
     * Null until getPref runs; every load and save checks it, so calls made earlier change only
     * the in-memory lists.
     */
    private static SharedPreferences prefs;
    public static String sortField1 = "myOrder", sortOrder1 = "A", sortField2="myOrder", sortOrder2 = "A";
    public static String sortField3 = "myOrder", sortOrder3 = "A", sortField4="myOrder", sortOrder4 = "A";
    public static String sortField5 = "myOrder", sortOrder5 = "A", sortField6="myOrder", sortOrder6 = "A";
    /**
     * curPos is overwritten with savedPos whenever getCurPos is called.
     */
    public static int tempCount,tempTotal,curPos;
    /**
     * setCurPos updates this only for 0, 1 and 2, so setCurPos(5) leaves it at its previous value,
     * and the next getCurPos resets curPos to that value.
     */
    private static int savedPos;
    /*----有序------*/
    private static final ArrayList<String> hkWatchList = new ArrayList<>(); // user watchlist
    /**
     * Loaded from the "aShareWatchListHistory" key, which differs only in letter case from the
     * "aShareWatchlistHistory" key that aShareWatchList uses.
     */
    private static final ArrayList<String> aShareWatchListBackup = new ArrayList<>();
    private static final ArrayList<String> aShareSZWatchList = new ArrayList<>();
    /**
     * Holds both "SH." and "SZ." prefixed codes; checkCode and editWatchList treat code types 1
     * and 2 alike and both use this list.
     */
    private static final ArrayList<String> aShareWatchList = new ArrayList<>();
    private static final ArrayList<String> usWatchList = new ArrayList<>();
    /**
     * These histories are not final, and each add method recreates its list if it has been set to
     * null.
     */
    private static ArrayList<String> hkSearchHistory=new ArrayList<>();
    private static ArrayList<String> aShareSearchHistory = new ArrayList<String>();
    private static ArrayList<String> aShareSZSearchHistory = new ArrayList<String>();
    private static ArrayList<String> usSearchHistory = new ArrayList<String>();
    /**
     * Mixed-market history of every searched code, newest first, capped at 50 by
     * addSearchHistoryAll.
     */
    public static ArrayList<String> searchHistoryAll = new ArrayList<String>();
    /**
     * Maps a portfolio id, as a decimal string, to a map from security code to QuoteData.
     * getSyncPorfolio puts an empty map here before a request is sent.
     */
    private static final Map<String,Map<String,Object>> porMap = new HashMap<>();
    /**
     * Maps a portfolio id string to its codes, sorted by corderNO in descending order by
     * cachePorCodes.
     */
    private static final Map<String,List<String>> porCodes = new HashMap<>();

    /**
     * Result of calculatePortfolioData; upDownData holds the up, unchanged and down counts, in
     * that order.
     */
    public static class PortfolioEntity{
        public final int[] upDownData = new int[3];
        public double totalCost = 0d;
        public double totalPresentValue = 0d;
        public double totalPL = 0d;
        public double totalPLPer = 0d;

        @Override
        public String toString() {
            return "PortfolioEntity:upDownData=" + Arrays.toString(upDownData) + "|totalCost=" + totalCost + "|totalPresentValue=" + totalPresentValue + "|totalPL=" + totalPL + "|totalPL_Per=" + totalPLPer;
        }
    }

    public interface PortfolioItemListener {
        public boolean isMyOrder();
        public void delete(String code);
        public void pin(String code);
    }

    public interface PortfolioSaveCallback{
        /**
         * 編輯入組合成功
         */
        public void updatePortfolio(String code, int addType);
        /**新增編入組合成功**/
        public void addPortfolio(String code, int addType);
        /**
         * 盡編輯編入組合
         */
        public void preUpdatePortfolio(String code, int addType);
        /**新增編入組合**/
        public void preAddPortfolio(String code, int addType);
        /**編輯，新增編入組合失敗**/
        public void failedSave(String code);
    }

    /**
     * Does nothing once the HK list holds 50 or more codes. Otherwise it removes any existing copy
     * of each incoming code and inserts the whole batch at the front in the given order, so one
     * batch can push the list past 50. Example: [1,2,3] plus [3,9] gives [3,9,1,2].
     */
    public static void addHKWatchLists(List<String> codes){
        if(hkWatchList.size() >= 50)
            return;
        for(String c:codes){
            if(hkWatchList.contains(c)) {
                hkWatchList.remove(c);
            }
        }
        hkWatchList.addAll(0,codes);
        // Uses the same "watchListHistory" key as addHkWatchList and editWatchList(…, 0), so all
        // three overwrite one stored value.
        saveList(hkWatchList, "watchListHistory");
    }

    public static void addHistory(String code){
    	if(StringUtil.isEmpty(code))
    		return;
    	// Every non-empty code enters the combined history first, even one that the per-market
    	// check below later rejects.
    	addSearchHistoryAll(code);
    	if(code.startsWith("US.")){
    		addUsSearchHistory(code);
    	}
    	else if(code.startsWith("SH.")){
    		addAShareSearchHistory(code);
    	}
    	else if(code.startsWith("SZ.")){
    		addSzSearchHistory(code);
    	}
    	else{
    		// Codes without a market prefix are kept only if numeric; addHkSearchHistory then
    		// applies its own digit-count and security-type checks.
    		if(StringUtil.isNumeric(code)) {
                addHkSearchHistory(code);
            }
       }
    }

    /**
     * checkCodevalid can be called up to four times. A result of 2 adds an "SZ." prefix and 1 adds
     * "SH.", and both go to aShareWatchList; 0 goes to the HK list, 3 to the US list, and any
     * other value is ignored. None of these add paths checks for an existing entry; checkCode is
     * what reports a duplicate.
     */
    public static void addWatchList(String code){
		if(AppUtils.checkCodevalid(code)== 2){
			if(!code.startsWith("SZ.")){
				code = "SZ."+code;
			}
			addAShareWatchList(code);
		}
		else if(AppUtils.checkCodevalid(code)== 1){
			if(!code.startsWith("SH.")){
				code = "SH."+code;
			}
			addAShareWatchList(code);
		}
		else if(AppUtils.checkCodevalid(code)== 0){
			addHkWatchList(code);
		}
		else if(AppUtils.checkCodevalid(code)== 3){
			addUsWatchList(code);
		}
    }


    /**
     * Codes listed in favCodes, codes missing from the map, and quotes with an empty lpl are
     * skipped entirely. A quote with lpl but no shares held still counts toward the up, unchanged
     * and down counts, but not toward the money totals.
     */
    public static PortfolioEntity calculatePortfolioData(List<String> codes, List<String> favCodes, Map<String,Object> map) {
        QuoteData quoteData = null;
        int upCount = 0;
        int downCount = 0;
        int unchangeCount = 0;

        double totalCost = 0d;
        double totalPresentValue = 0d;
        double totalPL = 0d;

        PortfolioEntity entity = new PortfolioEntity();

        for (int i = 0; i < codes.size(); i++) {
            String code = codes.get(i);
            if (favCodes != null && favCodes.contains(code)) {
                continue;
            }

            quoteData = (QuoteData) map.get(code);
            if (quoteData == null) {
                continue;
            }

            if (quoteData.getLpl() != null && !TextUtils.isEmpty(quoteData.getLpl())) {
                double lpl = StringUtil.parseDouble(quoteData.getLpl(), .0);
                //up dowm count
                if(lpl > 0){
                    upCount++;
                }else if(lpl == 0){
                    unchangeCount++;
                }else{
                    downCount++;
                }

                //count PL_Per and Cost and presentValue
                if (quoteData.getShrHld() == null || TextUtils.isEmpty(quoteData.getShrHld())) {
                    continue;
                }
                String shareHeld = quoteData.getShrHld();

                // Cost is shares times average price via getCost; an empty average price gives ""
                // and so adds 0.
                totalCost += StringUtil.parseDouble(PortfolioManager.getCost(shareHeld, quoteData.getPriceAvg()), .0);
                // The stored market value is preferred; if it is empty, the value is recomputed as
                // nominal times shares.
                totalPresentValue += TextUtils.isEmpty(quoteData.getMv()) ? StringUtil.parseDouble(PortfolioManager.getRealPresentValue(quoteData.getNominal(), shareHeld), .0) : StringUtil.parseDouble(quoteData.getMv(), .0);
                totalPL += StringUtil.parseDouble(quoteData.getLpl(), .0);

            }
        }
        entity.upDownData[0] = upCount;
        entity.upDownData[1] = unchangeCount;
        entity.upDownData[2] = downCount;
        entity.totalCost = totalCost;
        entity.totalPresentValue = totalPresentValue;
        // Example: totalPL 150 over totalCost 1000 gives 15.0. When the cost is zero, double
        // division yields NaN or Infinity, which the next check replaces with 0.
        entity.totalPLPer = (totalPL/totalCost) * 100;
        if (totalCost == .0d)
            entity.totalPLPer = 0;
        entity.totalPL = totalPL;
        return entity;
    }

    /**
     * Returns null when the code may be added, otherwise a message built from the list title. For
     * a codeType other than -1 through 3, codeList stays a new empty list, so the result is null.
     * Both size branches apply the same 50-code limit.
     */
    public static String checkCode(String code,int codeType) {
		if(codeType==-1)
			return AppUtils.getString(R.string.com_talrotia_invalid_cannot_add);
		ArrayList<String> codeList=new ArrayList<String>();
		String title=AppUtils.getString(R.string.com_talrotia_title_watchlsit);
		if(codeType==0){
			codeList=hkWatchList;
			title+="("+AppUtils.getString(R.string.com_talrotia_dashboard_hk_share)+")";
		}
		else if(codeType==2||codeType==1){
			codeList=aShareWatchList;
			title+="("+AppUtils.getString(R.string.com_talrotia_market_sh_sz)+")";
		}
		else if(codeType==3){
			codeList=usWatchList;
			title+="("+AppUtils.getString(R.string.com_talrotia_title_watchlsit_us)+")";
		}
		if(codeList.contains(code)){
			return title+AppUtils.getString(R.string.com_talrotia_code_exist);
		}
		else if(codeType==0){
			if(codeList.size()>=50)
				return title+AppUtils.getString(R.string.com_talrotia_portfolio_full);
		}else{
			if(codeList.size()>=50){
				return title+AppUtils.getString(R.string.com_talrotia_portfolio_full);
			}
		}
		return null;
	}

    /**
     * Hides the P/L views according to SettingHelper.blockType and showLabels. With blockType 3,
     * any showLabels of 1 or more hides both; with blockType 2, only 2 does. A visible order
     * number then hides the whole P/L frame, whatever was decided above.
     */
    public static void checkLabel(int showLabels,TransTextView orderNo,LinearLayout plFrame,TransTextView pl, TransTextView plPre){
		if (SettingHelper.blockType == 3) {
			if(showLabels>=1){
				pl.setVisibility(View.GONE);
				plPre.setVisibility(View.GONE);
			}else{
				if(pl.getVisibility()==View.VISIBLE){
					plPre.setVisibility(View.GONE);
				}
			}
		}else if(SettingHelper.blockType== 2){
			if(showLabels==2){
				pl.setVisibility(View.GONE);
				plPre.setVisibility(View.GONE);
			}else if(showLabels==1){
				if(pl.getVisibility()==View.VISIBLE){
					plPre.setVisibility(View.GONE);
				}
			}
		}

		if(orderNo.getVisibility()==View.VISIBLE){
			plFrame.setVisibility(View.GONE);
			pl.setVisibility(View.GONE);
			plPre.setVisibility(View.GONE);
		}
    }

	/**
	 * Removes the code from one market history chosen by codeType, and always from the combined
	 * history. Both lists are saved even when the code was not present.
	 */
	public static void delRecentSearchByCode(String code, int codeType){
		if(codeType==0){
			hkSearchHistory.remove(code);
			saveList(hkSearchHistory, "searchHistory");
		}
		else if(codeType==1){
			aShareSearchHistory.remove(code);
			saveList(aShareSearchHistory, "aShareSearchHistory");
		}
		else if(codeType==2){
			aShareSZSearchHistory.remove(code);
			saveList(aShareSZSearchHistory, "aShareSZSearchHistory");
		}
		else if(codeType==3){
			usSearchHistory.remove(code);
			saveList(usSearchHistory, "usSearchHistory");
		}
		searchHistoryAll.remove(code);
		saveList(searchHistoryAll, "searchHistoryAll");
	}
    /**
     * At 50 entries the code is dropped silently, with no message; checkCode gives the "full" text
     * instead.
     */
    private static void addAShareWatchList(String code) {
    	if(aShareWatchList.size()>=50)
    		return;
    	aShareWatchList.add(0,code);
    	saveList(aShareWatchList, "aShareWatchlistHistory");
    }

    /**
     * Replaces the contents in place, so references already handed out by getHKWatchListCode and
     * the other getters see the new order. A null oldList means nothing is changed or saved.
     */
    public static void editList(ArrayList<String> oldList,List<String> list,String prefs){
		if(oldList!=null){
			oldList.clear();
			oldList.addAll(list);
			saveList(oldList, prefs);
		}
    }
    
    /**
     * Types 1 and 2 share the A-share list; any other type is ignored.
     */
    public static void editWatchList(List<String> list,int codeType) {
		if(codeType==0)
			editList(hkWatchList, list, "watchListHistory");
		else if(codeType==1||codeType==2)
			editList(aShareWatchList, list, "aShareWatchlistHistory");
		else if(codeType==3)
			editList(usWatchList, list, "usWatchlistHistory");
	}
    
    /**
     * Moves the code to the front. If it is already first, the method returns without saving. A
     * new code added to a full list first evicts the last entry, so the size stays at 50.
     */
    private static void addSearchHistoryAll(String code) {
    	if(searchHistoryAll==null)
			searchHistoryAll=new ArrayList<String>();
    	if(searchHistoryAll.contains(code)){
			if(searchHistoryAll.indexOf(code)==0)
				return;
			searchHistoryAll.remove(code);
		}else if(searchHistoryAll.size()>=50){
			searchHistoryAll.remove(searchHistoryAll.size()-1);
		}
    	searchHistoryAll.add(0,code);
    	saveList(searchHistoryAll, "searchHistoryAll");
	}
    
    private static void addHkSearchHistory(String code) {
    	// Accepts only digit strings of at most five characters; "123456" is rejected here before
    	// any parsing.
    	if(!isDigits(code)||code.length()>5)
    		return;
    	// Parsing to int and back strips leading zeros, so "00700" is stored as "700". This
    	// normalized form is what is checked against MarketDataStore and the existing history.
    	code=Integer.valueOf(StringUtil.parseToInt(code, 0)).toString();
    	if(MarketDataStore.getSecType(code)==-1){
			return;
    	}
		if(hkSearchHistory==null)
			hkSearchHistory=new ArrayList<String>();
		if(hkSearchHistory.contains(code)){
			if(hkSearchHistory.indexOf(code)==0)
				return;
			hkSearchHistory.remove(code);
		}else if(hkSearchHistory.size()>=50){
			hkSearchHistory.remove(hkSearchHistory.size()-1);
		}
		hkSearchHistory.add(0,code);
		saveList(hkSearchHistory, "searchHistory");
	}

    /**
     * Example: an event of "12" becomes "1" and "22" becomes "2"; only one trailing character is
     * removed.
     */
    public static String getAEventFromMap(Map<String, Object> map) {
        String event = getStringFromMap(map, "315");
        // a trailing '2' is dropped from the event flags
        if (event.length() > 0 && event.charAt(event.length() - 1) == '2') {
            return event.substring(0, event.length() - 1);
        }
        return event;
    }

    /**
     * Shares are parsed as a long and the average price as a double. Example: "1000" and "2.5"
     * give "2500.0". If either input is empty, the result is "".
     */
    public static String getCost(String shareHeld, String priceAvg) {
        if (!TextUtils.isEmpty(shareHeld) && !TextUtils.isEmpty(priceAvg))
            return String.valueOf(StringUtil.parseToLong(shareHeld, 0L) * StringUtil.parseDouble(priceAvg, 0.0));
        else
            return "";
    }

    /**
     * Computes (nominal − average price) × shares − handling fee, and treats an empty fee as 0.
     * Example: nominal 3, average 2.5, 1000 shares and fee 20 give "480.0".
     */
    public static String getPL(QuoteData quoteData) {
        if (!TextUtils.isEmpty(quoteData.getNominal()) && !TextUtils.isEmpty(quoteData.getPriceAvg()) && !TextUtils.isEmpty(quoteData.getShrHld()))
            return "" + ((StringUtil.parseDouble(quoteData.getNominal(), 0.0) - StringUtil.parseDouble(quoteData.getPriceAvg(), 0.0))
                    * StringUtil.parseDouble(quoteData.shrHld, 0.0)
                    - (quoteData.getHandingfee().equals("") ? 0.0 : StringUtil.parseDouble(quoteData.getHandingfee(), 0.0)));
        else
            return "";
    }

    /**
     * Returns "" when either value is empty or the cost parses to 0. Example: pl "250" and cost
     * "1000" give "25.0".
     */
    public static String getPL_Per(String pl, String cost) {
        if (!pl.equals("") && !cost.equals("") && StringUtil.parseDouble(cost, 0.0) != 0.0) {
            return String.valueOf(StringUtil.parseDouble(pl, 0.0) / StringUtil.parseDouble(cost) * 100.0);
        }
        return "";
    }

    /**
     * Returns the live map, so callers that change it change the shared cache.
     */
    public static Map<String, List<String>> getPorCodes() {
        return porCodes;
    }

    public static Map<String, Map<String, Object>> getPorMap() {
        return porMap;
    }

    /**
     * Unlike the other helpers, missing input or a zero nominal returns "0" rather than "".
     * Example: nominal "3" with shares "1000" gives "3000.0".
     */
    public static String getRealPresentValue(String nominal, String shareHeld) {
        if (!TextUtils.isEmpty(shareHeld) && !TextUtils.isEmpty(nominal) && StringUtil.parseDouble(nominal) != 0.0) {
            return String.valueOf(StringUtil.parseDouble(shareHeld, 0.0) * StringUtil.parseDouble(nominal, 0.0));
        }
        return "0";
    }

    /**
     * Returns "" when the key is absent or mapped to null. A null map is also caught, because the
     * lookup runs inside the try.
     */
    public static String getStringFromMap(Map<String, Object> map, String key) {
        String value = "";
        try {
            if (map.get(key) != null) {
                value = map.get(key).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A cached, non-empty portfolio short-circuits with showMessage(0). An empty placeholder does
     * not stop the request, so a second call made before the response arrives sends another
     * request.
     */
    public static void getSyncPorfolio(int portId, PortfolioCallback callback) {
        String port = String.valueOf(portId);
        Map<String, Object> portfolio = porMap.get(port);
        if (portfolio != null && portfolio.size() != 0) {
            if (callback != null) {
                callback.showMessage(0);
            }
            return;
        }
        porMap.put(port, new HashMap<String, Object>());
        syncPortfolio(portId, callback);
    }

    /**
     * Both the small and the large add areas share one listener; setShowFooter decides which of
     * them is visible. Fragments of other types get a listener that does nothing.
     */
    public static View getWatchListFooter(final Fragment fragment) {
        View footer = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_watchlist_add_footer, null);
        AuxiliaryUtil.reSizeView(footer.findViewById(R.id.add_icon), 15, 15);
        AuxiliaryUtil.reSizeView(footer.findViewById(R.id.add_icon1), 105, 105);
        View.OnClickListener addListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null && fragment instanceof WatchlistFragment) {
                    ((WatchlistFragment) fragment).goToEditFrag();
                } else if (fragment != null && fragment instanceof WatchlistMainFragment) {
                    ((WatchlistMainFragment) fragment).goToEditFrag();
                }
            }
        };
        footer.findViewById(R.id.add_ly).setOnClickListener(addListener);
        footer.findViewById(R.id.add_ly1).setOnClickListener(addListener);
        return footer;
    }

    /**
     * Like addAShareWatchList, this drops the code silently once 50 codes are held.
     */
    private static void addHkWatchList(String code) {
    	if(hkWatchList.size()>=50)
    		return;
    	hkWatchList.add(0,code);
    	saveList(hkWatchList, "watchListHistory");
	}

    private static void addAShareSearchHistory(String code) {
    	// substring(3) drops the three-character "SH." prefix, so only the digits are tested; a
    	// code shorter than three characters throws here.
    	if(!isDigits(code.substring(3)))
    		return;
    	if(!MarketDataStore.isAShareCode(code))
			return;
		if(aShareSearchHistory==null)
			aShareSearchHistory=new ArrayList<String>();
		if(aShareSearchHistory.contains(code)){
			if(aShareSearchHistory.indexOf(code)==0)
				return;
			aShareSearchHistory.remove(code);
		}else if(aShareSearchHistory.size()>=20){
			aShareSearchHistory.remove(aShareSearchHistory.size()-1);
		}
		aShareSearchHistory.add(0,code);
		saveList(aShareSearchHistory, "aShareSearchHistory");
	}

    /**
     * Must run after getPref. loadHistory clears each list before reading, so a second call
     * replaces rather than appends.
     */
    public static void initHistory() {
		if (prefs != null) {
			loadHistory(hkSearchHistory, "searchHistory");
			loadHistory(aShareSearchHistory, "aShareSearchHistory");
			loadHistory(aShareSZSearchHistory, "aShareSZSearchHistory");
			loadHistory(usSearchHistory, "usSearchHistory");
			loadHistory(searchHistoryAll, "searchHistoryAll");
		}
	}
    /**
     * Loads the view modes as well as all five watchlists; the same prefs precondition as
     * initHistory applies.
     */
    public static void initWatchList() {
    	if (prefs != null) {
    		loadViewMode();
    		loadHistory(hkWatchList, "watchListHistory");
    		loadHistory(aShareWatchListBackup, "aShareWatchListHistory");
    		loadHistory(aShareSZWatchList, "aShareSZWatchlistHistory");
    		loadHistory(aShareWatchList, "aShareWatchlistHistory");
    		loadHistory(usWatchList, "usWatchlistHistory");
    	}
	}

    /**
     * Unlike the Shanghai path, there is no MarketDataStore.isAShareCode check here; only the
     * digits after "SZ." are tested.
     */
    private static void addSzSearchHistory(String code) {
		if(!isDigits(code.substring(3)))
			return;
		if(aShareSZSearchHistory==null)
			aShareSZSearchHistory=new ArrayList<String>();
		if(aShareSZSearchHistory.contains(code)){
			if(aShareSZSearchHistory.indexOf(code)==0)
				return;
			aShareSZSearchHistory.remove(code);
		}else if(aShareSZSearchHistory.size()>=20){
			aShareSZSearchHistory.remove(aShareSZSearchHistory.size()-1);
		}
		aShareSZSearchHistory.add(0,code);
		saveList(aShareSZSearchHistory, "aShareSZSearchHistory");
	}

    /**
     * US codes are kept without any format check, with a limit of 50.
     */
    private static void addUsSearchHistory(String code) {
    	if(usSearchHistory==null)
			usSearchHistory=new ArrayList<String>();
    	if(usSearchHistory.contains(code)){
    		if(usSearchHistory.indexOf(code)==0)
    			return;
    		usSearchHistory.remove(code);
    	}else if(usSearchHistory.size()>=50){
    		usSearchHistory.remove(usSearchHistory.size()-1);
    	}
    	usSearchHistory.add(0,code);
    	saveList(usSearchHistory, "usSearchHistory");
	}

    private static void addUsWatchList(String code) {
    	if(usWatchList.size()>=50)
    		return;
    	usWatchList.add(0,code);
    	saveList(usWatchList,"usWatchlistHistory");
	}

	/**
	 * Nominal × shares, with shares parsed as a long. Returns "" when either input is empty or the
	 * shares parse to 0.
	 */
	private static String calcMarketValue(String presentValue, String shareHeld) {
		if (!presentValue.equals("") && !shareHeld.equals("") && StringUtil.parseToLong(shareHeld, 0) != 0) {
			return String.valueOf(StringUtil.parseDouble(presentValue, 0) * StringUtil.parseToLong(shareHeld, 0));
		}
		return "";
	}

	/**
	 * Present value − cost − fee, with an empty fee counted as 0.
	 */
	private static String calcProfitLoss(String presentValue, String cost, String serviceCharge) {
		if (!TextUtils.isEmpty(presentValue) && !TextUtils.isEmpty(cost))
			return "" + (StringUtil.parseDouble(presentValue, 0) - StringUtil.parseDouble(cost, 0) - (serviceCharge.equals("") ? 0
					: StringUtil.parseDouble(serviceCharge, 0)));
		else
			return "";
	}

	/**
     * 緩存組合內的代碼，按排序號排列
     */
    private static void cachePorCodes(Map<String, Object> map, String portId) {
        // Sorts by corderNO in descending order, so corderNO values 3, 1 and 2 give codes in the
        // order 3, 2, 1. If a value fails to parse, the exception is printed and that side keeps
        // 0.
        List<Map.Entry<String, Object>> entryList = new ArrayList<>(map.entrySet());

        Collections.sort(entryList, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                QuoteData quoteData1 = (QuoteData) o1.getValue();
                QuoteData quoteData2 = (QuoteData) o2.getValue();
                int corder1 = 0;
                int corder2 = 0;
                try {
                    corder1 = Integer.valueOf(quoteData1.getCorderNO());
                    corder2 = Integer.valueOf(quoteData2.getCorderNO());
                }catch (Exception e){
                    e.printStackTrace();
                }

                return corder2 - corder1;
            }
        });

        List<String> codes = new ArrayList<>();
        for (int i = 0; i < entryList.size(); i++) {
            QuoteData quoteData = (QuoteData) entryList.get(i).getValue();
            String code = quoteData.getCode();
            codes.add(code);
        }
        porCodes.put(portId, codes);
    }

    /**
     * The map is cleared first, so it ends up holding only this response. Keys other than the six
     * listed are ignored. A row with no "code" entry builds a QuoteData that is never stored, and
     * a later row with the same code replaces an earlier one.
     */
    private static void parsePortfolio(ArrayList<HashMap<String, String>> oldData, Map<String,Object> map, String portId) {
        map.clear();
        int rowCount = oldData==null?0:oldData.size();
        for(int i=0;i<rowCount;i++){
            Iterator iterator = oldData.get(i).entrySet().iterator();
            QuoteData quoteData = new QuoteData();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                if (key == null || value == null) {
                    continue;
                }
                if ("shrHld".equals(key)) {
                    quoteData.setShrHld(value);
                }
                if ("priceAvg".equals(key)) {
                    quoteData.setPriceAvg(value);
                }
                if ("handingfee".equals(key)) {
                    quoteData.setHandingfee(value);
                }
                if ("date".equals(key)) {
                    quoteData.setDate(value);
                }
                if ("corderNO".equals(key)){
                    quoteData.setCorderNO(value);
                }
                if ("code".equals(key)) {
                    quoteData.setCode(value);
                    // The object is stored as soon as "code" is seen, yet fields read later from
                    // the same row still land on it, because the map holds that same instance.
                    map.put(value, quoteData);
                }
            }
        }
        cachePorCodes(map, portId);
    }

    /**
     * The list is joined as "A|B|C" (an empty list stores "") on the calling thread, so later
     * changes to it cannot interleave with the join; the write runs on a new thread each call.
     * loadHistory reads this format back.
     */
    private static void saveList(final ArrayList<String> list, final String preName) {
        if(prefs != null) {
            String joined = "";
            StringBuilder sb = new StringBuilder();
            for (String code : list) {
                sb.append(code);
                sb.append("|");
            }
            // Removes the trailing "|" left by the loop; an empty list leaves joined as "".
            if (sb.length() >= 1)
                joined = sb.substring(0, sb.length() - 1);
            final String base = joined;
            new Thread() {
                @Override
                public void run() {
                    synchronized (list) {
                        prefs.edit().putString(preName, base).apply();
                    }
                }
            }.start();
        }
    }

    /**
     * Stores AppUtils.searchCode under "SearchCode"; nothing is written while prefs is null or the
     * code is empty.
     */
    public static void writeSearchCode() {
    	if(prefs==null||TextUtils.isEmpty(AppUtils.searchCode))
    		return;
    	final SharedPreferences.Editor edit = prefs.edit();
    	edit.putString("SearchCode", AppUtils.searchCode);
    	edit.apply();
	}
    public static void writeViewMode() {
		if(prefs!=null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("HkMode",PortfolioManager.hkMode);
			editor.putInt("AshareMode", PortfolioManager.aShareMode);
			editor.apply();
		}
	}

    /**
     * The empty list returned for an unknown port is not stored, so anything added to it never
     * reaches porCodes.
     */
    public static List<String> getPorCodes(int port){
        return porCodes.get(String.valueOf(port)) == null ? new ArrayList<String>():porCodes.get(String.valueOf(port));
    }

    /**
     * As with getPorCodes(int), the fallback map is a new instance that is not kept.
     */
    public static Map<String, Object> getPorMap(int port) {
        return porMap.get(String.valueOf(port))==null?new HashMap<String, Object>():porMap.get(String.valueOf(port));
    }

    public static String getPL(String presentValue, String cost, String shareHeld, String serviceCharge){
        if (!TextUtils.isEmpty(presentValue) && !TextUtils.isEmpty(shareHeld))
            return calcProfitLoss(getRealPresentValue(presentValue, shareHeld), cost, serviceCharge);
        else
            return "";
    }

    /**
     * Only sends the request; porMap and porCodes change only when syncPortfolio's response is
     * parsed.
     */
    public static void add2Porfolio(int portId, String secCode,String shrHld,String priceAvg,String handingFee,String date,PortfolioCallback callback){
        RequestApi.requestAddPortfolio(portId, secCode, shrHld, priceAvg, handingFee, date, callback);
    }
    /**
     * Inserts at the front with no limit, no duplicate check and no save.
     */
    public static void addToList(ArrayList<String> list, String firstCode){
        list.add(0,firstCode);
    }

	public static void delPorfolio(int portId, String secCode, PortfolioCallback callback) {
        RequestApi.requestDelPortfolio(portId, secCode, callback);
    }
    public static ArrayList<String> getAWatchListCode(){
    	return aShareWatchList;
    }
    /**
     * containSS true syncs ports 1 to 5, and false syncs ports 1 to 6. Each is fetched with no
     * callback.
     */
    public static void getAllPorMap(boolean containSS){
    	int maxPort = containSS?5:6;
    	for(int i=1;i<=maxPort;i++){
            getSyncPorfolio(i, null);
        }
    }
    /**
     * Also resets curPos to savedPos, so any curPos value that setCurPos could not record is
     * discarded here.
     */
    public static int getCurPos() {
		return curPos = savedPos;
	}
    public static ArrayList<String> getHKCodeHistory(){
    	return hkSearchHistory;
    }
    public static ArrayList<String> getHKWatchListCode(){
    	return hkWatchList;
    }
    /**
     * Opens the private "PrefAll" file and caches it in prefs. AppUtils.context must be set, and
     * this call must come before the init and write methods.
     */
    public static SharedPreferences getPref(){
		return prefs = AppUtils.context.getSharedPreferences("PrefAll",Context.MODE_PRIVATE);
    }
    public static ArrayList<String> getSHCodeHistory(){
    	return aShareSearchHistory;
    }
    public static ArrayList<String> getSZCodeHistory(){
    	return aShareSZSearchHistory;
    }
    public static ArrayList<String> getUSCodeHistory(){
    	return usSearchHistory;
    }
    public static ArrayList<String> getUSWatchListCode(){
    	return usWatchList;
    }
    /**
     * The positions map as 0 for HK, 1 for US and 2 for A shares, matching the three savedPos
     * values.
     */
    public static boolean isOnASharesWatchList(){
    	return getCurPos() == 2;
    }
    public static boolean isOnHkWatchList(){
    	return getCurPos() == 0;
    }
    public static boolean isOnUsWatchList(){
    	return getCurPos() == 1;
    }
    private static boolean isCodeInPortfolio(Map<String, Object> portMap, String code) {
        return portMap.containsKey(code);
    }
    /**
     * Counts every entry of the portfolio against a limit of 50; the code argument does not affect
     * the result.
     */
    private static boolean isPortfolioFull(Map<String, Object> portMap, String code) {
        return portMap.size() >= 50;
    }
    private static void syncPortfolio(final int portId,PortfolioCallback callback) {
        RequestApi.requestSyncPorfolio(portId, callback, new Response.Listener<ArrayList<HashMap<String, String>>>() {
            @Override
            public void onResponse(ArrayList<HashMap<String, String>> returnVal) {
                // A null response leaves the empty placeholder from getSyncPorfolio in porMap, so
                // the next call to getSyncPorfolio requests the portfolio again.
                if (returnVal != null) {
                    Map<String,Object> map = new HashMap<>();
                    PortfolioManager.parsePortfolio(returnVal,map, String.valueOf(portId));
                    porMap.put(String.valueOf(portId),map);
                    cachePorCodes(map, portId + "");
                }
            }
        });
    }

    public static void update2Porfolio(int portId, String secCode, String shrHld, String priceAvg, String handingFee, String date, PortfolioCallback callback) {
        RequestApi.requestUpdatePortfolio(portId, secCode, shrHld, priceAvg, handingFee, date, callback);
    }

    public static void updatePorfolioOrder(int portId, List<String> codes, PortfolioCallback callback) {
        RequestApi.requestUpdatePorfolioOrder(portId, codes, callback);
    }

    public static void setCurPos(int pos){
        curPos = pos;
		switch (pos) {
		case 0:
			savedPos = 0;
			break;
		case 1:
			savedPos = 1;
			break;
		case 2:
			savedPos = 2;
			break;
		}
    }

    /**
     * Only keys present in the map are written, so fields absent from an update keep their earlier
     * values. Price fields pass 2 to the formatters where the HK version passes 3.
     */
    public static void setReturnDataForAshare(String secCode,QuoteData quoteData,Map<String, Object> map) {
        quoteData.setCode(secCode);
        if(map.containsKey("2") || map.containsKey("3") || map.containsKey("4")){
            quoteData.setName(AppUtils.processCodeName(map.get("2"),map.get("3"),map.get("4")));
        }
        if(map.containsKey("9")) {
            quoteData.setMthHigh(StringUtil.formatRoundNumber(map.get("9"), 2, 4, false));
        }
        if(map.containsKey("10")) {
            quoteData.setMthLow(StringUtil.formatRoundNumber(map.get("10"), 2, 4, false));
        }
        if(map.containsKey("11")) {
            quoteData.setWkHigh52(StringUtil.formatRoundNumber(map.get("11"), 2, 4, false));
        }
        if(map.containsKey("12")) {
            quoteData.setWkLow52(StringUtil.formatRoundNumber(map.get("12"), 2, 4, false));
        }
        if (map.containsKey("34")) {
            quoteData.setNominal(StringUtil.formatStockNominal(map.get("34"), 2));
            // Recomputes in the order cost, P/L, P/L percent, market value, because each step
            // reads the previous result. Example: 1000 shares, average 2.5, nominal 3 and fee 20
            // give cost 2500.0, P/L 480.0 (3000.0 − 2500.0 − 20), about 19.2 percent, and market
            // value 3000.0. A position with no average price or zero shares has these fields
            // cleared.
            if(!quoteData.priceAvg.equals("")&&!quoteData.shrHld.equals("")&&!quoteData.shrHld.equals("0")){
                quoteData.setCost(getCost(quoteData.getShrHld(), quoteData.getPriceAvg()));
                quoteData.setLpl(getPL(quoteData.getNominal(), quoteData.getCost(), quoteData.getShrHld(),quoteData.getHandingfee()));
                quoteData.setLplPre(getPL_Per(quoteData.getLpl(), quoteData.getCost()));
                quoteData.setMv(calcMarketValue(quoteData.getNominal(), quoteData.getShrHld()));
            }else{
                quoteData.setLpl("");
                quoteData.setLplPre("");
                quoteData.setMv("");
            }
        }
        if (map.containsKey("36")) {
            quoteData.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
        }
		if (map.containsKey("37")) {
			// These casts require the map values to be Long, or Double for "18"; any other type
			// throws ClassCastException.
			quoteData.setTurnover(StringUtil.formatToKBM((Long) map.get("37"), 2));
		}
		if (map.containsKey("38")) {
			quoteData.setVolume(StringUtil.formatToKBM((Long) map.get("38"),2));
		}
		if (map.containsKey("40")) {
			quoteData.setChg(StringUtil.formateChg(map.get("40"), 2, true));
		}
        if (map.containsKey("41")) {
            quoteData.setHigh(StringUtil.formatRoundNumber(map.get("41"), 2, 4, false));
        }
        if (map.containsKey("42")) {
            quoteData.setLow(StringUtil.formatRoundNumber(map.get("42"), 2, 4, false));
        }
        if (map.containsKey("54")) {
            quoteData.setOpen(StringUtil.formatRoundNumber(map.get("54"), 2, 4, false));
        }
        if(map.containsKey("43")) {
            quoteData.setPeRatio(StringUtil.formatRoundNumber(map.get("43"), 2, 4, false));
        }
        if(map.containsKey("286")) {
            quoteData.setSuspend(map.get("286") != null ? "" + map.get("286") : "");
        }
        if(map.containsKey("18")) {
            quoteData.setMktCap(StringUtil.formatToKBM((Double) map.get("18"), 2));
        }
        if (map.containsKey("315")) {
            quoteData.setAshareEvent(getAEventFromMap(map));
        }
        if (map.containsKey("327")) {
            quoteData.setLimitState(getStringFromMap(map, "327"));
        }
        if(map.containsKey("422")){
            // The flag is true if either the afternoon or the morning indicator is set. A present
            // but null IndicatorDay leaves the previous flag unchanged.
            IndicatorDay indicatorDay = (IndicatorDay) map.get("422");
            if(indicatorDay != null){
                boolean isVCMStock = false;
                if(indicatorDay.getAfternoonIndicator().isIndicator()){
                    isVCMStock = true;
                }
                else if(indicatorDay.getMoringIndicator().isIndicator()){
                    isVCMStock = true;
                }
                quoteData.setVcmIndicator(isVCMStock);
            }
        }
        if(map.containsKey("49")) {
            quoteData.setPrvClose(StringUtil.formatRoundNumber(map.get("49"), 2, 4, false));
        }
    }

    /**
     * Mirrors the A-share method but passes 3 for most price fields, and also fills the event, the
     * IP date and the yield.
     */
    public static void setReturnDataForHK(String secCode, QuoteData quoteData, Map<String, Object> map) {
        quoteData.setCode(secCode);
        if(map.containsKey("2") || map.containsKey("3") || map.containsKey("4")){
            quoteData.setName(AppUtils.processCodeName(map.get("2"),map.get("3"),map.get("4")));
        }
        if(map.containsKey("9")) {
            quoteData.setMthHigh(StringUtil.formatStockNominal(map.get("9"), 3));
        }
        if(map.containsKey("10")) {
            quoteData.setMthLow(StringUtil.formatStockNominal(map.get("10"), 3));
        }
        if(map.containsKey("11")) {
            quoteData.setWkHigh52(StringUtil.formatRoundNumber(map.get("11"), 3, 4, false));
        }
        if(map.containsKey("12")) {
            quoteData.setWkLow52(StringUtil.formatRoundNumber(map.get("12"), 3, 4, false));
        }
        if (map.containsKey("34")) {
            quoteData.setNominal(StringUtil.formatStockNominal(map.get("34"), 3));
            if(!quoteData.priceAvg.equals("")&&!quoteData.shrHld.equals("")&&!quoteData.shrHld.equals("0")){
                quoteData.setCost(getCost(quoteData.getShrHld(), quoteData.getPriceAvg()));
                quoteData.setLpl(getPL(quoteData.getNominal(), quoteData.getCost(), quoteData.getShrHld(), quoteData.getHandingfee()));
                quoteData.setLplPre(getPL_Per(quoteData.getLpl(), quoteData.getCost()));
                quoteData.setMv(calcMarketValue(quoteData.getNominal(), quoteData.getShrHld()));
            }else{
                quoteData.setLpl("");
                quoteData.setLplPre("");
                quoteData.setMv("");
            }
        }
        if (map.containsKey("36")) {
            quoteData.setChgPercent(StringUtil.formatChgPer(map.get("36"), 2, true));
        }
        if (map.containsKey("37")) {
            quoteData.setTurnover(StringUtil.formatToKBM((Long) map.get("37"), 2));
        }
        if (map.containsKey("38")) {
            quoteData.setVolume(StringUtil.formatToKBM((Long) map.get("38"), 2));
        }
        if (map.containsKey("40")) {
            quoteData.setChg(StringUtil.formateChg(map.get("40"), 3, true));
        }
        if (map.containsKey("41")) {
            quoteData.setHigh(StringUtil.formatRoundNumber(map.get("41"), 3, 4, false));
        }
        if (map.containsKey("42")) {
            quoteData.setLow(StringUtil.formatRoundNumber(map.get("42"), 3, 4, false));
        }
        if(map.containsKey("43")) {
            quoteData.setPeRatio(StringUtil.formatRoundNumber(map.get("43"), 2, 4, false));
        }
        if(map.containsKey("286")) {
            quoteData.setSuspend(map.get("286") != null ? "" + map.get("286") : "");
        }
        if(map.containsKey("422")){
            IndicatorDay indicatorDay = (IndicatorDay) map.get("422");
            if(indicatorDay != null){
                boolean isVCMStock = false;
                if(indicatorDay.getAfternoonIndicator().isIndicator()){
                    isVCMStock = true;
                }
                else if(indicatorDay.getMoringIndicator().isIndicator()){
                    isVCMStock = true;
                }
                quoteData.setVcmIndicator(isVCMStock);
            }
        }
        if(map.containsKey("49")) {
            quoteData.setPrvClose(StringUtil.formatRoundNumber(map.get("49"), 3, 4, false));
        }
        if(map.containsKey("223")) {
            quoteData.setEvent(map.get("223") != null ? "" + map.get("223") : "");
        }
        if(map.containsKey("217")) {
            quoteData.setHk_ip_date(map.get("217") != null ? "" + map.get("217") : "");
        }
        if(map.containsKey("55"))
        {
            String temp = StringUtil.formatRoundNumber(map.get("55"), 2, 4, false);
            // "%" is appended only when the formatted yield is not empty.
            quoteData.setYield(TextUtils.isEmpty(temp) ? temp : temp + "%");
        }
    }

    /**
     * UsQuoteUtils fills the quote fields, including the nominal that the derived holding values
     * below read.
     */
    public static void setReturnDataForUS(String code,QuoteData quoteData,Map<String, Object> map){
        UsQuoteUtils.setReturnCodeData(code, quoteData, map);
        if (map.containsKey("34")) {
            if(!quoteData.priceAvg.equals("")&&!quoteData.shrHld.equals("")&&!quoteData.shrHld.equals("0")){
                quoteData.setCost(getCost(quoteData.getShrHld(), quoteData.getPriceAvg()));
                quoteData.setLpl(getPL(quoteData.getNominal(),quoteData.getCost(), quoteData.getShrHld(), quoteData.getHandingfee()));
                quoteData.setLplPre(getPL_Per(quoteData.getLpl(), quoteData.getCost()));
                quoteData.setMv(calcMarketValue(quoteData.getNominal(),quoteData.getShrHld()));
            }else{
                quoteData.setLpl("");
                quoteData.setLplPre("");
                quoteData.setMv("");
            }
        }
    }
    /**
     * With items, only the small add area is shown; with none, only the large one. Views missing
     * from rootView are skipped.
     */
    public static void setShowFooter(View rootView, boolean hasItems){
    	View smallAddLayout = rootView.findViewById(R.id.add_ly);
		View largeAddLayout = rootView.findViewById(R.id.add_ly1);
		if(hasItems){
			if(smallAddLayout!=null)
			smallAddLayout.setVisibility(View.VISIBLE);
			if(largeAddLayout!=null)
			largeAddLayout.setVisibility(View.GONE);
		}else{
			if(smallAddLayout!=null)
			smallAddLayout.setVisibility(View.GONE);
			if(largeAddLayout!=null)
			largeAddLayout.setVisibility(View.VISIBLE);
		}
    }
    /**
     * Runs only for this HK quote type with updateType 1. It fades the background from the start
     * color to the end color over 500 ms, then reverses once, for 1 s in total. A missing theme
     * attribute falls back to -1.
     */
    public static void startAniFIFO(View v) {
    	if(ConfigurationUtils.isHkQuoteTypeSs()&&SettingLibHelper.updateType==1){
            TypedArray a = AppUtils.mainActivity.obtainStyledAttributes(new int[]{R.attr.com_talrotia_nominal_flash_start, R.attr.com_talrotia_nominal_flash_end});
            final int colorStart = a.getColor(0, -1);
            final int colorEnd = a.getColor(1, -1);
            a.recycle();
            ValueAnimator bgColorAnimator = ObjectAnimator.ofInt(v, "backgroundColor", colorStart, colorEnd);
            bgColorAnimator.setEvaluator(new ArgbEvaluator());
            bgColorAnimator.setDuration(500);
            bgColorAnimator.setRepeatCount(1);
            bgColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            bgColorAnimator.start();
        }
    }

    /**
     * Sets addType to 3 when the code is already held, 2 when the portfolio has 50 codes, and 1
     * otherwise. The portfolio must already be in porMap, for example through getSyncPorfolio,
     * because a null map throws here.
     */
    public static void tryToAddToPortfolio(int portId,String secCode, PortfolioCallback callback){
        int addType = 0;
        Map<String, Object> portfolio = porMap.get(String.valueOf(portId));
        if(isCodeInPortfolio(portfolio,secCode)) {
            addType = 3;
        }else{
            if (isPortfolioFull(portfolio, secCode))
                addType = 2;
            else
                addType = 1;
        }
        if(callback != null){
            callback.showMessage(addType);
        }
    }
	private static void loadViewMode() {
		if (prefs != null) {
			hkMode = prefs.getInt("HkMode", 1);
			aShareMode = prefs.getInt("AshareMode", 1);
		}
	}

	/**
	 * 判斷一字符串是否都為數字
	 */
	private static boolean isDigits(String str) {
        try {
            if (str == null) return false;
            // "[0-9]*" also matches the empty string, so "" counts as digits, while null returns
            // false.
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher(str);
            return isNum.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
	}
    /**
     * Each list is cleared first, so a missing preference leaves it empty. Empty pieces and
     * repeated codes are skipped and stored order is kept; for example, "700|5|700" loads as [700,
     * 5].
     */
    private static void loadHistory(ArrayList<String> historyList, String historyPrefs) {
		if(historyList==null)
			return;
		historyList.clear();
		String base = prefs.getString(historyPrefs, null);
        if (base != null) {
            if (base.contains("|")) {
                String[] split = base.split("\\|");
                for (String str : split) {
                    if (str.length() > 0) {
                        if (!historyList.contains(str)) {
                            historyList.add(str);
                        }
                    }
                }
            } else {
                if (base.length() > 0) {
                    if (!historyList.contains(base)) {
                        historyList.add(base);
                    }
                }
            }
        }
	}
}
