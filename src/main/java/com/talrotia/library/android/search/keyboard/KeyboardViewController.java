/*
 * Drives a CustomKeyboardView for a search field. It sets which tabs, keypad and index panel show
 * for each keyboard type, and shows or hides the whole view either directly or with a 100 ms
 * slide. It also turns key presses into edits of an EditText. Construction registers the click
 * callbacks at once, so the keyboard responds as soon as the controller exists. Tab presses go to
 * a TabChangeListener and accepted codes go to a SearchListener; the controller itself never
 * switches tabs on a click.
 */
package com.talrotia.library.android.search.keyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.EditText;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.search.keyboard.CustomKeyboardView.KeyboardType;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;

public class KeyboardViewController {

    public interface TabChangeListener {
        void onTabChange(KeyboardType type);
    }

    public interface SearchListener {
        void onSearch(String keyword);
    }

    private final CustomKeyboardView keyboardView;
    /**
     * shortCodeMode caps typed codes at 5 characters instead of 6. indexEnabled gates both the
     * index tab click and the index panel.
     */
    private final boolean shortCodeMode;
    private final boolean indexEnabled;

    public KeyboardViewController(CustomKeyboardView keyboardView,
                                  boolean shortCodeMode,
                                  boolean indexEnabled,
                                  EditText editText,
                                  SearchListener searchListener,
                                  TabChangeListener tabChangeListener) {
        this.keyboardView = keyboardView;
        this.shortCodeMode = shortCodeMode;
        this.indexEnabled = indexEnabled;
        bindCallbacks(editText, searchListener, tabChangeListener);
    }

    private void hideAnimated() {
        // Slides the view down by its own height over 100 ms. It is set GONE only at the end so
        // that the slide stays visible.
        keyboardView.animate().setDuration(100).translationY(keyboardView.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        keyboardView.setVisibility(View.GONE);
                    }
                });
    }

    private void showAnimated() {
        // The view is set VISIBLE as the slide starts, so it is seen moving back to its resting
        // position.
        keyboardView.animate().setDuration(100).translationY(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        keyboardView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * shown controls only the tab row, while the keypad follows the type. KEYWORD hides the keypad
     * and index panel, CODE shows the keypad, and INDEX shows the index tab and panel. When
     * indexEnabled is false the index panel is never touched here.
     */
    public void changeKeyboardLayout(KeyboardType type, boolean shown) {
        keyboardView.showTabs(shown);
        switch (type) {
            case CODE:
                keyboardView.showTabsIndexTab(false);
                keyboardView.showKeypad(true);
                keyboardView.switchType(KeyboardType.CODE);
                if (indexEnabled) {
                    keyboardView.showIndexView(false);
                }
                break;
            case KEYWORD:
                keyboardView.showTabsIndexTab(false);
                keyboardView.showKeypad(false);
                keyboardView.switchType(KeyboardType.KEYWORD);
                if (indexEnabled) {
                    keyboardView.showIndexView(false);
                }
                break;
            case INDEX:
                keyboardView.showTabsIndexTab(true);
                keyboardView.showKeypad(false);
                keyboardView.switchType(KeyboardType.INDEX);
                if (indexEnabled) {
                    keyboardView.showIndexView(true);
                }
                break;
        }
    }

    public void showKeyboardView(boolean show) {
        if (show) {
            keyboardView.setVisibility(View.VISIBLE);
        } else {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public void showKeyboardViewWithAnimation(boolean show) {
        if (show) {
            showAnimated();
        } else {
            hideAnimated();
        }
    }

    private int maxInputLength() {
        return shortCodeMode ? 5 : 6;
    }

    private void bindCallbacks(final EditText editText,
                               final SearchListener searchListener,
                               final TabChangeListener tabChangeListener) {
        // Switching to keyword or code clears the field first. The index tab keeps the text and is
        // ignored when indexEnabled is false.
        keyboardView.initOnClickCallback(new CustomKeyboardView.TabClickListener() {
            @Override
            public void onClickKeyword() {
                editText.setText("");
                tabChangeListener.onTabChange(KeyboardType.KEYWORD);
            }

            @Override
            public void onClickCode() {
                editText.setText("");
                tabChangeListener.onTabChange(KeyboardType.CODE);
            }

            @Override
            public void onClickIndex() {
                if (indexEnabled) {
                    tabChangeListener.onTabChange(KeyboardType.INDEX);
                }
            }
        }, new CustomKeyboardView.KeypadListener() {
            @Override
            public void onClickNumber(String num) {
                // append always adds at the end of the text, whatever the cursor position. Example
                // with shortCodeMode: text "1234" accepts "1" (4+1=5) but rejects "00" (4+2=6,
                // more than 5).
                if (editText.getText().length() + num.length() > maxInputLength()) {
                    return;
                }
                editText.append(num);
            }

            @Override
            public void onClickBackspace() {
                // With no selection, this removes the character before the cursor, and does
                // nothing at position 0 or with no cursor (-1). With a selection, it removes the
                // whole selected range.
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                if (start == end) {
                    if (start > 0) {
                        editText.getText().delete(start - 1, end);
                    }
                } else {
                    editText.getText().delete(start, end);
                }
            }

            @Override
            public void onClickSearch() {
                AppUiHelper.setGAevent("Quote", "Search_Option_codeStr");
                // The first analytics event is sent on every press. An empty field, or text that
                // StringUtil.parseToLong maps to -1, shows a message and sends a second event.
                // Only other text reaches onSearch.
                if (editText.length() <= 0) {
                    AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_keyboard_emptycode));
                    AppUiHelper.setGAevent("Quote", "FN_Quote_ChgCode");
                } else if (StringUtil.parseToLong(editText.getText().toString()) == -1L) {
                    AppUiHelper.showMessage(AppUtils.getString(R.string.com_talrotia_invalidCodeInformation));
                    AppUiHelper.setGAevent("Quote", "FN_Quote_ChgCode");
                } else {
                    searchListener.onSearch(editText.getText().toString());
                }
            }
        });
    }
}
