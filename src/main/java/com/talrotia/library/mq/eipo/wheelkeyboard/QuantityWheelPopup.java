/*
 * Shows a full-screen-width wheel picker, 260 dip tall, at the bottom of the anchor view's window,
 * and reports the chosen index and its string from wheelList to the listener. openWheelPopupWindow
 * builds the adapter and listeners from the current fields, so callers set the index or list
 * first, then open. The selected index is stored in currentIndex and reported each time a scroll
 * settles and again when OK is pressed, which also closes the popup.
 */
package com.talrotia.library.mq.eipo.wheelkeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.List;

import app.trade.TradeUtil;

import adapter.ListWheelAdapter;

public class QuantityWheelPopup {
	
	Context context;
	View anchorView;
	public PopupWindow popupWindow = null;
	private int visibleItems = 6;
	/**
	 * Kept across openings, so the wheel reopens on the last selection; it must be a valid index
	 * into wheelList because every report reads wheelList.get(currentIndex).
	 */
	private int currentIndex = 0;
	WheelView wheelQuantity;
	private List<String> wheelList = new ArrayList<String>();
	private List<String> labelList;
	private String unit;
	
	private boolean showing = false;
	private boolean scrolling = false;
	
	private OnWheelChangeListener listener;
	
	
	public QuantityWheelPopup(Context context,View anchorView,List<String> wheelList,List<String> labelList,String unit,OnWheelChangeListener listener){
		this.wheelList = wheelList;
		this.context = context;
		this.anchorView = anchorView;
		this.labelList = labelList;
		this.unit = unit;
		this.listener = listener;
	}
	
	/**
	 * The window is dismissed and dropped only while it is showing, so the next open creates a new
	 * one; the showing flag is cleared either way.
	 */
	private void closePopup() {	
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		setShowing(false);
	}
	
	public void openWheelPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.ipo_quantity_wheelpop, null);
		wheelQuantity = (WheelView)contentView.findViewById(R.id.wheel_quantity);
		TextView wheel_ok = (TextView)contentView.findViewById(R.id.wheel_ok);
		// an existing popup window is reused as it is
		if (popupWindow == null) {
			popupWindow = new PopupWindow(contentView, AuxiliaryUtil.getScreenWidth(), TradeUtil.dip2px(context, 260.0F));
		}
		popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
		popupWindow.showAtLocation(anchorView, android.view.Gravity.BOTTOM, 0, 0) ;
			
		// The adapter is rebuilt from wheelList, labelList and unit on every open, so changes made
		// through the setters appear only at the next open.
		ListWheelAdapter adapter=new ListWheelAdapter(context,wheelList,labelList,unit,1);
		wheelQuantity.setViewAdapter(adapter);
		wheelQuantity.setVisibleItems(visibleItems);
		wheelQuantity.setCurrentItem(currentIndex);
		wheelQuantity
		.addScrollingListener(new WheelView.OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				currentIndex = wheel.getCurrentItem();
				listener.onChange(currentIndex, wheelList.get(currentIndex));
			}
		});
		wheel_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.onChange(currentIndex, wheelList.get(currentIndex));
				closePopup();
			}
		});
		setShowing(true);
	}
	
	public void dismiss(){
		closePopup();
	}
	
	public boolean isShowing() {
		return showing;
	}

	/**
	 * This is not range-checked and only positions the wheel at the next open; an index outside
	 * wheelList fails when it is reported.
	 */
	public void setCurrWheelIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setCurrWheelList(List<String> wheelList) {
		this.wheelList = wheelList;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	public interface OnWheelChangeListener{
		public void onChange(int index,String value);
	}

}
