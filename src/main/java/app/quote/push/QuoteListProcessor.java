/*
 * Turns a pushed list message into a SortResult and queues it on ScreenRefresher.pendingResults.
 * When the news, quote-ready and running flags are all false, it drains the queue to the main
 * fragment's handler as a message with what -1.
 */
package app.quote.push;

import android.os.Handler;

import com.talrotia.library.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.quote.receiver.DataReceiver;
import refresh.ScreenRefresher;
import sort.SortResult;

public class QuoteListProcessor extends DataReceiver {

    @Override
    public void process(Vector<String> data) {
        readHeader(data);
        Vector<String> codeList;
        // A message holding only the header line yields an empty code list.
        if (data.size() == 1) {
            codeList = new Vector<>();
        } else {
            codeList = readLine(data.get(1));
        }
        SortResult sortResult = new SortResult();
        sortResult.setCodeList(codeList);
        sortResult.setSeqNo(Integer.parseInt(seqNo));
        sortResult.setListSize(Integer.parseInt(listSize));
        synchronized (AppUtils.lock) {
            ScreenRefresher.pendingResults.add(sortResult);
            if (!AppUtils.isNewsEnabled && !AppUtils.isQuoteReady && !AppUtils.isRunning) {
                // The queue is copied before it is cleared, so the handler gets its own list while
                // later results keep queueing under the lock.
                List<SortResult> queue = new ArrayList<SortResult>(ScreenRefresher.pendingResults);
                ScreenRefresher.pendingResults.clear();
                Handler handler = AppUtils.mainFragment.messageHandler;
                handler.sendMessage(handler.obtainMessage(-1, queue));
            }
        }
    }
}
