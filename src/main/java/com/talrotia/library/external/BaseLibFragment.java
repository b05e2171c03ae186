/*
 * Abstract base for top-level fragments that holds header image views, the current and previous
 * child index, and two optional child RefreshContentLibFragment references. Refresh work arrives
 * on messageHandler and is split between the two abstract hooks. When the fragment is shown, it
 * registers itself through AppUtils.setBaseSelectedFragment and passes its visibility on to both
 * children.
 */
package com.talrotia.library.external;

import app.model.RefreshItem;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.talrotia.library.android.util.AppUtils;

import java.util.List;

public abstract class BaseLibFragment extends Fragment{

    public FrameLayout contentFrame ;
    public View contentView ;

    @Keep
    public ImageView notification;
    @Keep
    public ImageView refresh;
    @Keep
    public ImageView search;
    @Keep
    public ImageView user_login;

    @Keep
    public int lastChildIndex = -1;
    @Keep
    public int currentChildIndex = 0;

    private String pendingTag = null;

    @Keep
    public RefreshContentLibFragment indexbar;
    @Keep
    public RefreshContentLibFragment childFM;

    public void setBtnEnabled(boolean enable){
    }
    
    @Keep
    protected void addAd(View v) {
            
    }

    public void refreshBmpDataForCurPage() {

    }

    @Keep
    public abstract void _refresh(List<RefreshItem> items);

    /**
     * Handler() without a Looper binds to the creating thread's looper, so the fragment must be
     * built on a thread that has one. A positive what goes to _refreshUI. For what of zero or
     * below, msg.obj must be a List<RefreshItem> or the cast throws.
     */
    public Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what>0)
                _refreshUI(msg);
            else
                _refresh((List<RefreshItem>) msg.obj);
        }
    };
    @Keep
    public abstract void _refreshUI(Message msg);

    @Keep
    public void refresh() {

    }

    @Keep
    public boolean onBackPressed() {
        return false;
    }

    @Keep
    public void refreshBaseAndScrollTop() {

    }

    @Keep
    public void dismissAllLoading() {

    }

    @Keep
    public void changeMenu(int position) {
        // The old index is saved before it is overwritten, so lastChildIndex holds the previous
        // selection; e.g. current 0, then changeMenu(2), gives last=0 and current=2.
        lastChildIndex = currentChildIndex;
        setChildIndex(position);
    }

    public void setChildIndex(int currIndex) {
        this.currentChildIndex = currIndex;
    }

    @Keep
    public void showPopupBar(boolean show) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
            AppUtils.setBaseSelectedFragment(this);
        if(indexbar != null)
            indexbar.setUserVisibleHint(!hidden);
        if(childFM!= null)
            childFM.setUserVisibleHint(!hidden);
    }
}
