/*
 * Lists the stocks of one chosen industry, with a spinner to pick the industry, a bar of up and
 * down counts, sortable column titles and pull-to-refresh. structList builds parallel lists of
 * industry codes and names and picks the selected position from the current code or from a pending
 * jump. It then fills the spinner on the handler. sendRequest asks for the industry's counts and
 * its sorted code list; that list comes back as message 8575494, which replaces codes and loads
 * the rows. sendCurCodesData fetches quotes for codes into resultMap through setReturnData, and
 * message 2 redraws the list.
 */
package app.market2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.QuoteADUIBar;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.basefragments.BaseSortableFragment;
import com.talrotia.library.mq.basefragments.QuoteContainerFragment;
import com.talrotia.library.mq.basefragments.SortableTitleFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;
import adapter.WatchlistListAdapter;
import app.market.data.UpDownCount;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.request.RequestApi;
import app.trade.format.SummaryFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketIndustryFragment extends SortableTitleFragment{
	private String[] spinnerItems;
	/**
	 * industryNames and industryCodes are parallel lists: a spinner position indexes both, so they
	 * must stay the same length and order.
	 */
	private List<String> industryNames = new ArrayList<String>();
	private List<String> industryCodes = new ArrayList<String>(); 
	private int selectedIndex;
	/**
	 * Set in onCreateView and cleared in onDestroy only while it still points at this instance.
	 */
	public static MarketIndustryFragment current= null;


	private QuoteADUIBar tvAdui; //计涨跌支数
	private UpDownCount adui = null;
	private CustomSpinner speIndustry;
	/**
	 * Sent as the row count of the sort request, which starts at row 0.
	 */
	private int pageSize=2000;
	private View main;
	/**
	 * When this is empty, sendSortRequest only hides the loading view.
	 */
	private String selectedIndustryCode;
	private String sortUrl;
	private WatchlistListAdapter adapter;
	
	
	private void initViews(){		
		requestUrl=RequestCommand.groupIdParam + "=dl";
		titleViewIds=new int[]{R.id.code,R.id.name,R.id.nominal,R.id.change,R.id.changePer};
		sortNames=new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
		AppUiHelper.setTitleSortBG(main);
		findTitleAndSetClick(main);
		sortUrl= AppUtils.getString(R.string.com_talrotia_sort_url, "content_dl");
		swipe=(PullToRefreshLayout) main.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// isRefreshing makes message 2 end the refresh animation. An update type of 1
				// makes the refresh an auto-update request.
				isRefreshing=true;
				performRequest(SettingLibHelper.updateType == 1);
			}
		});
		listView = (MyListViewItemNoMove) main.findViewById(R.id.list);
		WatchlistListAdapter mWatchlistListAdapter = new WatchlistListAdapter(codes,resultMap, adapterSource);
		adapter = mWatchlistListAdapter;
		listView.setAdapter(mWatchlistListAdapter);
		setSwipeToListView(swipe);
		listView.setOnScrollListener(MarketIndustryFragment.this);
		speIndustry= (CustomSpinner)main.findViewById(R.id.spinner);
		speIndustry.setPopupWidth(AppUtils.screenShortSide);
		speIndustry.setListViewPadding(CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding, CustomSpinner.listPadding);
		speIndustry.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override
			public void onItemClick(int position) {
				// The position indexes industryCodes, so the spinner items must come from the same
				// structList pass.
				selectedIndex = position;
				selectedIndustryCode = industryCodes.get(position);
				performRequest(false);
				// After a new industry is requested, the list scrolls back to the top.
				listView.setSelection(0);
			}
		});
		
		tvAdui = (QuoteADUIBar) main.findViewById(R.id.bar_ll);
	}

	@Override
	public void _refreshUI(Message msg) {
		switch(msg.what) {
		case UIREADY:
			resetArrow();
			// A sort field unknown to indexByField falls back to column 0, and changeArrow moves
			// the arrow from the previous column.
			previousSortIndex = currentSortIndex;
			if(indexByField.get(sortField) != null){
				currentSortIndex = indexByField.get(sortField);
			}else{
				currentSortIndex = 0;
			}
			changeArrow(currentSortIndex, previousSortIndex);
			sortPopup.setSortFieldOrder(sortField, sortOrder);
			break;
		case 2:
			setLoadingVisibility(false);
			// The refresh animation is ended only once per pull.
			if(isRefreshing) {
				isRefreshing = false;
				swipe.refreshFinish(0);

			}
			adapter.setList(codes);
			break;
		case 7859631:
			QuoteContainerFragment.remarkBar.setVisibility(View.VISIBLE);
			
			String[] refreshTime = (String[]) msg.obj;
			
			// The remark is the delay tip, then the HK refresh times, a comma and the provider
			// note.
			String time = AppUtils.getString(R.string.com_talrotia_tip_dl15) 
				+ QuoteHelper.getAllRefreshTime(refreshTime, "HK")
				+ AppUtils.getComma()
				+ getString(R.string.remark_provided_by_talrotia);
			QuoteContainerFragment.remarkText.setText(time);
			break;
		case 8575494://排序
			// msg.obj is a comma-separated code string: "00005,00700" gives [00005, 00700]. An
			// empty result only hides the loading view.
			String sortedCodes = (String)msg.obj;
			codes.clear();
			codes.addAll( QuoteHelper.convertStringToList(sortedCodes, ","));
			adapter.setList(codes);
			if (codes.size() == 0) {
				setLoadingVisibility(false);
			}else{	
				structureDataForSort(codes);
				// Only the rows in the list's screen cache are loaded first.
				new BaseSortableFragment.CodeLoadTask(QuoteHelper.getTempListWithScreenCache(listView,codes)).start();
			}
			break;	
		}
	}

	public void jumpFromMarketIndustryUpDown(String industryCode){
		selectedIndustryCode = industryCode;
		// structList finds the position of this code; a code not in the list falls back to the
		// first industry.
		structList();
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.com_talrotia_market_industryoverview, container, false);
		code108= new String[]{"77"};
		initViews();
		// Sent right away so the sort arrows match sortField from the start.
		mHandler.sendEmptyMessage(UIREADY);
		current = this;
		return createView(main);
	}

	@Override
	public void sendCurCodesData(List<String> codeList) {
		 RequestApi.requestMarketHKStock(new RefreshContentLibFragment.QuoteResponseListener() {
            @Override
            public void handleQuoteData(QuoteQueue quoteQueue) {
                if (quoteQueue.size() > 0) {
                    for (QuoteStruct quoteStruct : quoteQueue.getQueue()) {
                        String code = quoteStruct.getCode();
                        Map<String, Object> resultData = quoteStruct.getFieldValueMap();
                        if (!TextUtils.isEmpty(code)) {
                            // Codes no longer in the list and codes with no QuoteData in resultMap
                            // are skipped; no entry is created here.
                            if (codes.contains(code)) {
								QuoteData quote = (QuoteData) resultMap.get(code);
								if(quote != null){
									setReturnData(code, quote, resultData);
									hasNewData = true;
								}
                            }
                        }
                    }
                }
				// A reply with any update sends one message 2 and then resets the flag.
				if(hasNewData){
					hasNewData=false;
					mHandler.sendEmptyMessage(2);
				}
            }

            @Override
            public void handleTime(String[] times) {
                mHandler.sendMessage(Message.obtain(mHandler, 7859631, times));
            }

            @Override
            public void errorResponse() {
                // An error still sends message 2, so the loading view and the refresh animation
                // end.
                mHandler.sendEmptyMessage(2);
            }
        }, QuoteHelper.convertToCsvString(codeList),BarLayoutHelper.hkStockFieldList);
	}

	public void sendSortRequest() {
		if(TextUtils.isEmpty(selectedIndustryCode)){
			setLoadingVisibility(false);
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the handler because it touches a view.
				tvAdui.setCode(selectedIndustryCode);
			}
		});
		RequestApi.requestMarketIndustryADUI(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> response) {
				// Row 2 of the reply holds the field names and row 3 the values, split as CSV.
				// With fields "1,160", the value at index 1 fills the bar. Replies with 3 rows or
				// fewer, or that fail to parse, leave the bar as it was.
				if(response.size()>3){
					String[] fields=response.get(2).split(",");
					try {
						String[] datas=StringUtil.buildCsvArray(response.get(3));
						for (int i=0;i<fields.length;i++){
							if("160".equals(fields[i])&&!TextUtils.isEmpty(datas[i])){    //升跌股数
								tvAdui.setVisibility(View.VISIBLE);
								adui = (UpDownCount) SummaryFormatter.getInstance().formatString(datas[i]);
								tvAdui.update(adui);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		},selectedIndustryCode);
		// The sorted codes are delivered to mHandler as message 8575494.
		RequestCommand.send4SortedCodes(mHandler,sortUrl,"2", selectedIndustryCode, sortField, sortOrder, 0, pageSize, "", "");
	}

	@Override
	public void setReturnData(String code, QuoteData quote, Map<String, Object> returnHashes) {
		// The general setter runs first, then the HK one, on the same quote.
		BarLayoutHelper.setReturnCodeData(code, quote, returnHashes);
		BarLayoutHelper.setReturnCodeDataHK(code,quote,returnHashes);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			AppUiHelper.setGAscreen("HKStock_Industry");
			// A pending jump is applied before the base class handles visibility. The spinner
			// moves only when the jump was applied to the loaded list.
			if (syncSelectedIndex()){
				speIndustry.setSelection(selectedIndex);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void sendRequest(boolean isAutoUpdate) {
		// isAutoUpdate is not used; each request is the sort request.
		sendSortRequest();
	}

	@Override
	public void structList() {
		super.structList();
		// industryCodes is passed to BarLayoutHelper for ordering before the loop reads it.
		BarLayoutHelper.getIndustryOrderByEnName(industryCodes, 0);
		industryNames.clear();
		selectedIndex = 0;
		for (int i = 0; i < industryCodes.size(); i++) {
			String code = industryCodes.get(i);
			// Names are looked up in the current app language.
			industryNames.add(MarketDataStore.getIndustryName(0,code, SettingLibHelper.globalLan));
			if (code.equals(selectedIndustryCode)) {
				selectedIndex = i;
			}
		}
		// A pending jump overrides the position matched above.
		syncSelectedIndex();
		// Position 0 covers both a match at 0 and no match. On first load, when no code is set
		// yet, this picks the first industry's code.
		if (selectedIndex == 0 && industryCodes.size() > selectedIndex) {
			selectedIndustryCode = industryCodes.get(selectedIndex);
		}
		// The spinner is rebuilt on the handler because it touches views.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				spinnerItems = new String[industryNames.size()];
				speIndustry.setAdapter(new CustomSpinner.TextSpinnerAdapter(industryNames.toArray(spinnerItems)));
				speIndustry.setSelection(selectedIndex);
			}
		});

	}
	/** 处理待跳转的行业, 找到时同步选中位置 */
	private boolean syncSelectedIndex() {
		// The flag is reset before use, so a jump is applied only once.
		if (QuoteHelper.needRtAlert) {
			QuoteHelper.needRtAlert = false;
			selectedIndustryCode=QuoteHelper.lastSearchCode;
			for (int i = 0; i < industryCodes.size(); i++) {
				if (industryCodes.get(i).equals(selectedIndustryCode)) {
					selectedIndex = i;
					return true;
				}
			}
			// A jump code not in the list falls back to the first industry. With an empty list the
			// code stays as the jump code and this returns false.
			selectedIndex = 0;
			if (!industryCodes.isEmpty()) {
				selectedIndustryCode = industryCodes.get(0);
				return true;
			}
		}
		return false;
    }
	@Override
	public void onDestroy() {
		// Cleared only when no newer instance has replaced it.
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}



}
