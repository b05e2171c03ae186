package com.talrotia.library.mq.basefragments;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The layouts of the host page, the sort popup and the synced quote rows hold the views their code looks up, nested where it looks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    private static View inflate(int layout) {
        Context c = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Classic);
        return LayoutInflater.from(c).inflate(layout, new FrameLayout(c), false);
    }

    @Test
    public void hostSortPopupAndRowsHaveTheirViews() {
        View host = inflate(R.layout.com_talrotia_common_baseflg_layout);
        assertTrue(host.findViewById(R.id.refresh) instanceof ImageView);
        assertTrue(host.findViewById(R.id.title) instanceof TransTextView);
        assertTrue(host.findViewById(R.id.common_main) instanceof ViewGroup);
        assertTrue(inflate(R.layout.com_talrotia_full_screen_progressbar) instanceof RelativeLayout);

        View popup = inflate(R.layout.com_talrotia_sortbyfield_popup);
        assertTrue(popup.findViewById(R.id.asc_view).findViewById(R.id.name) instanceof TransTextView);
        assertTrue(popup.findViewById(R.id.dec_view).findViewById(R.id.radioButton) instanceof ImageView);

        for (int row : new int[]{R.layout.com_talrotia_synced_quote_listitem, R.layout.com_talrotia_warrant_cbbc_listitem_layout}) {
            MyHScrollView strip = inflate(row).findViewById(R.id.scroll_field);
            assertTrue(((ViewGroup) strip.getChildAt(0)).getChildCount() >= 5);
        }
    }
}
