/*
 * Abstract base for content fragments that receive refresh messages on mHandler and forward them
 * to subclass hooks only once hadInitializeLayout is true. A REFRESH_DATA message carries a
 * List<RefreshItem>: a non-empty list goes to _refresh. An empty list, or a layout not yet set up,
 * clears AppUtils.isRunning instead. Any other message goes to _refreshUI, or is dropped before
 * the layout is set up. Most remaining methods are empty hooks for subclasses to override.
 */
package com.talrotia.library.external;

import app.model.RefreshItem;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.storage.struct.QuoteQueue;

import java.util.List;

@Keep
public abstract class RefreshContentLibFragment extends Fragment {
    /**
     * Callbacks for a quote response: the parsed data as a QuoteQueue, a set of time strings, or
     * an error with no details.
     */
    public interface QuoteResponseListener {
        void handleQuoteData(QuoteQueue queue);
        void handleTime(String[] timeStr);
        void errorResponse();
    }

    protected static final int UIREADY = 10086;
    public static final int REFRESH_DATA = 756934658;
    public RefreshContentLibFragment child;

    private boolean interceptRefreshing(){
        return !hadInitializeLayout;
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if(msg.what != REFRESH_DATA) {
                if(!interceptRefreshing())
                    _refreshUI(msg);
            } else {
                // A null or non-list obj throws inside the try; the exception is printed and the
                // message is dropped without touching isRunning.
                try {
                    if (!interceptRefreshing() && ((List<RefreshItem>) msg.obj).size() > 0)
                        _refresh((List<RefreshItem>) msg.obj);
                    else
                        AppUtils.isRunning = false;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
    @Keep
    public abstract void _refreshUI(Message msg);

    public void _refresh(List<RefreshItem> delayedRefreshing){

    }
    @Keep
    public abstract void sendRequest(boolean isRefresh);

    public boolean hadInitializeLayout = false;
    public boolean iSOnPause = false;
    protected boolean hasWait = false;
    public void performRequest(boolean isToastRefresh){
    }
    public boolean onBackPressed(){
        return false;
    }
    public void setRefreshVisibility(final boolean bVisible){
        // Posting to mHandler runs the change on the handler's thread. The null checks skip it
        // when AppUtils.mainFragment or its refresh view is absent.
        mHandler.post(new Runnable() {
            public void run() {
                if(AppUtils.mainFragment!=null && AppUtils.mainFragment.refresh!=null)
                    AppUtils.mainFragment.refresh.setVisibility(bVisible? View.VISIBLE:View.GONE);
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setLoadingVisibility(boolean visible){

    }

    protected void removeRequestsAndTimer(){

    }

    public void setRefreshSelectedFragment(){}

    public void prepareForReWait108() {

    }

    public void startWait(String[] arrayChangeCode, boolean skipRefresh) {

    }

    public boolean refreshChildAndScrollTop(){
        return false;
    }

    public void dispatchRequest(boolean isToastRefresh){

    }

    public void structList(){

    }
}
