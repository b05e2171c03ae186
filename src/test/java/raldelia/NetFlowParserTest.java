package raldelia;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** Stock Connect quota history (job 23): daily rows give the quota used and the net flow, a day without turnover gives gaps. */
public class NetFlowParserTest {

    @Test
    public void dailyRowsGiveNetFlowAndGapsForDaysWithoutTurnover() {
        List<HashMap<String, String>> days = new ArrayList<>();
        List<String> dq = new ArrayList<>(), net = new ArrayList<>(), dates = new ArrayList<>();
        NetFlowParser.parseDailyFlow(Arrays.asList(
                "1797465600000,35820000000,40320000000,6426000000,4428000000,5520000000,6125000000",
                "1797379200000,41392000000,46200000000,0,0,0,0",
                "bad line"), days, dq, net, dates);
        assertEquals(2, days.size());
        assertEquals(Arrays.asList("35820000000", "NaN"), dq);
        assertEquals(1998000000d, Double.parseDouble(net.get(0)), 0.5);
        assertEquals("NaN", net.get(1));
        assertEquals("6426000000", days.get(0).get("bt"));
    }
}
