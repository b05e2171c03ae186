package tcp;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes the subscription commands of one streaming (SS) connection, one line each:
 * <pre>
 * ADDQUOTE|icode|key|code,code|field,field
 * REMOVEQUOTE|code,code|field,field
 * ADDSORT|reqID|seqNo|key|category|sortField|order|from|size|customFields|filters|customCodes
 * REMOVESORT|reqID|seqNo|key
 * </pre>
 * codeFieldMap keeps the fields subscribed per code, so a new connection can subscribe them again.
 */
public class TcpSender {

    private static final AtomicInteger sortSeq = new AtomicInteger(100);

    public final Map<String, Set<String>> codeFieldMap = new HashMap<String, Set<String>>();
    private final ConnectionController controller;

    public TcpSender(ConnectionController controller) {
        this.controller = controller;
    }

    public void sendAddQuoteCommand(String icode, List<String> codes, List<String> fields, String key) {
        synchronized (codeFieldMap) {
            for (String code : codes) {
                Set<String> set = codeFieldMap.get(code);
                if (set == null) {
                    set = new LinkedHashSet<String>();
                    codeFieldMap.put(code, set);
                }
                set.addAll(fields);
            }
        }
        controller.send("ADDQUOTE|" + icode + "|" + key + "|" + TextUtils.join(",", codes) + "|" + TextUtils.join(",", fields));
    }

    public void sendRemoveQuoteCommand(List<String> codes, List<String> fields) {
        synchronized (codeFieldMap) {
            for (String code : codes) {
                Set<String> set = codeFieldMap.get(code);
                if (set != null) {
                    set.removeAll(fields);
                    if (set.isEmpty()) {
                        codeFieldMap.remove(code);
                    }
                }
            }
        }
        controller.send("REMOVEQUOTE|" + TextUtils.join(",", codes) + "|" + TextUtils.join(",", fields));
    }

    /**
     * Adds (or, with the seqNo of an earlier sort, replaces: that one is removed first) a
     * sorted-list subscription. Each subscription gets its own seqNo, so a removal of the earlier
     * one sent from another thread can't drop the new one. Returns the seqNo the pushed lists of
     * this sort carry, or -1 when the line could not be sent.
     */
    public int sendAddSortCommand(String reqID, int seqNo, String key, String category, String sortField,
                                  String order, int from, int size, String customFields, String filters,
                                  String customCodes) {
        if (seqNo != -1) {
            sendRemoveSortCommand(reqID, seqNo, key);
        }
        int id = sortSeq.incrementAndGet();
        boolean sent = controller.send("ADDSORT|" + reqID + "|" + id + "|" + key + "|" + category + "|" + sortField
                + "|" + order + "|" + from + "|" + size + "|" + nonNull(customFields) + "|" + nonNull(filters)
                + "|" + nonNull(customCodes));
        return sent ? id : -1;
    }

    public void sendRemoveSortCommand(String reqID, int seqNo, String key) {
        controller.send("REMOVESORT|" + reqID + "|" + seqNo + "|" + key);
    }

    /** Sends every quote subscription kept in codeFieldMap again (after a reconnect). */
    public void resubscribeAll() {
        Map<String, Set<String>> copy;
        synchronized (codeFieldMap) {
            copy = new HashMap<String, Set<String>>();
            for (Map.Entry<String, Set<String>> entry : codeFieldMap.entrySet()) {
                copy.put(entry.getKey(), new LinkedHashSet<String>(entry.getValue()));
            }
        }
        for (Map.Entry<String, Set<String>> entry : copy.entrySet()) {
            controller.send("ADDQUOTE|1|1|" + entry.getKey() + "|" + TextUtils.join(",", entry.getValue()));
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
