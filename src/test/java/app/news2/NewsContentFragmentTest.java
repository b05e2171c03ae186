package app.news2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.android.tablenews.ArticleWebView;
import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.basefragments.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;

import app.chart2.NewsAuthorUtils;
import stubs.server.StandInServer;

/** Job 36: tapping a headline opens the article page (CA 0), which loads the story from the content server; its font slider spans the five sizes. */
@RunWith(RobolectricTestRunner.class)
public class NewsContentFragmentTest {

    /** The page the article views of the screen have loaded that contains text, or null. */
    private static String loadedHtml(View v, String text) {
        if (v instanceof ArticleWebView) {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = Shadows.shadowOf((ArticleWebView) v).getLastLoadDataWithBaseURL();
            return d != null && d.data.contains(text) ? d.data : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String html = loadedHtml(((ViewGroup) v).getChildAt(i), text);
                if (html != null) return html;
            }
        }
        return null;
    }

    /** Opens the stand-in's story on 00700 on the article page (CA 0) as a tap in a news list does, and waits for the story. */
    private static CommonActivity openStory() throws Exception {
        StandInServer.start();
        FragmentActivity list = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.mainActivity = list;
        HashMap<String, Object> tencent = new HashMap<>();
        tencent.put("refid", "100002");   // the stand-in's story on 00700
        tencent.put("language", "TC");
        tencent.put("headline", "騰訊控股 (00700)");
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        items.add(tencent);
        AppUiHelper.startNewsContentAct(1, items, 0, false);

        Intent open = Shadows.shadowOf(list).getNextStartedActivity();
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, open).setup().get();
        String html = null;
        long end = System.currentTimeMillis() + 30_000;
        while (html == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            html = loadedHtml(page.getWindow().getDecorView(), "Previous close 312.0");
            Thread.sleep(20);
        }
        assertTrue("the story of 00700 was not shown", html != null);
        return page;
    }

    @Test
    public void headlineOpensItsStory() throws Exception {
        CommonActivity page = openStory();

        // The font size slider stops at the last of the five sizes.
        page.findViewById(R.id.zoomin).performClick();
        android.widget.SeekBar slider = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.font_size);
        for (int i = 0; i < 8; i++) slider.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(4, NewsAuthorUtils.sizeIndex);
    }

    /** Job 36: a finger on the word "Bookmarks" (touch down and up) bookmarks the story, and the word reads "Bookmarked". */
    @Test
    public void fingerOnBookmarksWordBookmarksTheStory() throws Exception {
        CommonActivity page = openStory();
        NewsAuthorUtils.collectionsStr = "";
        TransTextView word = page.findViewById(R.id.bookmark_tv);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        View window = page.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("100002_TC|", NewsAuthorUtils.collectionsStr);
        assertEquals(AppUtils.getString(R.string.com_talrotia_news_bookmarked), word.getText());
    }
}
