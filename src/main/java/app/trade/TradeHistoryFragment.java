/*
 * Shows the account's executed trades for one chosen day in a sortable list that can be pulled
 * down to refresh. onCreateView builds the views, fills the date spinner and attaches an
 * OrderHistoryAdapter over historyList. Choosing a date or pulling down sends a gateway request;
 * its callbacks turn the records into OrderRecord2 rows, sort them, then ask for stock names and
 * sort again once the names arrive. Every UI update is posted as handler message 100003, which
 * _refreshUI turns into the empty text, the loading state and a fresh adapter list. historyList,
 * errorMessage and pendingSort are shared by these callbacks, and the inherited sort state is kept
 * across view recreation.
 */
package app.trade;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.talrotia.android.iq.trade.AccountBarView;
import com.talrotia.android.iq.trade.OrderHistoryAdapter;
import com.talrotia.android.iq.trade.SortableOrderFragment;
import com.talrotia.android.iq.trade.api.response.TradeHistoryResponse;
import com.talrotia.android.iq.util.OrderComparator;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.LoginSessionManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import account.LoginPrefs;

import app.trade.request.GatewayRequest;
import app.trade.request.UsQuoteHelper;

import app.order.request.TradeHistoryRequest;

import app.request.RequestApi;

import app.trading.OrderRecord2;

public class TradeHistoryFragment extends SortableOrderFragment {

	/**
	 * Seven "yyyy-MM-dd" strings built by fillDateList, passed to the date spinner as both labels
	 * and values.
	 */
	private String[] dateList = null;

	/**
	 * fieldView is the column title row; the scroll and layout listeners move it by hand over the
	 * list.
	 */
	private View rootView, headerView, fieldView;
	private AccountBarView accountBarView;
	private TransTextView emptyView;

	protected OrderHistoryAdapter adapter;
	MyListViewItemNoMove listView2;

	/**
	 * onSuccess can replace this object rather than refill it, so refreshList hands the current
	 * list to the adapter each time.
	 */
	private List<OrderRecord2> historyList = new ArrayList<OrderRecord2>();
	private String errorMessage = "";
	/**
	 * Set when a fresh list is sorted before its names are known, so the name callback sorts once
	 * more using the filled names.
	 */
	boolean pendingSort = false;

	private LayoutInflater inflater;

