/*
 * Shows the user's US watchlist as a grid or a sectioned list, split into a first page of up to
 * pageSize codes and a second section with the rest. onCreateView calls initViews, which picks
 * realtime or delayed request types, loads codes through getCodesAndStruct and wires
 * pull-to-refresh, header sorting and both adapters. sendRequest reloads the codes and either
 * requests quotes directly or, while a sort column is active, has sendSortRequest get each section
 * sorted by the server and rebuild codes before requesting quotes. Handler messages reach
 * _refreshUI, which updates the adapters. The sort field and order are saved to PortfolioManager
 * in onDestroyView and restored in initViews.
 */
package watchlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.log.CodeCallback;
import app.market2.UsQuoteUtils;
import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import adapter.WatchlistAdapter;
import adapter.WatchlistGridAdapter;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.components.stickygridheader.StickyGridHeadersGridView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.talrotia.mq.setting.SettingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class USWatchListFragment extends SortableListFragment implements PortfolioManager.PortfolioItemListener{
	private View rootView;
	private String sectionOneCodes = "";
	private String sectionTwoCodes = "";
	private LayoutInflater inflater;

	private TextView footerText;
	
	/**
	 * Holds the very list objects firstPageCodes and remainingCodes, so in-place edits of them
	 * show in the list adapter.
	 */
	private List<List<String>> sectionLists = new ArrayList<>();
	
	@SuppressLint("InflateParams")
	private void initViews(){
		if(rootView==null){
			return;
		}

		// Section boundary: with 120 codes, 50 go to the first section and 70 to the second.
		pageSize = 50;
		pageCount = 0;

		if(ConfigurationUtils.isUSQuoteTypeRT()){
			requestType = "content";
			requestTypeDl = "content";
			remarks = new String[]{AppUtils.getString(R.string.com_talrotia_tip_realtime), "", ""};
		} else {
			requestType = "content_dl";
			requestTypeDl = "content_dl";
			remarks = new String[]{AppUtils.getString(R.string.com_talrotia_tip_dl15), "", ""};
		}

		// Codes and sections must exist before the adapters below are built on them.
		getCodesAndStruct();

		swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With no codes the refresh ends at once; otherwise the request's flag is true
				// when SettingLibHelper.updateType is 1.
				isRefreshing = true;
				if(codes.size()==0){
					compeleteRefresh();
				} else {
					performRequest(SettingLibHelper.updateType == 1);
				}
			};
		});
		// Restores the sort saved to PortfolioManager in onDestroyView.
		findTitleAndSetClick(rootView,PortfolioManager.sortField5,PortfolioManager.sortOrder5);
		// The one footer view is given to both adapters and to the list view.
		View footer = PortfolioManager.getWatchListFooter(getParentFragment());

		gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.stickyGridHeadersGridView1);
		gridView.setNumColumns(SettingHelper.blockType);
		gridView.setSwipe(swipe);
		gridView.setHeadersIgnorePadding(true);
		// The grid takes the flat codes list, the list takes sectionLists; both read quotes from
		// the shared resultMap.
		gridAdapter = new WatchlistGridAdapter(inflater, 10008,codes, resultMap);
		gridAdapter.setRemarks(remarks);
		gridAdapter.setFooter(footer);
		gridView.setAdapter(gridAdapter);

		listView = (PinnedHeaderListView) rootView.findViewById(R.id.pinnedHeaderListView1);
		listView.setSwipe(swipe);
		listView.addFooterView(footer);
		listAdapter = new WatchlistAdapter(sectionLists,resultMap, chartImages,inflater, 10008);
		listAdapter.setRemarks(remarks);
		listAdapter.setFooter(footer);
		listAdapter.setmEditCallBack(this);
		footerText = (TextView) ((LinearLayout)inflater.inflate(R.layout.com_talrotia_watchlist_list_footer, null)).findViewById(R.id.footer);
		AppUtils.setTextSize(footerText, 14.0F);
		String tip = AppUtils.getString(R.string.tip_quote_provider);
		footerText.setText(tip);
		listView.setAdapter(listAdapter);
		// PortfolioManager.hkMode selects whether the grid or the list is shown.
		showListViewOrGridView(PortfolioManager.hkMode);
	}
	
	private void refreshSections(){
		// Re-splits codes after delete or pin, reusing the same lists that sectionLists holds.
		firstPageCodes.clear();
		remainingCodes.clear();
		int size = codes.size();
		if(size <= pageSize){
			firstPageCodes.addAll(codes);
		}else{
			firstPageCodes.addAll(codes.subList(0, pageSize));
			remainingCodes.addAll(codes.subList(pageSize, size));
		}
		
		QuoteData stock;
		// Marks each cached quote with its section (0 or 1) so the adapters group rows; remaining
		// codes with no cached quote are skipped.
		for(int i=0;i<firstPageCodes.size();i++){
			stock = (QuoteData) resultMap.get(firstPageCodes.get(i));
			stock.setSection(0);
		}
		for(int i=0;i<remainingCodes.size();i++){
			stock = (QuoteData) resultMap.get(remainingCodes.get(i));
			if(stock != null){
				stock.setSection(1);
			}
		}
		// Hands the new code order to PortfolioManager, then redraws both views.
		PortfolioManager.editWatchList(codes,3);
		listAdapter.notifyDataSetChanged();
		gridAdapter.notifyDataSetChanged();
	}


	@Override
	public void _refreshUI(Message msg){
		switch (msg.what) {
			// Once trade status is known, times[0] becomes the status text plus the update time.
			case 11113 :
				if(TextUtils.isEmpty(UsQuoteUtils.usTradeStatus)) {return;}
				times[0]= UsQuoteUtils.getUsStatus(UsQuoteUtils.usTradeStatus) + " " + UsQuoteUtils.updateTime;
				break;
			case UIREADY:
				// Reapplies the current sort to restyle headers and popup; "myOrder" gets an empty
				// order.
				setRefreshVisibility(true);
				String newSort = "myOrder".equals(sortField) ? "" : sortOrder;
				changeFieldAndOrder(sortField, newSort);
				break;
			case 100003:
				// Also sent by sendRequest when there are no codes, so loading still ends.
				setLoadingVisibility(false);
				refreshGridOrList();
				break;
			case 100001:
			case 100002:
				// Ends a pull-to-refresh only if one is active.
				if(isRefreshing){
					compeleteRefresh();
				}
				break;
			default:
				break;
		}
	}


	@Override
	public void delete(String code) {
		codes.remove(code);
		refreshSections();
	}

	@Override
	public void pin(String code) {
		codes.remove(code);
		codes.add(0, code);
		refreshSections();
	}

	public void getCodesAndStruct(){
		// Rebuilds every list from PortfolioManager's current US codes, so edits made elsewhere
		// are picked up on each request.
		firstPageCodes.clear();
		remainingCodes.clear();
		fieldList.clear();
		codes.clear();
		sectionLists.clear();
		codes.addAll(PortfolioManager.getUSWatchListCode());
		int size = codes.size();
		if(size <= pageSize){
            firstPageCodes.addAll(codes);
        }else{
            firstPageCodes.addAll(codes.subList(0, pageSize));
            remainingCodes.addAll(codes.subList(pageSize, size));
        }
		sectionLists.add(firstPageCodes);
		sectionLists.add(remainingCodes);
		// The CSV forms are what sendSortRequest sends for server-side sorting.
		sectionOneCodes = QuoteHelper.convertToCsvString(firstPageCodes);
		sectionTwoCodes = QuoteHelper.convertToCsvString(remainingCodes);
		structureDataForSort(codes, pageSize);
	}
	
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_watchlist_bmp, null);
		this.inflater = inflater;
		// Set before initViews, which builds the header sorting.
		sortFieldCodes = new String[]{"1","4","34","40","36","37","38"};
		isRealtime = true;
		initViews();
		hadInitializeLayout = false;

		return createView(rootView);
	}
	
	@Override
	public void onDestroyView() {
		// Clears data and redraws the adapters before dropping references, then unhooks header
		// clicks and saves the sort for the next view.
		super.onDestroyView();
        codes.clear();
		sectionLists.clear();
		firstPageCodes.clear();
		remainingCodes.clear();
		resultMap.clear();
		gridAdapter.notifyDataSetChanged();
		listAdapter.notifyDataSetChanged();
		gridView.setOnScrollListener(this);
		listView.setOnScrollListener(this);
		swipe.setOnRefreshListener(null);
		
		swipe = null;
		gridView = null;
		listView = null;
		
		gridAdapter = null;
		listAdapter = null;
		clearListenerForTitle();
		footerText.setVisibility(View.GONE);
		PortfolioManager.sortField5 = sortField;
		PortfolioManager.sortOrder5 = sortOrder;
	}

	/**
	 * Null checks cover calls arriving after onDestroyView has dropped the adapters.
	 */
	protected void refreshGridOrList(){
		if (gridAdapter != null) {
			gridAdapter.setTimes(times);
			gridAdapter.setList(codes);
		}
		if (listAdapter != null) {
			listAdapter.setTimes(times);
			listAdapter.setList(sectionLists);
		}
	}

	@Override
	public void sendRequest(boolean isCountdown) {
		// Passes mHandler to UsQuoteUtils.sendTradeStatus and reloads codes before either request
		// path.
		UsQuoteUtils.sendTradeStatus(mHandler);
		getCodesAndStruct();

		if(codes.size()>0){
			// A negative currentSortIndex means no server sort, so quotes are requested in the
			// stored order.
			if(currentSortIndex < 0){
                new QuoteListFragment.WatchListRequestThread(codes).start();
            }else{
                sendSortRequest();
            }
		}else {
			mHandler.sendEmptyMessage(100003);
		}
	}
	
	public void sendSortRequest(){
		// Runs on a background thread and posts the clear to mHandler. Each non-empty section is
		// sorted by its own request. Section one's reply is inserted at the front of codes and
		// section two's appended, so sections stay in order whichever reply arrives first. Every
		// reply or error starts a quote request on codes, so with two sections quotes are
		// requested twice.
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Cleared on the main thread, where the adapters read codes and the sort replies
				// refill it.
				mHandler.post(() -> codes.clear());
				if(!TextUtils.isEmpty(sectionOneCodes)) {
					CodeCallback sortCallback = new CodeCallback() {
						@Override
						public String handleCodes(String codesStr) {
							// Example: firstPageCodes [A,B,C] and reply "C,A" give [C,A], then B
							// is appended, giving [C,A,B].
							List<String> tempList = new ArrayList<>(firstPageCodes);
							firstPageCodes.clear();
							firstPageCodes.addAll(QuoteHelper.convertStringToList(codesStr, ","));
							// codes missing from the sorted response are kept after the sorted ones
							tempList.removeAll(firstPageCodes);
							firstPageCodes.addAll(tempList);
							// Walks backward so removing a non-US code does not shift indices not
							// yet checked.
							for(int i=firstPageCodes.size()-1;i>=0;i--){
								if(!MarketDataStore.isUSCode(firstPageCodes.get(i))){
									firstPageCodes.remove(i);
								}
							}
							codes.addAll(0, firstPageCodes);
							new QuoteListFragment.WatchListRequestThread(codes).start();
							return null;
						}

						@Override
						public void errorResponse() {
							// On error the section keeps its unsorted order.
							codes.addAll(0, firstPageCodes);
							new QuoteListFragment.WatchListRequestThread(codes).start();

						}
					};
					// The URL's content type follows the realtime or delayed quote setting; the
					// range runs from 0 to the section's size.
					final String url = AppUtils.getString(R.string.com_talrotia_us_sort_url, ConfigurationUtils.isUSQuoteTypeRT() ? "content" : "content_dl");
					RequestCommand.send4SortedCodes(sortCallback,url,"6","16",sortField,
							sortOrder,0,firstPageCodes.size(),sectionOneCodes,"", true);
				}
				if(!TextUtils.isEmpty(sectionTwoCodes)) {
					CodeCallback sortCallback = new CodeCallback() {
						@Override
						public String handleCodes(String codesStr) {
							List<String> tempList = new ArrayList<>(remainingCodes);
							remainingCodes.clear();
							remainingCodes.addAll(QuoteHelper.convertStringToList(codesStr, ","));
							// codes missing from the sorted response are kept after the sorted ones
							tempList.removeAll(remainingCodes);
							remainingCodes.addAll(tempList);
							for(int i=remainingCodes.size()-1;i>=0;i--){
								if(!MarketDataStore.isUSCode(remainingCodes.get(i))){
									remainingCodes.remove(i);
								}
							}
							codes.addAll(remainingCodes);
							new QuoteListFragment.WatchListRequestThread(codes).start();
							return null;
						}

						@Override
						public void errorResponse() {
							codes.addAll(remainingCodes);
							new QuoteListFragment.WatchListRequestThread(codes).start();

						}
					};
					final String url = AppUtils.getString(R.string.com_talrotia_us_sort_url, !ConfigurationUtils.isUSQuoteTypeRT() ? "content_dl" : "content");
					RequestCommand.send4SortedCodes(sortCallback,url,"6","0",sortField,
							sortOrder,0,remainingCodes.size(),sectionTwoCodes,"", true);
				}
				// With both sections empty no callback will run, so loading is hidden here.
				if(TextUtils.isEmpty(sectionOneCodes) && TextUtils.isEmpty(sectionTwoCodes)){
					setLoadingVisibility(false);
				}
		  }
		}.start();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Logs the grid or list screen name depending on hkMode, then checks whether a banner
			// ad is needed.
			if (PortfolioManager.hkMode == 0) {
				AppUiHelper.setGAscreen("Portfolio_USWatchlist_grid");

			} else if (PortfolioManager.hkMode == 1) {
				AppUiHelper.setGAscreen("Portfolio_USWatchlist_list");
			}
			AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.QUOTES, AppUtils.getMenuChangedCallback()::updateAD);
		}
	}
	
	@Override
	public boolean isMyOrder() {
		// True while the user's own order, not a column sort, is active.
		return sortField.equals("myOrder");
	}

	@Override
	public void setReturnData(String code, QuoteData data,Map<String,Object> result) {
		PortfolioManager.setReturnDataForUS(code, data,result);
	}
}
