/*
 * Shows the logged-in user's push notifications in a list with pinned section headers, one section
 * per distinct leading ten characters of the message time. onCreateView inflates the layout and
 * initViews binds the list, adapter and click routing, then sets loaded. sendRequest does nothing
 * until loaded is set, and fetches only when logged in. The request callback builds a descending
 * TreeMap of sections, then posts the adapter update and the list/empty-view toggle through
 * ThreadExecutors.onMainThread(). Tapping an item opens a screen chosen by the message's type id.
 */
package notification;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talrotia.android.iq.trade.api.response.TradePushCenterResponse;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import app.calendar.IpoFragment;
import app.news.NewsMessage;
import app.trade.request.TradePushCenterRequest;
import app.order.request.SessionRequest;
import app.trade.request.GatewayRequest;

import executor.ThreadExecutors;

public class NotificationFragment extends RefreshContentFragment{
	private PinnedHeaderListView listView;
	private TextView emptyView;
	private NotificationNewsAdapter adapter;
	private View rootView;
	/**
	 * False until initViews has bound listView, emptyView and adapter; sendRequest checks it, so a
	 * refresh before the view exists is ignored instead of touching null views.
	 */
	private boolean loaded = false;

	/**
	 * The arguments bundle is left empty.
	 */
	public static NotificationFragment newInstance(){
		Bundle args = new Bundle();
		NotificationFragment fragment = new NotificationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void _refreshUI(Message msg){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Inflated without a parent; the view returned is whatever the base class's createView
		// builds around rootView.
		rootView = inflater.inflate(R.layout.com_talrotia_notification_news, null);
		initViews();
		return createView(rootView);
	}

	private void initViews(){
		if(rootView==null){
			return;
		}
		listView = (PinnedHeaderListView) rootView.findViewById(R.id.notification_news);
		emptyView = (TextView) rootView.findViewById(R.id.nodata);
		adapter = new NotificationNewsAdapter();
		listView.setAdapter(adapter);

		// set click listener for list view
		listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// A null item does nothing, and so does any type id that matches none of the cases
				// below.
				NewsMessage message = (NewsMessage) adapter.getItem(section, position);
				if(message != null) {
					String type = message.getTypeId();
					switch (type) {
						// News item: wraps its headline, date, refid and language in a one-element
						// list and opens the news content screen at index 0 of that list.
						case "205":

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("headline", message.getMsg());
							map.put("newsdate", message.getDate());
							map.put("refid", message.getRefid());
							map.put("language", message.getLang());

							ArrayList<HashMap<String, Object>> tempData = new ArrayList<HashMap<String, Object>>();
							tempData.add(map);

							AppUiHelper.startNewsContentAct(6, tempData, 0, false);
							break;

						case "001":
							// The static pendingTitle is set before startCommonAct, so it is
							// already in place when screen 6 starts.
							AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_index);
							AppUiHelper.startCommonAct(6);
							break;

						case "106":
							// Likewise, the static selectedRowIndex is set to 2 before screen 100
							// is started.
							AppUtils.selectedRowIndex = 2;
							AppUiHelper.startCommonAct(100);
							break;

						case "002":
							// IPO item: the tab and pager resets below run only when an
							// IpoFragment instance exists and the matching child is non-null.
							MyActivityManager.getInstance().clearBackgroundActivity(AppUtils.secActivity);
							//close more pop
							AppUtils.getMenuChangedCallback().operateMorePop("dismiss");
							//更新底部菜单
							AppUtils.getMenuChangedCallback().changeMainMenu(ModuleManager.IPO);
							//切换到IPO“新股”tabs
							if(IpoFragment.currentInstance != null) {
								//切换到IPO新股tabs
								if(IpoFragment.currentInstance.listFragment!=null){
									IpoFragment.currentInstance.listFragment.changeSubMenu(0);
								}
								//切换到IPO有效新股页面
								if(IpoFragment.currentInstance.viewPager!=null) {
									IpoFragment.currentInstance.viewPager.setCurrentItem(0);
								}
							}
							break;
					}
				}
			}
		});
		// Set last, once every view and listener is in place.
		loaded=true;
	}

	@Override
	public void sendRequest(boolean refresh) {
		if (!loaded) {
			return;
		}
		//request notification tab news
		if(MainHelper.isLoginOn()){
			requestNotifications();
		}
		else{
			// Logged out: only the loading indicator is hidden; the list, adapter data and empty
			// view keep their current state.
			setLoadingVisibility(false);
		}
	}

	private void requestNotifications() {
		// Hidden again in onResponseBeforeHandling and, on success, on the main thread after the
		// adapter gets its data.
		setLoadingVisibility(true);
		TradePushCenterRequest.getInstance().request(
				new GatewayRequest.GatewayCallback<TradePushCenterResponse>() {
					@Override
					public void onSuccess(TradePushCenterResponse response) {
						// Reverse string order: for keys "b" and "a" the "b" section comes first,
						// and an empty key sorts after every non-empty one.
						TreeMap<String, List<NewsMessage>> datas = new TreeMap<>((strA, strB) -> compareDesc(strA, strB)); //map of lists to make Date as keys
						List<TradePushCenterResponse.PushNotificationEntry> messageList = response.getTradePushCenterList();
						for(TradePushCenterResponse.PushNotificationEntry message : messageList){
							// Stays empty when the time is null or shorter than ten characters
							// (substring throws and the exception is caught), so all such messages
							// share one section, which the descending order places last.
							String key = "";
							String time = message.getMessageTime();
							try {
								if(time != null) {
									key = time.substring(0, 10);
								}
							}
							catch(Exception e){
								e.printStackTrace();
							}

							// individual message
							NewsMessage nm = new NewsMessage();
							nm.setMsg(message.getContent());
							nm.setDate(message.getMessageTime());
							nm.setMsgId(message.getMessageID());
							nm.setTypeId(message.getMessageType());

							// population of message lists by time keys
							List<NewsMessage> list = datas.get(key);
							if(list == null){
								list = new ArrayList<>();
								datas.put(key, list);
							}

							list.add(nm);
						}

						// Copied from the TreeMap's key set, so the titles follow the same
						// descending order as the map's sections.
						ArrayList<String> titles = new ArrayList<String>(datas.keySet());

						// The adapter data, the loading indicator and the list refresh are posted
						// to the main thread.
						ThreadExecutors.onMainThread().execute(() -> {
							NotificationFragment.this.adapter.setData(titles, (TreeMap) datas);
							NotificationFragment.this.setLoadingVisibility(false);
							NotificationFragment.this.adapter.notifyDataSetChanged();
						});

						// An empty response shows the empty view and hides the list; this is
						// posted separately from the adapter update.
						postContentVisible(!datas.isEmpty());
					}

					private static int compareDesc(String strA, String strB){
						return strB.compareTo(strA);
					}

					@Override
					public boolean onResponseBeforeHandling(TradePushCenterResponse response) {
						// Hides the loading indicator, then returns whatever the base
						// implementation returns.
						NotificationFragment.this.setLoadingVisibility(false);
						return super.onResponseBeforeHandling(response);
					}

					@Override
					public void onBadServerResponse() {
						// Bad server responses, error responses and network failures all end the
						// same way: empty view shown, list hidden.
						postContentVisible(false);
					}

					@Override
					public void onError(TradePushCenterResponse response, String msg) {
						postContentVisible(false);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						postContentVisible(false);
					}
				},
				new SessionRequest(TradeLoginManager.getValue("sessionId")));
	}

	/**
	 * Called only through postContentVisible, so it runs on the main thread; it needs initViews to
	 * have bound both views.
	 */
	private void setContentVisible(boolean visible) {
		if(visible) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		else{
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	private void postContentVisible(boolean visible) {
		ThreadExecutors.onMainThread().execute(() -> {
			NotificationFragment.this.setContentVisible(visible);
		});
	}
}