	private void initViews() {
		// Nothing is set up until onCreateView has inflated the root.
		if (null == rootView) {
			return;
		}
		View tagView = headerView.findViewById(R.id.tagview);
		AuxiliaryUtil.reSizeView(tagView, 0, 40);
		fieldView = rootView.findViewById(R.id.field_view);
		AuxiliaryUtil.reSizeView(fieldView, 0, 40);

		// Must run before initAccountBar, which hands dateList to the spinner.
		fillDateList(TradeLoginManager.getValue("tradeDate"));

		swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(() -> refreshData());
		// get all field
		findTitleAndSetClick(3, rootView, initialSortField, fallbackSortOrder);
		listView2 = (MyListViewItemNoMove) rootView.findViewById(R.id.listView);
		// While the header is on screen it is child 0 of the list, which is what getTop measures.
		listView2.addHeaderView(headerView);
		listView2.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keeps the title row at the header's bottom edge, and pinned at the top (y 0)
				// once the header has scrolled away.
				int lastY = Math.max(getTop(view), 0);
				fieldView.layout(0, lastY, fieldView.getWidth(), lastY + fieldView.getHeight());
			}
		});
		// Applies the same placement after every layout pass, not only after scrolls.
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int lastY = Math.max(getTop(listView2), 0);
				fieldView.layout(0, lastY, fieldView.getWidth(), lastY + fieldView.getHeight());
			}
		});
		// onCreateView stores inflater before calling initViews, so it is set here.
		adapter = new OrderHistoryAdapter(historyList, inflater);
		listView2.setAdapter(adapter);
		listView2.setSwipe(swipe);
		emptyView = (TransTextView) rootView.findViewById(R.id.empty_view);
		initAccountBar();
	}

	// Message Box update UI
	@Override
	public void _refreshUI(Message msg) {
		super._refreshUI(msg);
		// 100003 is the only message this fragment posts. The error text shows only when
		// historyList is empty, and the rows are rebound last.
		if (msg.what == 100003) {
			emptyView.setText(errorMessage);
			emptyView.setVisibility(historyList.size() > 0 ? View.GONE : View.VISIBLE);
			setLoadingVisibility(false);
			if (isRefreshing) {
				compeleteRefresh();
			}
			refreshList();
		}
	}

	/**
	 * Returns the y of the title row: the first visible child's bottom minus the row height while
	 * position 0 is first, otherwise minus the height alone. With a header bottom of 120 px and a
	 * 40 px row this gives 80; a header bottom of 30 gives -10, which callers clamp to 0; no child
	 * gives 0.
	 */
	public int getTop(AbsListView view) {
		// work around to fake the header title line always change with list view
		View c = view.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = view.getFirstVisiblePosition();
		int top = c.getBottom();
		return (firstVisiblePosition <= 0 ? top : 0) - fieldView.getHeight();
	}

	private void loadStockNames() {
		// Collects each distinct trimmed code from the four listed exchange codes into the
		// inherited codes list, which refreshData also checks; rows on other exchanges get no name
		// lookup.
		for (OrderRecord2 history : this.historyList) {
            String code = TradeUtil.trimStockCode(history.getStockCode());
			String exchCode = history.getExchangeCode();
            if (exchCode.equals("SZ-A") || exchCode.equals("SH-A") || exchCode.equals("HKEX") || exchCode.equals("PRE-IPO")) {
                if (!codes.contains(code)) {
                    codes.add(code);
                }
            }
		}

		// The codes go out as one CSV string; each answer entry must split on "|" into exactly two
		// parts, code and name, or it is skipped.
		RequestApi.requestStockName(new Response.Listener<List<String>>() {
			@Override
			public void onResponse(List<String> response) {
				if (response.size() > 0) {
					for (String result : response) {
						String[] splited = result.split("\\|");
						if (splited.length == 2) {
							String code = splited[0];
							String name = splited[1];

							for (int i = 0; i < historyList.size(); i++) {
                                String historyCode = TradeUtil.trimStockCode(historyList.get(i).getStockCode());
                                // The name goes to every row whose trimmed code matches, unless
                                // the name is empty or the row's exchange code is in
                                // TradeLoginManager.accountNumbers.
                                if (historyCode.equals(code) && !TradeUtil.isEmpty(name) && !TradeLoginManager.accountNumbers.contains(historyList.get(i).getExchangeCode())) {
									historyList.get(i).setStockName(name);
                                }
							}
						}
					}

					// An empty answer skips all of this, so the list is not redrawn and
					// pendingSort stays set.
					refreshList();

					// update ui with results
					if (pendingSort) {
						// Re-sorts now that names are set, which matters for the name column; the
						// flag is then cleared.
						sendSortRequest();
						pendingSort = false;
					}
				}
			}
		}, QuoteHelper.convertToCsvString(codes));
	}

	private List<OrderRecord2> convertToHistoryItems(List<TradeHistoryResponse.TradeHistory> records) {
		List<OrderRecord2> list = new ArrayList<>();

		for (TradeHistoryResponse.TradeHistory item : records) {
            OrderRecord2 output = new OrderRecord2();
			// A missing record index becomes 0.
			Integer recordIndex = item.getRecordIndex();
			if (null != recordIndex) {
				output.setRecordIndex(recordIndex);
			} else {
				output.setRecordIndex(0);
			}
			String orderType = item.getOrderType();
			if (null != orderType) {
				output.setOrderType(orderType);
			}
			String code = item.getStockCode();
			String exchangeCode = item.getExchangeCode();
			if (null != code) {
                // Codes on "SH-A" or "SZ-A" get "SH." or "SZ." in front, so "600000" on "SH-A"
                // becomes "SH.600000"; other exchanges keep the bare code.
                if (null != exchangeCode) {
                    if (exchangeCode.equals("SH-A"))
                        code = "SH." + code;
                    if (exchangeCode.equals("SZ-A"))
                        code = "SZ." + code;
                }
				output.setStockCode(code);
			}
			String stockName = item.getStockName();
			if (null != stockName) {
				output.setStockName(stockName);
			}
			String exePrice = item.getExePrice();
			if (null != exePrice) {
				// The price string must parse as a double, or NumberFormatException leaves this
				// conversion.
				output.setExePrice(TradeUtil.getFormattedPrice(Double.parseDouble(exePrice)));
			}
			String tradeQty = item.getTradeQty();
            if (null != tradeQty) {
                // The quantity is cut toward zero before formatting, so "100.7" gives 100.
                output.setTradeQty(TradeUtil.getFormattedQty((int) Double.parseDouble(tradeQty)));
            }
			String orderDatetime = item.getOrderDatetime();
            if (null != orderDatetime) {
                output.setOrderDatetime(orderDatetime);
            }
			String exeTime = item.getExeTime();
            if (null != exeTime) {
                output.setExeTime(exeTime);
            }
            String refNumber = item.getRefNumber();
            if (null != refNumber) {
                output.setRefNumber(refNumber);
            }
            String tradeRef = item.getTradeRef();
            if (null != tradeRef) {
                output.setTradeRef(tradeRef);
            }
            String status = item.getStatus();
            if (null != status) {
                output.setStatus(status);
            }
            // This default comes after the prefix step, so a record with no exchange code keeps a
            // bare stock code and is filed under "HKEX".
            if (null == exchangeCode) {
                exchangeCode = "HKEX";
            }
            output.setExchangeCode(exchangeCode);

			list.add(output);
		}
		return list;
	}

	private void initAccountBar() {
		// account and date spinner data
		accountBarView = (AccountBarView) rootView.findViewById(R.id.account_bar_view);
		// The account id is set before the context check, so it shows even when the spinner cannot
		// yet be built.
		accountBarView.setAccountId(LoginSessionManager.getIqLogin());
		if (getContext() == null)
			return;
		// The spinner starts at index 0, the latest day in dateList.
		accountBarView.initSpinnerPopupWindow(getContext(), dateList, dateList, 0, (parent, v, position, id) -> onSpinnerItemSelected(parent, v, position, id));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Shows the refresh control each time the page becomes visible.
		if (isVisibleToUser)
			setRefreshVisibility(true);
	}

	private void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
		performRequest(false);
	}

	@Override
	public void sendSortRequest() {
		// sortIndex holds the id of the tapped title; each case sorts historyList in place by that
		// column in currentOrder.
		switch (sortIndex) {
		case R.id.order_time:
			TradeHistoryComparator orderTimeComparator = new TradeHistoryComparator(OrderComparator.ORDER_BY_ORDER_TIME, currentOrder);
			Collections.sort(historyList, orderTimeComparator);
			break;
		// -1 means no column is chosen: the list keeps server order, reversed when lastOrder is
		// "A".
		case -1:
			if ("A".equals(lastOrder)) {
				Collections.reverse(historyList);
			}
			break;
		case R.id.code:
			TradeHistoryComparator codeComparator = new TradeHistoryComparator(OrderComparator.ORDER_BY_CODE, currentOrder);
			Collections.sort(historyList, codeComparator);
			break;
		case R.id.name:
			TradeHistoryComparator nameComparator = new TradeHistoryComparator(OrderComparator.ORDER_BY_NAME, currentOrder);
			Collections.sort(historyList, nameComparator);
			break;
		case R.id.buy_sell:
			TradeHistoryComparator buySellComparator = new TradeHistoryComparator(OrderComparator.ORDER_BY_BUY_SELL, currentOrder);
			Collections.sort(historyList, buySellComparator);
			break;
		case R.id.exe_time:
			TradeHistoryComparator exeTimeComparator = new TradeHistoryComparator(OrderComparator.ORDER_BY_EXE_TIME, currentOrder);
			Collections.sort(historyList, exeTimeComparator);
			break;
		case R.id.exe_price:
			TradeHistoryComparator exPriceComparator = new TradeHistoryComparator(OrderComparator.ORDER_BY_PRICE, currentOrder);
			Collections.sort(historyList, exPriceComparator);
			break;
		case R.id.quantity:
			TradeHistoryComparator qtyComparator = new TradeHistoryComparator(OrderComparator.QUANTITY, currentOrder);
			Collections.sort(historyList, qtyComparator);
		default:
			break;
		}
		// Posted after every sort, so _refreshUI rebinds the adapter.
		mHandler.sendEmptyMessage(100003);

	}

	private void fillDateList(String tradeDate) {
		// the seven days before tradeDate, latest first
		int year = StringUtil.parseToInt(tradeDate.substring(0, 4), 0);
		int month = StringUtil.parseToInt(tradeDate.substring(4, 6), 0) - 1;
		int date = StringUtil.parseToInt(tradeDate.substring(6, 8), 0);
		int COUNT = 6;
		dateList = new String[COUNT + 1];
		Calendar c = Calendar.getInstance();
		c.set(year, month, date);
		String fromDate = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Starts one day back, so the trade date itself is never listed; Calendar carries over
		// month and year ends.
		c.add(Calendar.DAY_OF_MONTH, -1);
		for (int i = 0; i < COUNT + 1; i++) {
			fromDate = sdf.format(c.getTime());
			dateList[i] = fromDate;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_trade_history, null);
		headerView = inflater.inflate(R.layout.com_talrotia_trade_history_header, null);
		// Stored before initViews, which passes it to the adapter.
		this.inflater = inflater;
		initViews();
		return createView(rootView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearListenerForTitle(rootView);
		// Saving the column and order here lets the next onCreateView restore the same sort
		// through findTitleAndSetClick.
		initialSortField = sortField;
		fallbackSortOrder = currentOrder;
	}

	protected void refreshList() {
		// The adapter is null until initViews has run.
		if (adapter != null)
			adapter.setListItem(historyList);
	}

	@Override
	public void sendRequest(boolean byUser) {
		requestTradeHistory();
		setRefreshCanClick();
	}

	// pull-to-refresh: reload the history and, when stock codes are known, their quotes
	private void refreshData() {
		// isRefreshing makes _refreshUI end the pull animation once the history answer is shown.
		isRefreshing = true;
		sendRequest(true);
		// With no known codes the animation ends at once.
		if (codes.size() == 0) {
			compeleteRefresh();
		} else {
			performRequest(SettingLibHelper.updateType == 1);
		}
	}

	private void requestTradeHistory() {
		// The chosen spinner date is sent as both from and to date, so one day is fetched.
		String dateString = accountBarView.getSpinnerDataString();
		setLoadingVisibility(true);

		UsQuoteHelper.getInstance().request(new GatewayRequest.GatewayCallback<TradeHistoryResponse>() {
			@Override
			public void onBadServerResponse() {
				// A bad server reply shows the RTN00001 text over whatever
				// onResponseBeforeHandling left in the list.
				errorMessage = ResponseMessages.getRespString("RTN00001", AuxiliaryUtil.getGlobalResources());
				mHandler.sendEmptyMessage(100003);
			}

			@Override
			public void onErrorResponse(VolleyError response) {
				setLoadingVisibility(false);
				// A transport failure empties the list so the empty view shows.
				historyList.clear();
				mHandler.sendEmptyMessage(100003);
				AppUiHelper.newRequestErrorListener(true);
			}
			@Override
			public void onError(TradeHistoryResponse response, String message) {
				// An RTN00003 code also shows the expired-session message; the text displayed is
				// message.
				errorMessage = response.getErrorCode();
				if ("RTN00003".equals(response.getErrorCode())) {
					TradeUtil.showSessionExpiredMsg();
				}
				errorMessage = message;
				mHandler.sendEmptyMessage(100003);
			}

			@Override
			public void onSuccess(TradeHistoryResponse response) {
				Resources r = AuxiliaryUtil.getGlobalResources();
				// The list is replaced only when totalRecord is present and the record list is not
				// empty; otherwise it stays as onResponseBeforeHandling cleared it, and the
				// RTN00004 text is shown.
				if (response.getTotalRecord() != null) {
					List<TradeHistoryResponse.TradeHistory> tradeAry = response.getTradeHistoryList();
					if (tradeAry != null && tradeAry.size() > 0) {
						historyList = convertToHistoryItems(tradeAry);
					}
				}
				if (historyList.size() == 0) {
					errorMessage = r.getText(R.string.RTN00004).toString();
					mHandler.sendEmptyMessage(100003);
				} else {
					errorMessage = "";
					// Sorted now for the current column, and again once the names arrive.
					pendingSort = true;

					sendSortRequest();
					loadStockNames();
				}
			}
			@Override
			public boolean onResponseBeforeHandling(TradeHistoryResponse response) {
				// Runs before the other callbacks.
				setLoadingVisibility(false);
				// RTN00228 keeps the current list and sorts it again.
				if(response!=null && response.getErrorCode()!=null && response.getErrorCode().equals("RTN00228")){
					// With no rows kept, only the empty view is refreshed.
					if (historyList.size() > 0) {
						pendingSort = true;
						sendSortRequest();
						loadStockNames();
					}else{
						mHandler.sendEmptyMessage(100003);
					}
					return true;
				}
				// Otherwise the list is emptied before the response is handled, so an error path
				// shows an empty list.
				historyList.clear();
				return super.onResponseBeforeHandling(response);
			}
		}, new TradeHistoryRequest(TradeLoginManager.getValue("sessionId"), LoginPrefs.getAccountIdCentaline(), "", "", dateString, dateString,""));
	}

	/**
	 * Compares two rows by the column in sortType, using the OrderComparator helpers, which also
	 * take both reference numbers; the constructor sets the direction.
	 */
	class TradeHistoryComparator extends OrderComparator implements Comparator<OrderRecord2> {
		int sortType = 0;

		@Override
		public int compare(OrderRecord2 lhs, OrderRecord2 rhs) {
			String leftRefNum = lhs.getRefNumber();
			String rightRefNum = rhs.getRefNumber();
			switch (sortType) {
			case ORDER_BY_CODE:
				return compareCodeAndRef(lhs.getStockCode(), rhs.getStockCode(), leftRefNum, rightRefNum);
			case ORDER_BY_NAME:
				return compareStringAndRef(lhs.getStockName(), rhs.getStockName(), leftRefNum, rightRefNum);
			case ORDER_BY_PRICE:
				// Prices that do not parse count as 0.
				return compareDoubleAndRef(TradeUtil.parseDouble(lhs.getExePrice(),0), TradeUtil.parseDouble(rhs.getExePrice(),0), leftRefNum, rightRefNum);
			case ORDER_BY_BUY_SELL:
				return compareNameAndRef(lhs.getOrderType(), rhs.getOrderType(), leftRefNum, rightRefNum);
			case ORDER_BY_REF_NO:
				return compareName(lhs.getRefNumber(), rhs.getRefNumber());
			case ORDER_BY_EXE_TIME:
				// If an execution time cannot be parsed, the stack trace is printed and control
				// continues into the order-time case.
				try {
                    return compareLongAndRef(dateToStamp(lhs.getExeTime()), dateToStamp(rhs.getExeTime()), leftRefNum, rightRefNum);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			case ORDER_BY_ORDER_TIME:
				try {
					return compareLongAndRef(dateToStamp(lhs.getOrderDatetime()), dateToStamp(rhs.getOrderDatetime()), leftRefNum, rightRefNum);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// When an order time cannot be parsed, rows are compared by reference number
				// instead.
				return compareName(lhs.getRefNumber(), rhs.getRefNumber());
			case QUANTITY:
				// Commas from the formatted quantity are removed before parsing, so "1,000"
				// compares as 1000; text that does not parse counts as 0.
				return compareInt(TradeUtil.parseToInt(lhs.getTradeQty().replaceAll(",",""), 0), TradeUtil.parseToInt(rhs.getTradeQty().replaceAll(",",""), 0), leftRefNum, rightRefNum);
			}
			return 0;
		}

		/**
		 * Execution and order times are fourteen-digit "yyyyMMddHHmmss" strings, read in the
		 * default time zone.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		public Long dateToStamp(String s) throws ParseException {
			// Text that does not match the pattern throws ParseException, which compare catches.
			Date date = dateFormat.parse(s);
			return date.getTime();
		}

		public TradeHistoryComparator(int sortType, String order) {
			this.sortType = sortType;
			// "A" sorts ascending; any other value, null included, sorts descending.
			if ("A".equals(order)) {
				setAsc(true);
			} else {
				setAsc(false);
			}
		}
	}

}
