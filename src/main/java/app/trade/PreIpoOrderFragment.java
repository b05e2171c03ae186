/*
 * Drives a pre-IPO order screen. It loads the pre-IPO stock list over HTTP, fills a spinner with
 * the sorted codes, and streams quotes for the chosen code over a TCP session into the price,
 * depth and last-trade views. A ticket section lets the user edit price, quantity and an optional
 * trigger condition with a custom keyboard and step buttons. The user then confirms and sends a
 * new order, or a modify order when sourceType is 2005. Quote text flows from dataReceived into
 * quoteFields and updateQuote, which seeds the ticket once per firstQuote cycle, while the bid/ask
 * depth passes through buildBidAskString, formatStringFor10T and update into bidAskMap, which both
 * adapters share. Arguments are read in onCreate before onCreateView so the entry flags decide
 * which panels are built, and selectedIndex and savedArguments are static, so they outlive a
 * single instance.
 */
package app.trade;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.android.iq.trade.api.response.ModifyOrderResponse;
import com.talrotia.android.iq.trade.api.response.NewOrderResponse;
import com.talrotia.android.iq.trade.order_ticket.OrderType;
import com.talrotia.android.iq.util.TradeLoginManager;
import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.NumberPickerPopup;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.bs.codelist.BSStockListUtil;
import com.talrotia.library.mq.quote.cnapp.QuoteBottomMenu;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.mq.setting.SettingHelper;

import adapter.BidAskAdapter2;

import app.log.Logger;
import app.log.StatusBarUtil;
import app.market.data.OrderBookLevel;
import app.market.data.SpreadMap;
import app.market.data.TransRecord;
import app.order.request.ModifyOrderRequest;
import app.order.request.PlaceOrderRequest;
import app.tcp.TcpSessionManager;
import app.trade.request.GatewayRequest;
import app.trade.request.MaxQtyApi;
import app.trade.request.NewOrderRequest;
import app.util.NumberDisplay;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.MarginRatioInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate reads arguments, onCreateView builds views from the
 * resulting flags, sendRequest loads the list and clicks a stock, and setUserVisibleHint creates
 * or destroys the quote session as the page is shown or hidden.
 */
public class PreIpoOrderFragment extends RefreshContentFragment {
	LinearLayout contentLayout;
	private View rootView;
	private View ticketLayout;
	private LinearLayout loanLayout;
	private LinearLayout marginableLayout;
	private LinearLayout calculatorLayout;
	private TransTextView currencyText;
	TransTextView nominalText;
	private LinearLayout hotlineLayout;
	private LinearLayout chatLiveLayout;
	private TransTextView changeText;
	private ImageView marginableIcon;
	private TransTextView changePercentText;
	private ImageView calculatorIcon;
	private ImageView hotlineIcon;
	private ImageView chatLiveIcon;
	private TransTextView marginRatioText;
	private Dialog confirmDialog;
	private View noTradeView;
	private NumberPickerPopup showNumSelector;
	ImageView arrowImage;
	MyListView buyListView;
	MyListView sellListView;
	private BidAskAdapter2 buyAdapter;
	private BidAskAdapter2 sellAdapter;
	private MyScrollView scrollView;
	private CustomSpinner stockSpinner;
	private int greyColor;
	private TransTextView offerPriceText;
	private TransTextView closeLabel;
	private TransTextView lowText;
	private TransTextView highText;
	private TransTextView highLabel;
	private TransTextView lowLabel;
	private TransTextView openText;
	private TransTextView openLabel;
	private TransTextView volumeText;
	private TransTextView volumeLabel;
	private TransTextView turnoverText;
	private TransTextView lotText;
	private TransTextView bidLabel;
	private TransTextView askLabel;
	protected TextView bidButton;
	protected TextView askButton;
	private TransTextView bidText;
	private TransTextView askText;
	private TransTextView tranPriceText;
	private TransTextView tranVolumeText;
	/**
	 * Captured once in initTicket and used by new-order requests; modify and max-quantity requests
	 * read the session id from TradeLoginManager again at send time.
	 */
	protected String sessionId = null;
	protected String remark = "";
	/**
	 * Holds "B" or "A"; sendAPINewOrderRequest maps any value other than "B" to side "S", and the
	 * confirm dialog shows the bid label only for "B".
	 */
	protected String bidAskSide = "B";
	protected String[] gtdDates;
	TradeHomeFragment homeFragment;
	protected TransTextView pricePlusButton;
	protected EditText priceEdit;
	protected EditText qtyEdit;
	protected EditText limitPriceEdit;
	protected TransTextView totalMoneyText;
	protected TransTextView lotWithMoneyText;
	protected TransTextView priceMinusButton;
	protected TransTextView qtyMinusButton;
	protected TransTextView qtyPlusButton;
	/**
	 * 是否要持續加声價
	 */
	protected boolean priceDownHeld = false;
	protected boolean priceUpHeld = false;
	protected boolean qtyDownHeld = false;
	protected boolean qtyUpHeld = false;
	/**
	 * Used both to show and to read prices: format(1234.5) gives "1,234.500", and parse accepts
	 * that grouped text back, so the edit fields can hold formatted text.
	 */
	protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
	/**
	 * format(20000) gives "20,000"; getQty strips the commas itself before parsing.
	 */
	protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
	/**
	 * Bound to the looper of the thread that creates the fragment; it runs the held-button repeat
	 * runnables and is where their pending posts are removed.
	 */
	protected Handler handler = new Handler();
	private String[] goodTillDateArray = null;
	LotSelectPopup lotSelectPopup;
	int entryType;
	String stockCode = "";
	/**
	 * Static one-shot hand-off: configChangeByThemeSavaData fills it, and the next onCreate of any
	 * instance reads it after the real arguments, so its values win, and then clears it.
	 */
	private static Bundle savedArguments;
	/**
	 * Static, so the spinner position is shared by every instance and survives recreation; it
	 * indexes both stockCodes and stockNames, which are built in the same sorted order.
	 */
	private static int selectedIndex = 0;
	String lastOrderRef = "0";
	TcpSessionManager quoteClient;
	/**
	 * Reset to "0" on each confirm from the dialog, and set to the cleaned transfer amount when
	 * the user agrees to a stock-transfer retry.
	 */
	private String retryFlag = "0";
	OrderKeyboard keyboard = null;
	/**
	 * Prefix for quote subscription keys and list map keys in the form exchangeCode + ":" + code,
	 * and the market text shown in the confirm dialog.
	 */
	String exchangeCode = "PRE-IPO";

	/**
	 * Index into OrderType.values(); within this class it is only set here, so the at-auction
	 * checks and the confirm dialog's action text both depend on ordinal 1.
	 */
	protected int orderTypeIndex = 1;
	protected SpinnerPopup2 orderPricePopup;
	TransTextView orderPriceText;
	/**
	 * Within this class it stays 0, so new orders take the first entry of the sorted
	 * goodTillDateArray.
	 */
	protected int gtdIndex = 0;
	protected SpinnerPopup2 conditionPopup;
	TransTextView orderTypeText;
	TransTextView conditionText;
	private ArrayList<String> stockCodes = new ArrayList<String>();
	private ArrayList<String> stockNames = new ArrayList<String>();
	/**
	 * Cleared and refilled on every quote message, so it holds only the fields of the latest
	 * message; setPriceWithLot and updateQuote read field "9" from it.
	 */
	private HashMap<String, String> quoteFields = new HashMap<String, String>();

	/**
	 * Builds a single-button dialog and dismisses the progress dialog before the message shows;
	 * with a null listener no confirm listener is attached.
	 */
	private static void showAlert(String title, String msg, TradeMsgDialog.ConfirmListener confirmListener) {
		TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
		msgDialog.setTitle(title);
		TradeUtil.dissmissProgressDiog();
		msgDialog.showMsg(msg);
		if (confirmListener != null)
			msgDialog.setConfirmListener(confirmListener);
	}

	/**
	 * Same steps as showAlert; the new-order callbacks use this one while the modify callbacks use
	 * showAlert.
	 */
	private static void showResultMessage(String title, String msg, TradeMsgDialog.ConfirmListener confirmListener) {
		TradeMsgDialog msgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
		msgDialog.setTitle(title);
		TradeUtil.dissmissProgressDiog();
		msgDialog.showMsg(msg);
		if (confirmListener != null)
			msgDialog.setConfirmListener(confirmListener);
	}

