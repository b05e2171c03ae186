/*
 * Renders article HTML inside a WebView and lets script in the page call back into Java.
 * loadArticleData can wrap bracketed stock codes in clickable spans. It then either adds style
 * blocks (newsType 7) or fills an HTML header template, rewrites image tags for lazy loading and
 * injects script tags, and loads the result against an asset base URL. Script calls arrive through
 * the JavaScriptInterface registered as "talrotia", which moves them to the main thread and
 * forwards them to listeners. The web client tracks load flags, sets text zoom and routes link
 * taps to intents, while the chrome client shows full-screen video in a landscape dialog.
 */
package com.talrotia.android.tablenews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.annotation.Keep;
import androidx.viewpager.widget.ViewPager;

import app.log.Logger;
import app.chart2.NewsAuthorUtils;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A WebView that renders article content and turns stock codes into clickable elements.
 */
public class ArticleWebView extends WebView {
	/**
	 * Matches inline declarations such as "width: 640px". The repeated group has an empty
	 * alternative, so widths with fewer than three digits also match.
	 */
	private static final Pattern widthPattern = Pattern.compile("width: (0|1|2|3|4|5|6|7|8|9|){3,10}px");
	private static final Pattern bodyPattern = Pattern.compile("<body>(.+?)</body>");
	/**
	 * Five digits in ASCII or full-width parentheses, for example "(00700)" or "（00700）".
	 */
	private static final Pattern fiveDigitCodePattern = Pattern.compile("[\\(（][\\d]{5}[）\\)]");
	/**
	 * Six digits after one of three exchange characters and an ASCII, full-width or small-form
	 * colon, inside either parenthesis style.
	 */
	private static final Pattern shenzhenCodePattern = Pattern.compile("[\\(（][深滬沪][:：\ufe55][\\d]{6}[）\\)]");
	/**
	 * An optional SH or SZ prefix with a colon, then six digits; wrapStockCodes applies it only
	 * when lang is EN.
	 */
	private static final Pattern stockCodePattern = Pattern.compile("[\\(（]((SH|SZ)[:：\ufe55])?[\\d]{6}[）\\)]");
	/**
	 * Group 1 spans the whole input and group 2 is the first 5 or 6 digit run with non-digits on
	 * both sides. For "(00700)", group 1 is "(00700)" and group 2 is "00700".
	 */
	private static final Pattern codeDigitsPattern = Pattern.compile("(.*[^\\d]+([\\d]{5,6})[^\\d]+.*)");
	private static final Pattern imgSrcPattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
	/**
	 * Group 1 captures the literal "src" attribute name inside an img tag.
	 */
	private static final Pattern imgTagSrcPattern = Pattern.compile("<img[^>]+(src)\\s*=\\s*['\"][^'\"]+['\"][^>]*>");
	private static final Pattern iframeSrcPattern = Pattern.compile("<iframe[^>]+(src)\\s*=\\s*['\"][^'\"]+['\"][^>]*>");
	private static final Pattern videoSrcPattern = Pattern.compile("<video[^>]+(src)\\s*=\\s*['\"][^'\"]+['\"][^>]*>");
	private static final Pattern linkHrefPattern = Pattern.compile("\\<a\\s*[^\\<\\>]*(href=\"([^\\\"]*))\"\\s*[^\\<\\>]*>");

	/**
	 * Compared case-insensitively to "EN" in wrapStockCodes.
	 */
	private String lang = "TC";
	/**
	 * The final markup last passed to loadDataWithBaseURL.
	 */
	private String html = "";
	/**
	 * Latest load progress reported by the chrome client.
	 */
	private int progress = 0;
	/**
	 * Created on the first onShowCustomView and reused after that; destroy dismisses it and sets
	 * it to null.
	 */
	private FullscreenDialog fullscreenDialog;

	/**
	 * Receives codes whose full-width digits have been converted to ASCII, on the main thread.
	 * Setting this listener also turns on stock-code wrapping in loadArticleData.
	 */
	public interface StockClickListener {
		void OnStockCodeClicked(String stockCode);
		void OnStockBuyClicked(String stockCode);
		void OnStockSellClicked(String stockCode);
	}

	public interface ParamJsonListener {
		void onParamJsonReceived(String paramJson);
	}

