/*
 * A search bar made of a search icon, a text field, a clear button and a voice button, inflated
 * from one layout and bound once at construction. Clicks on the four views go through onClick to a
 * SearchBarCallback. Text changes and editor actions are handed straight to the field's own
 * listeners. Clicks reach the callback only after initOnClickCallback, because the click listeners
 * are attached there.
 */
package com.talrotia.library.android.search.search_bar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

public class SearchBarView extends LinearLayout implements View.OnClickListener {

    ImageView searchIcon;
    EditText editText;
    TransTextView clearButton;
    ImageView voiceButton;

    private SearchBarCallback callback;

    public SearchBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.com_talrotia_search_title_bar, this);
        bindViews();
    }

    private void bindViews() {
        searchIcon = findViewById(R.id.search_bar_search_icon);
        editText = findViewById(R.id.search_bar_edit_text);
        clearButton = findViewById(R.id.search_bar_clear);
        voiceButton = findViewById(R.id.search_bar_voice);
    }

    /**
     * Stores the callback and registers this view as the click listener of all four children in
     * one step, so onClick never runs before the callback field is set; calling it again replaces
     * the callback.
     */
    public void initOnClickCallback(SearchBarCallback callback){
        this.callback = callback;
        searchIcon.setOnClickListener(this);
        editText.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatch is by view id: the icon and the text field both lead to onClickSearch, so
        // tapping the field counts as a search request.
        int id = v.getId();

        if (id == R.id.search_bar_search_icon) {
            callback.onClickSearch();
        } else if (id == R.id.search_bar_edit_text) {
            callback.onClickSearch();
        } else if (id== R.id.search_bar_clear){
            callback.onClickClear();
        } else if (id== R.id.search_bar_voice) {
            callback.onClickVoice();
        }
    }

    /**
     * Add listener with the callback onTextChanged.
     */
    public void initOnTextChangedListener(TextWatcher watcher){
        // Each call adds another watcher and earlier ones stay attached; all of them also see
        // changes made through setInputText and clearInputText.
        editText.addTextChangedListener(watcher);
    }

    /**
     * Add listener for editor actions on the edit text.
     */
    public void initOnEditorActionListener(TextView.OnEditorActionListener listener){
        editText.setOnEditorActionListener(listener);
    }

    public void clearInputText(){
        editText.setText("");
    }

    public EditText getEditText() {
        return editText;
    }

    public void setInputText(String text){
        editText.setText(text);
    }

    public void setEditTextSelection(int position){
        // The position must lie between 0 and the current text length, otherwise EditText throws
        // IndexOutOfBoundsException; after setInputText("abc"), for example, the valid values are
        // 0 to 3.
        editText.setSelection(position);
    }

    public String getInputText(){
        return editText.getText().toString();
    }

    /**
     * Set the clear button be visible.
     * @param show If true sets the visibility to VISIBLE, otherwise INVISIBLE.
     */
    public void  showClearButton(boolean show){
        if(show) {
            clearButton.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the button's space in the layout, so the row does not shift when the
            // button toggles.
            clearButton.setVisibility(INVISIBLE);
        }
    }

    public interface SearchBarCallback{
        /**
         * Called when the search bar search icon, search bar edit text is clicked.
         */
        void onClickSearch();
        /**
         * Called when the search bar clear button is clicked.
         */
        void onClickClear();
        /**
         * Called when the search bar voice button is clicked.
         */
        void onClickVoice();
    }

}
