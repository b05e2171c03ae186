/*
 * Shows one child fragment in the common_main container, chosen from currentPage, and wires the
 * title-bar icons around it. onCreateView inflates the layout, then initViews finds the icons,
 * picks and swaps in the child, and only then asks for a center popup ad. Each onResume forwards
 * to the child and asks for a banner ad. Back presses, refresh clicks and UI messages go to the
 * inherited childFM, so the child chosen in initViews drives most behaviour.
 */
package mainpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.centaline.android.R;
import com.talrotia.centaline.vioo.ViooWebpageUrlConstants;
import com.talrotia.centaline.vioo.AdvertisementHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;
import com.talrotia.library.mq.bs.more.Cash.CashDepositFragment;
import com.talrotia.library.mq.bs.more.MoreItemFragment;

import java.util.List;

import app.model.RefreshItem;
import app.calendar.PlaceholderFragment;
import app.futures.FutureWatchlistEditFragment;
import app.webdialog.AdPopup;
import news.related.RelatedNewsFragment;

public class MeMainFragment extends BaseFragment {
	ImageView backButton;
	ImageView menuButton;

	/**
	 * Starting value picks the MoreItemFragment branch of the switch in initViews.
	 */
	int currentPage = 1013;

	private void loadBannerAd() {
		// The bound method reference evaluates getMenuChangedCallback() now, when loadBannerAd
		// runs, and not when the ad check answers.
		AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.BANNER, ViooWebpageUrlConstants.Query.Screen.ME, AppUtils.getMenuChangedCallback()::updateAD);
	}

	/**
	 * Relies on view already being inflated, so onCreateView must assign view before calling this.
	 */
	private void initViews() {
		backButton = (ImageView) view.findViewById(R.id.back);
		refresh = (ImageView) view.findViewById(R.id.refresh);
		search = (ImageView) view.findViewById(R.id.search);
		menuButton = (ImageView) view.findViewById(R.id.menu_icon);
		notification = (ImageView) view.findViewById(R.id.notification);
		AppUtils.reSizeView(search, 24, 24);
		AppUtils.reSizeView(refresh, 24, 24);
		// The search icon opens the popup bar instead of starting a search here.
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupBar(true);
			}
		});
		// The menu and notification icons may be absent from the layout, so they are wired only
		// when found.
		if (menuButton != null) {
			setMenuClick(menuButton);
		}
		if (notification != null)
			setNotificationClick(notification);
		AppUtils.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		// Runs after the 24x24 resize, so the titleIconSize value is the one refresh keeps.
		AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A watchlist-edit child handles back itself; with any other child the hosting
				// activity is closed.
				if (childFM != null && childFM instanceof FutureWatchlistEditFragment) {
					((FutureWatchlistEditFragment) childFM).BackToFuture();
				} else if (childFM != null && childFM instanceof CashDepositFragment) {
					getActivity().finish();
				} else {
					getActivity().finish();
				}
			}
		});
		// Inside MainActivity there is nothing to return to, so the back icon is hidden.
		if (getActivity() instanceof MainActivity) {
			backButton.setVisibility(View.GONE);
		}
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage == 2) {
					((RelatedNewsFragment) childFM).shouldRefresh = true;
				}
				// Asks the current child to reload through performRequest(false).
				childFM.performRequest(false);
			}
		});
		// Example: with the starting value 1013 the refresh icon is hidden and
		// MoreItemFragment.newInstance(1013) becomes the child; the three 10134xx values each load
		// a content page URL into a PlaceholderFragment; any unlisted value leaves childFM
		// unchanged.
		switch (currentPage) {
			case 1013401:
				childFM = PlaceholderFragment.newInstance(AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.SEMINAR));
				break;
			case 1013402:
				childFM = PlaceholderFragment.newInstance(AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.VIDEO));
				break;
			case 1013403:
				childFM = PlaceholderFragment.newInstance(AdvertisementHelper.getContentPageUrl(ViooWebpageUrlConstants.ContentPage.RESEARCH));
				break;
			case 1013:
			case 10134:
				refresh.setVisibility(View.GONE);
				childFM = MoreItemFragment.newInstance(currentPage);
				break;
			default:
				break;
		}

		// Nothing is swapped in when no case matched and no child was set before.
		if (childFM != null) {
			AppUtils.switchFragment(this, R.id.common_main, childFM);
		}
	}

	/**
	 * Ad-check callback; it returns without effect once the fragment is detached and has no
	 * context, or when no URL is given.
	 */
	private void showCenterAd(String url) {
		Context context = getContext();
		if (context == null) {
			return;
		}
		if (url != null) {
			AdPopup.showAd(context, 0, url);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Stays empty when no intent came back, so onChange runs only for a non-empty "code"
		// extra.
		String code = "";
		if (data != null) {
			code = data.getStringExtra("code");
		}
		if (!StringUtil.isEmpty(code)) {
			onChange(code);
		}
	}

	@Override
	public void _refresh(List<RefreshItem> updateItemList) {

	}

	@Override
	public boolean onBackPressed() {
		if (childFM != null)
			return childFM.onBackPressed();
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent and not attached; the fragment system adds the returned view.
		view = inflater.inflate(R.layout.com_talrotia_me_main, null, false);
		initViews();
		loadCenterAd();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (childFM != null) {
			childFM.onResume();
		}
		loadBannerAd();
	}

	@Override
	public void _refreshUI(Message msg) {
		// Hands every UI refresh message straight to the child.
		childFM._refreshUI(msg);
	}

	private void loadCenterAd() {
		AdvertisementHelper.checkIsAdvertisementRequired(ViooWebpageUrlConstants.Query.Type.CENTER, ViooWebpageUrlConstants.Query.Screen.ME, this::showCenterAd);
	}
}
