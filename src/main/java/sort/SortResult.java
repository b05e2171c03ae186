package sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.model.RefreshItem;

/**
 * One pushed sort list of the streaming server: the request's sequence number (which sort
 * subscription it answers), the full list size and the codes of the requested window, in order.
 */
public class SortResult implements RefreshItem {
    private int seqNo;
    private int listSize;
    private List<String> codeList = new ArrayList<String>();

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public int getListSize() {
        return listSize;
    }

    public void setListSize(int listSize) {
        this.listSize = listSize;
    }

    public List<String> getList() {
        return codeList;
    }

    public void setCodeList(Vector<String> codes) {
        this.codeList = new ArrayList<String>(codes);
    }
}
