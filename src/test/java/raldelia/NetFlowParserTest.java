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

    /** A day whose turnover field is empty is a gap too, so the days after it keep their dates. */
    @Test
    public void dayWithAnEmptyTurnoverIsAGap() {
        List<HashMap<String, String>> days = new ArrayList<>();
        List<String> dq = new ArrayList<>(), net = new ArrayList<>(), dates = new ArrayList<>();
        NetFlowParser.parseDailyFlow(Arrays.asList(
                "1797465600000,35820000000,40320000000,6426000000,4428000000,,6125000000",
                "1797379200000,41392000000,46200000000,6000000000,5000000000,5520000000,6125000000"), days, dq, net, dates);
        assertEquals(2, dates.size());
        assertEquals(Arrays.asList("NaN", "41392000000"), dq);
        assertEquals(Arrays.asList("NaN", "1.0E9"), net);
    }
}
