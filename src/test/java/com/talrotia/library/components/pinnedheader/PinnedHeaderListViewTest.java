/*
 * Feeds PinnedHeaderListView a two-section adapter and checks how flat list positions split into
 * section headers and rows. It then checks how the listener's flat-position onItemClick routes
 * either to onSectionClick or to the section-and-row onItemClick.
 */
package com.talrotia.library.components.pinnedheader;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Pinned-header lists: list positions map to section headers and rows, and clicks say which. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedHeaderListViewTest {

    /** Two sections: 2 rows, then 3 rows. */
    private static class Adapter extends PinnedHeaderAdapter {
        /**
         * Items read section:position, so each mapped position shows which slot it came from.
         */
        public Object getItem(int section, int position) { return section + ":" + position; }
        public long getItemId(int section, int position) { return position; }
        public int getSectionCount() { return 2; }
        public int getCountForSection(int section) { return section == 0 ? 2 : 3; }
        public View getItemView(int section, int position, View v, ViewGroup parent) { return new TextView(parent.getContext()); }
        public View getSectionHeaderView(int section, View v, ViewGroup parent) { return new TextView(parent.getContext()); }
    }

    @Test
    public void positionsMapToSectionsAndClicksToRowsOrHeaders() {
        PinnedHeaderListView list = new PinnedHeaderListView(RuntimeEnvironment.getApplication());
        Adapter adapter = new Adapter();
        list.setAdapter(adapter);
        // One header per section plus the rows: 1 + 2 + 1 + 3 = 7.
        assertEquals(7, adapter.getCount());
        // Flat layout: 0 is header 0, 1 and 2 are rows of section 0, 3 is header 1, and 4 to 6 are
        // rows of section 1, so position 4 is section 1 row 0.
        assertEquals("1:0", adapter.getItem(4));
        assertEquals(true, adapter.isSectionHeader(3));
        final StringBuilder clicks = new StringBuilder();
        PinnedHeaderListView.OnItemClickListener l = new PinnedHeaderListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int section, int position, long id) { clicks.append("item" + section + position + " "); }
            public void onSectionClick(AdapterView<?> a, View v, int section, long id) { clicks.append("header" + section + " "); }
        };
        // The four-argument onItemClick takes a flat position and an id and routes through the
        // adapter set on list: 3 is header 1, and 6 is section 1 row 2.
        l.onItemClick(list, null, 3, 0);
        l.onItemClick(list, null, 6, 0);
        assertEquals("header1 item12 ", clicks.toString());
    }
}
