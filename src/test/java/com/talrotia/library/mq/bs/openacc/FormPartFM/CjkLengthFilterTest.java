/*
 * Calls CjkLengthFilter.filter directly in the InputFilter argument order (source, start, end,
 * dest, dstart, dend) and checks what text each paste keeps.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import static org.junit.Assert.assertEquals;

import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Address fields: a paste into a short field is held to 40 Latin characters, and CJK to 20. */
@RunWith(RobolectricTestRunner.class)
public class CjkLengthFilterTest {

    @Test
    public void aLongPasteIntoAShortFieldKeepsToTheCaps() {
        CjkLengthFilter filter = new CjkLengthFilter();
        String latin = "Flat A 12/F Block 3 Harbour View Garden Kowloon";   // 47 characters
        // 47 Latin characters pasted into an empty field are cut to the first 40.
        assertEquals(latin.substring(0, 40), filter.filter(latin, 0, latin.length(), new SpannedString(""), 0, 0).toString());
        String cjk = "香港九龍尖沙咀彌敦道一百號海港城大廈十二樓甲座室";          // 24 characters
        // 24 CJK characters pasted into an empty field come back empty: the paste is dropped whole
        // rather than cut to 20.
        assertEquals("", filter.filter(cjk, 0, cjk.length(), new SpannedString(""), 0, 0).toString());
        // Two CJK characters added after the two already in the field are kept, four in all being
        // within 20.
        assertEquals("九龍", filter.filter("九龍", 0, 2, new SpannedString("香港"), 2, 2).toString());
    }
}
