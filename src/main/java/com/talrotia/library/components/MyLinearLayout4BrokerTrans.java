/*
 * Linear layout that stores its width as an Integer tag after every measure and layout, so other
 * code can read it through getTag().
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyLinearLayout4BrokerTrans extends LinearLayout {

	public MyLinearLayout4BrokerTrans(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		setTag(getWidth());
	}
	@Override    
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getWidth still reflects the last layout here, so this tag holds the previous width until
		// onLayout runs.
		setTag(getWidth());
	}  

}