	/**
	 * Mirrors the web client's page start, finish and error callbacks.
	 */
	public interface WebViewLoadingListener {
		void onPageStarted2(WebView view, String url);
		void onPageFinished2(WebView view, String url);
		void onReceivedError2(WebView view);
	}

	/**
	 * Holds the page's full-screen custom view in a black full-match frame. Showing it locks the
	 * host Activity to landscape, and dismissing it sets portrait.
	 */
	private static class FullscreenDialog extends Dialog {
		private WeakReference<Context> contextRef;
		private FrameLayout container;

		private FullscreenDialog(Context context) {
			super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// A weak reference keeps the dialog from holding the Activity reachable.
			contextRef = new WeakReference<>(context);
			// The title feature must be requested before content is set. super.setContentView is
			// used here because this class overrides setContentView to add into the container
			// instead.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			container = new FrameLayout(context);
			container.setBackgroundColor(Color.BLACK);
			super.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		/**
		 * Copies the current window attributes, forces full width and height with no margins and
		 * centered gravity, and clears the dim-behind flag.
		 */
		private void applyFullscreenFlags() {
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			Window window = this.getWindow();
			if (window != null) {
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				layoutParams.copyFrom(window.getAttributes());
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.horizontalMargin = 0;
				layoutParams.verticalMargin = 0;
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(layoutParams);
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}

		@Override
		public void dismiss() {
			// The isShowing guard means a second call, from onHideCustomView and then destroy,
			// does not reset the orientation again.
			if (this.isShowing()) {
				if (contextRef != null) {
					Context context = contextRef.get();
					if (context instanceof Activity) {
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				super.dismiss();
			}
		}

		@Override
		public void setContentView(View customView) {
			// Adds the view into the black frame rather than replacing the dialog content. It is
			// called from the OnShowListener each time the dialog is shown.
			if (container != null) {
				customView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				container.addView(customView);
			}
		}

		@Override
		public void show() {
			if (!isShowing()) {
				// Window flags are applied before super.show so the first frame is already full
				// screen.
				this.applyFullscreenFlags();
				if (contextRef != null) {
					Context context = contextRef.get();
					if (context instanceof Activity) {
						((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
				super.show();
			}
		}
	}

	/**
	 * Exposed to page script as the "talrotia" object. Its methods run on a WebView background
	 * thread, so each one posts its work to the view's main thread.
	 */
	public class JavaScriptInterface {
		/**
		 * Full-width digits in order, so a symbol's list index equals its digit value.
		 */
		private final List<String> digitSymbols = Arrays.asList("０", "１", "２", "３", "４", "５", "６", "７", "８", "９");
		private WeakReference<Context> contextRef;

		JavaScriptInterface(Context context) {
			contextRef = new WeakReference<>(context);
		}

		/**
		 * For each character that is a full-width digit, replaces every occurrence with the ASCII
		 * digit at its index, so "００７００" becomes "00700". Each replacement is one character for
		 * one, so the length never changes. The input must be non-null because its length is read
		 * first.
		 */
		private String normalizeDigits(String digitSymbol) {
			final int len = digitSymbol.length();
			for (int i = 0; i < len; i++) {
				if (digitSymbol.length() <= i) {
					continue;
				}

				String s = String.valueOf(digitSymbol.charAt(i));
				final int index = digitSymbols.indexOf(s);
				if (index >= 0) {
					digitSymbol = digitSymbol.replace(digitSymbols.get(index), String.valueOf(index));
				}
			}
			return digitSymbol;
		}

		@Keep @JavascriptInterface
		public void clickedOnStockSpinClicked(final String code) {
			final String normalizedCode = normalizeDigits(code);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (stockClickListener != null) {
						stockClickListener.OnStockCodeClicked(normalizedCode);
					}
				}
			};

			// Runs inline when already on the main thread; otherwise it posts so that listeners
			// always run on the UI thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				ArticleWebView.this.post(runnable);
			} else {
				runnable.run();
			}
		}

		@Keep @JavascriptInterface
		public void clickedOnStockBuyClicked(final String code) {
			final String normalizedCode = normalizeDigits(code);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (stockClickListener != null) {
						stockClickListener.OnStockBuyClicked(normalizedCode);
					}
				}
			};

			if (Looper.myLooper() != Looper.getMainLooper()) {
				ArticleWebView.this.post(runnable);
			} else {
				runnable.run();
			}
		}

		@Keep @JavascriptInterface
		public void clickedOnStockSellClicked(final String code) {
			final String normalizedCode = normalizeDigits(code);
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (stockClickListener != null) {
						stockClickListener.OnStockSellClicked(normalizedCode);
					}
				}
			};

			if (Looper.myLooper() != Looper.getMainLooper()) {
				ArticleWebView.this.post(runnable);
			} else {
				runnable.run();
			}
		}

		@Keep @JavascriptInterface
		public void toJson(final String json) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					paramJson = json;
					if (paramJsonListener != null) {
						paramJsonListener.onParamJsonReceived(json);
					}
				}
			};