	/**
	 * An index outside OrderType.values() throws, which is caught and reported as not at-auction,
	 * so a bad index never blocks price entry.
	 */
	private boolean isAtAuction(int orderTypeIndex) {
		try {
			OrderType selectedOrderType = OrderType.values()[orderTypeIndex];
			if (OrderType.AT_AUCTION.equals(selectedOrderType)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean isAtAuctionSelected() {
		return isAtAuction(this.orderTypeIndex);
	}

	/**
	 * 分割Goodtilldates
	 */
	private String[] parseGtdDates(String url) {
		// A decoding failure leaves the raw text in place; the list is then split on commas and
		// sorted in String order, so "b,a" becomes ["a","b"] and gtdIndex 0 picks the
		// lexicographically smallest entry.
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[] gtdDates = url.split(",");
		Arrays.sort(gtdDates, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		return gtdDates;
	}

	/**
	 * Stays -1 until field "3" arrives; it is handed to both depth adapters and compared with the
	 * latest trade price to choose that price's colour.
	 */
	private double prvClose = -1.0;
	/**
	 * bidPrice and askPrice are overwritten with the level-0 price each time buildBidAskString
	 * runs for that side.
	 */
	private String bidPrice = "";
	private String askPrice = "";

	/**
	 * Called when another stock is picked. Setting firstQuote back to true lets the next quote
	 * seed price and quantity again, and emptying bidAskMap stops update from merging the old
	 * stock's depth levels into the new stock's.
	 */
	private void clearFields() {
		this.firstQuote = true;
		this.nominalText.setText("");
		this.offerPriceText.setText("");
		this.highText.setText("");
		this.lowText.setText("");
		this.volumeText.setText("");
		this.turnoverText.setText("");
		this.volumeText.setText("");
		this.volumeText.setText("");
		this.lotText.setText("");
		this.bidText.setText("");
		this.askText.setText("");
		this.tranPriceText.setText("");
		this.tranVolumeText.setText("");
		bidAskMap.clear();
		buyAdapter.setBidAskMap(this.bidAskMap);
		sellAdapter.setBidAskMap(this.bidAskMap);
	}

	/**
	 * Rows are separated by "@" and hold time,price,volume; a row without exactly three
	 * comma-separated fields is skipped, so "t1,1.25,5000@bad" yields one record with price 1.25
	 * and volume text "5000".
	 */
	private List<TransRecord> parseTransRecords(String legacy) {

		List<TransRecord> records = new ArrayList<TransRecord>();
		String[] splitString = legacy.split("@");
		for (String splitRow : splitString) {
			String[] legacyString = splitRow.split(",");
			if (legacyString.length == 3) {
				TransRecord transRecord = new TransRecord();
				transRecord.setTime(legacyString[0]);
				transRecord.setPrice(StringUtil.parseDouble(legacyString[1]));
				transRecord.setVolumeStr(legacyString[2]);
				records.add(transRecord);
			}
		}
		return records;
	}

	/**
	 * Rewrites rows of orders,price,volume into the pipe form volume|orders|side|level|price that
	 * formatStringFor10T reads. For bids, "3,1.250,20000@1,1.240,5000" becomes
	 * "V1|3|B|0|1.250#V2|1|B|1|1.240", where each V is the volume after formatKMBToDouble, amount
	 * formatting and comma removal. Level numbers restart at 0 for each side.
	 */
	private String buildBidAskString(String legacy, boolean isAsk) {

		String[] splitString = legacy.split("@");
		StringBuilder builder = new StringBuilder("");
		String side = isAsk ? "A" : "B";
		for (int i = 0; i < splitString.length; i++) {
			String[] splitRow = splitString[i].split(",");
			// The first row's price becomes askPrice or bidPrice, whatever the row's field count.
			if (i == 0) {
				if (isAsk) {
					askPrice = splitRow[1];
				} else {
					bidPrice = splitRow[1];
				}
			}
			if (splitRow.length == 3) {
				builder.append(TradeUtil.getFormattedAmountMoneyNoDec(StringUtil.formatKMBToDouble(splitRow[2])).replace(",", ""));
				builder.append("|");
				builder.append(splitRow[0]);
				builder.append("|");
				builder.append(side);
				builder.append("|");
				builder.append(i);
				builder.append("|");
				builder.append(splitRow[1]);
				// No separator follows the last row, so updateQuote can join the ask and bid
				// strings with a single "#".
				if (i != splitString.length - 1) {
					builder.append("#");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Filled from the list response and keyed by exchangeCode + ":" + code; its keys give
	 * stockCodes and its values give the product names.
	 */
	private HashMap<String, MarginRatioInfo> marginableStocks = new HashMap<String, MarginRatioInfo>();

	/**
	 * Shows the margin ratio of a marginable stock, looked up in the IPO marginable map under
	 * exchangeCode + ":" + the code formatted with width 5; it shows "--" when the stock is not
	 * marginable or has no entry.
	 */
	private void updateMarginRatio(String stockCode) {
		if (BSStockListUtil.isMarginable(stockCode)) {
			MarginRatioInfo mri = (MarginRatioInfo) BSStockListUtil.getMarginableStockMap_ipo().get(
					exchangeCode + ":" + StringUtil.formatCode(stockCode, 5));
			String marginRatio = "--";
			if (mri != null) {
				marginRatio = mri.getMargin_ratio();
			}
			marginRatioText.setText(marginRatio);
		} else {
			marginRatioText.setText("--");
		}
	}

	/**
	 * Clears the popup first, then sends a buy and a sell max-quantity request with the current
	 * price (commas removed) and an empty time-in-force. Each reply fills its own side of the
	 * popup, in whatever order the replies arrive. A reply that is not valid JSON, or whose
	 * max_qty is not positive, leaves that side empty.
	 */
	private void requestMaxQty(String stockCode) {
		lotSelectPopup.clearData();
		final String priceStr = this.priceEdit.getText().toString().replace(",", "");
		final String tif = "";
		//buy
		MaxQtyApi.sendMaxQtyRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				double maxQty = 0;
				try {
					JSONObject decodedJSON = new JSONObject(response);
					String marketMaxStr = decodedJSON.optString("max_qty");
					maxQty = TradeUtil.parseDouble(marketMaxStr, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (maxQty > 0)
					lotSelectPopup.setData(maxQty, StringUtil.parseToInt(lotText.getText(), 0), true);
			}
		}, null, TradeLoginManager.getValue("sessionId"), "B", exchangeCode, stockCode, priceStr, tif);

		//sell
		MaxQtyApi.sendMaxQtyRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				double maxQty = 0;
				try {
					JSONObject decodedJSON = new JSONObject(response);
					String marketMaxStr = decodedJSON.optString("max_qty");
					maxQty = TradeUtil.parseDouble(marketMaxStr, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (maxQty > 0)
					lotSelectPopup.setData(maxQty, StringUtil.parseToInt(lotText.getText(), 0), false);
			}
		}, null, TradeLoginManager.getValue("sessionId"), "S", exchangeCode, stockCode, priceStr, tif);
	}

	/**
	 * The loan and marginable tiles share one target; each branch opens a screen or a dialog, and
	 * none touches ticket state.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loan_ll://貸款比較
			case R.id.marginable_ll://孖展比較


                AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_market_hk);
				AppUiHelper.startCommonAct(10051);
				break;

			case R.id.calculator_ll://計算機
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.trade_portfolio_comm_cal);
				AppUiHelper.startCommonAct(1014);
				break;

			case R.id.hotline_ll://熱線


					// The number is "+852" plus the resource string with any "(+852)" removed, so
					// the prefix appears once; spaces are removed only when the tel: URI is built
					// on confirm.
					final String phone = "+852" + AuxiliaryUtil.getString(R.string.com_talrotia_phonenumber).replace("(+852)", "");
					final TradeMsgDialog dialog = new TradeMsgDialog(TradeMsgDialog.BOTH_BTN);
					dialog.setBothBtnText(AuxiliaryUtil.getString(R.string.phone_yes), AuxiliaryUtil.getString(R.string.phone_no));
					dialog.setTitle(AuxiliaryUtil.getString(R.string.phone_hotline));
					dialog.showMsg(AuxiliaryUtil.getString(R.string.phone_call, phone));
					dialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
						@Override
						public void doConfirm() {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.replace(" ", "")));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AuxiliaryUtil.getCurActivity().startActivity(intent);
						}
					});


				break;

			case R.id.chatlive_ll://LiveChat

						AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_chatlive);
						AppUiHelper.startCommonAct(1020);

				break;
			default:
				break;

			}

		}
	};


	/**
	 * Called only when banner, special-source or order-bar mode is on. It shows the five-button
	 * row, sizes the four icons to 30×30 and the ratio text to height 30, and routes all five
	 * tiles to menuClickListener.
	 */
	private void initMenuButtons() {
		rootView.findViewById(R.id.five_menubtn).setVisibility(View.VISIBLE);
		loanLayout = (LinearLayout) rootView.findViewById(R.id.loan_ll);
		marginableLayout = (LinearLayout) rootView.findViewById(R.id.marginable_ll);
		calculatorLayout = (LinearLayout) rootView.findViewById(R.id.calculator_ll);
		hotlineLayout = (LinearLayout) rootView.findViewById(R.id.hotline_ll);
		chatLiveLayout = (LinearLayout) rootView.findViewById(R.id.chatlive_ll);

		marginableIcon = (ImageView) rootView.findViewById(R.id.icon_marginable);
		calculatorIcon = (ImageView) rootView.findViewById(R.id.icon_calculator);
		hotlineIcon = (ImageView) rootView.findViewById(R.id.icon_hotline);
		chatLiveIcon = (ImageView) rootView.findViewById(R.id.icon_chatlive);

		marginRatioText = (TransTextView) rootView.findViewById(R.id.loan);
		AppUtils.reSizeView(marginableIcon, 30, 30);
		AppUtils.reSizeView(calculatorIcon, 30, 30);
		AppUtils.reSizeView(hotlineIcon, 30, 30);
		AppUtils.reSizeView(chatLiveIcon, 30, 30);
		AppUtils.reSizeView(marginRatioText, ViewGroup.LayoutParams.WRAP_CONTENT, 30);

		loanLayout.setOnClickListener(menuClickListener);
		marginableLayout.setOnClickListener(menuClickListener);
		calculatorLayout.setOnClickListener(menuClickListener);
		hotlineLayout.setOnClickListener(menuClickListener);
		chatLiveLayout.setOnClickListener(menuClickListener);
	}

	/**
	 * Reads the fragment arguments, then any static savedArguments left by a theme change. The
	 * second read overwrites every key it contains, and the static is cleared so only one instance
	 * consumes it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			readArguments(bundle);
		}
		if (savedArguments != null) {
			readArguments(savedArguments);
			savedArguments = null;
		}
	}

	/**
	 * Set from the arguments before the views are built: showTicket decides whether the order
	 * ticket exists, and entryType 1, 2 and 3 turn on showBanner, isSpecialSource and showOrderBar
	 * respectively.
	 */
	private boolean showTicket = true;
	private boolean isSpecialSource = false;
	private boolean showBanner = false;
	private boolean showOrderBar = false;

	/**
	 * Rebinds the plus and minus buttons on each resume, which replaces the earlier listeners.
	 * While visible, the refresh control is hidden when isHkQuoteTypeSs is set and otherwise
	 * follows showBanner.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initPriceQtyButtons();
		if (isVisible) {
			setRefreshVisibility(ConfigurationUtils.isHkQuoteTypeSs() ? false : showBanner);
		}
	}

	/**
	 * Releases the TCP quote session and drops the reference, so a later list reply or visibility
	 * change has to build a new one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (quoteClient != null) {
			quoteClient.onDestroy();
			quoteClient = null;
		}
	}

	/**
	 * Dismisses the custom keyboard, the confirm dialog and the depth-count picker so none of them
	 * outlives the view; showNumSelector needs no null check because bindViews always creates it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
			keyboard.popup.dismiss();
		}
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		showNumSelector.dismiss();
	}

	/**
	 * Snapshots the ticket into the static savedArguments under the keys readArguments reads. The
	 * price is stored as a parsed double ("1,234.500" as 1234.5) and the condition price as that
	 * double's text ("1.250" as "1.25"). getQty writes "0" into an empty quantity field as a side
	 * effect.
	 */
	@Override
	public void configChangeByThemeSavaData() {
		savedArguments = new Bundle();
		savedArguments.putString(KEY_STOCK_CODE, "" + stockId);
		savedArguments.putString(KEY_ACTION, bidAskSide);
		savedArguments.putInt(KEY_QTY, getQty());
		savedArguments.putDouble(KEY_PRICE, getPrice(priceEdit));
		savedArguments.putInt(KEY_TYPE, sourceType);
		savedArguments.putString(KEY_REF_NO, refNo);
		savedArguments.putString(KEY_QUEUE_TYPE, queueType);
		savedArguments.putBoolean("needTitck", showTicket);
		savedArguments.putInt("type", entryType);
		savedArguments.putString("Condition", condition);
		savedArguments.putString("ConditionPrice", "" + getPrice(limitPriceEdit));
	}


	/**
	 * Argument keys shared by readArguments and configChangeByThemeSavaData; "needTitck", "type",
	 * "Condition" and "ConditionPrice" are used as literals alongside them.
	 */
	private static final String KEY_STOCK_CODE = "STOCK_CODE";
	private static final String KEY_ACTION = "BID_ASK";
	private static final String KEY_QTY = "QTY";
	private static final String KEY_PRICE = "PRICE";
	private static final String KEY_TYPE = "SRC";
	private static final String KEY_REF_NO = "REF_NO";
	private static final String KEY_QUEUE_TYPE = "QUEUE_TYPE";
    /**
     * Price and quantity passed in with the arguments. updateQuote prefers them over the first
     * quote's values, and picking a different stock in the spinner sets both to 0.
     */
    private int initialQty;
    private double initialPrice;


	/**
	 * A missing key resets the side to "B" and resets stockId, initialQty, queueType and refNo to
	 * their defaults, while a missing price, source type, condition or condition price keeps the
	 * current value. A negative quantity and a non-positive price are clamped, so -5 becomes 0.
	 */
	private void readArguments(Bundle bundle) {
		showTicket = bundle.getBoolean("needTitck");
		entryType = bundle.getInt("type");
		if (entryType == 1) {
			showBanner = true;
            // The banner advert check runs here only if the fragment is already visible;
            // setUserVisibleHint runs the same check whenever visibility changes.
            if (isVisible) {
                AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.TRADE, AppUtils.getMenuChangedCallback()::updateAD);
            }

		}
		if (entryType == 2) {
			isSpecialSource = true;
		}
		if (entryType == 3) {
			showOrderBar = true;
		}
		if (bundle.containsKey(KEY_ACTION)) {
			bidAskSide = bundle.getString(KEY_ACTION);
		} else {
			bidAskSide = "B";
		}
		if (bundle.containsKey(KEY_STOCK_CODE)) {
			stockId = TradeUtil.parseToInt(bundle.getString(KEY_STOCK_CODE));
		} else {
			stockId = 0;
		}

		bundle.containsKey("GTD");
		if (bundle.containsKey(KEY_QTY)) {
			initialQty = Math.max(bundle.getInt(KEY_QTY), 0);
		} else {
			initialQty = 0;
		}
		if (bundle.containsKey(KEY_PRICE)) {
			initialPrice = bundle.getDouble(KEY_PRICE) > 0 ? bundle.getDouble(KEY_PRICE) : 0;
		}
		if (bundle.containsKey(KEY_QUEUE_TYPE)) {
			queueType = bundle.getString(KEY_QUEUE_TYPE);
		} else {
			queueType = "";
		}
		if (bundle.containsKey(KEY_REF_NO)) {
			refNo = bundle.getString(KEY_REF_NO);
		} else {
			refNo = "";
		}

		if (bundle.containsKey(KEY_TYPE)) {
			this.sourceType = bundle.getInt(KEY_TYPE);
		}
		if (bundle.containsKey("Condition")) {
			this.condition = bundle.getString("Condition");
		}
		if (bundle.containsKey("ConditionPrice")) {
			this.conditionPrice = bundle.getString("ConditionPrice");
		}
	}

	/**
	 * Also unregisters the selected code from the quote session; the size check keeps a shorter or
	 * empty list from being indexed past its end.
	 */
	@Override
	protected void removeRequestsAndTimer() {
		super.removeRequestsAndTimer();
		if (quoteClient != null) {
			if (stockCodes.size() > selectedIndex) {
				quoteClient.unRegCode(exchangeCode + ":" + stockCodes.get(selectedIndex));
			}

		}
	}

	/**
	 * Loads the pre-IPO list, rebuilds stockCodes and stockNames, then picks a stock and clicks it
	 * through the spinner, which starts the quote registration. A landing code from MainHelper
	 * takes priority and is cleared after use; otherwise the current stockId is looked up;
	 * otherwise index 0 is used.
	 */
	private void requestPreIpoList() {
		Logger.d("preIPO", "requestPreIPOlist, landing code = " + MainHelper.getPreIPOCode());
		RequestCommand.send4StringCommon(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				//解析preIPOList
				marginableStocks = BSStockListUtil.format_BSpreIPO_xml_to_Map(response);
				// An empty list shows the no-trade view and ends loading, so quotes start only
				// when there is at least one stock.
				if (marginableStocks.size() > 0) {
					//如果初始化quoteClient未成功过，現在初始化多一次。
					if (quoteClient == null)
						initQuoteClient();
					noTradeView.setVisibility(View.GONE);
					//get stockcodes && get stocknames;
					stockCodes.clear();
					stockNames.clear();
					for (Map.Entry<String, MarginRatioInfo> entry : marginableStocks.entrySet()) {
						stockCodes.add(entry.getKey().replace(exchangeCode + ":", ""));
					}
					// Codes are sorted as Strings, and names are added by looking up each code in
					// that same order, so stockNames.get(i) always matches stockCodes.get(i).
					Collections.sort(stockCodes);
					for (int i = 0; i < stockCodes.size(); i++) {
						MarginRatioInfo mri = marginableStocks.get(exchangeCode + ":" + stockCodes.get(i));
						stockNames.add(mri.getProduct_name());
					}

					CustomSpinner.TextSpinnerAdapter adapter = new CustomSpinner.TextSpinnerAdapter(stockNames);
					stockSpinner.setAdapter(adapter);
					stockSpinner.setPopupWidth(AppUtils.screenShortSide);
					stockSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
						@Override
						public void onItemClick(final int position) {
							// Resets the condition to none whenever a stock is picked. The rest
							// runs only when both the new and the previous index fall inside the
							// list and a quote session exists.
							if (showTicket && conditionPopup != null) {
								conditionPopup.setSelect(0);
							}
							if (stockCodes.size() > position && stockCodes.size() > selectedIndex) {
								if (quoteClient != null) {
									clearFields();
									stockSpinner.setSelection(position);
									final int previousIndex = selectedIndex;
									// 等待連線後再註冊新股票
									new Thread() {
										@Override
										public void run() {
											// Polls every 200 ms until the session connects, and
											// gives up when the session is gone, the fragment is
											// hidden, or an exception is thrown. A pick made while
											// disconnected is therefore registered once the link
											// comes up, or never if the page is left first.
											while (true) {
												if (quoteClient != null && isVisible) {
													try {
														if (quoteClient != null && quoteClient.isConnect()) {
															// The previously selected code is unregistered
															// first. Picking the same stock again only
															// re-registers it. Initial price and quantity belong
															// to the stock the screen opened with, so they are
															// cleared here.
															if (previousIndex != position) {
																initialPrice = 0;
																initialQty = 0;
																quoteClient.unRegCode(exchangeCode + ":" + stockCodes.get(previousIndex));
															}
															quoteClient.regCode(exchangeCode + ":" + stockCodes.get(position));
															break;
														} else {
															Thread.sleep(200);
														}
													} catch (Exception e) {
														e.printStackTrace();
														break;
													}
												} else {
													break;
												}
											}
										}
									}.start();
									// stockId and selectedIndex change at once on the UI thread,
									// while registration happens later on the worker thread.
									stockId = TradeUtil.parseToInt(stockCodes.get(position), 0);
									selectedIndex = position;
									// The margin ratio text exists only after initMenuButtons, and
									// it is refreshed here only in banner mode.
									if (showBanner)
										updateMarginRatio("" + stockId);
								}
							}
						}
					});
					if (!TextUtils.isEmpty(MainHelper.getPreIPOCode())) {
						// The landing code goes through Integer.valueOf and formatCode with width
						// 5, so leading zeros are normalised the same way on both sides before
						// indexOf. A code that is not in the list gives -1.
						selectedIndex = stockCodes.indexOf(TradeUtil.formatCode("" + Integer.valueOf(MainHelper.getPreIPOCode()), 5));
						//如果函数找不到该股票，就直接选取第一支
						if (selectedIndex < 0)
							selectedIndex = 0;
						//清空
						MainHelper.setPreIPOCode("");
					} else {
						// A stockId of 0 means no stock came with the arguments, so the index
						// already in the static selectedIndex is kept; a failed lookup gives -1
						// and falls back to 0.
						if (stockId != 0)
							selectedIndex = stockCodes.indexOf(TradeUtil.formatCode("" + stockId, 5));
						if (selectedIndex < 0)
							selectedIndex = 0;
					}
					// A static index left over from a longer list can exceed the new size; in that
					// case nothing is clicked and no quote is registered.
					if (selectedIndex < stockCodes.size()) {
						stockSpinner.setSelectionAndClick(selectedIndex);
					}
				} else {
					//沒有preIPO股票，顯示提示
					if (isRefreshing) {
						compeleteRefresh();
					}
					setLoadingVisibility(false);
					noTradeView.setVisibility(View.VISIBLE);
					MainHelper.setPreIPOCode("");
				}
			}

		}, new Response.ErrorListener() {
			// A network failure only stops the loading UI and clears the landing code; the
			// previous list and selection stay on screen.
			@Override
			public void onErrorResponse(VolleyError arg0) {
				//網絡錯誤！
				if (isRefreshing) {
					compeleteRefresh();
				}
				setLoadingVisibility(false);
				MainHelper.setPreIPOCode("");
			}
		}, "preIPOStockList", "");

	}

	/**
	 * Both the first load and pull-to-refresh end up here; the resume flag is not consulted, and
	 * the whole list is reloaded each time.
	 */
	@Override
	public void sendRequest(boolean resume) {
		requestPreIpoList();
	}

	/**
	 * The layout is inflated without a parent. bindViews must run before initTicket because the
	 * ticket's listeners, updateTotalMoney and applyInitialValues use nominalText, currencyText,
	 * lotText and the depth views it binds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_trade_placeorder_preipo, null);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_ll);
		noTradeView = rootView.findViewById(R.id.no_trade);
		bindViews();
		if (showBanner || isSpecialSource || showOrderBar) {
			initMenuButtons();
			if (showOrderBar)
				initBottomMenu();
		}
		ticketLayout = rootView.findViewById(R.id.ticket_ll);
		if (showTicket) {
			ticketLayout.setVisibility(View.VISIBLE);
			initTicket();
		} else {
			ticketLayout.setVisibility(View.GONE);
		}
		return createView(rootView);
	}

	/**
	 * Binds the quote panel and depth lists and makes every price cell clickable. With the ticket
	 * shown, a click copies the price (and the lot when the quantity is 0) and resets the
	 * order-price popup to its first entry; without the ticket, a new order window opens for that
	 * side and price.
	 */
	private void bindViews() {
		scrollView = (MyScrollView) rootView.findViewById(R.id.scrollview);
		swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefreshing = true;
				sendRequest(false);
			}
		});
		scrollView.setSwipe(swipe);
		stockSpinner = (CustomSpinner) rootView.findViewById(R.id.news_talrotia_spinner);

		stockSpinner.setGravity();
		// For sourceType 2005 the stock spinner is locked, with no popup and no arrow.
		if (sourceType == 2005) {
			stockSpinner.setNeedshowPop(false);
			stockSpinner.setRightIconVisibility(false);
		} else {
			if (AppUiHelper.isDark()) {
				stockSpinner.setSpinnerIconRight(R.drawable.com_talrotia_dark_future_arrow_down);
			} else {
				stockSpinner.setSpinnerIconRight(R.drawable.com_talrotia_classic_future_arrow_down);
			}
			stockSpinner.setRightIconVisibility(true);
		}

		currencyText = (TransTextView) rootView.findViewById(R.id.currency);
		nominalText = (TransTextView) rootView.findViewById(R.id.nominal);
		arrowImage = (ImageView) rootView.findViewById(R.id.arrow);
		changeText = (TransTextView) rootView.findViewById(R.id.change);
		changePercentText = (TransTextView) rootView.findViewById(R.id.changepre);
		highText = (TransTextView) rootView.findViewById(R.id.high);
		lowText = (TransTextView) rootView.findViewById(R.id.low);
		openText = (TransTextView) rootView.findViewById(R.id.open);
		offerPriceText = (TransTextView) rootView.findViewById(R.id.offerprice);
		volumeText = (TransTextView) rootView.findViewById(R.id.volume);
		turnoverText = (TransTextView) rootView.findViewById(R.id.turnover);
		lotText = (TransTextView) rootView.findViewById(R.id.lot);
		highLabel = (TransTextView) rootView.findViewById(R.id.high_text);
		lowLabel = (TransTextView) rootView.findViewById(R.id.low_text);
		openLabel = (TransTextView) rootView.findViewById(R.id.open_text);
		closeLabel = (TransTextView) rootView.findViewById(R.id.close_text);
		volumeLabel = (TransTextView) rootView.findViewById(R.id.volume_text);
		bidLabel = (TransTextView) rootView.findViewById(R.id.bid_text);
		askLabel = (TransTextView) rootView.findViewById(R.id.ask_text);
		bidText = (TransTextView) rootView.findViewById(R.id.bid);
		askText = (TransTextView) rootView.findViewById(R.id.ask);

		buyListView = (MyListView) rootView.findViewById(R.id.buy_listview);
		sellListView = (MyListView) rootView.findViewById(R.id.sell_listview);
		greyColor = Color.rgb(137, 145, 152);

		// 設置排序方式和顯示筆數
		buyAdapter =  new BidAskAdapter2(true, 5, buyListView, 14);
        buyAdapter.setFromPreIpo(true);
		buyAdapter.setAShare(false);
		buyListView.setAdapter(buyAdapter);
		sellAdapter =  new BidAskAdapter2(false, 5, sellListView, 14);
        sellAdapter.setFromPreIpo(true);
		sellAdapter.setAShare(false);
		sellListView.setAdapter(sellAdapter);
		tranPriceText = (TransTextView) rootView.findViewById(R.id.tran_val);
		tranVolumeText = (TransTextView) rootView.findViewById(R.id.tran_no);

		// 選擇顯示筆數
		showNumSelector = new NumberPickerPopup((TransTextView) rootView.findViewById(R.id.num), new int[]{1, 5, 10},
				new NumberPickerPopup.NumberSelectListener() {
					@Override
					public void onClick(int number) {
						buyAdapter.setShowNum(number);
						sellAdapter.setShowNum(number);
					}
				});
		showNumSelector.setSelect(1);
		// The depth-count picker is hidden when the ticket is shown.
		if (showTicket) {
			rootView.findViewById(R.id.num).setVisibility(View.GONE);
		}

        nominalText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TradeUtil.isEmpty(nominalText.getText())) {
                    if (showTicket) {
                        setPriceWithLot(nominalText.getText());
                        orderPricePopup.setSelect(0);
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(nominalText.getText()), stockId + "", isSpecialSource);
                    }
                }
            }
        });

        bidText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!TradeUtil.isEmpty(bidText.getText())) {
                    if (showTicket) {
                        setPriceWithLot(bidText.getText());
                        orderPricePopup.setSelect(0);
                        // With sourceType 2005 the side is left unchanged and only the price is
                        // copied.
                        if (sourceType != 2005) {
                            setBID_ASK("B");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(bidText.getText()), stockId + "", isSpecialSource);
                    }

                }
            }
        });

        askText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!TradeUtil.isEmpty(askText.getText())) {
                    if (showTicket) {
                        setPriceWithLot(askText.getText());
                        orderPricePopup.setSelect(0);
                        if (sourceType != 2005) {
                            setBID_ASK("A");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("S", StringUtil.parseDouble(askText.getText()), stockId + "", isSpecialSource);
                    }
                }
            }
        });

        // Sell-list clicks select side "A" and buy-list clicks select side "B", matching the ask
        // and bid text views above.
        sellAdapter.setOnItemClick(new BidAskAdapter2.OnPriceClickListener() {
            @Override
            public void onClick(String str) {
                if (!StringUtil.isEmpty(str)) {
                    if (showTicket) {
                        setPriceWithLot(str);
                        orderPricePopup.setSelect(0);
                        if (sourceType != 2005) {
                            setBID_ASK("A");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("S", StringUtil.parseDouble(str), stockId + "", isSpecialSource);
                    }
                }
            }
        });

        buyAdapter.setOnItemClick(new BidAskAdapter2.OnPriceClickListener() {
            @Override
            public void onClick(String str) {
                if (!StringUtil.isEmpty(str)) {
                    if (showTicket) {
                        setPriceWithLot(str);
                        orderPricePopup.setSelect(0);
                        if (sourceType != 2005) {
                            setBID_ASK("B");
                        }
                    } else {
                        TradeUtil.openNewOrderWindow("B", StringUtil.parseDouble(str), stockId + "", isSpecialSource);
                    }
                }
            }
        });
    }

	/**
	 * While the custom keyboard is showing, back only closes it and is consumed; otherwise the
	 * parent handles it.
	 */
	@Override
	public boolean onBackPressed() {
		if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
			closeKeyBoard();
			return true;
		} else {
			return super.onBackPressed();
		}
	}

	/**
	 * Runs once at the end of initTicket. It sets the side, then writes any non-zero initial price
	 * and quantity in their formats (1.5 as "1.500") and clears focus from both fields. Condition
	 * "UT" selects entry 1 and "DT" entry 2, each with the saved trigger price; a missing
	 * condition or price selects entry 0.
	 */
	private void applyInitialValues() {
		// 僅用來初始化，不要使用任何未有初始化的field
		setBID_ASK(bidAskSide);
		if (initialPrice != 0.0) {
			setTextAndCursor(priceEdit, priceFormat.format(initialPrice));
		}
		if (initialQty != 0) {
			setTextAndCursor(qtyEdit, qtyFormat.format(initialQty));
		}
		priceEdit.clearFocus();
		qtyEdit.clearFocus();
		if (TradeUtil.isEmpty(condition) || TradeUtil.isEmpty(conditionPrice)) {
			conditionPopup.setSelect(0);
		} else {
			if ("UT".equals(condition)) {
				conditionPopup.setSelect(1);
				limitPriceEdit.setText(conditionPrice);
			}
			if ("DT".equals(condition)) {
				conditionPopup.setSelect(2);
				limitPriceEdit.setText(conditionPrice);
			}
		}
	}

	/**
	 * Builds the order ticket in order: keyboard-closing taps, the lot popup, the condition and
	 * order-price popups, the input listeners and step buttons, then the initial values. This
	 * order is needed because applyInitialValues uses conditionPopup and the edit fields created
	 * above it.
	 */
	private void initTicket() {
		rootView.findViewById(R.id.calculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUiHelper.pendingTitle = AppUtils.getString(R.string.trade_portfolio_comm_cal);
                AppUiHelper.startCommonAct(1014);
            }
        });

        // 觸發關閉鍵盤事件和scrollview的滑動事件
		scrollView = ((MyScrollView) rootView.findViewById(R.id.scrollview));
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
					closeKeyBoard();
				}
			}

		});

		// 觸發關閉鍵盤事件和scrollview的滑動事件
		ticketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()) {
					closeKeyBoard();
				}
			}

		});

		// New orders send this captured id; if the login session changes later, only a rebuilt
		// ticket picks up the new value.
		sessionId = TradeLoginManager.getValue("sessionId");
		priceEdit = (EditText) rootView.findViewById(R.id.EditTextPrice);
		qtyEdit = (EditText) rootView.findViewById(R.id.EditTextQty);

		totalMoneyText = (TransTextView) rootView.findViewById(R.id.total_money);
		lotWithMoneyText = (TransTextView) rootView.findViewById(R.id.lot_with_money);
		// Choosing a lot writes the value into the quantity field, reselects the text and
		// recomputes the total.
		lotSelectPopup = new LotSelectPopup(lotWithMoneyText);
		lotSelectPopup.setmCallback(new LotSelectPopup.LotSelectListener() {

			@Override
			public void changeSelect(int position, String value) {
				setTextAndCursor(qtyEdit, value);
				selectInputText();
				updateTotalMoney();
			}

		});
		lotWithMoneyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With stockId 0 no stock is selected, so no request is sent and the popup is not
				// shown.
				if (stockId != 0) {
					requestMaxQty("" + stockId);
					lotSelectPopup.show();
				}
			}
		});
        // The lot link starts hidden, although its click listener stays bound.
        lotWithMoneyText.setVisibility(View.GONE);
		limitPriceEdit = (EditText) rootView.findViewById(R.id.EditText_limitPrice);
		limitPriceEdit.setEnabled(false);
		// Plain text input types are used; hideSoftInput in setupInputListeners and
		// KeyboardTouchListener keep the system keyboard away so OrderKeyboard supplies the keys.
		priceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		limitPriceEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		qtyEdit.setInputType(InputType.TYPE_CLASS_TEXT);

		orderTypeText = (TransTextView) rootView.findViewById(R.id.tv_ordertype);
		orderTypeText.setText(AuxiliaryUtil.getString(R.string.order_type_L));
		AuxiliaryUtil.setBackgroundDrawable(rootView.findViewById(R.id.ordtype_LinearLayout),
				AuxiliaryUtil.getDrawable(R.drawable.com_talrotia_trade_disable_edittext));
		// Good-till dates come from the login values; after this block, gtdDates and
		// goodTillDateArray refer to the same array.
		gtdDates = parseGtdDates(TradeLoginManager.getValue("goodTillDates"));
		if (gtdDates == null) {
			gtdDates = new String[1];
			gtdDates[0] = "";
			goodTillDateArray = gtdDates;
		} else {
			goodTillDateArray = gtdDates;
		}

		bidButton = (TextView) rootView.findViewById(R.id.bidButton);
		askButton = (TextView) rootView.findViewById(R.id.askButton);
		conditionText = (TransTextView) rootView.findViewById(R.id.sp_ordergtd);
		// sourceType 2005 hides the condition arrow and shows only the button for the current
		// side, so the side cannot be switched there.
		conditionPopup = new SpinnerPopup2(getResources().getStringArray(R.array.OrdCriteriaArray), conditionText, (sourceType != 2005));
		if (sourceType == 2005) {
			rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.GONE);
			if ("B".equals(bidAskSide)) {
				bidButton.setVisibility(View.VISIBLE);
				askButton.setVisibility(View.GONE);
			} else {
				bidButton.setVisibility(View.GONE);
				askButton.setVisibility(View.VISIBLE);
			}
		} else {
			rootView.findViewById(R.id.OrdGtdSpinner_img).setVisibility(View.VISIBLE);
		}
		conditionPopup.setmCallback(new SpinnerPopup2.OnSelectListener() {

			@Override
			public void changeSelect(int position, String value) {
				// condition takes the API value at the same index as the displayed entry. Entry 0
				// also clears, disables and hides the trigger price, while any other entry enables
				// it and passes the last nominal price to the keyboard.
				condition = app.trade.request.TradeUtil.getOrderCriteriaApiArgumentArray()[position];
				conditionText.setText(value);
				if (position == 0) {
					limitPriceEdit.setText("");
					limitPriceEdit.setEnabled(false);
					limitPriceEdit.setVisibility(View.INVISIBLE);
				} else {
					if (keyboard != null) {
						keyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0));
					}
					limitPriceEdit.setEnabled(true);
					limitPriceEdit.setVisibility(View.VISIBLE);
				}
			}
		});

		orderPriceText = (TransTextView) rootView.findViewById(R.id.sp_orderprice);
		orderPricePopup = new SpinnerPopup2(getResources().getStringArray(R.array.order_price_array), orderPriceText, true);
		// Entry 0 leaves the price as typed; entries 1, 2 and 3 copy the last, bid or ask text
		// into the price through setPriceWithLot when that text is not empty. Manual price edits
		// elsewhere set this popup back to entry 0.
		orderPricePopup.setmCallback(new SpinnerPopup2.OnSelectListener() {
			@Override
			public void changeSelect(int position, String value) {
				orderPriceText.setText(value);
				switch (position) {
				case 1://Last
					if (nominalText != null && !TradeUtil.isEmpty(nominalText.getText())) {
						setPriceWithLot(nominalText.getText());
					}
					break;
				case 2://Bid
					if (bidText != null && !TradeUtil.isEmpty(bidText.getText())) {
						setPriceWithLot(bidText.getText());
					}
					break;
				case 3://Ask
					if (askText != null && !TradeUtil.isEmpty(askText.getText())) {
						setPriceWithLot(askText.getText());
					}
					break;
				default:
					break;
				}
			}
		});
		orderPricePopup.setSelect(0);

		rootView.findViewById(R.id.img_question_mark).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TradeUtil.showMarkWeb(getContext(), 4);
			}
		});
		AuxiliaryUtil.setTextSize(priceEdit, 16);
		AuxiliaryUtil.setTextSize(qtyEdit, 16);
		AuxiliaryUtil.setTextSize(bidButton, 16);
		AuxiliaryUtil.setTextSize(askButton, 16);
		setupInputListeners();
        initPriceQtyButtons();
        applyInitialValues();
    }

	/**
	 * Writes the price in its format ("1.25" as "1.250"), then fills the quantity with field "9"
	 * of the latest quote only when the quantity currently parses to 0. If the latest message had
	 * no field "9", only the price changes.
	 */
	protected void setPriceWithLot(String stringPrice) {
		if (priceEdit == null || TextUtils.isEmpty(stringPrice))
			return;

		setTextAndCursor(priceEdit, priceFormat.format(TradeUtil.parseDouble(stringPrice, 0D)));
		if (quoteFields == null || TextUtils.isEmpty(quoteFields.get("9")))
			return;
		if (qtyEdit != null && 0 == TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0D)) {
			setTextAndCursor(qtyEdit, quoteFields.get("9"));
			updateTotalMoney();
		}
	}

	/**
	 * 初始化
	 */
	private void setupInputListeners() {
		// Suppresses the system keyboard, routes touches through KeyboardTouchListener (price and
		// trigger price in mode 1, quantity in mode 2) and creates the OrderKeyboard only once.
		AuxiliaryUtil.hideSoftInput(priceEdit);
		AuxiliaryUtil.hideSoftInput(qtyEdit);

		priceEdit.setOnTouchListener(new KeyboardTouchListener(1));
		qtyEdit.setOnTouchListener(new KeyboardTouchListener(2));
		limitPriceEdit.setOnTouchListener(new KeyboardTouchListener(1));
		if (keyboard == null) {
			keyboard = new OrderKeyboard(getActivity(), false, homeFragment);
		}
		keyboard.setMyKeyboardCallBack(new OrderKeyboard.KeyboardCallback() {
			@Override
			public void onKeyboardClosed() {
				if (contentLayout != null) {
					contentLayout.setPadding(0, 0, 0, 0);
				}
				if (swipe != null) {
					swipe.setPullable(true);
				}
			}

			@Override
			public void onNextItemClicked(int type) {
				// For an at-auction order the price is skipped, so type 3 moves straight to
				// quantity; otherwise type 3 moves to price and type 1 to quantity.
				if (isAtAuctionSelected()) {
					if (type == 3) {
						qtyEdit.requestFocus();
					}
				} else {
					if (type == 3) {
						priceEdit.requestFocus();
					} else if (type == 1) {
						qtyEdit.requestFocus();
					}
				}
			}

			@Override
			public void calTotalMoNey() {
				updateTotalMoney();
			}

		});
		priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the field, an at-auction order clears the price; otherwise non-empty
				// text is parsed and reformatted, so "1.2" becomes "1.200". Gaining focus resets
				// the order-price popup and opens the keyboard in price mode, except for
				// at-auction orders.
				if (!hasFocus) {
					String text = priceEdit.getText().toString();
					if (isAtAuctionSelected()) {
						priceEdit.setText("");
					} else {
						if ("".equals(text)) {
							setTextAndCursor(priceEdit, "");
						} else {// 价格要更换格式
							setTextAndCursor(priceEdit, priceFormat.format(getPrice(priceEdit)));
						}
					}
				} else {
					if (!isAtAuctionSelected()) {
                        orderPricePopup.setSelect(0);
						showKeyboardFor((EditText) v, 1);
						selectInputText();
					}
				}
			}
		});
		limitPriceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same reformatting for the trigger price, done through getlimitPrice; gaining
				// focus opens the keyboard in price mode.
				if (!hasFocus) {
					String text = limitPriceEdit.getText().toString();
					if ("".equals(text)) {
						limitPriceEdit.setText("");
					} else {// 价格要更换格式
						limitPriceEdit.setText(priceFormat.format(getlimitPrice()));
					}
				} else {
					showKeyboardFor((EditText) v, 1);
					selectInputText();
				}
			}
		});
		qtyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showKeyboardFor((EditText) v, 2);
					selectInputText();
				}
			}
		});
		// Each side button records its side before validating and confirming.
		bidButton.setOnClickListener(new SideClickListener("B"));
		askButton.setOnClickListener(new SideClickListener("A"));
		qtyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Hides the system keyboard when the IME action fires; returning false lets the
				// default action run as well.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(qtyEdit.getWindowToken(), 0);
				return false;
			}
		});
	}

	/**
	 * Acts on whichever of quantity, price and trigger price has focus, checked in that order.
	 * With OrderStatusConfig.allowBuy the text is fully selected so typing replaces it; otherwise
	 * the cursor moves to the end.
	 */
	private void selectInputText() {
		if (OrderStatusConfig.allowBuy) {
            if ((qtyEdit != null) && (qtyEdit.isFocused())) {
                qtyEdit.selectAll();
            } else if ((priceEdit != null) && (priceEdit.isFocused())) {
                priceEdit.selectAll();
            } else if ((limitPriceEdit != null) && (limitPriceEdit.isFocused())) {
                limitPriceEdit.selectAll();
            }
        } else {
            if ((qtyEdit != null) && (qtyEdit.isFocused())) {
                qtyEdit.setSelection(qtyEdit.getText().toString().length());
            } else if ((priceEdit != null) && (priceEdit.isFocused())) {
                priceEdit.setSelection(priceEdit.getText().toString().length());
            } else if ((limitPriceEdit != null) && (limitPriceEdit.isFocused())) {
                limitPriceEdit.setSelection(limitPriceEdit.getText().toString().length());
            }
        }
    }

	/**
	 * Puts the cursor after the new text and recomputes the total on every call, so the step
	 * buttons and popups stay in sync with the total line.
	 */
	private void setTextAndCursor(EditText et, String newText) {
		int cursorPosition = newText.length();
		et.setText(newText);
		et.setSelection(cursorPosition, cursorPosition);
		updateTotalMoney();
	}

	/**
	 * The total is price × quantity with commas removed, prefixed by the currency text:
	 * "1,234.500" and "2,000" give 2469000 before formatting. If either field is empty the total
	 * is cleared; the null checks cover calls made before initTicket has run.
	 */
	private void updateTotalMoney() {
		if (priceEdit != null && qtyEdit != null && totalMoneyText != null && quoteFields != null) {
			if (TextUtils.isEmpty(priceEdit.getText()) || TextUtils.isEmpty(qtyEdit.getText())) {
				totalMoneyText.setText("");
			} else {
				String totalMoney = TradeUtil.getFormattedAmountMoney(TradeUtil.parseDouble(priceEdit.getText().toString().replace(",", ""), 0D)
						* TradeUtil.parseDouble(qtyEdit.getText().toString().replace(",", ""), 0D));
				String currency = currencyText.getText();
				totalMoneyText.setText(currency + " " + totalMoney);
			}
		}
	}

	/**
	 * The given bundle is copied first, so the needTitck and type values passed here override any
	 * keys of the same name in it.
	 */
	public static PreIpoOrderFragment newInstance(boolean needTitck, int entryType, Bundle bundle) {
		Bundle args = new Bundle();
		if (bundle != null) {
			args.putAll(bundle);
		}
		args.putBoolean("needTitck", needTitck);
		args.putInt("type", entryType);
		PreIpoOrderFragment fragment = new PreIpoOrderFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The side is set before validation, so a rejected order still leaves bidAskSide changed. A
	 * confirm dialog already on screen prevents a second one.
	 */
	class SideClickListener implements View.OnClickListener {

		private String side;

		public SideClickListener(String side) {
			this.side = side;
		}

		@Override
		public void onClick(View v) {
			bidAskSide = side;
			closeKeyBoard();
			if (!validation()) {
				return;
			}

			if (confirmDialog != null && confirmDialog.isShowing()) {
				return;
			}

			// getQty writes "0" into an empty quantity field here, before the dialog reads it.
			getPrice(priceEdit);
			getQty();
			showConfirmDialog(null);
		}

	}

	/**
	 * Empty text counts as 0.0. NumberFormat.parse reads from the start of the text, so "1,234.5"
	 * gives 1234.5 and "12x" gives 12; text with no leading number is logged and gives 0.
	 */
	protected double getPrice(EditText editText) {
		if (editText == null)
			return 0;
		String s = editText.getText().toString();
		double price = 0;
		if (s.equals(""))
			s = "0.0";
		try {
			price = priceFormat.parse(s).doubleValue();

		} catch (ParseException e) {
			if (Log.isLoggable("BidAskTicket", Log.ERROR)) {

				Logger.e("BidAskTicket", e.toString());
			}
		}
		return price;
	}

	/**
	 * Commas are removed first, so "2,000" gives 2000. Empty text writes "0" into the field, which
	 * also recomputes the total, and the method returns 0.
	 */
	protected int getQty() {
		if (qtyEdit == null) {
			return 0;
		}
		String s = qtyEdit.getText().toString().replaceAll(",", "");
		if (s.equals("")) {
			setTextAndCursor(qtyEdit, "0");
		}
		return TradeUtil.parseToInt(s, 0);
	}

	/**
	 * The text comes from orderTypeIndex; the position argument does not affect it.
	 */
	protected String getSpinnerText(int position) {
		OrderType type = OrderType.values()[orderTypeIndex];
		return type.getDisplayedString("B"); // trade side for display is always "B"
	}

	/**
	 * Same parsing as getPrice, applied to limitPriceEdit without a null check, so it may only run
	 * after initTicket has bound that field.
	 */
	protected double getlimitPrice() {
		String s = limitPriceEdit.getText().toString();
		if (s.equals(""))
			s = "0.0";
		double price = 0;
		try {
			price = priceFormat.parse(s).doubleValue();
		} catch (ParseException e) {
			if (Log.isLoggable("BidAskTicket", Log.ERROR)) {
				Logger.e("BidAskTicket", e.toString());
			}
		}
		return price;
	}

	/**
	 * Price, quantity, currency and amount are read once when the dialog opens, so 1.25 and 2000
	 * show an amount of 2500. The send methods read the edit fields again at confirm time rather
	 * than using these values.
	 */
	void showConfirmDialog(String[] responses) {
		TradeUtil.dissmissProgressDiog();
		if ((confirmDialog == null) || !confirmDialog.isShowing()) {
			LayoutInflater factory = AuxiliaryUtil.getCurActivity().getLayoutInflater();
			final double price = getPrice(priceEdit);
			final int quality = getQty();
			final String currency = currencyText.getText();
			final double money = quality * price;

			final View textEntryView = factory.inflate(R.layout.com_talrotia_trade_order_confirm, null);
			textEntryView.findViewById(R.id.tr_refval).setVisibility(View.GONE);

			confirmDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
			StatusBarUtil.setDialogColor(confirmDialog);
			confirmDialog.setContentView(textEntryView);
			confirmDialog.setCancelable(true);
			final Window window = confirmDialog.getWindow();
			final WindowManager.LayoutParams wl = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(wl);

			TransTextView confirm = (TransTextView) textEntryView.findViewById(R.id.confirm);
			TransTextView cancel = (TransTextView) textEntryView.findViewById(R.id.cancel);
			AuxiliaryUtil.reSizeView(confirm, 140, 35);
			AuxiliaryUtil.reSizeView(cancel, 70, 35);
			ImageView back = (ImageView) textEntryView.findViewById(R.id.back);
			AuxiliaryUtil.reSizeView(back, 24, 24);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});

			confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TradeUtil.clickNewOrderButtonHandle();
					TradeUtil.showProgressDiog();

					// Each fresh order starts with retryFlag "0"; only the stock-transfer retry
					// path sets another value.
					retryFlag = "0";

					// sourceType 2005 sends a modify request for refNo; every other source places
					// a new order. The dialog closes right after sending, and the results arrive
					// through the gateway callbacks.
					if (sourceType == 2005) {
						sendAPIModifyOrderRequest();
					} else {
						sendAPINewOrderRequest();
					}
					confirmDialog.dismiss();
				}
			});
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});

			TransTextView actionVal = (TransTextView) textEntryView.findViewById(R.id.Action_Val);
			actionVal.setText(getSpinnerText(orderTypeIndex));
			TransTextView bidAskVal = (TransTextView) textEntryView.findViewById(R.id.BidAsk_Val);
			if (bidAskSide.equals("B")) {
				bidAskVal.setText(AuxiliaryUtil.getString(R.string.OrdTicket_Bid));
				bidAskVal.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_bid));
			} else {
				bidAskVal.setText(AuxiliaryUtil.getString(R.string.OrdTicket_Ask));
				bidAskVal.setTextColor(AuxiliaryUtil.getColor(R.color.com_talrotia_trade_ask));
			}

			TextView stockCodeVal = (TextView) textEntryView.findViewById(R.id.StockCode_Val);
			AuxiliaryUtil.setTextSize(stockCodeVal, 16);
			// validation has already checked that selectedIndex is inside stockCodes, and
			// stockNames has the same size, so this lookup stays in range.
			stockCodeVal.setText(stockNames.get(selectedIndex));

			TransTextView priceVal = (TransTextView) textEntryView.findViewById(R.id.Price_Val);
			priceVal.setText(currency + " " + priceFormat.format(price));
			TransTextView qtyVal = (TransTextView) textEntryView.findViewById(R.id.Qty_Val);
			qtyVal.setText(qtyFormat.format(quality));
			TransTextView amtVal = (TransTextView) textEntryView.findViewById(R.id.Amount_Val);
			amtVal.setText(currency + " " + TradeUtil.getFormattedAmountMoney(money));
			TransTextView marketVal = (TransTextView) textEntryView.findViewById(R.id.exchange_code);
			marketVal.setText(exchangeCode);
			TransTextView conditionsVal = (TransTextView) textEntryView.findViewById(R.id.Conditions);
			// Entry 0 shows only its label. Entry 1 appends ">=" and any other entry "<=",
			// followed by the trigger price, giving text such as "X>=1.250".
			if (conditionPopup.getSelectedItemPosition() == 0) {
				conditionsVal.setText(conditionPopup.getSelectedItem());
			} else {
				conditionsVal.setText(conditionPopup.getSelectedItem() + (conditionPopup.getSelectedItemPosition() == 1 ? ">=" : "<=")
						+ priceFormat.format(getPrice(limitPriceEdit)));
			}
			confirmDialog.show();
		}
	}

	/**
	 * Locks pull-to-refresh and opens the custom keyboard with the lot size for quantity steps.
	 * After 300 ms, once the popup has been measured, the content is shifted up by the keyboard
	 * height plus baseHeight, minus menuItemWidth when sourceType is 0. A 600 px keyboard with
	 * baseHeight 300 gives padding of top -900 and bottom 900.
	 */
	private void showKeyboardFor(EditText et, int type) {
		if (keyboard != null) {
			if (swipe != null) {
				swipe.setPullable(false);
			}
			// The content that lies below the visible scroll window, measured before the keyboard
			// opens: content 1500, scroll view 1000 and scrolled 200 give 300.
			int baseHeight = contentLayout.getHeight() - scrollView.getHeight() - scrollView.getScrollY();
			keyboard.showKeyboard(et, type, 0, TradeUtil.parseToInt(lotText.getText(), 0));
			// 鍵盤彈出後把內容往上移
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					int keyboardHeight = 0;
					if (keyboard != null && keyboard.popup != null && keyboard.popup.isShowing()
							&& keyboard.popup.getContentView() != null) {
						keyboardHeight = keyboard.popup.getContentView().getMeasuredHeight();
						keyboardHeight = (int) (keyboardHeight + baseHeight
								- (sourceType == 0 ? AppUtils.menuItemWidth : 0));

						contentLayout.setPadding(0, -1 * keyboardHeight, 0, keyboardHeight);
					}
				}
			}, 300);
		}
	}

	/**
	 * Mode 1 is price entry and mode 2 is quantity entry; the mode is passed on to
	 * showKeyboardFor.
	 */
	class KeyboardTouchListener implements View.OnTouchListener {
		int mode;

		public KeyboardTouchListener(int mode) {
			this.mode = mode;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			EditText et = (EditText) v;
			// 當輸入框做模式切換時，系統的鍵盤也會不斷彈出入來，所以要做有關取消。
			int oldType = et.getInputType();
			et.setInputType(InputType.TYPE_NULL);
			et.onTouchEvent(event);
			et.setInputType(oldType);
			// Focus is requested by hand because the touch is consumed. A mode-1 touch resets the
			// order-price popup, and this includes touches on the trigger price field.
			v.requestFocus();
			if (mode == 1)
				orderPricePopup.setSelect(0);
			showKeyboardFor((EditText) v, this.mode);
			return true;
		}
	}

	/**
	 * When SettingHelper.buttonType is not 0, the plus and minus roles are swapped between the two
	 * views while the labels stay "+" and "—". A tap steps once. A long press sets the held flag
	 * and posts the repeat runnable after 300 ms, and lifting or cancelling the touch clears the
	 * flag and removes the pending post.
	 */
	private void initPriceQtyButtons() {

		if (SettingHelper.buttonType == 0) {
			pricePlusButton = (TransTextView) rootView.findViewById(R.id.Btn_PricePlus);
			priceMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_PriceMinus);
			qtyPlusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyPlus);
			qtyMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyMinus);
		} else {
			pricePlusButton = (TransTextView) rootView.findViewById(R.id.Btn_PriceMinus);
			priceMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_PricePlus);
			qtyPlusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyMinus);
			qtyMinusButton = (TransTextView) rootView.findViewById(R.id.Btn_QtyPlus);
		}

		qtyPlusButton.setText("+");
		qtyMinusButton.setText("—");
		pricePlusButton.setText("+");
		priceMinusButton.setText("—");

		// 加声
		pricePlusButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (priceUpHeld) {
						priceUpHeld = false;
						handler.removeCallbacks(priceUpRunnable);
					}
				}
				return false;
			}
		});

		pricePlusButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				priceUpHeld = true;
				handler.postDelayed(priceUpRunnable, 300L);
				return false;
			}
		});
		pricePlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If a repeat is still marked as running, the click only stops it; otherwise it
				// resets the order-price popup and takes one step from the current price.
				if (priceUpHeld) {
					priceUpHeld = false;
					handler.removeCallbacks(priceUpRunnable);
				} else {
					orderPricePopup.setSelect(0);
					double price = getPrice(priceEdit);
					price = TradeUtil.getPriceUp(0, price);
					setTextAndCursor(priceEdit, priceFormat.format(price));
				}
			}
		});

		// 減聲
		priceMinusButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (priceDownHeld) {
						priceDownHeld = false;
						handler.removeCallbacks(priceDownRunnable);
					}
				}
				return false;
			}
		});

		priceMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				priceDownHeld = true;
				handler.postDelayed(priceDownRunnable, 300L);
				return false;
			}
		});
		priceMinusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (priceDownHeld) {
					priceDownHeld = false;
					handler.removeCallbacks(priceDownRunnable);
				} else {
					orderPricePopup.setSelect(0);
					double price = getPrice(priceEdit);
					price = TradeUtil.getPriceDown(0, price);
					setTextAndCursor(priceEdit, priceFormat.format(price));
				}
			}
		});

		// 加數量
		qtyPlusButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				qtyUpHeld = true;
				handler.postDelayed(qtyUpRunnable, 300L);
				return false;
			}
		});

		// 減數量
		qtyMinusButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				qtyDownHeld = true;
				handler.postDelayed(qtyDownRunnable, 300L);
				return false;
			}
		});
		qtyPlusButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (qtyUpHeld) {
						qtyUpHeld = false;
						handler.removeCallbacks(qtyUpRunnable);
					}
				}
				return false;
			}
		});
		qtyPlusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (qtyUpHeld) {
					qtyUpHeld = false;
					handler.removeCallbacks(qtyUpRunnable);
				} else {
					int qty = getQty();

					// Quantity steps use the lot size from the quote, which is 0 when lotText is
					// empty or not a number.
					qty = TradeUtil.getQtyUp(qty, TradeUtil.parseToInt(lotText.getText(), 0));
					setTextAndCursor(qtyEdit, qtyFormat.format(qty));
				}
			}
		});
		qtyMinusButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (qtyDownHeld) {
						qtyDownHeld = false;
						handler.removeCallbacks(qtyDownRunnable);
					}
				}
				return false;
			}
		});
		qtyMinusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (qtyDownHeld) {
					qtyDownHeld = false;
					handler.removeCallbacks(qtyDownRunnable);
				} else {
					int qty = getQty();
					qty = TradeUtil.getQtyDown(qty, TradeUtil.parseToInt(lotText.getText(), 0));

					setTextAndCursor(qtyEdit, qtyFormat.format(qty));
				}
			}
		});
	}

	/**
	 * Steps once, then reposts itself every 80 ms while priceUpHeld stays true; the touch-up
	 * handler clears the flag and removes the pending post to end the loop.
	 */
	protected Runnable priceUpRunnable = new Runnable() {
		@Override
		public void run() {
			double price = getPrice(priceEdit);
			price = TradeUtil.getPriceUp(0, price);
			setTextAndCursor(priceEdit, priceFormat.format(price));
			if (priceUpHeld) {
				handler.postDelayed(this, 80);
			}
		}
	};

	/**
	 * Mirror of priceUpRunnable that steps the price down while priceDownHeld is true.
	 */
	protected Runnable priceDownRunnable = new Runnable() {
		@Override
		public void run() {
			double price = getPrice(priceEdit);
			price = TradeUtil.getPriceDown(0, price);
			setTextAndCursor(priceEdit, priceFormat.format(price));
			if (priceDownHeld) {
				handler.postDelayed(this, 80);
			}
		}
	};

	/**
	 * Repeats quantity steps of one lot every 80 ms while qtyUpHeld is true; qtyDownRunnable below
	 * does the same downward.
	 */
	protected Runnable qtyUpRunnable = new Runnable() {
		@Override
		public void run() {
			int qty = getQty();

			qty = TradeUtil.getQtyUp(qty, TradeUtil.parseToInt(lotText.getText(), 0));
			setTextAndCursor(qtyEdit, qtyFormat.format(qty));

			if (qtyUpHeld) {
				handler.postDelayed(this, 80);
			}
		}
	};

	protected Runnable qtyDownRunnable = new Runnable() {
		@Override
		public void run() {
			int qty = getQty();

			qty = TradeUtil.getQtyDown(qty, TradeUtil.parseToInt(lotText.getText(), 0));
			setTextAndCursor(qtyEdit, qtyFormat.format(qty));
			if (qtyDownHeld) {
				handler.postDelayed(this, 80);
			}
		}
	};

	/**
	 * Reverses showKeyboardFor by turning pull-to-refresh back on, closing the keyboard and
	 * resetting the padding. Each step is null-checked, so it can run before the ticket exists,
	 * for example from setUserVisibleHint.
	 */
	public void closeKeyBoard() {
		if (swipe != null) {
			swipe.setPullable(true);
		}

		if (keyboard != null) {
			keyboard.closeKeyBoard();
		}

		if (contentLayout != null) {
			contentLayout.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Only records the side; the bid and ask button visibility is not updated here.
	 */
	public void setBID_ASK(String action) {
		bidAskSide = action;
	}

	/**
	 * Int form of the selected code, 0 when none is selected. Requests send it as text without
	 * leading zeros, and the transfer message formats it back with width 5.
	 */
	int stockId = 0;

	/**
	 * 更新報價
	 * 
	 * @param dataMap
	 */
	private void updateQuote(HashMap<String, String> dataMap) {
		// Applies one quote message. Each field is handled only if present, so a partial update
		// leaves the other views unchanged: "1" drives the nominal price, "3" the offer price and
		// prvClose, "9" the lot, "11" and "12" best bid and ask, "18" and "19" the depth, "26" the
		// trades and "28" the currency.
		if (dataMap.containsKey("1")) {
			double nominal = 0D;
			nominalText.setText(dataMap.get("1"));
			// The colour and arrow follow the sign of nominal minus prevClose even when either
			// value is 0. The next block also fills the change texts, but only when both values
			// are positive: nominal 1.10 and prevClose 1.00 give a change of 0.10 and 10 percent.
			if (dataMap.containsKey("3")) {
				double prevClose = StringUtil.parseDouble(dataMap.get("3"));
				nominal = StringUtil.parseDouble(dataMap.get("1"));
				Object[] chgColors = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, nominal - prevClose + "");
				nominalText.setTextColor(((Integer) chgColors[0]).intValue());
				AppUtils.reSizeView(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 8);
				arrowImage.setImageDrawable((Drawable) chgColors[1]);
				arrowImage.setVisibility(((Integer) chgColors[2]).intValue());
			}
			if (dataMap.containsKey("3")) {
				double prevClose = StringUtil.parseDouble(dataMap.get("3"));
				nominal = StringUtil.parseDouble(dataMap.get("1"));
				double chg = nominal - prevClose;
				if (prevClose > 0.0 && nominal > 0.0) {
					changeText.setText(StringUtil.formateChg("" + chg, 3, true));
					changePercentText.setText(StringUtil.formatChgPer(Double.valueOf(100 * chg / prevClose), 2, true));
					Object[] chgColors = AppUiHelper.getCurrentColorArrowInt(AppUtils.context, chg + "");
					nominalText.setTextColor(((Integer) chgColors[0]).intValue());
					changeText.setTextColor(((Integer) chgColors[0]).intValue());
					changePercentText.setTextColor(((Integer) chgColors[0]).intValue());
					AppUtils.reSizeView(arrowImage, ViewGroup.LayoutParams.WRAP_CONTENT, 8);
					arrowImage.setImageDrawable((Drawable) chgColors[1]);
					arrowImage.setVisibility(((Integer) chgColors[2]).intValue());
				}
			}

			// firstQuote is set back to true by clearFields and onOrderSuccessRefresh, so seeding
			// happens again after a stock change or a successful order. The price uses the quoted
			// nominal unless an initialPrice was given, and the quantity takes field "9" only when
			// initialQty is 0.
			if (firstQuote) {
				// 只會更新一次
				firstQuote = false;
				if (keyboard != null) {
					keyboard.setNominal(TradeUtil.parseDouble(nominalText.getText(), 0));
				}

				// 更新價錢和數量
				if (priceEdit != null && !TextUtils.isEmpty(dataMap.get("1"))) {
					if (initialPrice == 0D) {
						setTextAndCursor(priceEdit, priceFormat.format(TradeUtil.parseDouble(dataMap.get("1"), 0)));
					} else {
						setTextAndCursor(priceEdit, priceFormat.format(initialPrice));
					}
					// quoteFields already holds this same message, because dataReceived copies it
					// before calling here, so this tests field "9" of the current message.
					if (quoteFields != null && !TextUtils.isEmpty(quoteFields.get("9"))) {
						if (qtyEdit != null) {
							if (initialQty == 0)
								setTextAndCursor(qtyEdit, qtyFormat.format(TradeUtil.parseToInt(dataMap.get("9"), 0)));

							updateTotalMoney();
						}
					}
				}
			}
		}
		if (dataMap.containsKey("3")) {
			offerPriceText.setText(dataMap.get("3"));
			// A key present with a null value gives -1; otherwise the parsed close is handed to
			// both adapters.
			prvClose = (dataMap.get("3") == null) ? -1 : StringUtil.parseDouble(dataMap.get("3").toString());

			if (buyAdapter != null) {
				buyAdapter.setPrvClose(prvClose);
			}
			if (sellAdapter != null) {
				sellAdapter.setPrvClose(prvClose);
			}
		}
		if (dataMap.containsKey("4")) {
			openText.setText(dataMap.get("4"));
		}
		if (dataMap.containsKey("5")) {
			highText.setText(dataMap.get("5"));
		}
		if (dataMap.containsKey("6")) {
			lowText.setText(dataMap.get("6"));
		}
		if (dataMap.containsKey("7")) {
			volumeText.setText(StringUtil.formatToChineseUnit(StringUtil.formatKMBToDouble(dataMap.get("7")), 2, false));
		}
		if (dataMap.containsKey("8")) {
			turnoverText.setText(StringUtil.formatToChineseUnit(StringUtil.formatKMBToDouble(dataMap.get("8")), 2, false));
		}
		if (dataMap.containsKey("9")) {
			lotText.setText(dataMap.get("9"));
		}
		// Bid
		if (dataMap.containsKey("11")) {
			bidText.setText(dataMap.get("11"));
		}
		// Ask
		if (dataMap.containsKey("12")) {
			askText.setText(dataMap.get("12"));
		}
		// Depth is rebuilt only when both sides arrive together: the ask string, "#", then the bid
		// string are parsed into a SpreadMap, and its levels 0 to 9 are merged into bidAskMap by
		// update. Both adapters are then given that one shared map.
		if (dataMap.containsKey("18") && dataMap.containsKey("19")) {
			String str = buildBidAskString(dataMap.get("19"), true);// ask
			str += "#" + buildBidAskString(dataMap.get("18"), false);// bid
			SpreadMap spreadMap = formatStringFor10T(str);
			for (int i = 0; i < 10; i++) {
				if (spreadMap.containKey(i)) {
					update(i, spreadMap.getStruct(i), bidAskMap);
				}
			}
			buyAdapter.setBidAskMap(bidAskMap);
			sellAdapter.setBidAskMap(bidAskMap);
		}

		// Tran Record: 时间,价格,数量@
		if (dataMap.containsKey("26")) {
			List<TransRecord> transRecords = parseTransRecords(dataMap.get("26"));
			if (transRecords.size() > 0) {
				TransRecord rec = transRecords.get(0);
				this.tranPriceText.setText("" + rec.getPrice());
				this.tranVolumeText.setText(rec.getVolumeStr());
				int color;
				// Only the first trade record is shown. Its price is white when it equals prvClose
				// or prvClose is NaN, and otherwise takes the up or down colour from the
				// comparison with prvClose.
				if (Double.isNaN(this.prvClose) || this.prvClose == rec.getPrice()) {
					color = AppUtils.getColor(R.color.com_talrotia_white);
				} else {
					color = AppUtils.getColorByUpDown(rec.getPrice() > prvClose);
				}
				this.tranPriceText.setTextColor(color);
			}
		}

        if (dataMap.containsKey("28")) {
			currencyText.setText(dataMap.get("28"));
		}

	}

	/**
	 * Maps level number to OrderBookLevel. It is kept across messages and merged in place by
	 * update, and clearFields empties it when the stock changes.
	 */
	private Map<Integer, OrderBookLevel> bidAskMap = new HashMap<Integer, OrderBookLevel>();

	/**
	 * Parses entries "volume|orders|side|level[|price]" separated by "#". Entries with fewer than
	 * four parts or an empty level are skipped; side "B" fills the bid fields and "A" the ask
	 * fields. "20000|3|B|0|1.250" sets level 0's bid orders and volume from 3 and 20000 through
	 * NumberDisplay, and its bid price to "1.250".
	 */
	public SpreadMap formatStringFor10T(String str) {
		String[] strs = str.split("#");
		SpreadMap spreadmap = new SpreadMap();
		for (int i = 0; i < strs.length; i++) {
			String[] items = strs[i].split("\\|");
			if (items.length < 4) {
				continue;
			}
			OrderBookLevel bookLevel = new OrderBookLevel();
			if (items[3] != null && !items[3].trim().equals("")) {
				String volume = items[0];
				String number = items[1];
				String ba = items[2].trim();
				if (ba.equals("B")) {
					bookLevel.setBidNumber(NumberDisplay.getNumberOfOrderDisplay(number));
					bookLevel.setBidVolume(NumberDisplay.getNumberOfShareDisplay(volume));
					if (items.length == 5) {
						bookLevel.setBidPrice(items[4]);
					}
				} else if (ba.equals("A")) {
					bookLevel.setAskNumber(NumberDisplay.getNumberOfOrderDisplay(number));
					bookLevel.setAskVolume(NumberDisplay.getNumberOfShareDisplay(volume));
					if (items.length == 5) {
						bookLevel.setAskPrice(items[4]);
					}
				}
				Integer spreadNo = Integer.parseInt(items[3]);
				bookLevel.setSpreadNo(spreadNo);
				spreadmap.updateMap(spreadNo, bookLevel);
			}
		}
		return spreadmap;
	}

	/**
	 * 更新买卖盘
	 * 
	 * @param position
	 * @param struct
	 * @param askMap
	 */
	private void update(int position, OrderBookLevel struct, Map<Integer, OrderBookLevel> askMap) {
		// An existing level is updated field by field, copying only non-null values, so a message
		// carrying only bid data keeps the previous ask data. A new position stores the incoming
		// object itself, or an empty level when it is null.
		OrderBookLevel oldStruct = askMap.get(position);
		if (oldStruct != null) {
			if (struct.getAskNumber() != null) {
				oldStruct.setAskNumber(struct.getAskNumber());
			}
			if (struct.getBidNumber() != null) {
				oldStruct.setBidNumber(struct.getBidNumber());
			}
			if (struct.getAskPrice() != null) {
				oldStruct.setAskPrice(struct.getAskPrice());
			}
			if (struct.getBidPrice() != null) {
				oldStruct.setBidPrice(struct.getBidPrice());
			}
			if (struct.getAskVolume() != null) {
				oldStruct.setAskVolume(struct.getAskVolume());
			}
			if (struct.getBidVolume() != null) {
				oldStruct.setBidVolume(struct.getBidVolume());
			}
		} else {
			if (struct == null) {
				askMap.put(position, new OrderBookLevel());
			} else {
				askMap.put(position, struct);

			}
		}
	}

	/**
	 * Sends a change of price and quantity for the order refNo, reading the edit fields and the
	 * session id at send time.
	 */
	protected void sendAPIModifyOrderRequest() {
		app.trade.request.ModifyOrderRequest.getInstance().request(
				new GatewayRequest.GatewayCallback<ModifyOrderResponse>() {

					@Override
					public boolean onResponseBeforeHandling(
							ModifyOrderResponse response) {
                        // Error code RTN00228 is rewritten to RTN00001 before the base class
                        // handles the response, so the base handling sees RTN00001 instead.
                        if(response!=null&&response.getErrorCode()!=null&&response.getErrorCode().equals("RTN00228")){
                            response.setErrorCode("RTN00001");
                        }
						return super.onResponseBeforeHandling(response);
					}

					@Override
					public void onSuccess(ModifyOrderResponse response) {
						Resources res = rootView.getResources();
						String strTitle = res.getText(R.string.modOrd_change_success).toString();
						String strMsg = "";
                        if(!TextUtils.isEmpty(response.getRefNum()))
                            strMsg += res.getText(R.string.OrdTicket_RefNo)+": "+ response.getRefNum();

						// Confirming the success dialog finishes the hosting activity when one is
						// attached.
						showAlert(strTitle, strMsg, this::finishActivity);
					}

					@Override
					public void onError(ModifyOrderResponse response, String errMsg) {
						// RTN00003 shows the session-expired message; any other error shows errMsg
						// under the change-failed title.
						if("RTN00003".equals(response.getErrorCode())){
							TradeUtil.showSessionExpiredMsg();
						}else{
							Resources res = rootView.getResources();
							String strTitle = res.getText(R.string.modOrd_change_fail).toString();
							showAlert(strTitle, errMsg, null);
						}
					}

					private void finishActivity() {
						if (getActivity() != null)
							getActivity().finish();
					}

					@Override
					public void onBadServerResponse() {
						Resources res = rootView.getResources();
						String strTitle = res.getText(R.string.modOrd_change_fail).toString();
						// A response the gateway cannot read is reported with the message text for
						// RTN00002.
						String errMsg = ResponseMessages.getRespString("RTN00002", res);
						showAlert(strTitle, errMsg, null);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						TradeUtil.showNetErrorMsg();
					}

				},
				new ModifyOrderRequest(TradeLoginManager.getValue("sessionId"), refNo,
						"" + stockId, String.valueOf(getPrice(priceEdit)), String.valueOf(getQty()),
						exchangeCode));
	}

	/**
	 * Builds a limit order from the current side, stock, price and quantity, reading the edit
	 * fields at send time, and sends it with the sessionId captured in initTicket.
	 */
	protected void sendAPINewOrderRequest() {
		// Any side other than "B", including "A", is sent as "S".
		String mySide = (bidAskSide.equals("B") ? "B" : "S");
		OrderType orderType = OrderType.values()[orderTypeIndex];

		// gtdIndex stays 0 in this class, so this is the entry that sorts first in parseGtdDates.
		String tif = goodTillDateArray[gtdIndex];

		String apiArgument_Criteria = null;
		if (conditionPopup != null && limitPriceEdit != null && conditionPopup.getSelectedItemPosition() != 0) {
			try {
				apiArgument_Criteria = app.trade.request.TradeUtil.getOrderCriteriaApiArgumentArray()[conditionPopup.getSelectedItemPosition()];

				double orderCriteriaPrice = getPrice(limitPriceEdit);
			} catch (Exception e) {
				Logger.e("BS_CN_error", e.getMessage());
            }
		}
		NewOrderRequest.getInstance().request(new GatewayRequest.GatewayCallback<NewOrderResponse>() {

			@Override
			public boolean onResponseBeforeHandling(
					NewOrderResponse response) {
                if(response!=null&&response.getErrorCode()!=null&&response.getErrorCode().equals("RTN00228")){
                    response.setErrorCode("RTN00001");
                }
				return super.onResponseBeforeHandling(response);
			}

			@Override
			public void onSuccess(NewOrderResponse response) {
				Resources res = AuxiliaryUtil.getGlobalResources();
				String strTitle = res.getText(R.string.new_order_success).toString();
				String strMsg = "";
                if(!TextUtils.isEmpty(response.getRefNum()))
                    strMsg = res.getText(R.string.OrdTicket_RefNo)+" : "+ response.getRefNum();

				// On confirm, onOrderSuccessRefresh resets the ticket and may switch the host
				// screen's menu.
				showResultMessage(strTitle, strMsg, this::onOrderSuccessRefresh);
			}

			@Override
			public void onError(NewOrderResponse response, String errMsg) {

				Resources res = AuxiliaryUtil.getGlobalResources();
				String strTitle = "";
				String strMsg = "";
				TradeMsgDialog.ConfirmListener confirmListener = null;
				// RTN00221 asks the user to agree to a stock transfer. The transfer amount loses
				// trailing zeros and then a trailing dot, so "1.50" becomes "1.5" and "2.000"
				// becomes "2". The message template's literal tokens are replaced, and slashes
				// become spaces.
				if ("RTN00221".equals(response.getErrorCode())) {
					String transferRequest = "0";
					if (!TextUtils.isEmpty(response.getTransferRequest())) {
						transferRequest = response.getTransferRequest();
						transferRequest = transferRequest.replaceAll("0+$", "").replaceAll("[.]$", "");
					}

					String dtdcStockCode = "";
					if (!TextUtils.isEmpty(response.getDtdcStockCode())) {
						dtdcStockCode = response.getDtdcStockCode();
					}

					strTitle = AuxiliaryUtil.getString(R.string.stock_transfer);
					strMsg = res.getString(R.string.dtdcagree_prompt_msg)
							.replace("transferRequest", transferRequest).replace("dtdcStockCode", dtdcStockCode)
							.replace("stockCode", TradeUtil.formatCode("" + stockId , 5)).replaceAll("/", " ");
					String f_transferRequest = transferRequest;
					// 確認轉倉後重新下單
					confirmListener = () -> {
						TradeUtil.clickNewOrderButtonHandle();
						// The retry calls this method again, so the edit fields as they are at
						// confirm time are sent once more, with retryFlag holding the cleaned
						// amount.
						retryFlag = f_transferRequest;
						TradeUtil.showProgressDiog();
						sendAPINewOrderRequest();
					};
				} else {
					strTitle = res.getText(R.string.new_order_fail).toString();
                    strMsg = errMsg;
                    if(!TextUtils.isEmpty(response.getRefNum()))
                        strMsg += res.getText(R.string.OrdTicket_RefNo)+" : "+ response.getRefNum();

					// RTN00003 makes the confirm button log the user out; any reference number is
					// appended to the error text above.
					if("RTN00003".equals(response.getErrorCode())){
						confirmListener = () -> goToLogout();
					}
				}

				showResultMessage(strTitle, strMsg, confirmListener);
			}

			private static void goToLogout() {
				MainHelper.goToLogout();
			}

			// Resets the price to the last nominal text and the quantity to the lot, sets
			// firstQuote so the next quote reseeds them, and resets both popups. Then sourceType 0
			// switches the main menu and changeMenu(2) on TradeHomeFragment, 2001 does
			// changeMenu(2) on TradeDetailFragment, and 2005 finishes the activity; special
			// sources skip the menu switches.
			private void onOrderSuccessRefresh(){
				setTextAndCursor(priceEdit, nominalText.getText());
				setTextAndCursor(qtyEdit, lotText.getText());
				updateTotalMoney();
				firstQuote = true;
				orderPricePopup.setSelect(0);
				conditionPopup.setSelect(0);
				selectInputText();
				if (sourceType == 0 && !isSpecialSource){
					AppUtils.getMenuChangedCallback().changeMainMenu(0);
					if (AppUtils.mainFragment instanceof TradeHomeFragment){
						AppUtils.mainFragment.changeMenu(2);
						((TradeHomeFragment)AppUtils.mainFragment).portfolioFragment.setTitleBG(0, true);
					}
				}
				if (sourceType == 2001 && !isSpecialSource){
					if (AppUtils.mainFragment instanceof TradeDetailFragment){
						AppUtils.mainFragment.changeMenu(2);
						((TradeDetailFragment)AppUtils.mainFragment).todayOrderFragment.setTitleBG(0, true);
					}
				}
				if (sourceType == 2005) {
					getActivity().finish();
				}
			}

			@Override
			public void onBadServerResponse() {
				Resources res = AuxiliaryUtil.getGlobalResources();
				String strTitle = res.getText(R.string.new_order_fail).toString();
				String errMsg = ResponseMessages.getRespString("RTN00002", res);
				showResultMessage(strTitle, errMsg, null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				TradeUtil.showNetErrorMsg();
			}

		},
				new PlaceOrderRequest(sessionId, MainHelper.getAccountId(), mySide, "" + stockId, OrderType.LIMIT.getApiArgument(), "TODO",
						String.valueOf(getPrice(priceEdit)), String.valueOf(getQty()), "TODO", "TODO", exchangeCode,
						"TODO", "TODO", "TODO", null, null, null, null));
	}

	/**
	 * refNo is the reference of the order changed in modify mode, read from the arguments and sent
	 * by sendAPIModifyOrderRequest.
	 */
	private String refNo = "";
	private String queueType = "";
	boolean firstQuote = true;
	private String condition = "";
	private String conditionPrice = "";
	/**
	 * Read from the arguments: 2005 selects modify mode and locks the side, 0 and 2001 choose the
	 * navigation after a successful order, and 0 also subtracts menuItemWidth from the keyboard
	 * shift.
	 */
	private int sourceType = 0;

    /**
     * Shows the bottom quote menu at height 45 and hands it a BuyTradeCallback bound to this
     * fragment and the menu.
     */
    private void initBottomMenu() {
		LinearLayout bottom_menu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		bottom_menu.setVisibility(View.VISIBLE);
		AuxiliaryUtil.reSizeView(bottom_menu, 0, 45);
		QuoteBottomMenu menu = new QuoteBottomMenu(bottom_menu, false);
        menu.setOnBottomListener(new BuyTradeCallback(this, menu));
    }

	/**
	 * Posted to mHandler, so it runs after the current call returns. Under TradeHomeFragment the
	 * refresh control is only ever hidden, and only when that fragment's selectedIndex is 0; under
	 * any other main fragment it follows show.
	 */
	@Override
	public void setRefreshVisibility(final boolean show) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (AppUtils.mainFragment != null && AppUtils.mainFragment.refresh != null) {
					if (AppUtils.mainFragment instanceof TradeHomeFragment) {
						if (TradeHomeFragment.selectedIndex == 0)
						{
							AppUtils.mainFragment.refresh.setVisibility(View.GONE);
						}
                    } else {
                        AppUtils.mainFragment.refresh.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }

	/**
	 * No messages are handled here; quote updates arrive through the TCP listener instead.
	 */
	@Override
	public void _refreshUI(Message msg) {
	}

	/**
	 * Visibility owns the quote session: becoming visible with a loaded list creates it, and any
	 * other call destroys it, so hiding the page stops quotes and showing it again starts a new
	 * session. Hiding also closes the keyboard, and the advert check runs on every call.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser && stockCodes.size() > 0) {
            if (quoteClient == null)
                initQuoteClient();
        } else {
            if (quoteClient != null) {
                quoteClient.onDestroy();
                quoteClient = null;
            }
        }

        if (!isVisibleToUser) {
            closeKeyBoard();
        }
        if (getParentFragment() != null && getParentFragment().getUserVisibleHint() && isVisibleToUser) {
            setRefreshVisibility(isVisibleToUser && !ConfigurationUtils.isHkQuoteTypeSs() && showBanner);
        }

        AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.TRADE, AppUtils.getMenuChangedCallback()::updateAD);
        super.setUserVisibleHint(isVisibleToUser);
    }

	/**
	 * Checks in order that a stock is selected, that the price is above 0, and that the quantity
	 * passes isValidQty against the lot size. The missing-stock case fails silently; the other two
	 * show a toast, and the first failure stops the order.
	 */
	protected boolean validation() {
		if (stockCodes.size() <= selectedIndex || stockCodes.get(selectedIndex).equals("")) {
			return false;
		}
		if (getPrice(priceEdit) <= 0) {
			TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_price));
			return false;
		}

		if (!TradeUtil.isValidQty(getQty(), TradeUtil.parseToInt(lotText.getText(), 0))) {
			TradeUtil.showToast(AuxiliaryUtil.getString(R.string.OrdTicket_invalid_qty));
			return false;
		}

		return true;
	}

	/**
	 * Each message stops the loading and refresh indicators, even one that is then ignored. Only
	 * messages starting with the IPO exchange code are used, and their lines are "key=value"; a
	 * line that does not split into exactly two parts, such as "19=a=b" or "7=", is dropped.
	 */
	private void initQuoteClient(){
		quoteClient = new TcpSessionManager(new TcpSessionManager.DataListener() {
			@Override
			public void dataReceived(String dataStr) {
				setLoadingVisibility(false);
				if(isRefreshing){
					compeleteRefresh();
				}
				HashMap<String, String> dataMap = new HashMap<String, String>();
				if (TextUtils.isEmpty(dataStr) || !dataStr.startsWith(BSStockListUtil.exchangeCode.IPO.exchange_code))
					return;
				List<String> dataList = Arrays.asList(dataStr.split("\n"));
				for (String data : dataList) {
					if (2 == data.split("=").length) {
						dataMap.put(data.split("=")[0], data.split("=")[1]);
					}
				}
				// quoteFields is replaced before updateQuote runs, so both see the current
				// message's fields.
				quoteFields.clear();
				quoteFields.putAll(dataMap);
				updateQuote(dataMap);
			}
		});
	}
}
