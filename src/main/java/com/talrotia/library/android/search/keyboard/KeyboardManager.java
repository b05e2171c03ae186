/*
 * Keeps the system soft keyboard and the custom keyboard view in step with a KeyboardState holding
 * visibility, keyboard type and search type. updateKeyboardLayout compares the requested values
 * with the stored state and decides how to show or hide each keyboard. Only after that does it
 * write the new values into the state. When the custom layout has to wait for the system keyboard,
 * a pending flag is set, and onSoftKeyboardVisibilityChanged applies the stored state once the
 * matching visibility event arrives.
 */
package com.talrotia.library.android.search.keyboard;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrotia.library.android.search.keyboard.CustomKeyboardView.KeyboardType;

public class KeyboardManager {

    public static class KeyboardState {
        public boolean shown;
        public KeyboardType type;
        public SearchType searchType;

        public KeyboardState(boolean shown, KeyboardType type, SearchType searchType) {
            this.shown = shown;
            this.type = type;
            this.searchType = searchType;
        }
    }

    public interface RecentSearchListener {
        void onRequestRecentSearchVisibilityChange(boolean isVisible);
    }

    public enum SearchType {
        HK, US, NEWS
    }

    private InputMethodManager inputMethodManager;
    private KeyboardViewController viewController;
    private EditText editText;
    /**
     * The instance passed in is updated in place, so callers that hold it see each change.
     */
    public KeyboardState state;
    private RecentSearchListener recentSearchListener;
    // Set while waiting for the system keyboard to hide/show before the custom layout is applied
    private boolean awaitingHide;
    private boolean awaitingShow;

    public KeyboardManager(InputMethodManager inputMethodManager,
                           KeyboardViewController viewController,
                           EditText editText,
                           KeyboardState state,
                           RecentSearchListener recentSearchListener) {
        this.inputMethodManager = inputMethodManager;
        this.viewController = viewController;
        this.editText = editText;
        this.state = state;
        this.recentSearchListener = recentSearchListener;
    }

    private void toggleSoftInput(boolean show) {
        if (show) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public boolean onBackPressed() {
        // Back is consumed only while the CODE keypad is shown. In that case the keyboard is
        // hidden, type and search type are kept, and the method returns true. Otherwise the caller
        // handles back.
        if (state.type.equals(KeyboardType.CODE) && state.shown) {
            updateKeyboardLayout(false);
            return true;
        } else {
            return false;
        }
    }

    public void onSoftKeyboardVisibilityChanged(boolean visible) {
        // Example: in HK with KEYWORD shown, asking for CODE sets awaitingHide and hides the
        // system keyboard. The hidden event then arrives here and applies CODE with the tabs
        // shown. With no flag pending, a hidden system keyboard in a non-CODE type just hides the
        // tabs and leaves state.shown unchanged.
        if (awaitingHide && !visible) {
            awaitingHide = false;
            viewController.changeKeyboardLayout(state.type, state.shown);
        } else if (awaitingShow && visible) {
            awaitingShow = false;
            viewController.changeKeyboardLayout(state.type, state.shown);
        } else if (!state.type.equals(KeyboardType.CODE) && !visible) {
            viewController.changeKeyboardLayout(state.type, false);
        }
    }

    public void updateKeyboardLayout(boolean shown) {
        updateKeyboardLayout(state.type, state.searchType, shown);
    }

    public void updateKeyboardLayout(KeyboardType type, SearchType searchType,
                                     boolean shown) {
        // US and NEWS are forced to KEYWORD, whatever type was asked for.
        if (searchType.equals(SearchType.US) || searchType.equals(SearchType.NEWS)) {
            type = KeyboardType.KEYWORD;
        }

        // Recent searches are hidden on entering NEWS and shown again on leaving it. Staying
        // inside or outside NEWS leaves them as they are.
        if (!state.searchType.equals(SearchType.NEWS)
                && searchType.equals(SearchType.NEWS)) {
            recentSearchListener.onRequestRecentSearchVisibilityChange(false);
        } else if (state.searchType.equals(SearchType.NEWS)
                && !searchType.equals(SearchType.NEWS)) {
            recentSearchListener.onRequestRecentSearchVisibilityChange(true);
        }

        // When leaving HK the target is US or NEWS, so type is KEYWORD here and the system
        // keyboard opens whenever shown is true.
        if (state.searchType.equals(SearchType.HK) && !searchType.equals(SearchType.HK)) {
            viewController.showKeyboardView(false);
            if (shown && type.equals(KeyboardType.KEYWORD)) {
                toggleSoftInput(true);
            }
        } else if (!state.searchType.equals(SearchType.HK) && searchType.equals(SearchType.HK)) {
            if (shown) {
                viewController.showKeyboardView(true);
                viewController.changeKeyboardLayout(type, shown);
                if (type.equals(KeyboardType.KEYWORD)) {
                    toggleSoftInput(true);
                }
            }
        } else if (state.searchType.equals(SearchType.HK) && searchType.equals(SearchType.HK)) {
            // Within HK, the layout change waits for the system keyboard. Keyword shows it; any
            // other case hides it, and if it is already hidden the layout is applied at once.
            viewController.showKeyboardViewWithAnimation(shown);
            if (shown && type.equals(KeyboardType.KEYWORD)) {
                awaitingShow = true;
                toggleSoftInput(true);
            } else if (state.shown && state.type.equals(KeyboardType.KEYWORD)) {
                awaitingHide = true;
                toggleSoftInput(false);
            } else {
                // Clears a hide still pending from an earlier call, since the layout is applied
                // right here.
                awaitingHide = false;
                viewController.changeKeyboardLayout(type, shown);
                toggleSoftInput(false);
            }
        } else {
            // Moving between US and NEWS only shows or hides the system keyboard.
            toggleSoftInput(shown);
        }

        // The state is written last because every branch above compares against the old values.
        state.type = type;
        state.searchType = searchType;
        state.shown = shown;
    }
}
