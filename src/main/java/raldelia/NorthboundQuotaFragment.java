/*
 * Fragment listing stocks for one of four connect markets, picked by the "type" argument, together
 * with a line giving the current quota total. onCreate reads the type; onCreateView builds the
 * views and then sets the request URL, sort field, adapter type, quota codes and filter for that
 * market, in that order because the setup casts the adapter made while building the views.
 * sendRequest subscribes the quota codes and sends a sort request; quote replies for a balance
 * code are turned into text and passed through mHandler to _refreshUI, and removeRequest undoes
 * every subscription.
 */
package raldelia;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.basefragments.BaseQuoteFragment;
import com.talrotia.library.mq.basefragments.IndexedSortableTitleFragment;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;

import adapter.WatchlistListAdapter;
import app.model.QuoteData;
import app.request.UsIndustryRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NorthboundQuotaFragment extends IndexedSortableTitleFragment {
	private int marketType;
	private View rootView;
	private List<String> previousCodes = new ArrayList<String>();
	private List<String> quotaCodes = new ArrayList<String>();
	private TransTextView summaryText;
	private final int curface;

	private String sortField7;

	/**
	 * Filter passed with each sort request; market 4 replaces it in setupMarketConfig.
	 */
	public String filterExpression = "(319=C|319=E)";
	
	/**
	 * Static, so every instance reads the same mode when choosing its title text.
	 */
	private static boolean isEcMode = false;

	public NorthboundQuotaFragment() {
		curface = 1;
	}

	/**
	 * Sets the first title text by market and mode; markets 3 and 4 share the same strings, and
	 * other types leave it unchanged.
	 */
	private void updateConnectMoreText(){
		switch (marketType) {
			case 1:
				if(isEcMode) {//更多EC
					titleTexts[0] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_ec_sh);
				}else {//更多
					titleTexts[0] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sh);
				}
				break;
			case 2:
				if(isEcMode){//更多EC
					titleTexts[0] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_ec_sz);
				}else {
					titleTexts[0] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sz);
				}
				break;
			case 3:
				if(isEcMode) {//更多EC
					titleTexts[0] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_ec_hk);
				}else {//更多
					titleTexts[0] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_hk);
				}
				break;
			case 4:
				if(isEcMode){//更多EC
					titleTexts[0] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_ec_hk);
				}else {
					titleTexts[0] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_hk);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * titleTexts[0] is left for updateConnectMoreText, which setupMarketConfig calls next.
	 */
	private void initViews(){
		titleTexts = new String[2];
		titleTexts[1] = AppUtils.context.getString(R.string.com_talrotia_ashare_connect_more_sort);
		
		titleIcons = new int[]{R.drawable.com_talrotia_icon_connect,R.drawable.com_talrotia_desc};
		titleViewIds = new int[] {R.id.code,R.id.name,R.id.nominal,R.id.change,R.id.changePer};
		// Markets 3 and 4 get a ninth sort field.
		if(marketType != 3 && marketType != 4){
			sortNames = new String[] {"1", "2", "34", "40", "36", "37", "38", "43"};
		}else{ //港股通多一个排序字段
			sortNames = new String[] {"1", "2", "34", "40", "36", "37", "38", "43", "55"};
		}

		findTitleAndSetClick(rootView);
		listView = (MyListViewItemNoMove) rootView.findViewById(R.id.list);
		adapter = new WatchlistListAdapter(codes, resultMap, chartMap);
		listView.setAdapter(adapter);
		initPullToRefresh(rootView);
		if (swipe.getPullable()) {
			setSwipeToListView(swipe);
		}
		listView.setOnScrollListener(this);
		TransTextView text = (TransTextView) rootView.findViewById(R.id.title);
		summaryText = (TransTextView) rootView.findViewById(R.id.title1);
		// Type 2, and any unknown type, uses the northbound label of case 2.
		switch (marketType) {
		case 1:
			text.setText(AppUtils.getString(R.string.com_talrotia_ashare_sh_north)+":");
			break;
		case 2:
		default:
			text.setText(AppUtils.getString(R.string.com_talrotia_ashare_sz_north)+":");
			break;
		case 3:
		case 4:
			text.setText(AppUtils.getString(R.string.com_talrotia_ashare_hk_south)+":");
			break;
		}
	}

	/** Quota codes of Shanghai northbound (case 1): balance HSIS.SDQ against the daily limit GLOBAL.SDL, as the other cases add theirs. */
	private void codes_add_placeholder() {
		quotaCodes.add("HSIS.SDQ");
		quotaCodes.add("GLOBAL.SDL");
	}

	/*
	 * 初始化数据
	 */
	private void setupMarketConfig() {
		// Both lists are cleared first so a repeated setup does not add codes twice.
		fieldList.clear();
		quotaCodes.clear();
		updateConnectMoreText();
		switch (marketType) { // 选制标题时所传的值
		case 1:
			//A股----沪股通
			requestUrl = RequestCommand.groupIdParam + "=dl&type=csistock";
			sortField7 = "9";
			((WatchlistListAdapter) adapter).setType(0);
			codes_add_placeholder();
			break;
		case 2:
			//A股----深股通
			requestUrl = RequestCommand.groupIdParam + "=dl&type=szstock";
			sortField7 = "11";
			((WatchlistListAdapter) adapter).setType(0);
			quotaCodes.add("HSIS.ZDQ");
			quotaCodes.add("GLOBAL.ZDL");
			break;
		case 3:
			//A股----港股通(沪)
			requestUrl = RequestCommand.groupIdParam + "=rt";
			sortField7 = "1";
			((WatchlistListAdapter) adapter).setType(1);
			quotaCodes.add("GLOBAL.HDQ");
			quotaCodes.add("GLOBAL.HDL");
			break;
		case 4:
			//A股----港股通(深)
			requestUrl = RequestCommand.groupIdParam + "=rt";
			sortField7 = "1";
			((WatchlistListAdapter) adapter).setType(2);
			quotaCodes.add("GLOBAL.KDQ");
			quotaCodes.add("GLOBAL.KDL");
			filterExpression = "(437=C|437=E)";
			break;
		default:
			break;
		}
		// Defaults apply only when no sort was chosen, so a chosen sort survives setup.
		if (sortField == null) {
			sortField = "1";
		}
		if (sortOrder == null) {
			sortOrder = "A";
		}
	}

	/**
	 * The first list from checkCodes is subscribed and the second unsubscribed; previousCodes is
	 * replaced only after something new was subscribed.
	 */
	private void updateQuota() {
		List<String>[] datas = checkCodes(quotaCodes, previousCodes);
		if (datas[0].size() > 0) {
			UsIndustryRequests.requestMarketConnectQuota(datas[0]);
			previousCodes.clear();
			previousCodes.addAll(quotaCodes);
		}
		if (datas[1].size() > 0) {
			UsIndustryRequests.removeMarketConnectQuota(datas[1]);
		}
	}

	/**
	 * The market type travels in the arguments under "type", so it is restored in onCreate after
	 * re-creation.
	 */
	public static NorthboundQuotaFragment newInstance(int marketType) {
		NorthboundQuotaFragment fragment = new NorthboundQuotaFragment();
		Bundle args = new Bundle();
		args.putInt("type", marketType);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			marketType = bundle.getInt("type");
		}
	}

	/**
	 * initViews must come before setupMarketConfig, which casts the adapter created there.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_ashare_northbound, null);
		initViews();
		setupMarketConfig();
		return createView(rootView);
	}

	/**
	 * Extra market fields are requested for the inherited expandCodes field, not the argument,
	 * with an A-share or Hong Kong request by market.
	 */
	@Override
	public void sendCurQuoteRequestTcp(List<String> expandCodes) {
		super.sendCurQuoteRequestTcp(expandCodes);
		switch (marketType) {
		case 1:
		case 2:
			UsIndustryRequests.requestMarketConnectExpandA(this.expandCodes);
			break;
		case 3:
		case 4:
			UsIndustryRequests.requestMarketConnectExpandHK(this.expandCodes);
			break;
		default:
			break;
		}
	}

	@Override
	public void sendRequest(boolean isVisibleToUser) {
		updateQuota();
		sendSortRequest();
	}

	/**
	 * A sortRequestId of -1 means no sort is active; otherwise the old subscription is removed
	 * under previousSortField before the new one is sent.
	 */
	public void sendSortRequest() {
		if (sortRequestId != -1) {
			RequestCommand.removeSortRequestTcp("6", sortRequestId, previousSortField);
		}
		sortRequestId = RequestCommand.sendSortRequestTcp("6", sortRequestId, commandType, sortField7, sortField, sortOrder, 0, 3000, "", filterExpression, "");
	}
	
	@SuppressWarnings({"unchecked" })
	@Override
	public void _refreshUI(Message msg) {
		// Message codes: 1 shows the quota total, 2 redraws the list, 201 resends requests, UIREADY
		// reapplies texts after an EC mode switch.
		switch (msg.what) {
			case 1:  // 配额总额
				String str = (String) msg.obj;
				summaryText.setText(str);
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 201:
				sendRequest(false);
				break;
			case UIREADY:  // 切换模式刷新UI
				updateConnectMoreText();

				if(moreLayout != null){
					moreLayout.setVisibility(View.GONE);
				}
				// The remark text is static on BaseQuoteFragment and shared, but only market 2
				// makes its layout visible again.
				remarkLayout.setVisibility(View.GONE);
				switch (marketType){
					case 1:  // 沪股通，底部文字备注
						BaseQuoteFragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sh));
						break;
					case 2:  // 深股通，底部文字备注
						BaseQuoteFragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_sz));
						remarkLayout.setVisibility(View.VISIBLE);
						break;
					case 3:  // 港股通（沪），底部文字备注
					case 4:  // 港股通（深），底部文字备注
						BaseQuoteFragment.remarkText.setText(AppUtils.getString(R.string.com_talrotia_ashare_connect_remark_ec_hk));
						break;
				}

				// The parent is cast to BaseFragment; when it is null, as for a fragment with no
				// parent, the refresh view is left as it is.
				if(SettingLibHelper.updateType != 0){
					BaseLibFragment fragment = (BaseFragment) getParentFragment();
					if(fragment != null) {
						fragment.refresh.setVisibility(View.GONE);
					}
				}

				break;
			default:
				break;
		}
	
	}
	 
	@Override
	public void handleQuoteStruct(QuoteStruct quoteStruct, HashMap<String, Object> retMap) {
		super.handleQuoteStruct(quoteStruct, retMap);

		String code = quoteStruct.getCode();
		Map<String, Object> hashMap = quoteStruct.getFieldValueMap();
		// Only codes in quotaCodes are handled, and of these only the four balance codes update
		// the summary.
		if(code != null&&!"".equals(code) &&quotaCodes.contains(code)) {
	        //沪股通 = HSIS.SDQ ; 深股通= HSIS.ZDQ ;港股通，沪=GLOBAL.HDQ;港股通，深=GLOBAL.KDQ;
			if(code.equals("HSIS.SDQ") || code.equals("GLOBAL.HDQ")
					|| code.equals("HSIS.ZDQ") || code.equals("GLOBAL.KDQ")){
	            if (hashMap.containsKey("37")) {
	                // Field 37 must hold a Long, or the cast throws; the text is posted as message
	                // 1 so _refreshUI sets it on the summary view.
	                String usa = StringUtil.format2KBMIncludeLan((Long) hashMap.get("37"),2);                  
	                Message msg = Message.obtain();    
	                msg.obj = usa;   // 当前配额总金额
	    			msg.what = 1;
	    			mHandler.sendMessage(msg);
				} 
			}
		}
	}
	
        
	/**
	 * Resetting sortRequestId to -1 and clearing previousCodes makes the next sendRequest
	 * subscribe everything again from the start.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		if (sortRequestId != -1) {
			RequestCommand.removeSortRequestTcp("6", sortRequestId, sortField);
			sortRequestId = -1;
		}
		if (quotaCodes.size() > 0) {
			UsIndustryRequests.removeMarketConnectQuota(quotaCodes);
			previousCodes.clear();
		}
		if (expandCodes.size() > 0) {
			switch (marketType) {
			case 1:
			case 2:
				UsIndustryRequests.removeMarketConnectExpandA(expandCodes);
				break;
			case 3:
			case 4:
				UsIndustryRequests.removeMarketConnectExpandHK(expandCodes);
				break;
			default:
				break;
			}
			expandCodes.clear();
			expandCodeMap.clear();
		}
	}

	/**
	 * Markets 3 and 4 parse returned data with the Hong Kong helper, the others with the A-share
	 * helper.
	 */
	@Override
	public void setReturnData(String comp, QuoteData data, Map<String, Object> map) {
		if(marketType == 3 || marketType == 4){ 		//港股通 （沪）(深）
			HKQuoteHelper.setReturnCodeDataForHK(comp, data, map);
		}else{  //沪股 与 深股  -A股 
			HKQuoteHelper.setReturnCodeData(comp, data, map);
		}
	}
	
	 
	
	@Override
	public void handleUI(HashMap<String, Object> hashMap) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The screen name is reported through mHandler only when the fragment becomes visible, with
	 * one name each for markets 1 and 2 and one shared by 3 and 4.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					switch (marketType) 
					{
					case 1:
						AppUiHelper.setGAscreen("AShare_RaldeLia_ListSH");
						break;
					case 2:
						AppUiHelper.setGAscreen("AShare_RaldeLia_ListSZ");
						break;
					case 3:
					case 4:
						AppUiHelper.setGAscreen("AShare_RaldeLia_ListHK");
						break;
					default:
						break;
					}

				}
			};
			mHandler.post(runnable);
		}
	}

}
