/*
 * Builds a row of tabs with a WebView below it that shows company information pages for a stock
 * code. infoType picks which tabs are wired: 0 gives two, any other value six. The market, judged
 * by whether the code is numeric, picks the labels, URLs and analytics screen names in setupTabs.
 * selectedIndex indexes urls and gaScreens, while highlightTab takes a position in tabs; on the
 * six-tab set the two differ by 2 minus marketType. After a page loads, its script reports the
 * body height to resize, which sizes the WebView and the loading view.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import java.util.Arrays;
import java.util.List;

/**
 * 股票信息抬头tab的view
 *
 * 1. 通过打开不同的H5链接实现更多数据的入口
 * 2. 通过 JS 同步 H5 的界面高度为 WebView 的高度
 * 3. 通过 addJavascriptInterface 添加一个可调用的 Java 对象让 JS 调用对应方法
 * 4. WebView 加载完 H5 数据后通过 JS 调用到 resize获得 H5 高度
 * 5. WebView 在方法内同步调整控件的实际高度
 */
public class Quote_Part_Info {
    /**
     * 0 selects the two-tab layout info1; any other value selects the six-tab layout info2. Set
     * once in the constructor.
     */
    private int infoType;

    private int activeColor;
    private int inactiveColor;
    private Drawable activeBg;
    private Drawable inactiveBg;

    private String code = "";
    private TransTextView[] tabs;
    /**
     * Index into urls and gaScreens, not into tabs.
     */
    private int selectedIndex;
    private String[] urls;
    private String[] gaScreens;
    private int marketType = -1; // -1: 未设定, 0: 港股, 1: A 股
    private List<String> labels; // 标题
    private View progressBar;
    private WebView webView;
    private LinearLayout info1Layout;
    private LinearLayout info2Layout;

    /**
     * Zero means no height has been given yet.
     */
    private int loadingHeight;

    private View tabView;

    private TransTextView cpTab;
    private TransTextView boTab;
    private TransTextView frTab;
    private TransTextView plTab;
    private TransTextView fpTab;
    private TransTextView peTab;
    private TransTextView ssTab;
    private TransTextView drTab;

    /**
     * initViews builds the views but leaves labels, URLs and selection to setupTabs. Because
     * marketType starts at -1, that runs on the first updateCode.
     */
    Quote_Part_Info(int type) {
        infoType = type;

        inactiveColor = AppUtils.getColor(R.color.com_talrotia_sub_section_inactive_txt);
        activeColor = AppUtils.getColor(R.color.com_talrotia_sub_section_active_txt);
        activeBg = AppUtils.getDrawable(R.drawable.com_talrotia_market_hk_select_bg);
        inactiveBg = AppUtils.getDrawable(R.drawable.com_talrotia_market_hk_unselect_bg);

        initViews();
    }

