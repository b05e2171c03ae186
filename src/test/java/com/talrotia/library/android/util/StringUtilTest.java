/*
 * Checks StringUtil.format2KBMIncludeLan with SettingLibHelper.globalLan switched to English, and
 * restores the saved language in finally so a failed assertion still leaves the global as it was.
 */
package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.talrotia.library.external.utils.SettingLibHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Amounts shortened for the quote pages: with English set they take K, M and B units. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void englishAmountsUseKmbUnits() {
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        int lan = SettingLibHelper.globalLan;
        SettingLibHelper.globalLan = SettingLibHelper.ENG;
        try {
            // 52,800,000,000 is 52.8 billion; two decimals give 52.80 with the B unit.
            assertEquals("52.80B", StringUtil.format2KBMIncludeLan(52_800_000_000L, 2));
            // 251,291,290 is 251.29129 million, shown to two decimals as 251.29; the true flag
            // adds a plus sign to the positive amount.
            assertEquals("+251.29M", StringUtil.format2KBMIncludeLan(251_291_290d, 2, true));
            // -12,345 is -12.345 thousand; zero decimals keep the minus sign and give -12K.
            assertEquals("-12K", StringUtil.format2KBMIncludeLan(-12_345L, 0));
        } finally {
            SettingLibHelper.globalLan = lan;
        }
    }
}
