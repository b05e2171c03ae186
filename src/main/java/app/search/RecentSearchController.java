/*
 * Wires a recent-search list view to its adapter and feeds it stock codes from the portfolio
 * search history. apiRequestAndUpdate gives the codes to the adapter first, so rows appear at
 * once. It then requests stock names, and their callbacks reach the adapter's updateStockInfo,
 * which fills the names in later. The other methods show or hide the view, either instantly or
 * with a 100 ms vertical slide, and pass scroll listeners and padding through to it.
 */
package app.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.AbsListView;

import app.stockname.RecentSearchApiHandler;

import com.talrotia.library.android.search.recent_search.RecentSearchView;

import watchlist.PortfolioManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentSearchController {
	private final RecentSearchView searchView;
	private final SearchCodeAdapter adapter;

	public RecentSearchController(RecentSearchView searchView, SearchCodeAdapter adapter) {
		this.searchView = searchView;
		this.adapter = adapter;
		this.searchView.initAdapter(adapter);
	}

	private void requestUsNames(List<String> codes) {
		RecentSearchApiHandler.requestStockNameUs(adapter::updateStockInfo, codes);
	}

	private void requestHkAShareNames(List<String> codes) {
		RecentSearchApiHandler.requestStockNamesHkAShare(adapter::updateStockInfo, codes);
	}

	/**
	 * Slides the view down by its own height and sets GONE only when the animation ends, so the
	 * slide can still be seen.
	 */
	private void hideAnimated() {
		searchView.animate().setDuration(100).translationY(searchView.getHeight()).setListener(
				new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						searchView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * VISIBLE is set when the animation starts, so the view appears before it slides back to zero
	 * offset.
	 */
	private void showAnimated() {
		searchView.animate().setDuration(100).translationY(0).setListener(
				new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						searchView.setVisibility(View.VISIBLE);
					}
				});
	}

	public void apiRequestAndUpdate(boolean isHk) {
		List<String> codes;
		// The HK path sends its whole history in a single HK/A-share request.
		if (isHk) {
			codes = Collections.unmodifiableList(PortfolioManager.getHKCodeHistory());
			adapter.setCodes(codes);
			requestHkAShareNames(codes);
		} else {
			// A mixed history is split by prefix. For ["US.ABC", "00005"], the US request gets
			// ["US.ABC"] and the HK/A-share request gets ["00005"]; a group that ends up empty
			// sends no request.
			codes = Collections.unmodifiableList(PortfolioManager.searchHistoryAll);
			adapter.setCodes(codes);
			List<String> usCodes = new ArrayList<>();
			List<String> hkAShareCodes = new ArrayList<>();
			for (String code : codes) {
				if (code.startsWith("US.")) {
					usCodes.add(code);
				} else {
					hkAShareCodes.add(code);
				}
			}
			if (hkAShareCodes.size() > 0) {
				requestHkAShareNames(hkAShareCodes);
			}
			if (usCodes.size() > 0) {
				requestUsNames(usCodes);
			}
		}
	}

	public void showView(boolean show) {
		if (show) {
			searchView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.GONE);
		}
	}

	public void showViewWithAnimation(boolean show) {
		if (show) {
			showAnimated();
		} else {
			hideAnimated();
		}
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener){
		searchView.getResultListView().setOnScrollListener(listener);
	}

	public void setPadding(int left, int top, int right, int bottom) {
		searchView.setPadding(left, top, right, bottom);
	}
}