    /**
     * On the six-tab set the URL index is the tab position plus 2 minus marketType. For A shares
     * (1) the fr tab gives 2 - 1 = 1, the second A-share URL; for Hong Kong (0) it gives 2.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if(i == R.id.infocp){
                selectedIndex = 0;
                highlightTab(0);
            }else if(i == R.id.infobo){
                selectedIndex = 1;
                highlightTab(1);
            }else if(i == R.id.infofr){
                selectedIndex = 2 - marketType;
                highlightTab(0);
            }else if(i == R.id.infopl){
                selectedIndex = 3 - marketType;
                highlightTab(1);
            }else if(i == R.id.infofp){
                selectedIndex = 4 - marketType;
                highlightTab(2);
            }else if(i == R.id.infope){
                selectedIndex = 5 - marketType;
                highlightTab(3);
            }else if(i == R.id.infoss){
                selectedIndex = 6 - marketType;
                highlightTab(4);
            }else if(i == R.id.infodr){
                selectedIndex = 7 - marketType;
                highlightTab(5);
            }

            // 记录 GA
            AppUiHelper.setGAscreen(gaScreens[selectedIndex]);

            loadCurrentUrl();
        }
    };

    /**
     * Rebuilds labels, urls and gaScreens for the current market and resets selectedIndex to the
     * first page of this tab set. marketType -1 or 0 takes the Hong Kong branch, which fills
     * indexes up to 7 and so needs a label array of at least eight entries; the A-share branch
     * fills six.
     */
    private void setupTabs() {
        // 港股
        if (marketType <= 0) {
            labels = Arrays.asList(AppUtils.resources.getStringArray(R.array.com_talrotia_companyinfo_hk));

            urls = new String[labels.size()];
            urls[0] = AppUtils.getString(R.string.com_talrotia_company_profile_url);
            urls[1] = AppUtils.getString(R.string.com_talrotia_business_review_url);
            urls[2] = AppUtils.getString(R.string.com_talrotia_financial_ratio_url);
            urls[3] = AppUtils.getString(R.string.com_talrotia_profit_loss_url);
            urls[4] = AppUtils.getString(R.string.com_talrotia_financial_position_url);
            urls[5] = AppUtils.getString(R.string.com_talrotia_profit_estimation_url);
            urls[6] = AppUtils.getString(R.string.com_talrotia_short_sell_url);
            urls[7] = AppUtils.getString(R.string.com_talrotia_dividend_url);

            gaScreens = new String[labels.size()];
            gaScreens[0] = "Quote_compInfo_compro";
            gaScreens[1] = "Quote_compInfo_busreview";
            gaScreens[2] = "Quote_compInfo_finratio";
            gaScreens[3] = "Quote_compInfo_profitloss";
            gaScreens[4] = "Quote_compInfo_finpo";
            gaScreens[5] = "Quote_compInfo_profitest";
            gaScreens[6] = "Quote_compInfo_shortsell";
            gaScreens[7] = "Quote_compInfo_dividend";

            // Hong Kong's six-tab set starts at URL index 2, which is 2 - marketType with
            // marketType 0.
            selectedIndex = infoType == 0 ? 0 : 2;
            info1Layout.setVisibility(infoType == 0 ? View.VISIBLE : View.GONE);
            info2Layout.setVisibility(infoType == 0 ? View.GONE : View.VISIBLE);

            if (infoType == 0) {
                cpTab.setText(labels.get(0));
                boTab.setText(labels.get(1));
            } else {
                frTab.setText(labels.get(2));
                plTab.setText(labels.get(3));
                fpTab.setText(labels.get(4));
                peTab.setText(labels.get(5));
                ssTab.setText(labels.get(6));
                drTab.setText(labels.get(7));
                // Shown for Hong Kong; for A shares it is made INVISIBLE, keeping its space,
                // because only five pages follow the profile.
                drTab.setVisibility(View.VISIBLE);
            }
        } else { // A 股
            labels = Arrays.asList(AppUtils.resources.getStringArray(R.array.com_talrotia_companyinfo_ashare));

            urls = new String[labels.size()];
            urls[0] = AppUtils.getString(R.string.com_talrotia_ashare_company_profile_url);
            urls[1] = AppUtils.getString(R.string.com_talrotia_ashare_dividend_url);
            urls[2] = AppUtils.getString(R.string.com_talrotia_ashare_profit_loss_url);
            urls[3] = AppUtils.getString(R.string.com_talrotia_ashare_financial_position_url);
            urls[4] = AppUtils.getString(R.string.com_talrotia_ashare_cashflow_url);
            urls[5] = AppUtils.getString(R.string.com_talrotia_ashare_financial_ratio_url);

            gaScreens = new String[labels.size()];
            gaScreens[0] = "Quote_compInfo_compro";
            gaScreens[1] = "Quote_compInfo_dividend";
            gaScreens[2] = "Quote_compInfo_profitloss";
            gaScreens[3] = "Quote_compInfo_finpo";
            gaScreens[4] = "Quote_compInfo_cashflow";
            gaScreens[5] = "Quote_compInfo_finratio";

            // For A shares the six-tab set starts at URL index 1 (2 - 1), and info1Layout stays
            // hidden for either infoType.
            selectedIndex = infoType == 0 ? 0 : 1;
            info1Layout.setVisibility(View.GONE);
            info2Layout.setVisibility(infoType == 0 ? View.GONE : View.VISIBLE);

            // Labels 1 to 5 fill the first five tabs; label 0, the profile page, has no tab in
            // this set.
            if (infoType == 1) {
                frTab.setText(labels.get(1));
                plTab.setText(labels.get(2));
                fpTab.setText(labels.get(3));
                peTab.setText(labels.get(4));
                ssTab.setText(labels.get(5));
                drTab.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A position outside tabs leaves every tab inactive.
     */
    private void highlightTab(int selected){
        for(int i = 0; i<tabs.length; i++){
            if(i == selected) {
                AppUtils.setBackgroundDrawable(tabs[i], activeBg);
                tabs[i].setTextColor(activeColor);
            }else{
                AppUtils.setBackgroundDrawable(tabs[i], inactiveBg);
                tabs[i].setTextColor(inactiveColor);
            }
        }
    }

    /**
     * 根据现在选择的 index 作为链接在 webview 上加载界面
     */
    private void loadCurrentUrl() {
        // An index past the end of urls loads nothing. The code is appended straight after the
        // stored URL, so each URL string must end where the code belongs, and "&style=big" follows
        // it.
        if(urls.length > selectedIndex) {
            // add style=big to request h5 big font
            webView.loadUrl(urls[selectedIndex] + code + "&style=big");
        }
    }

    /**
     * 完成界面初始化
     */
    public void initViews() {
        // load view from xml
        tabView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_a_stock_tab_info, null);

        // Both layouts are looked up for either infoType because setupTabs toggles their
        // visibility; only one set of tab views is bound.
        info1Layout = tabView.findViewById(R.id.info1);
        info2Layout = tabView.findViewById(R.id.info2);
        if (infoType == 0) {
            cpTab = tabView.findViewById(R.id.infocp);
            boTab = tabView.findViewById(R.id.infobo);
            tabs = new TransTextView[]{cpTab, boTab};
        } else {
            frTab = tabView.findViewById(R.id.infofr);
            plTab = tabView.findViewById(R.id.infopl);
            fpTab = tabView.findViewById(R.id.infofp);
            peTab = tabView.findViewById(R.id.infope);
            ssTab = tabView.findViewById(R.id.infoss);
            drTab = tabView.findViewById(R.id.infodr);
            tabs = new TransTextView[]{frTab, plTab, fpTab, peTab, ssTab, drTab};
        }
        for (TransTextView tab : tabs) {
            tab.setOnClickListener(tabClickListener);
        }

        // ui elements
        progressBar = tabView.findViewById(R.id.myprogressbar_id);
        // A nonzero loadingHeight from setLoadingHeight replaces the progress view's layout
        // height.
        if (loadingHeight != 0) {
            progressBar.getLayoutParams().height = loadingHeight; // 用父层传入的高覆盖 loading 的高
        }
        webView = tabView.findViewById(R.id.webview);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条一点空间
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true); // 需要支持 javascript
        webView.getSettings().setUseWideViewPort(false); // 如果设置为false，则WebView不支持HTML的viewport标签
        // The client shows the progress view when a page starts. When it finishes, the client asks
        // the page's script to report its body height to resize.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            // The script call goes through the App interface registered below. The progress view
            // stays up until resize receives a nonzero height.
            @Override
            public void onPageFinished(WebView view, String url) {
                // 不取webview.getContentHeight，而是在js中取
                webView.loadUrl("javascript:App." + "resize" + "(" + "document.body.getBoundingClientRect().height" + ")");
            }

            // Loading the URL here and returning true keeps every navigation, including link taps,
            // inside this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截所有的 URL
                view.loadUrl(url);
                return true;
            }
        });
        // Registers this object as App, the name the onPageFinished script calls; only
        // @JavascriptInterface methods, here resize, are reachable from the page.
        webView.addJavascriptInterface(this, "App"); // 为 JS 添加可以使用的控制 Java 对象
    }

    /**
     * set the loading dialog height
     */
    public void setLoadingHeight(int h) {
        // 修改信息抬头的 Dialog Loading 高度
        if (loadingHeight == 0) {
            // Applied at once only while loadingHeight is still 0; later calls just record the
            // value for initViews.
            if (progressBar != null) {
                progressBar.getLayoutParams().height = h;
            }
        }
        loadingHeight = h;
    }

    /**
     * 更新股票代码，然后会加载信息抬头的界面
     * @param code symbol code
     */
    public void updateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        // A numeric code counts as Hong Kong (0) and anything else as A share (1). A change of
        // market, including the first call from -1, rebuilds the tabs.
        int lastType = marketType;
        if (StringUtil.isNumeric(code)) { // 港股
            marketType = 0;
        } else { // A 股
            marketType = 1;
        }
        if (lastType != marketType) { // 港股和 A 股切换了
            setupTabs();
        }

        // A new code resets to the first page of the current tab set; the same code keeps the
        // selected page and reloads it.
        if (!code.equals(this.code)) {
            this.code = code;
            if (infoType == 0) {
                selectedIndex = 0; // 切换到第一页
            } else {
                selectedIndex = 2 - marketType; // 切换到第一页
            }
        }

        // Turns the URL index back into a tab position. For example, an A-share selectedIndex of 1
        // gives 1 - 2 + 1 = 0, the first tab, and a Hong Kong selectedIndex of 5 gives 3.
        int index = infoType == 0 ? selectedIndex : selectedIndex - 2 + marketType; // 转换 selectedIndex 为选中 tab 的 index
        highlightTab(index); // 设置激活 tab
        loadCurrentUrl();
    }

    public View getTab_InfoView(){
        return tabView;
    }

    /**
     * 给 webview 同步调整界面高度, 通过接口给 html 调用
     * @param h height of the view
     */
    @JavascriptInterface
    @Keep
    public void resize(final float h) {
        // The page's script calls this on a WebView background thread, not the UI thread. A height
        // of 0 is ignored, so the progress view stays visible.
        if(h == 0){
            return;
        }

        // postDelayed 为了让 webview 的 contentHeight 尽量准确
        tabView.postDelayed(new Runnable() {
            // Runs on the UI thread 50 ms later, where the WebView and its layout params can be
            // touched.
            @Override
            public void run() {
                // get real height the latest
                int actualWebviewHeight = (int) (webView.getContentHeight() * webView.getScale());

                // convert original height to real height
                int convertHeight = (int) (h * AppUtils.density);

                // calculate margin
                float margin = 15;
                // if the height margin is smaller than the margin, keep the actual height; otherwise use convert height
                if (!(Math.abs(actualWebviewHeight - convertHeight) < margin * AppUtils.density)) {
                    // The measured height is kept only when it is within 15 dp of the height the
                    // page reported; otherwise the reported height in pixels is used. With density
                    // 2 and a reported 400, the target is 800 px: a measured 820 is kept (20 <
                    // 30), while a measured 700 becomes 800.
                    actualWebviewHeight = convertHeight;
                }

                // adjust webview
                ViewGroup.LayoutParams params = webView.getLayoutParams();
                params.width = AppUtils.screenShortSide;
                params.height = actualWebviewHeight;
                progressBar.setVisibility(View.GONE);
                progressBar.getLayoutParams().height = actualWebviewHeight; // 继续把高度传给 progressBar，是为了让 data loading 和 html loading 之间的高度不变
            }
        }, 50);
    }
}
