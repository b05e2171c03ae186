/*
 * Runs DragListAdapter over a four-code list: drop reorders mData and sets isChanged, then the row
 * click listener first marks a row for deletion, and a second click on the delete view removes it.
 */
package com.talrotia.library.components.dragsortlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.library.components.TransTextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Drag-sort lists: a drop moves the row, the check then the delete button removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragListAdapterTest {

    private static class Adapter extends DragListAdapter {
        /**
         * Returns convertView unchanged; no row is drawn, and only the adapter's list logic is
         * used.
         */
        public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
    }

    @Test
    public void dropMovesAndDeleteRemovesTheRow() {
        Adapter adapter = new Adapter();
        adapter.setList(Arrays.asList("700", "5", "1299", "388"));
        // drop(0, 2) takes 700 out of index 0 and puts it at index 2, giving [5, 1299, 700, 388].
        adapter.drop(0, 2);
        assertEquals(Arrays.asList("5", "1299", "700", "388"), adapter.mData);
        assertTrue(adapter.isChanged);

        DragListAdapter.Holder holder = new DragListAdapter.Holder();
        holder.check_del = new ImageView(RuntimeEnvironment.getApplication());
        holder.del = new TransTextView(RuntimeEnvironment.getApplication(), null);
        holder.del.setVisibility(View.INVISIBLE);
        // A click on check_del for position 1 records it in deletePos and shows the delete view.
        adapter.new onClickListener(holder, 1).onClick(holder.check_del);
        assertEquals(1, adapter.deletePos);
        assertEquals(View.VISIBLE, holder.del.getVisibility());
        adapter.new onClickListener(holder, 1).onClick(holder.del);
        // The click on del removes index 1, which is 1299, leaving three codes, and resets
        // deletePos to -1.
        assertEquals(Arrays.asList("5", "700", "388"), adapter.mData);
        assertEquals(-1, adapter.deletePos);
    }
}
