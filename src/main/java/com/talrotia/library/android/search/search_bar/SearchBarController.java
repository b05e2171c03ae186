package com.talrotia.library.android.search.search_bar;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Binds the search screen's SearchBarView: hands it the click callback, the editor-action listener
 * and the text watcher, and gives the screen the input operations it uses.
 */
public class SearchBarController {
    private final SearchBarView view;

    public SearchBarController(View searchBar, SearchBarView.SearchBarCallback callback,
                               TextView.OnEditorActionListener editorActionListener, TextWatcher watcher) {
        view = (SearchBarView) searchBar;
        view.initOnClickCallback(callback);
        view.initOnEditorActionListener(editorActionListener);
        view.initOnTextChangedListener(watcher);
    }

    public void clearInputText() {
        view.clearInputText();
    }

    public EditText getEditText() {
        return view.getEditText();
    }

    public String getInputText() {
        return view.getInputText();
    }

    public void setInputText(String text) {
        view.setInputText(text);
    }

    public void setEditTextSelection(int position) {
        view.setEditTextSelection(position);
    }

    public void showClearButton(boolean show) {
        view.showClearButton(show);
    }
}
