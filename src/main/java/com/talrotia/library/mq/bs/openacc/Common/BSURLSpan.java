/*
 * A URLSpan that chooses where a tapped link goes by matching its URL text. Landing links open an
 * in-app common page whose title comes from a numeric content id. URLs containing one of the
 * listed schemes are opened through an external VIEW intent, and weixin links first go through a
 * clipboard, toast and delay step. Any other URL opens as an in-app detail page. The in-app paths
 * pass their title and URL through static fields, which must be set before startCommonAct is
 * called.
 */
package com.talrotia.library.mq.bs.openacc.Common;

import android.widget.Toast;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Browser;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.component.TalrotiaCustomToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class BSURLSpan extends URLSpan {

	private void openCommonPage(Context context, int contentId) {
		// The title is stored in shared static state first, so the started page can read it.
		AppUiHelper.pendingTitle = getLabelForId(context, contentId);
		AppUiHelper.startCommonAct(contentId);
	}

	/**
	 * Only three content ids have labels. Any other id gives an empty title, and the page still
	 * opens.
	 */
	private String getLabelForId(Context context, int contentId) {
		if (contentId == 10011) {
			return context.getString(R.string.com_talrotia_about_us);
		} else if (contentId == 10012) {
			return context.getString(R.string.com_talrotia_branch_phone_address);
		} else if (contentId == 1006) {
			return context.getString(R.string.com_talrotia_deposit_way);
		} else {
			return "";
		}
	}

	private static List<String> SCHEMES = Arrays.asList(
			"whatsapp://", "mailto:", "weixin://", "bsgroup://"
	);

	private boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				// Installed names are lower-cased before the comparison, so packageName only
				// matches if it is already lower-case.
				if (packages.get(i).packageName.toLowerCase(Locale.ENGLISH).equals(packageName))
					return true;
			}
		}
		return false;
	}

	private void openUri(final Uri uri, final Context context) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// EXTRA_APPLICATION_ID makes a browser reuse one window for links from this app.
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
		context.startActivity(intent);
	}

	@Override
	public void onClick(View widget) {
		String url = getURL();
		for (String scheme : SCHEMES) {
			if (url.contains("bsgroup://landing/")) {
				try {
					openCommonPage(widget.getContext(), Integer.parseInt(url.replace("bsgroup://landing/", "")));
				} catch (Exception e) {
					// invalid landing id: nothing to open
				}
				return;
			} else if (url.contains(scheme)) {
				try {
					final Uri uri = Uri.parse(getURL());
					final Context context = widget.getContext();
					// For weixin, the copy message is put on the clipboard and a toast is shown.
					// The app opens 2000 ms later, so the toast appears first. If the app is not
					// installed, only the install toast is shown.
					if ("weixin://".equals(scheme)) {
						String weiXinPkg = AppUtils.getString(R.string.weixin_package_name);
						if (isPackageInstalled(context, weiXinPkg)) {
							ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("label", AppUtils.getString(R.string.weixin_copy_msg));
							if (cmb != null) {
								cmb.setPrimaryClip(clip);
							}
							new TalrotiaCustomToast(AppUtils.mainActivity).setText(AppUtils.getString(R.string.weixin_copy_msg_toast))
							.setDuration(Toast.LENGTH_LONG).show();
							// A Handler created with no Looper argument uses the calling thread's
							// looper. The click runs on the main thread, so the delayed open runs
							// there too.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									openUri(uri, context);
								}
							}, 2000);
						} else {
							new TalrotiaCustomToast(AppUtils.mainActivity).setText(AppUtils.getString(R.string.weixin_install_msg))
							.setDuration(Toast.LENGTH_LONG).show();
						}
					} else {
						openUri(uri, context);
					}
				} catch (ActivityNotFoundException e) {
					Log.w("URLSpan", "Actvity was not found for intent, " + url);
				}
				return;
			}
		}

		// URLs matching no scheme open in the web fragment. The static initialUrl must be set
		// before the page starts, and -1 is passed in place of a content id.
		AppUiHelper.pendingTitle = widget.getContext().getString(R.string.com_talrotia_detail);
		ShortSellWebFragment.initialUrl = getURL();
		AppUiHelper.startCommonAct(-1);
	}

	public BSURLSpan(String url) {
		super(url);
	}
}
