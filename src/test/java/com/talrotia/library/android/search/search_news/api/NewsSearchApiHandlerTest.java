/*
 * Runs NewsSearchApiHandler.request against StandInServer with two options and checks the rows it
 * returns. search turns the callback API into a plain return value by polling.
 */
package com.talrotia.library.android.search.search_news.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import model.NewsSearchResponse;
import stubs.server.StandInServer;

/** Job 14: the news search of the search screen finds the news of a stock by a word of its name. */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchApiHandlerTest {

    private static NewsSearchResponse search(NewsSearchApiHandler.Option option, String text) throws InterruptedException {
        // Atomics hold the outcome because the listener may be called from a thread other than the
        // test thread.
        AtomicReference<NewsSearchResponse> result = new AtomicReference<>();
        AtomicBoolean failed = new AtomicBoolean();
        NewsSearchApiHandler.request(RuntimeEnvironment.getApplication(), option, text, new NewsSearchApiHandler.ResultListener() {
            @Override
            public void onDataReady(NewsSearchResponse response) {
                result.set(response);
            }

            @Override
            public void onError() {
                failed.set(true);
            }
        });
        long end = System.currentTimeMillis() + 30_000;
        // Stops on a response, an error or after 30 seconds, and idling the main looper each pass
        // lets callbacks posted to it run. On timeout the result is null, which assertNotNull
        // catches in the first test.
        while (result.get() == null && !failed.get() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(failed.get());
        return result.get();
    }

    @Test
    public void aNameFindsOnlyThatStocksNews() throws Exception {
        StandInServer.start();
        NewsSearchResponse found = search(NewsSearchApiHandler.Option.ALL, "TENCENT");
        assertNotNull(found);
        assertTrue(found.isRowDataValid());
        assertFalse(found.getRows().isEmpty());
        // Every row must mention the stock, by its code 00700 or by its name; a stray headline
        // fails the test and is printed as the message.
        for (NewsSearchResponse.NewsRow row : found.getRows()) {
            assertTrue(row.getHeadline(), row.getHeadline().contains("00700") || row.getHeadline().contains("騰訊"));
        }
    }

    @Test
    public void theRumoursOptionSearchesOnlyRumours() throws Exception {
        StandInServer.start();
        NewsSearchResponse found = search(NewsSearchApiHandler.Option.RUMOURS, "HSBC");
        assertFalse(found.getRows().isEmpty());
        // With RUMOURS, every row's datatype text must be exactly "Rumours".
        for (NewsSearchResponse.NewsRow row : found.getRows()) {
            assertTrue(row.getDatatypeText().equals("Rumours"));
        }
    }
}
