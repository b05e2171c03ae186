/*
 * Runs Bmp108Manager.initNetData on a worker thread while the test thread keeps the main looper
 * turning. It then checks the dynamic token, the trading day in ChartDataHelper.todayHk and two
 * bits of collectCount.
 */
package com.talrotia.library.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import app.chart.indicator.ChartDataHelper;
import field.FieldMapper;
import stubs.server.StandInServer;

/** Job 1, the splash's data load: BMP login, then the trading days of the 108 tables decide the trade day. */
@RunWith(RobolectricTestRunner.class)
public class Bmp108ManagerTest {

    @Test
    public void startLoadLogsInAndResolvesTodaysTradingDay() throws Exception {
        StandInServer.start();
        AppUtils.context = ApplicationProvider.getApplicationContext();
        AppUtils.resources = AppUtils.context.getResources();
        // The instance is not kept, so only what its constructor does matters here.
        new FieldMapper(AppUtils.context);

        Thread load = new Thread(Bmp108Manager::initNetData);
        load.start();
        long end = System.currentTimeMillis() + 30000;
        // The main looper is idled in 100 ms steps so anything the load posts there can run; the
        // wait ends when the thread exits or after 30 seconds.
        while (load.isAlive() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        assertFalse(load.isAlive());
        assertEquals(32, AppUtils.getTokenDynamic().length());
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Hong_Kong"));
        // Weekends step back to Friday, so a Sunday goes back two days. Public holidays are not
        // skipped, so the expected day is the latest weekday in Hong Kong.
        while (today.getDayOfWeek() == DayOfWeek.SATURDAY || today.getDayOfWeek() == DayOfWeek.SUNDAY) {
            today = today.minusDays(1);
        }
        assertEquals(today.format(DateTimeFormatter.BASIC_ISO_DATE), ChartDataHelper.todayHk);
        // Only the bits 2 and 4 must both be set: 7 or 6 passes, while 5 masks to 4 and fails.
        assertTrue((Bmp108Manager.collectCount & 6) == 6);
    }
}
