/*
 * Builds three detail views for a US quote: a dividend summary, a company info text and a
 * financials grid. updateCode sets the code, and getDividend and getFinData then request data for
 * it, dropping replies that arrive after the code has changed. Dividend replies are parsed, and
 * the first record fills the summary. Financial replies are merged from quote structs into a map
 * of formatted strings by setReturnData, then applied to the views on the main thread by
 * setValueUS. clearAll empties the texts and the kept EPS halves.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.android.volley.Response;

import app.market.DividendParser;
import app.request.RequestApi;
import app.marketdata.MarketDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UsQuoteDetailPanel {
	/**
	 * Controls whether tapping the dividend view opens the dividend record screen; it is set only
	 * by handleDividend and clearAll.
	 */
	private boolean hasDividend = false;
	private ImageView dividendArrow;
	private ArrayList<HashMap<String, Object>> dividendList = new ArrayList<>();
	private String stockCode;
	private TransTextView dividendNoDataText;
	private LinearLayout dividendLayout;
	private TransTextView eventText,publicationDateText,exDateText,payDateText;
	private TextView infoText;
	private TransTextView epsText,enterpriseText,cashFlowText,totalRevenueText,operatingRevenueText,bookValueText;
	private ViewGroup dividendView;
	private View finView,infoView;
	/**
	 * The last values received for fields "45" and "465"; the EPS text is built as
	 * primary/secondary.
	 */
	private String primaryValue = "",secondaryValue = "";
	UsQuoteDetailPanel(){
		dividendView = (ViewGroup) LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_quote_content6, null);
		dividendArrow = ((ImageView)dividendView.findViewById(R.id.dividend_arrow));
		AppUtils.reSizeView(dividendArrow, 18, 18);
		dividendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasDividend) {
					AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_quote_dividen_record);
					AppUiHelper.pendingUrl=stockCode;
					AppUiHelper.startCommonAct(3);
				}
			}
		});
		dividendNoDataText = (TransTextView) dividendView.findViewById(R.id.dividend_nodata);
		dividendLayout = (LinearLayout) dividendView.findViewById(R.id.dividend_ll);
		eventText = (TransTextView)dividendView.findViewById(R.id.event);
		publicationDateText = (TransTextView)dividendView.findViewById(R.id.publication_data);
		exDateText = (TransTextView)dividendView.findViewById(R.id.ex_date);
		payDateText=(TransTextView)dividendView.findViewById(R.id.pay_date);
		infoView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_quote_us_info,null);
		infoText = (TextView)infoView.findViewById(com.talrotia.centaline.android.R.id.info);
		AuxiliaryUtil.setTextSize(infoText,13f);
		finView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_quote_us_fin,null);
		epsText = (TransTextView)finView.findViewById(R.id.eps);
		enterpriseText = (TransTextView)finView.findViewById(R.id.enterprise);
		cashFlowText = (TransTextView)finView.findViewById(R.id.cash_flow);
		totalRevenueText = (TransTextView)finView.findViewById(R.id.total_rev);
		operatingRevenueText = (TransTextView)finView.findViewById(R.id.operating_rev);
		bookValueText = (TransTextView)finView.findViewById(R.id.book_vlaue);
	}

	public void  clearAll(){
		// Reset so that after a code change the EPS text cannot combine one half from the previous
		// code with one from the new code.
		primaryValue=secondaryValue="";
		hasDividend = false;
		TransTextView[] transTextViews = new TransTextView[]{eventText, publicationDateText, exDateText, payDateText, epsText,enterpriseText, cashFlowText, totalRevenueText, operatingRevenueText, bookValueText};
		for (TransTextView transTextView:transTextViews) {
			if(transTextView!=null){
				transTextView.setText("");
			}
		}
		infoText.setText("");
	}

	public void getDividend() {
		final String requestCode = stockCode;
		RequestApi.requestDividendPersonalUS(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The reply is ignored if updateCode moved to another code while the request was
				// pending.
				if (!TextUtils.equals(requestCode, stockCode)) {
					return;
				}
				ArrayList<Object> personalUSList_New = new DividendParser().formatDividendPersonalUS(response);
				// If the parsed result has fewer than 3 elements, the empty list is passed on, so
				// the no-data state is shown.
				dividendList.clear();
				// the dividend records are the third element of the parsed response
				if (personalUSList_New.size() >= 3) {
					dividendList = (ArrayList<HashMap<String, Object>>) personalUSList_New.get(2);
				}
				handleDividend(dividendList);
			}
		}, new AppUtils.RefreshErrorListener(), MarketDataStore.getUSIBCode(stockCode).replaceAll(" ", "%20"));
	}

	public void getFinData() {
		// No financial data is requested when the US quote type check returns true, so the
		// financials keep their previous or cleared text.
		if (!ConfigurationUtils.isUSQuoteTypeSs()) {
			final String requestCode = stockCode;
			RequestApi.requestQuoteUSFin( new RefreshContentLibFragment.QuoteResponseListener() {
				@Override
				public void handleQuoteData(QuoteQueue queue) {
					if (queue.size() > 0) {
						final HashMap<String, Object> map = new HashMap<>();
						// All structs are merged into one map; when two structs carry the same
						// field, the later one wins.
						for (QuoteStruct data : queue.getQueue()) {
							setReturnData(data.getFieldValueMap(), map);
						}
						if (map.size() > 0) {
							// Posted to the main looper so setValueUS() touches the views on the UI
							// thread; finView.post would wait until the Financials tab is shown.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (TextUtils.equals(requestCode, stockCode)) {
										setValueUS(map);
									}
								}
							});
						}
					}
				}

				@Override
				public void errorResponse() {

				}

				@Override
				public void handleTime(String[] times) {

				}
			},stockCode);
		}
	}

	public void handleDividend(ArrayList<HashMap<String, Object>> array) {
		// A null or empty list shows the no-data text, hides the arrow and disables the tap.
		if (array == null || array.size() == 0) {
			hasDividend = false;
			dividendNoDataText.setVisibility(View.VISIBLE);
			dividendArrow.setVisibility(View.GONE);
			dividendLayout.setVisibility(View.INVISIBLE);
		} else {
			hasDividend = true;
			dividendNoDataText.setVisibility(View.GONE);
			dividendLayout.setVisibility(View.VISIBLE);
			dividendArrow.setVisibility(View.VISIBLE);
			// Only the first record is shown; the full list is available through the dividend
			// record screen.
			HashMap<String, Object> map = array.get(0);
			eventText.setText((String) map.get("particulars"));
			String date = (String) map.get("anndate");
			publicationDateText.setText(QuoteHelper.formatDividendTime(date));
			exDateText.setText(QuoteHelper.formatDividendTime((String) map.get("exdate")));
			payDateText.setText(QuoteHelper.formatDividendTime((String) map.get("paydate")));
		}
	}

	/**
	 * Copies only the fields present in oldData, each turned into a display string; a null value
	 * for 461, 462 or 463 becomes "". Fields 462 and 463 must hold Long values and are formatted
	 * with K/B/M style units, while 461 is rounded to 2 places.
	 */
	public void setReturnData(Map<String,Object> oldData,Map<String,Object> map){
		if(oldData.containsKey("466")){
			map.put("466",QuoteHelper.getStringFromMap(oldData,"466"));
		}
		if(oldData.containsKey("461")){
			map.put("461",(oldData.get("461")==null)?"": StringUtil.formatRoundNumber(oldData.get("461"),2));
		}
		if(oldData.containsKey("459")){
			map.put("459",QuoteHelper.formatUsField(oldData.get("459")));
		}
		if(oldData.containsKey("462")){
			map.put("462",(oldData.get("462")==null)?"":StringUtil.formatToKBM((Long)oldData.get("462"),2));
		}
		if(oldData.containsKey("463")){
			map.put("463",(oldData.get("463")==null)?"":StringUtil.formatToKBM((Long)oldData.get("463"),2));
		}
		if(oldData.containsKey("460")){
			map.put("460",QuoteHelper.formatUsField(oldData.get("460")));
		}
		if(oldData.containsKey("45")){
			// Also kept in a field by setValueUS() because the EPS text needs both halves, and one
			// update may bring only one.
			map.put("45",QuoteHelper.formatUsField(oldData.get("45")));
		}
		if(oldData.containsKey("465")){
			map.put("465",QuoteHelper.formatUsField(oldData.get("465")));
		}
	}

	public void setValueUS(HashMap<String, Object> data) {
		// An empty or null map changes nothing.
		if(data == null || data.size() == 0){
			return;
		}
		if(data.containsKey("466")){
			// An empty info string shows the centred no-data text; otherwise the text is
			// left-aligned.
			if (StringUtil.isEmpty((String) data.get("466"))) {
				infoText.setGravity(Gravity.CENTER);
				infoText.setText(AppUtils.getString(R.string.com_talrotia_nodata));
			} else {
				infoText.setGravity(Gravity.START);
				infoText.setText(data.get("466").toString());
			}
		}
		if(data.containsKey("45")){
			primaryValue = (String) data.get("45");
		}
		if(data.containsKey("465")){
			secondaryValue = (String) data.get("465");
		}
		// For example, an update with only "45" = "1.2" after clearAll shows "1.2/"; a later
		// update with only "465" = "3.4" shows "1.2/3.4".
		if(data.containsKey("45")||data.containsKey("465")){
			epsText.setText(primaryValue+"/"+secondaryValue);

		}
		if(data.containsKey("462")){
			enterpriseText.setText(data.get("462").toString());
		}
		if(data.containsKey("461")){
			cashFlowText.setText(data.get("461").toString());
		}
		if(data.containsKey("463")){
			totalRevenueText.setText(data.get("463").toString());
		}
		if(data.containsKey("459")){
			operatingRevenueText.setText(data.get("459").toString());
		}
		if(data.containsKey("460")){
			bookValueText.setText(data.get("460").toString());
		}
	}


	/**
	 * An empty code is ignored and the previous code stays; nothing is cleared or requested here.
	 */
	public void updateCode(String stockCode){
		if(TextUtils.isEmpty(stockCode))
			return;
		this.stockCode = stockCode;
	}

	public View getDividendView() {
		return dividendView;
	}


	public View getFinView() {
		return finView;
	}

	public View getInfoView(){
		return infoView;
	}
}
