/*
 * Wires two NewsSearchView instances to their own NewsAdapter and fills them from
 * NewsSearchApiHandler. The first view is loaded once at construction with the ALL option and no
 * query. The second view loads nothing until one of its tab buttons is clicked, and then asks the
 * QueryProvider for the query at click time. Both views hide the keyboard through KeyboardHider
 * whenever their list's scroll state changes. Each response either fills the adapter and shows the
 * list, or shows the no-result view.
 */
package com.talrotia.library.android.search.search_news;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.search.search_news.api.NewsSearchApiHandler;

import model.NewsSearchResponse;

public class NewsSearchPresenter {
    public NewsSearchView firstView;
    public NewsSearchView secondView;

    public NewsAdapter firstAdapter;
    public NewsAdapter secondAdapter;

    public NewsSearchPresenter(
            Context context,
            NewsSearchView firstView,
            NewsSearchView secondView,
            QueryProvider queryProvider,
            KeyboardHider keyboardHider
            ) {
        this.firstView = firstView;
        this.secondView = secondView;

        setupFirstView(context, firstView, keyboardHider);
        setupSecondView(context, secondView, keyboardHider, queryProvider);
    }

    private void setupFirstView(Context context, NewsSearchView newsSearchView, KeyboardHider keyboardHider) {
        // Fires on every scroll state change, including the start of a drag, so the keyboard is
        // hidden as soon as the user drags the list.
        newsSearchView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                keyboardHider.hideKeyboard();
            }
        });
        // Both views use tagged item layouts, since each adapter here is created with showTag
        // true.
        NewsAdapter newsAdapter = new NewsAdapter(true);
        newsSearchView.initAdapter(context, newsAdapter);
        firstAdapter = newsAdapter;
        sendApiRequestAndUpdate(context, newsSearchView, newsAdapter, NewsSearchApiHandler.Option.ALL, null);

    }

    private void setupSecondView(
            Context context,
            NewsSearchView newsSearchView,
            KeyboardHider keyboardHider,
            QueryProvider queryProvider
            ) {
        newsSearchView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                keyboardHider.hideKeyboard();
            }
        });
        NewsAdapter newsAdapter = new NewsAdapter(true);
        newsSearchView.initAdapter(context, newsAdapter);
        // The field is assigned before the tab callbacks are created; those callbacks read
        // secondAdapter when clicked, not when they are created.
        secondAdapter = newsAdapter;
        newsSearchView.initButtons(new NewsSearchView.NewsTabCallback() {
            @Override
            public void requestAllNews() {
                sendApiRequestAndUpdate(context, newsSearchView, secondAdapter, NewsSearchApiHandler.Option.ALL, queryProvider.getQueryString());
            }

            @Override
            public void requestTalrotiaNews() {
                sendApiRequestAndUpdate(context, newsSearchView, secondAdapter, NewsSearchApiHandler.Option.TALROTIA, queryProvider.getQueryString());
        }

            @Override
            public void requestCommentaryNews() {
                sendApiRequestAndUpdate(context, newsSearchView, secondAdapter, NewsSearchApiHandler.Option.COMMENTARY, queryProvider.getQueryString());
        }

            @Override
            public void requestRumourNews() {
                sendApiRequestAndUpdate(context, newsSearchView, secondAdapter, NewsSearchApiHandler.Option.RUMOURS, queryProvider.getQueryString());
        }
        });
    }

    public void sendApiRequestAndUpdate(Context context, NewsSearchView view, NewsAdapter adapter, NewsSearchApiHandler.Option option, String query) {
        NewsSearchApiHandler.request(context, option, query, new NewsSearchApiHandler.ResultListener() {
            @Override
            public void onDataReady(NewsSearchResponse data) {
                // An invalid row set leaves the adapter's previous data in place, hidden behind
                // the no-result view.
                if(data.isRowDataValid()) {
                    view.showContent(true);
                    adapter.updateResponseData(data);
                } else {
                    view.showContent(false);
                }
            }

            @Override
            public void onError() {
                // Clearing the data makes the adapter report zero items, while the list or
                // no-result visibility stays as the last successful response left it.
                adapter.updateResponseData(null);
            }
        });
    }


    public interface KeyboardHider {
        void hideKeyboard();
    }

    public interface QueryProvider {
        String getQueryString();
    }
}
