package app.market;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeatureNewsParserTest {

    @Test
    public void newsListIsGroupedByDayAndReturnsTheLastArticleAsCursor() {
        String json = "{\"content\":["
                + "{\"newsid\":\"3\",\"headline\":\"A\",\"newsdate\":\"2026-12-17 10:30\",\"newsdate2\":\"20261217103000\"},"
                + "{\"newsid\":\"2\",\"headline\":\"B\",\"newsdate\":\"2026-12-17 09:00\",\"newsdate2\":\"20261217090000\"},"
                + "{\"newsid\":\"1\",\"headline\":\"C\",\"newsdate\":\"2026-12-16 18:00\",\"newsdate2\":\"20261216180000\"}]}";
        List<String> keys = new ArrayList<String>();
        Map<String, ArrayList<HashMap<String, Object>>> sections = new HashMap<String, ArrayList<HashMap<String, Object>>>();
        List<HashMap<String, Object>> raw = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> cursor = FeatureNewsParser.formatNewsList(json, keys, sections, raw);

        assertEquals(2, keys.size());
        assertEquals("2026-12-17", keys.get(0));
        assertEquals(2, sections.get("2026-12-17").size());
        assertEquals(3, raw.size());
        assertEquals("1", cursor.get("newsid"));
        assertEquals("20261216180000", cursor.get("newsdate2"));
    }

    @Test
    public void brokerReportsCollectEachReportedCodeOnce() {
        String json = "{\"content\":["
                + "{\"newsid\":\"9\",\"newsdate\":\"2026-12-17 08:00\",\"relresreport\":[{\"code\":\"700\",\"rating\":\"Buy\"},{\"code\":\"0\"}]},"
                + "{\"newsid\":\"8\",\"newsdate\":\"2026-12-17 07:00\",\"relresreport\":[{\"code\":\"700\"}]}]}";
        List<String> codes = new ArrayList<String>();
        FeatureNewsParser.formatBrokerNewsList(json, new ArrayList<String>(),
                new HashMap<String, ArrayList<HashMap<String, Object>>>(), new ArrayList<HashMap<String, Object>>(), codes);
        assertEquals(1, codes.size());
        assertEquals("700", codes.get(0));
    }
}
