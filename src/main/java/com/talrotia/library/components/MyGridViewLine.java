/*
 * Draws separator lines over a GridView's cells after the children are drawn, and measures the
 * grid tall enough for every row. The column count comes from the grid width divided by the first
 * child's width. Each cell's index then decides whether it gets a right edge, a bottom edge or
 * both, and extra vertical lines close off the empty slots of an incomplete last row.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import app.webdialog.AccountSummaryStyleable;

public class MyGridViewLine extends GridView {

	/**
	 * Line color, read once in the constructor from the first entry of the styled attributes,
	 * falling back to black.
	 */
	int color;
	public MyGridViewLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		  TypedArray ta = context.obtainStyledAttributes(attrs, AccountSummaryStyleable.MyGridViewLine);
		  color = ta.getColor(0, Color.BLACK);
		  ta.recycle();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, so AT_MOST with it
	    // lets the grid take the height of all its rows instead of scrolling.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}   
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		
		int col = getWidth() / child.getWidth();
		int count = getChildCount();
	
		Paint paint = new Paint(); 
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color); 
		
		// Draw grid lines around each child; the last row only gets vertical separators
		for (int i = 0 ; i< count ;i++) {
			View cell = getChildAt(i);
			// With 7 cells and 3 columns, cells 2 and 5 end a row and get only a bottom line. Cell
			// 6 is past 7 - 7 % 3 = 6 and gets only a right line, and the others get both. With 6
			// cells every row is full, so the last row keeps its bottom lines.
			if ((i+1) % col == 0) {
				canvas.drawLine(cell.getLeft(), cell.getBottom() , cell.getRight(), cell.getBottom(), paint);
			} else if ((i + 1) > count - count % col) {
				canvas.drawLine(cell.getRight(), cell.getTop() , cell.getRight(), cell.getBottom(), paint);
			} else {
				canvas.drawLine(cell.getRight(), cell.getTop() , cell.getRight(), cell.getBottom(), paint);
				canvas.drawLine(cell.getLeft(), cell.getBottom() , cell.getRight(), cell.getBottom(), paint);
			}
		}
		if (count % col != 0) {
			// For 7 cells and 3 columns this runs twice: once at the last cell's right edge and
			// once a cell width further right.
			for (int i = 0 ; i< col - (count % col);i++) {
				View cell = getChildAt(count - 1);
				canvas.drawLine(cell.getRight() + cell.getWidth()*i, cell.getTop() , cell.getRight() + cell.getWidth()*i, cell.getBottom(), paint);
			}
			
		}
			
		
	}
	
	
}
