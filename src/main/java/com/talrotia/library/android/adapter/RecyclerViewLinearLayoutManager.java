/*
 * A LinearLayoutManager that keeps layout and vertical-scroll errors from propagating. Index
 * errors during child layout are printed and dropped. Any exception while scrolling is printed and
 * reported as zero distance scrolled.
 */
package com.talrotia.library.android.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {

	public RecyclerViewLinearLayoutManager(Context context, int orientation,
										   boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public RecyclerViewLinearLayoutManager(Context context, AttributeSet attrs,
										   int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Only IndexOutOfBoundsException is caught; other layout exceptions still propagate.
	 */
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		 
		 
		try{
			super.onLayoutChildren(recycler, state);
		}catch (IndexOutOfBoundsException e) {
       		e.printStackTrace();
       	}
		
	}


	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The super class returns results, we only need to catch the exception
		try{
			return super.scrollVerticallyBy(dy, recycler, state);
		}catch (Exception e) {
			e.printStackTrace();
		}
        // Reached only after an exception, telling RecyclerView that no scroll distance was
        // consumed.
        return 0;
    }
}
