/*
 * Builds a panel with an embedded web page and rows for dividend, ADR and a hidden marginable
 * entry, each opening a common activity by number. initView inflates the layout and wires the
 * rows. sendRequest only posts a page load to the handler it is given, and removeRequest does
 * nothing.
 */
package app.brilerel;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.mq.setting.SettingHelper;

/**
 * 美国指数H5+美股融资，股息，ADR
 */
public class UsIndexPart extends QuoteRequestBase {
	/**
	 * Set in initView. Only read in requestUsIndexWebView, which loads nothing while it is null.
	 */
	private MyWebView webView;
	private View rootView;
	/**
	 * Stored by initView, but requestUsIndexWebView posts to the handler passed into sendRequest,
	 * not to this one.
	 */
	private Handler handler;

	public void initView(LinearLayout parentLayout, Handler handler) {
		this.handler = handler;
		// Sets the inherited isActive flag from the same configuration check that HkShortSellPart
		// uses.
		isActive = ConfigurationUtils.isHkQuoteTypeSs();
		LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
		rootView = inflater.inflate(R.layout.com_talrotia_market_us_index_part, null);
		webView = (MyWebView) rootView.findViewById(R.id.mywebview);
		LinearLayout marginableLL = (LinearLayout) rootView.findViewById(R.id.marginableLL);
		marginableLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarginable(v);
            }
        });
		// The marginable row keeps its click handler but starts hidden, so it cannot be tapped
		// until it is made visible.
		marginableLL.setVisibility(View.GONE);

		rootView.findViewById(R.id.dividendLL).setOnClickListener(new View.OnClickListener() { //选择股息
			@Override
			public void onClick(View v) {
				// The title is assigned first and screen 995 is started after it; the ADR row does
				// the same with screen 13.
				AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_hk_dividend);
				AppUiHelper.startCommonAct(995);
			}
		});
		rootView.findViewById(R.id.adrLL).setOnClickListener(new View.OnClickListener() { //选择adr
			@Override
			public void onClick(View v) {
				AppUiHelper.pendingTitle = AppUtils.getString(R.string.com_talrotia_market_us_adr);
				AppUiHelper.startCommonAct(13);
			}
		});
		setupClicks();
		parentLayout.addView(rootView);
	}

	/**
	 * Only resizes the three row icons to 30 by 30; no listeners are set here.
	 */
	private void setupClicks() {
		AppUtils.reSizeView(rootView.findViewById(R.id.icon_marginable), 30, 30);
		AppUtils.reSizeView(rootView.findViewById(R.id.icon_dividend), 30, 30);
		AppUtils.reSizeView(rootView.findViewById(R.id.icon_adr), 30, 30);
	}

	private static void openMarginable(View v) {
		AppUiHelper.startCommonAct(10052);
	}

	private void requestUsIndexWebView(Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					// The URL is the resource base, plus light when the background setting is
					// white, plus an upcolor parameter of red or green taken from the up/down
					// colour setting.
					String upDown = "&upcolor=" + (SettingLibHelper.upDownColor == SettingLibHelper.RED_UP ? "red" : "green");
					webView.loadUrl(AppUtils.getString(R.string.com_talrotia_indexbar_us_expand_url) + (SettingHelper.bgColor == SettingHelper.WHITE ? "light" : "") + upDown);
				}
			}
		});
	}

	/**
	 * type, title and ischange are ignored; every call reloads the page.
	 */
	@Override
	public void sendRequest(int type, Handler handler, String title, boolean ischange) {
		requestUsIndexWebView(handler);
	}

	@Override
	public void removeRequest() {
	}
}
