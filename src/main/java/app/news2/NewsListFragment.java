/*
 * Lists news headlines for the category chosen in a spinner, in sections, loading pages of items
 * on request. loadNews fetches a page, parses it on a background thread, and merges the ids,
 * sections and flat item list on the main thread before handing them to the adapter. Load-more
 * requests resume from the date and id of the last item parsed. Every reply is tagged with the
 * category it was requested for and dropped if the selection has changed since. needsReload
 * decides whether sendRequest clears the list and fetches anew, and tapping an item opens the
 * content screen with the adapter's raw items.
 */
package app.news2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;

import adapter.NewsSectionAdapter;
import app.chart2.NewsAuthorUtils;
import app.market.FeatureNewsParser;
import app.request.RequestApi;
import app.util.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"ValidFragment", "SimpleDateFormat"})
public class NewsListFragment extends RefreshContentFragment {
	private View rootView;
	private String[] categoryNames;
	// Static, so the chosen category is shared by every instance and survives recreating the
	// fragment.
	public static int selectedCategory = 0;
	private NewsSectionAdapter newsAdapter;
	private final int itemTypeA = 0;
	private final int itemTypeB = 1;
	private CustomSpinner categorySpinner;
	// Paging cursor for load-more, taken from the last page parsed; resetList doesn't clear it,
	// but a fresh load doesn't send it.
	private String lastNewsDate = "";
	private String lastNewsId = "";
	// Section items keyed by news id, with newsIds keeping the order in which ids first appeared.
	Map<String, ArrayList<HashMap<String, Object>>> newsById = new HashMap<>();
	ArrayList<HashMap<String, Object>> newsItems = new ArrayList<>();
	List<String> newsIds = new ArrayList<>();
	// When set, the next page parsed gets ad tags inserted; it is never set in a dynamic session.
	private boolean addAdPending = false;
	private PinnedHeaderListView newsListView;
	// When true, the next sendRequest clears the list and fetches the first page.
	private boolean needsReload = true;
	// Number of pages merged since the last reset; it caps load-more.
	private int pageCount = 0;
	private String categoryKey;

	@SuppressLint("SimpleDateFormat")
	private void changeSubMenu(int menuIndex) {
		// Reads the category from selectedCategory, which the spinner handler sets before calling
		// this.
		updateCategoryKey();
		resetList();
		needsReload = true;
		performRequest(false);
	}


