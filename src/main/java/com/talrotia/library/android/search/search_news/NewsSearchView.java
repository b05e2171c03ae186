/*
 * A news result panel made of four tab buttons, a RecyclerView list and a no-result view, inflated
 * from one layout. Colors for selected and unselected tabs are read from the theme at
 * construction. The tab row is activated only by initButtons, which marks All as selected. Each
 * tab click then restyles the tabs through TabButtonManager and calls the matching NewsTabCallback
 * method. showContent switches between the list and the no-result view, so one of them is visible
 * and the other gone after each call.
 */
package com.talrotia.library.android.search.search_news;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.centaline.android.R;

public class NewsSearchView extends LinearLayout {
    public NewsSearchView(Context context) {
        super(context);
        init(context);
    }

    public NewsSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabButtonManager buttonManager;
    private TextView allButton;
    private TextView newsButton;
    private TextView commentaryButton;
    private TextView rumourButton;
    private RecyclerView recyclerView;
    private LinearLayout buttonsLayout;
    private int selectedTextColor;
    private int selectedBackgroundColor;
    private int unselectedTextColor;
    private int unselectedBackgroundColor;
    private FrameLayout noResultView;

    private void loadStyleAttributes(Context context){
        // Resolves the four attributes against the context's theme; the indices read below follow
        // the order of this array, so adding or moving an entry needs matching changes to the
        // getColor calls.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_merge_selected_title_text,
                R.attr.com_talrotia_merge_selected_title_bg,
                R.attr.com_talrotia_merge_unselected_title_text,
                R.attr.com_talrotia_merge_unselected_title_bg
        });

        // Any attribute missing from the theme falls back to white, so an unstyled theme draws
        // every tab with white text on a white background.
        selectedTextColor = typedArray.getColor(0, Color.WHITE);
        selectedBackgroundColor = typedArray.getColor(1, Color.WHITE);
        unselectedTextColor = typedArray.getColor(2, Color.WHITE);
        unselectedBackgroundColor = typedArray.getColor(3, Color.WHITE);

        // Returns the TypedArray to the framework, so it must not be read after this call.
        typedArray.recycle();
    }

    private void findViews(){
        buttonsLayout = findViewById(R.id.buttons_ll);
        allButton = findViewById(R.id.news_search_all_btn);
        newsButton = findViewById(R.id.news_search_news_btn);
        commentaryButton = findViewById(R.id.news_search_commentary_btn);
        rumourButton = findViewById(R.id.news_search_rumours_btn);
        recyclerView = findViewById(R.id.news_search_recyclerView);
        noResultView = findViewById(R.id.news_search_no_result);
    }

    private void init(Context context) {
        // The layout must be inflated before findViews, and the colors loaded before initButtons
        // styles any tab.
        inflate(context, R.layout.com_talrotia_news_search, this);
        loadStyleAttributes(context);
        findViews();
        // Consumes clicks on the no-result view without any action
        noResultView.setOnClickListener(NewsSearchView::onNoResultClicked);
    }

    private static void onNoResultClicked(View view) {

    }

    private void onAllClicked(@NonNull NewsTabCallback callback, View view) {
        // Restyles before calling back, so the tab shows as selected whatever the callback then
        // does.
        buttonManager.switchActivateButton(allButton);
        callback.requestAllNews();
    }
    private void onNewsClicked(@NonNull NewsTabCallback callback, View view) {
        buttonManager.switchActivateButton(newsButton);
        callback.requestTalrotiaNews();
    }
    private void onCommentaryClicked(@NonNull NewsTabCallback callback, View view) {
        buttonManager.switchActivateButton(commentaryButton);
        callback.requestCommentaryNews();
    }
    private void onRumourClicked(@NonNull NewsTabCallback callback, View view) {
        buttonManager.switchActivateButton(rumourButton);
        callback.requestRumourNews();
    }

    /**
     * Set adapter to display the items in the result list.
     */
    public void initAdapter(Context context, NewsAdapter adapter) {
        // Each call replaces the adapter and sets a new vertical LinearLayoutManager.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void initButtons(NewsTabCallback callback) {
        // Without a callback the tabs get no styling or listeners, and the tab row keeps the
        // visibility set by the layout.
        if(callback == null) return;
        buttonsLayout.setVisibility(VISIBLE);
        // All starts as the selected tab and the other three are drawn unselected, so the row
        // begins in a consistent state.
        buttonManager = new TabButtonManager(allButton);
        buttonManager.setButtonStyle(newsButton, false);
        buttonManager.setButtonStyle(commentaryButton, false);
        buttonManager.setButtonStyle(rumourButton, false);
        allButton.setOnClickListener((view) -> onAllClicked(callback, view));
        newsButton.setOnClickListener((view) -> onNewsClicked(callback, view));
        commentaryButton.setOnClickListener((view) -> onCommentaryClicked(callback, view));
        rumourButton.setOnClickListener((view) -> onRumourClicked(callback, view));
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    public void showContent(boolean show){
        if(show) {
            recyclerView.setVisibility(VISIBLE);
            noResultView.setVisibility(GONE);
        } else {
            recyclerView.setVisibility(GONE);
            noResultView.setVisibility(VISIBLE);
        }
    }

    /**
     * An inner class so it can read the enclosing view's color fields; it tracks the single
     * selected tab.
     */
    private class TabButtonManager {
        private TextView activeButton;

        TabButtonManager(TextView active) {
            activeButton = active;
            setButtonStyle(active, true);
        }

        public void setButtonStyle(TextView btn, boolean selected) {
            // A null button is ignored, which covers an id missing from the layout.
            if (btn == null) return;

            if (selected) {
                btn.setTextColor(selectedTextColor);
                btn.setBackgroundColor(selectedBackgroundColor);
            } else {
                btn.setTextColor(unselectedTextColor);
                btn.setBackgroundColor(unselectedBackgroundColor);
            }
        }

        public void switchActivateButton(TextView btn) {
            // Unstyles the old tab before styling the new one, so selecting the tab that is
            // already active leaves it selected.
            setButtonStyle(activeButton, false);

            activeButton = btn;
            setButtonStyle(activeButton, true);
        }
    }

    interface NewsTabCallback {
        void requestAllNews();
        void requestTalrotiaNews();
        void requestCommentaryNews();
        void requestRumourNews();
    }

}
