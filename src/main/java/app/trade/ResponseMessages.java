/*
 * Turns server response codes into user-facing messages. A static table maps each known code to a
 * string resource id. getRespString looks the code up and reads that resource's text. If no text
 * is found, it falls back to URL-decoding the raw response. The one-argument overload reads
 * resources from AppUtils.resources and needs them to be set.
 */
package app.trade;

import android.content.res.Resources;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class ResponseMessages {
    /**
     * Keys are exact, case-sensitive codes plus a few lowercase words; values are string resource
     * ids, and several keys share one id.
     */
    public static final HashMap<String, Integer> idMap;

    static {
        idMap = new HashMap<>();
        idMap.put("RTN00000", R.string.RTN00000);
        idMap.put("RTN00001", R.string.RTN00001);
        idMap.put("RTN00002", R.string.RTN00002);
        idMap.put("RTN00003", R.string.RTN00003);
        idMap.put("RTN00004", R.string.RTN00004);
        idMap.put("RTN00005", R.string.RTN00005);
        idMap.put("RTN00006", R.string.RTN00006);
        // RTN00100 and RTN00102 both resolve to the same user-info error text.
        idMap.put("RTN00100", R.string.com_talrotia_user_info_error);
        idMap.put("RTN00102", R.string.com_talrotia_user_info_error);
        idMap.put("RTN00103", R.string.RTN00103);
        idMap.put("RTN00108", R.string.RTN00108);
        idMap.put("RTN00109", R.string.RTN00109);
        idMap.put("RTN00201", R.string.RTN00201);
        idMap.put("RTN00202", R.string.RTN00202);
        idMap.put("RTN00203", R.string.RTN00203);
        idMap.put("RTN00204", R.string.RTN00204);
        idMap.put("RTN00205", R.string.RTN00205);
        idMap.put("RTN00206", R.string.RTN00206);
        idMap.put("RTN00207", R.string.RTN00207);
        idMap.put("RTN00208", R.string.RTN00208);
        idMap.put("RTN00209", R.string.RTN00209);
        idMap.put("RTN00210", R.string.RTN00210);
        idMap.put("RTN00211", R.string.RTN00211);
        idMap.put("RTN00212", R.string.RTN00212);
        idMap.put("RTN00213", R.string.RTN00213);
        idMap.put("RTN00214", R.string.RTN00214);
        idMap.put("RTN00215", R.string.RTN00215);
        idMap.put("RTN00216", R.string.RTN00216);
        idMap.put("RTN00217", R.string.RTN00217);
        idMap.put("RTN00218", R.string.RTN00218);
        idMap.put("RTN00219", R.string.RTN00219);
        idMap.put("RTN00220", R.string.RTN00220);
        // RTN00221 reuses RTN00209's text, so both codes show the same message.
        idMap.put("RTN00221", R.string.RTN00209);
        idMap.put("RTN00222", R.string.RTN00222);
        idMap.put("unknown", R.string.RTN_UNKNOWN);
        idMap.put("RTN_UNKNOWN", R.string.RTN_UNKNOWN);
        // Connection keys show the generic unknown text; only "timeout" gets its own message.
        idMap.put("connection", R.string.RTN_UNKNOWN);
        idMap.put("RTN_CONNECTION", R.string.RTN_UNKNOWN);
        idMap.put("timeout", R.string.RTN_TIMEOUT);
        idMap.put("RTN00401", R.string.eipoalert_message_closed);
        idMap.put("RTN00402", R.string.eipoalert_message_subscribed);
        idMap.put("RTN00403", R.string.eipoalert_message_maginexceed);
        idMap.put("RTN00404", R.string.eipoalert_message_postponed);
        idMap.put("RTN00405", R.string.eipoalert_message_infoupdated);
        idMap.put("RTN00406", R.string.eipoalert_message_maxloanexceed);
        idMap.put("RTN00407", R.string.eipoalert_message_validationfailed);
    }

    /**
     * Returns the mapped resource text if there is one, otherwise the response URL-decoded as
     * UTF-8; for example an unmapped "a%20b" yields "a b".
     */
    public static String getRespString(String response, Resources resources) {
        Integer id = idMap.get(response);
        String msg = "";
        if (id != null)
            msg = resources.getText(id).toString();
        try {
            // An empty mapped text also falls through to decoding, so the raw code is shown rather
            // than nothing.
            if (TradeUtil.isEmpty(msg))
                msg = URLDecoder.decode(response, "utf-8");
        } catch (Exception e) {
            // If decoding fails, for example on "%zz", the error is logged and msg stays "".
            e.printStackTrace();
        }
        return msg;
    }

    public static String getRespString(String response) {
        // With no resources loaded this returns "" for every code, even one that would decode.
        if (AppUtils.resources == null)
            return "";
        return getRespString(response, AppUtils.resources);
    }
}