			if (Looper.myLooper() != Looper.getMainLooper()) {
				ArticleWebView.this.post(runnable);
			} else {
				runnable.run();
			}
		}
	}

	/**
	 * Weak so the view does not extend its Context's life; OverrideUrlHandling and refreshFontSize
	 * check it before use.
	 */
	private WeakReference<Context> contextRef;
	private WebViewLoadingListener loadingListener;
	/**
	 * Cleared at page start and set by stopLoading.
	 */
	private boolean stopped;
	/**
	 * Cleared at page start and set by onReceivedError.
	 */
	private boolean errorReceived;
	/**
	 * Set to 20 in the constructor and 22 in init, then replaced by
	 * NewsAuthorUtils.getContentSize() in setTextSize.
	 */
	private int fontSize;
	private String paramJson;
	private ParamJsonListener paramJsonListener;
	/**
	 * Makes onPause and onResume idempotent, so the superclass sees each transition only once.
	 */
	private boolean paused;
	/**
	 * False from page start until onPageFinished.
	 */
	private boolean pageLoaded;
	private StockClickListener stockClickListener;

	public ArticleWebView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.webViewStyle);
		stopped = false;
		errorReceived = false;
		paused = false;
		pageLoaded = false;
		fontSize = 20;
		init(context);
	}

	/**
	 * Walks up the ancestors and returns the first ViewPager, list, grid or scroll container. If
	 * the chain reaches a non-View parent first, it returns that parent; it returns null when the
	 * view is detached.
	 */
	private ViewParent findInterceptingParent(View subject) {
		ViewParent parent = subject.getParent();
		if (parent == null) {
			return parent;
		}
		
		if (parent instanceof ViewPager 
				|| parent instanceof AbsListView
				|| parent instanceof ScrollView
				|| parent instanceof HorizontalScrollView
				|| parent instanceof GridView) {
			return parent;
		} else if (parent instanceof View) {
			return findInterceptingParent((View) parent);
		}
		return parent;
	}
	
	/**
	 * Returns the full text of each non-overlapping match in order, duplicates included; it
	 * returns an empty list when nothing matches.
	 */
	private List<String> findAllMatches(String text, Pattern pattern) {
		List<String> matchedStringList = new ArrayList<>();
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			matchedStringList.add(matcher.group());
		}
		return matchedStringList;
	}

	/**
	 * Clients are installed before settings, and setupWebSettings registers the JavaScript
	 * interface.
	 */
	private void init(Context context) {
		this.contextRef = new WeakReference<>(context);
		this.fontSize = 22;
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setupChromeClient();
		this.setupWebClient(context);
		this.setupWebSettings(context);
		this.setBackgroundColor(Color.WHITE);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
	}

	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		// Builds an ACTION_SEND intent typed message/rfc822, so only email-capable apps are
		// offered.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.setType("message/rfc822");
		return intent;
	}

	/**
	 * Removes LF and CR so the match lists are built from single-line text.
	 */
	private static String stripLineBreaks(String htmlString) {
		return htmlString.replace("\n", "").replace("\r", "");
	}

	private String getStockSpanTemplate() {
		// $1 is the whole matched code as displayed, and $2 is the digit run passed to the script
		// callback.
		return "<span style=\"color:#0079FF;  font-size:95%;\" onclick=\"talrotia.clickedOnStockSpinClicked('$2');\">$1</span>";
	}

	/**
	 * Collects candidate codes and wraps each one in a clickable span. For "(00700)", the digits
	 * "00700" have length 5, so no validation is done and the entry maps to the span showing
	 * "(00700)" with '00700' in its onclick. Six-digit codes are wrapped only when
	 * AppUtils.checkCodevalid returns 1 or 2. The LinkedHashMap drops duplicates, and each key is
	 * then replaced literally everywhere in the original HTML.
	 */
	private String wrapStockCodes(String htmlString) {
		String strippedContent = stripLineBreaks(htmlString);

		//match "(?xxxxx)"
		List<String> codeList = findAllMatches(strippedContent, fiveDigitCodePattern);

		//match "(深,滬,沪:?号码)"
		codeList.addAll(findAllMatches(strippedContent, shenzhenCodePattern));

		if (lang.equalsIgnoreCase("EN")) {
			//match "([SH,SZ:]?xxxxxx)"
			codeList.addAll(findAllMatches(strippedContent, stockCodePattern));
		}

		Map<String, String> overrideCodeList = new LinkedHashMap<>();
		for (String originalCode : codeList) {
			String codeOnly5 = "";
			Matcher matched = codeDigitsPattern.matcher(originalCode);
			if (matched.find()) {
				codeOnly5 = matched.group(2);
			}

			boolean shouldRenderSpan = true;
			if (codeOnly5 != null && codeOnly5.length() == 6) {
				int stockType = AppUtils.checkCodevalid(codeOnly5);
				if (stockType != 1 && stockType != 2) {
					shouldRenderSpan = false;
				}
			}

			if (shouldRenderSpan) {
				// The matcher's replaceAll resets it and applies the template once, because group
				// 1 covers the whole string.
				overrideCodeList.put(originalCode, matched.replaceAll(this.getStockSpanTemplate()));
			}
		}

		String result = htmlString;
		for (Map.Entry<String, String> entry : overrideCodeList.entrySet()) {
			result = result.replace(entry.getKey(), entry.getValue());
		}

		return result;
	}

	/**
	 * Rewrites every "src" inside each img tag so the tag gets an inline GIF data URI as src, the
	 * b-lazy class, and the original URL in data-src. For example, <img src="a.jpg"> gains
	 * data-src="a.jpg". The matcher keeps scanning the original string, because result is a new
	 * string after each replace, and identical tags are rewritten together.
	 */
	private String lazyLoadImages(String htmlString) {
		String result = htmlString;

		Matcher matcher = imgTagSrcPattern.matcher(result);
		while (matcher.find()) {
			// groupCount() is 1, so only group 0, the whole tag, is examined.
			for (int i = 0; i < matcher.groupCount(); ++i) {
				String srcGroup = matcher.group(i);
				if (srcGroup != null && srcGroup.contains("src")) {
					result = result.replace(srcGroup, srcGroup.replace("src", " src=\"data:image/gif;base64,R0lGODlhAQABAAAAACH5BAEKAAEALAAAAAABAAEAAAICTAEAOw==\" class=\"b-lazy\" data-src"));
				}
			}
		}

		return result;
	}

	private void setupChromeClient() {
		this.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onHideCustomView() {
				if (fullscreenDialog != null) {
					fullscreenDialog.dismiss();
				}

				super.onHideCustomView();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progress = newProgress;
			}

			@Override
			public void onShowCustomView(final View customView, final CustomViewCallback callback) {
				super.onShowCustomView(customView, callback);
				if (customView != null) {
					final Context context = getContext();
					if (context != null) {
						if (fullscreenDialog == null) {
							fullscreenDialog = new FullscreenDialog(context);
						}
						fullscreenDialog.setOnDismissListener(new Dialog.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								callback.onCustomViewHidden();
							}
						});
						fullscreenDialog.setOnShowListener(new Dialog.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialogInterface) {
								if (fullscreenDialog != null) {
									fullscreenDialog.setContentView(customView);
								}
							}
						});
						fullscreenDialog.show();
					}
				}
			}
		});
	}
	
	/**
	 * Replaces inline pixel widths that would exceed the screen. For "width: 640px" at a density
	 * of 2, dip2px gives 1280. That is more than a screenShortSide of 1080, so every occurrence
	 * becomes "width: 100% !important"; narrower widths stay as they are.
	 */
	private String fitImageWidths(String htmlString) {
		String result = htmlString;

		String strippedContent = stripLineBreaks(result);
		List<String> widthList = findAllMatches(strippedContent, widthPattern);
		Map<String, String> overrideWidthList = new LinkedHashMap<>();
		for (String widthPx : widthList) {
			overrideWidthList.put(widthPx, widthPx);
		}

		for (Map.Entry<String, String> entry : overrideWidthList.entrySet()) {
			String onlyNumberWidthPx = entry.getKey().replace("width: ", "").replace("px", "");
			float numberWidthDip = StringUtil.parseFloat(onlyNumberWidthPx);

			int numberWidthPx = (int) AppUtils.dip2px(AppUtils.context, numberWidthDip);
			if (numberWidthPx > AppUtils.screenShortSide) {
				// The key holds only letters, digits, a colon and a space, so using it as a regex
				// matches it literally.
				result = result.replaceAll(entry.getKey(), "width: 100% !important");
			}
		}

		return result;
	}

	private void setupWebClient(final Context context) {
		this.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				Logger.debug("ArticleWebView", url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pageLoaded = true;
				refreshFontSize();
				if (loadingListener != null) {
					loadingListener.onPageFinished2(view, url);
				}

				if (view != null && paramJsonListener != null) {
					// Runs the page's getParamJson() and passes the result back through
					// talrotia.toJson.
					view.loadUrl("javascript:talrotia.toJson(getParamJson());");
				}

				setupWebSettings(context);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				errorReceived = false;
				pageLoaded = false;
				stopped = false;
				refreshFontSize();
				if (loadingListener != null) {
					loadingListener.onPageStarted2(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				errorReceived = true;
				if (loadingListener != null) {
					loadingListener.onReceivedError2(view);
				}
			}

			// for api < 21
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (! OverrideUrlHandling(url)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
					}
				} catch (Exception ignored) {
				}
				return true;
			}
			// for api level >= 21
			@Override@TargetApi(21)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				try {
					if (request != null && request.getUrl() != null) {
						if (! OverrideUrlHandling(request.getUrl().toString())) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
							context.startActivity(intent);
						}
					}
				} catch (Exception ignored) {
				}
				return true;
			}
		});
	}

	/**
	 * Serves cached copies before the network and turns off cross-origin access from file URLs. It
	 * enables JavaScript and registers the interface under "talrotia", the name used by the span
	 * template and the onPageFinished script.
	 */
	private void setupWebSettings(Context context) {
		WebSettings webSettings = super.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(context.getCacheDir().getPath());
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setJavaScriptEnabled(true);
		this.addJavascriptInterface(new JavaScriptInterface(context), "talrotia");
	}
	
	/**
	 * Returns true only when a mailto URL was turned into an email intent. It returns false for
	 * other URLs, a cleared Context or an exception, and the caller then tries ACTION_VIEW.
	 */
	protected boolean OverrideUrlHandling(String url) {
		try {
			if (this.contextRef != null) {
				Context context = this.contextRef.get();
				if (context == null) {
					return false;
				}
				
				if (url.startsWith("mailto:")) {
					MailTo mailTo = MailTo.parse(url);
					context.startActivity(newEmailIntent(
							context.getApplicationContext(), mailTo.getTo(),
							mailTo.getSubject(), mailTo.getBody(),
							mailTo.getCc()));
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception ignored) {
		}
        return false;
	}

	public String addJsLibToScript(String htmlString) {
		final String JS_JQUERY = "<script src=\"file:///android_asset/html/jquery.js\" type=\"text/javascript\"></script>";
		final String JS_BLAZY = "<script src=\"file:///android_asset/html/blazy.js\" type=\"text/javascript\"></script>";
		final String JS_ALBUM = "<script src=\"file:///android_asset/html/album_js_aos.js\" type=\"text/javascript\"></script>";
		final String JS_TALROTIA = "<script src=\"file:///android_asset/html/talrotia.js\" type=\"text/javascript\"></script>";

		String result = htmlString.replace("<body>", JS_JQUERY + JS_BLAZY + JS_ALBUM + "<body>");
		result = result.replace("</body>", "</body>" + JS_TALROTIA);

		return result;
	}

	/**
	 * Marked deprecated so callers get a warning; this class reads its settings through
	 * super.getSettings().
	 */
	@Override
	@Deprecated
	public WebSettings getSettings() {
		return super.getSettings();
	}
	
	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	/**
	 * Dismisses the dialog, stops loading and detaches both clients so no callbacks arrive
	 * afterwards. It removes the view from its parent before super.destroy, which must run on a
	 * detached WebView.
	 */
	@Override
	public void destroy() {
		if (fullscreenDialog != null) {
			if (fullscreenDialog.isShowing()) {
				fullscreenDialog.dismiss();
			}
			fullscreenDialog = null;
		}

		this.stopLoading();
		this.setWebChromeClient(null);
		this.setWebViewClient(null);
		ViewParent parent = getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(this);
		}
		removeAllViews();
		clearHistory();
		freeMemory();
		clearCache(true);
		super.destroy();
	}

	@Override
	public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent p = findInterceptingParent(this);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				overScrolled = false;
				// Disallow ScrollView to intercept touch events.
				if (p != null)
					p.requestDisallowInterceptTouchEvent(true);
				break;
			default:
				// Allow ScrollView to intercept touch events.
				if (p != null)
					p.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (p != null)
					p.requestDisallowInterceptTouchEvent(overScrolled == false);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a size near the 30-bit MeasureSpec limit lets the view measure to
		// its full content height inside a scrolling parent.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * True while the last scroll was clamped at an edge, and reset on each ACTION_DOWN.
	 */
	private boolean overScrolled = false;

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		overScrolled = clampedX || clampedY;
	}

	@Override
	public void onPause() {
		if (!paused) {
			this.paused = true;
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		if (this.paused) {
			super.onResume();
			this.paused = false;
		}
	}

	/**
	 * Skips the zoom update once the Context has been collected.
	 */
	public void refreshFontSize() {
		if (this.contextRef != null && this.contextRef.get() != null) {
			this.setTextSize();
		}
	}

	@Override
	public void reload() {
		// Clearing the cache first makes reload fetch fresh content despite
		// LOAD_CACHE_ELSE_NETWORK.
		this.clearCache(true);
		super.reload();
	}

	public void setEnableCache(boolean cacheEnabled) {
		WebSettings settings = super.getSettings();
		if (cacheEnabled) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}


	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Replays JSON that has already arrived to the new listener right away.
	 */
	public void setOnGetParamJsonJSInterfaceFoundListener(ParamJsonListener listener) {
		paramJsonListener = listener;
		if (paramJson != null) {
			paramJsonListener.onParamJsonReceived(paramJson);
		}
	}

	public void setTextSize() {
		// zoom = round((4 + fontSize) * 100 / 22). A size of 18 gives 100%, and a size of 22 gives
		// 26 * 100 / 22 = 118.18, so 118%.
		this.fontSize = NewsAuthorUtils.getContentSize();
		int zoomPercentage = (int) Math.round(1.0 * (4 + fontSize ) * 100 / 22);
		WebSettings settings = super.getSettings();
		settings.setTextZoom(zoomPercentage);
		this.requestLayout();
	}

	@Override
	public void stopLoading() {
		super.stopLoading();
		this.stopped = true;
	}

	/**
	 * Null data is treated as empty. Stock wrapping runs only when a click listener is set.
	 * newsType 7 puts the fragment between style blocks and fits its widths, with no template or
	 * scripts. Other types fill the "[body-content]" placeholder of the header template, lazy-load
	 * images, add scripts, permit full-screen iframes and set the body style.
	 */
	public void loadArticleData(Context context, String data, int newsType) {
		if (data == null) {
			data = "";
		}

		if (stockClickListener != null) {
			data = wrapStockCodes(data);
		}
		html = data;

		if (newsType == 7) {
			html = fitImageWidths(html);
			String ifrmStyle = "<style>" + AppUtils.getString(R.string.com_talrotia_content_webstyle_iframe);
			ifrmStyle = ifrmStyle + AppUtils.getString(R.string.com_talrotia_content_webstyle_video) +"</style>";

			String imgStyle = "<style>" + AppUtils.getString(R.string.com_talrotia_content_webimgstyle) +"</style>";
			html =  ifrmStyle + html + imgStyle;
		} else {
			html = context.getString(R.string.htmlHeader);
			html = html.replace("[body-content]", data);
			html = lazyLoadImages(html);
			html = addJsLibToScript(html);
			html = html.replace("<iframe", "<iframe allowfullscreen");
			html = html.replace("<body>", "<body style=\"background-color:transparent;word-wrap:break-word;\">");
		}

		loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	}

	public void setOnStockClickableElementClickedListener(StockClickListener listener) {
		this.stockClickListener = listener;
	}

	public void setOnWebViewLoadingListener(WebViewLoadingListener listener) {
		loadingListener = listener;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}
}
