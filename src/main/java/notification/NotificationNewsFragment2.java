/*
 * Shows notification news for the device's getFcmId() value in a pinned-header list, and opens a
 * matching screen when a row is tapped. sendRequest asks RequestApi for the data, and the reply
 * reaches notificationCallback. The callback parses the reply on a new thread into section keys
 * and items, then posts back through mHandler to load them into the adapter and hide the loading
 * indicator. initViews needs rootView, so onCreateView inflates the layout before calling it.
 */
package notification;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.pinnedheader.PinnedHeaderListView;
import com.talrotia.library.external.MyActivityManager;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.notification.NotificationUtils;

import app.market.FeatureNewsParser;
import app.news.NewsMessage;
import app.news2.TagResponseListener;
import app.request.RequestApi;
import app.calendar.IpoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻頁面
 */
public class NotificationNewsFragment2 extends RefreshContentFragment {
	private View rootView;
	private PinnedHeaderListView listView;
	private NotificationNewsAdapter adapter;
	/**
	 * A reply is used only when this equals the listener's position field; the listener is built
	 * with -1 and this field also starts at -1.
	 */
	private int requestType = -1;
	private int type;

	TagResponseListener notificationCallback = new TagResponseListener(-1) {
		@Override
		public void onResponse(final String response) {
			if (requestType == position) {
				// Parsing runs on a separate thread; views are touched only inside the Runnable
				// posted to mHandler.
				new Thread() {
					@Override
					public void run() {
						super.run();

						// New collections are made for each reply and filled by
						// formatNotification, so the adapter never shares them with an earlier
						// parse.
						final Map<String, List<NewsMessage>> sectionItems = new HashMap<String, List<NewsMessage>>();

						final List<String> sectionKeys = new ArrayList<String>();
						// 讀取資料
						FeatureNewsParser.formatNotification(response, sectionKeys, sectionItems);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Setting the adapter again and then notifying makes the list
								// redraw from the new sections.
								adapter.setData(sectionKeys, sectionItems);
								setLoadingVisibility(false);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						});

					}
				}.start();

			}
		}
	};

	/**
	 * Does nothing if rootView is null; the adapter stays empty until the first reply arrives.
	 */
	private void initViews() {
		if (rootView != null) {
			listView = (PinnedHeaderListView) rootView.findViewById(R.id.notification_news);
			adapter = new NotificationNewsAdapter();
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {

					NewsMessage message = (NewsMessage) adapter.getItem(section, position);

					if (message != null) {

						// The type id picks the target screen; any id not listed here does nothing
						// on tap.
						switch (message.getTypeId()) {
						// 大市評論
						case "001":
							AppUiHelper.pendingTitle = AuxiliaryUtil.getString(R.string.com_talrotia_market_hk_index);
							AppUiHelper.startCommonAct(6);
							break;
						// ipo
						case "002":

							MyActivityManager.getInstance().clearBackgroundActivity(AppUtils.secActivity);
							AppUtils.getMenuChangedCallback().operateMorePop("dismiss");
							AppUtils.getMenuChangedCallback().changeMainMenu(ModuleManager.IPO);
							// The IPO screen is adjusted only if an instance already exists: it
							// selects sub-menu 2 and the first page.
							if (IpoFragment.currentInstance != null) {
								if (IpoFragment.currentInstance.listFragment != null)
									IpoFragment.currentInstance.listFragment.changeSubMenu(2);

								if (IpoFragment.currentInstance.viewPager != null)
									IpoFragment.currentInstance.viewPager.setCurrentItem(0);
							}

							break;
						case "105":
						case "205":
							// Builds a one-item news list with the keys headline, newsdate, refid
							// and language, and opens it at index 0.
							ArrayList<HashMap<String, Object>> newsList = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("headline", message.getMsg());
							map.put("newsdate", message.getDate());
							map.put("refid", message.getRefid());
							map.put("language", message.getLang());
							newsList.add(map);
							AppUiHelper.startNewsContentAct(6, newsList, 0, false);
							break;
						case "106":
							AppUtils.selectedRowIndex = 2;
							AppUiHelper.startCommonAct(100);
							break;

						default:
							break;
						}
					}
				}

				@Override
				public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

				}
			});

		}
	}

	/**
	 * The type travels in the arguments Bundle, and onCreateView reads it back from there.
	 */
	public static NotificationNewsFragment2 newInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		NotificationNewsFragment2 fragment = new NotificationNewsFragment2();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			type = getArguments().getInt("type");
		}

		rootView = inflater.inflate(R.layout.com_talrotia_notification_news, container, false);

		initViews();

		return createView(rootView);
	}

	@Override
	public void sendRequest(boolean refresh) {

		// Each call issues the same request whatever the refresh flag, and the reply goes to
		// notificationCallback.
		RequestApi.requestNotificationNews(NotificationUtils.getFcmId(), notificationCallback);
	}

	@Override
	public void _refreshUI(Message msg) {

	}
}
