package com.talrotia.library.mq.bs.openacc.Type;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account opening, step 1: each account code's type gives the remark of its own kind of trading. */
@RunWith(RobolectricTestRunner.class)
public class BSAccountTypeTest {

    @Test
    public void bullionAndForexCodesGetTheirOwnRemarks() {
        Context context = ApplicationProvider.getApplicationContext();
        assertEquals("Bullion trading", BSAccount.getAccountByCode("81").getBsAccountType().getRemark(context));
        assertEquals("Forex trading", BSAccount.getAccountByCode("62").getBsAccountType().getRemark(context));
    }
}
