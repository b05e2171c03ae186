/*
 * Base for quote request sections: it holds their pending codes, state flags, command type and
 * handler, and subclasses supply sendRequest and removeRequest. checkCodes diffs the wanted codes
 * against the current ones.
 */
package app.brilerel;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public abstract class QuoteRequestBase {
    public List<String> pendingCodes = new ArrayList<String>();
    public boolean isActive;
    public boolean isSubscribed;
    /** Set by a section whose data changed since the page last redrew; the page ORs the sections' flags. */
    public boolean needRefresh;
    public String commandType;
    public Handler handler;

    /**
     * Works on copies, so the arguments are not changed. [0] holds requested codes not currently
     * subscribed and [1] holds current codes not requested, each in input order with duplicates
     * kept. For example, [A,B,C] against [B,D] gives [A,C] and [D].
     */
    public List<String>[] checkCodes(List<String> requestCodes, List<String> removeCodes) {
        List<String> newRemoveCodes = new ArrayList<String>();
        List<String> newRequestCodes = new ArrayList<String>();
        newRequestCodes.addAll(requestCodes);
        newRemoveCodes.addAll(removeCodes);

        List<String>[] resultCodes = new ArrayList[2];
        List<String> resultRequestCodes = new ArrayList<String>();
        List<String> resultRemoveCodes = new ArrayList<String>();

        /** 原訂閱中沒有、需要新訂閱的codes **/
        for (String code : newRequestCodes) {
            if (!newRemoveCodes.contains(code))
                resultRequestCodes.add(code);
        }

        /** 若需要取消訂閱的codes **/
        for (String code : newRemoveCodes) {
            if (!newRequestCodes.contains(code))
                resultRemoveCodes.add(code);
        }

        resultCodes[0] = new ArrayList<String>(resultRequestCodes);
        resultCodes[1] = new ArrayList<String>(resultRemoveCodes);

        return resultCodes;
    };

    /** 送request出去 **/
    public abstract void sendRequest(int count, Handler handler, String commandType, boolean needFilter);

    /** 取消request **/
    public abstract void removeRequest();
}