	private void initViews() {
		categoryNames = AppUtils.resources.getStringArray(R.array.com_talrotia_news_talrotia_news_array);
		categorySpinner = rootView.findViewById(R.id.news_talrotia_spinner);
		newsListView = rootView.findViewById(R.id.news_talrotia_list);
		CustomSpinner.StringArraySpinnerAdapter spinnerAdapter = new CustomSpinner.StringArraySpinnerAdapter(categoryNames);

		categorySpinner.setAdapter(spinnerAdapter);
		categorySpinner.setPopupWidth(AppUtils.screenShortSide);
		categorySpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
			@Override public void onItemClick(int position) {
				if (newsListView != null && newsAdapter != null) {
					// Resets the list's adapter before the category switch.
					newsListView.setAdapter(newsAdapter);
				}
				selectedCategory = position;
				categorySpinner.setSelection(position);

				changeSubMenu(position);
			}
		});

		setupLoadMore();
		newsAdapter = new NewsSectionAdapter();

		newsAdapter.setNeedTopic(true);
		newsListView.setAdapter(newsAdapter);
		categorySpinner.setSelection(selectedCategory);


		newsListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override public void onSectionClick(AdapterView<?> parent, View view, int position, long id) {}

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, int pos, long id) {
				// An id of -1 is ignored.
				if (id == -1) return;
				boolean isVioo = ConfigurationUtils.getCurrentAdMode() != 0 && !AppUtils.isDynamicSession;

				// When ad mode is on outside a dynamic session, taps on ids 2 and 5 do nothing.
				if(isVioo && (id==2 ||  id==5)) {

				}else {
					AppUiHelper.setGAscreen("News_NewsContent_" + categoryKey);
					// The item id becomes the start position in the content screen.
					AppUiHelper.startNewsContentAct(1, newsAdapter.rawItems, (int) id, isVioo);
				}

			}
		});

	}


	private void resetList() {
		newsListView.setFooterVisibility(false);
		pageCount = 0;
		// A new first page gets ad tags again, unless this is a dynamic session.
		if (!AppUtils.isDynamicSession) addAdPending = true;
		newsIds.clear();
		newsById.clear();
		newsItems.clear();


		// Refreshing the adapter is posted to the handler, so it runs on the main thread after the
		// lists are cleared.
		mHandler.post(new Runnable() {
			@Override public void run() {
				newsAdapter.notifyDataSetChanged();
				newsListView.setLoadingView(false);
			}
		});
	}

	private void loadNews(final boolean isLoadMore) {
		// The listener is tagged with the category current at request time, and onResponse
		// compares the tag with selectedCategory.
		TagResponseListener listener = new TagResponseListener(selectedCategory) {
			@Override public void onResponse(final String res) {
				// ignore responses for a category that is no longer selected
				if (selectedCategory == position) {
					new Thread() {
						@Override public void run() {
							super.run();
							List<String> ids = new ArrayList<>();
							Map<String, ArrayList<HashMap<String, Object>>> newsMap = new HashMap<>();
							ArrayList<HashMap<String, Object>> items = new ArrayList<>();
							// Fills ids, newsMap and items from the reply, and returns the paging
							// fields of the last entry.
							HashMap<String, Object> result = FeatureNewsParser.formatNewsList(res, ids, newsMap, items);
							if (result.containsKey("newsdate2")) lastNewsDate = result.get("newsdate2").toString();
							if (result.containsKey("newsid")) lastNewsId = result.get("newsid").toString();

							mHandler.post(new Runnable() {
								@Override public void run() {
							// The category may have changed while the page was parsed.
							if (selectedCategory != position) return;
							if (addAdPending) {
								NewsAuthorUtils.addAdTag(ids, newsMap);
								addAdPending = false;
							}
							// New ids are appended in order; an id already seen has its items
							// added to its existing section. For example, holding [A] and
							// receiving [A, B] extends A and appends B.
							for (int i = 0; i < ids.size(); i++) {
								if (!newsIds.contains(ids.get(i))) {
									newsIds.add(ids.get(i));
									newsById.put(ids.get(i), newsMap.get(ids.get(i)));
								} else {
									newsById.get(ids.get(i)).addAll(newsMap.get(ids.get(i)));
									newsById.put(ids.get(i), newsById.get(ids.get(i)));
								}
							}
							newsItems.addAll(items);
							newsAdapter.setData(newsIds, newsById, newsItems);
							// Message 0 makes _refreshUI hide the loading views and redraw the
							// list.
							mHandler.sendEmptyMessage(0);
							pageCount++;
							// Load-more stops after more than 10 pages, or when a page returns
							// fewer than 100 items; for example, a page of 80 items hides the
							// footer.
							if (pageCount > 10 || items.size() < 100) newsListView.setFooterVisibility(false);
							else newsListView.setFooterVisibility(true);
								}
							});
						}
					}.start();
				}
			}
		};
		if (isLoadMore) {
			// Load-more passes the date and id of the last item, so the server continues after it.
			RequestApi.requestNewsList(selectedCategory, listener, lastNewsDate, lastNewsId);
		} else {
			RequestApi.requestNewsList(selectedCategory, listener);
		}
	}

	private void updateCategoryKey() {
		// Maps the spinner index to the key used in analytics screen names; an index outside 0 to
		// 16 leaves the previous key in place.
		switch (selectedCategory) {
			case 0:
				categoryKey = "latest";
				break;
			case 1:
				categoryKey = "editorchoice";
				break;
			case 2:
				categoryKey = "blocktrade";
				break;
			case 3:
				categoryKey = "china";
				break;
			case 4:
				categoryKey = "market";
				break;
			case 5:
				categoryKey = "brokerreport";
				break;
			case 6:
				categoryKey = "macro";
				break;
			case 7:
				categoryKey = "economy";
				break;
			case 8:
				categoryKey = "company";
				break;
			case 9:
				categoryKey = "result";
				break;
			case 10:
				categoryKey = "property";
				break;
			case 11:
				categoryKey = "ipo";
				break;
			case 12:
				categoryKey = "forexmetals";
				break;
			case 13:
				categoryKey = "warrant";
				break;
			case 14:
				categoryKey = "dailyrecommend";
				break;
			case 15:
				categoryKey = "RMB";
				break;
			case 16:
				categoryKey = "ashare";
				break;
		}

	}

	private void setupLoadMore() {
		if (!AppUtils.isDynamicSession) addAdPending = true;
		newsListView.initFooterView();
		// Reaching the footer asks for the next page, using the stored paging cursor.
		newsListView.SetOnLoadingMoreListener(new LoadMoreListener() {
			@Override public void onLoadingMore() {
				loadNews(true);
			}
		});
	}

	@Override public void _refreshUI(Message msg) {
		switch (msg.what) {
			case 0:
				setLoadingVisibility(false);
				newsListView.setLoadingView(false);
				newsAdapter.notifyDataSetChanged();
				break;
			case 1:
				// Message 1 switches the adapter to its empty state.
				newsAdapter.setEmptyData();
				break;
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_news_talrotia_news, null);
		updateCategoryKey();
		initViews();
		return createView(rootView);
	}

	@Override public boolean refreshChildAndScrollTop() {
		// Only when the list is scrolled away from the top does this jump back, force a reload,
		// and report the event as handled.
		if (newsListView != null && newsListView.getScroll() != 0) {
			newsListView.setSelection(0);
			needsReload = true;
			performRequest(false);
			return true;
		}
		return false;
	}

	@Override public void sendRequest(boolean sendRefreshRequest) {
		AppUiHelper.setGAscreen("News_Categorized_" + categoryKey);
		// The flag is cleared once the load starts, so later calls just hide the loading indicator
		// until something requests a reload.
		if (needsReload) {
			resetList();
			loadNews(false);
			needsReload = false;
		} else {
			setLoadingVisibility(false);
		}
	}

	@Override public void setUserVisibleHint(boolean isVisibleToUser) {
		// Becoming visible forces a reload on the next sendRequest, while being hidden cancels any
		// pending one.
		needsReload = isVisibleToUser;
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.INFO, AppUtils.getMenuChangedCallback()::updateAD);
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}
}
