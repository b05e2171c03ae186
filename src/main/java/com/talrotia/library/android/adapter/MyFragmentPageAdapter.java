/*
 * Feeds fragments to a ViewPager and batches their add and remove operations into one
 * FragmentTransaction. instantiateItem and destroyItem each open that transaction on demand and
 * queue work on it. finishUpdate commits it, then executes it immediately. Because getItemPosition
 * always reports POSITION_NONE, each data change makes the pager remove and add its pages again.
 * setPrimaryItem hides the previous page's menu and user-visible hint, and shows the new page's
 * only while the parent fragment itself is visible.
 */
package com.talrotia.library.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.talrotia.library.android.ModuleManager;
import com.talrotia.library.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPageAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentTransaction currentTransaction = null;
    private Fragment primaryFragment = null;
    private Fragment parentFragment;
    
    @Keep
    public MyFragmentPageAdapter(Fragment parentFragment,FragmentManager fragmentManager, List<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.parentFragment = parentFragment;
    }
    /**
     * Removes rather than detaches, so a page that comes back is added again by instantiateItem.
     */
    public void destroyItem(ViewGroup container, int position, Object positionObj) {
        Fragment originfragment = (Fragment) positionObj;
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        this.currentTransaction.remove(originfragment);
    }
    
    public void finishUpdate(ViewGroup container) {
        // No transaction means nothing was queued since the last commit.
        if (this.currentTransaction != null) {
            // Reattach the parent fragment to the main activity if it has none
            if(parentFragment.getActivity() == null){
                AppUtils.reassociatedWithActivity(parentFragment, AppUtils.mainActivity);
            }
            try {
                // Committing allowing state loss avoids the exception that a plain commit raises
                // after state is saved. The field is cleared before executing so the next batch
                // opens a new transaction.
                this.currentTransaction.commitAllowingStateLoss();
                this.currentTransaction = null;
                this.fragmentManager.executePendingTransactions();
            }catch (Exception e){
                e.printStackTrace();;
                // If committing or executing throws, the trace is printed and
                // ModuleManager.changeMainMenu(3) is called.
                ModuleManager.changeMainMenu(3);
            }
        }
    }
    
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    
    public int getItemPosition(Object object) {
        // Never reports a kept position, so notifyDataSetChanged rebuilds every page.
        return POSITION_NONE;
    }
    
    
    public Object instantiateItem(ViewGroup container, int position) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        // Pads the list with nulls so that set(position) stays in range.
        while (fragments.size() <= position){
            fragments.add(null);
        }

        // New pages start hidden, and setPrimaryItem later marks the current one visible.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        
        fragments.set(position,fragment);        
        // Adds the fragment into the pager container by id, queued on the shared transaction until
        // finishUpdate.
        this.currentTransaction.add(container.getId(), fragment);
        
        return fragment;
    }
    
    public boolean isViewFromObject(View v, Object object) {
        return ((Fragment) object).getView() == v;
    }
    
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != this.primaryFragment) {
            if (this.primaryFragment != null) {
                this.primaryFragment.setMenuVisibility(false);
                this.primaryFragment.setUserVisibleHint(false);
            }

            if (fragment != null) {
                // A page inside a hidden parent stays invisible even when it becomes primary.
                if(parentFragment != null && parentFragment.getUserVisibleHint()){
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
            }

            this.primaryFragment = fragment;
        }
    }
     
    /**
     * The page count follows the list, including any null padding added by instantiateItem.
     */
    public int getCount() {
        return fragments.size();
    }
}
