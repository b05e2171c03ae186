/*
 * Shows a centred dialog with four coloured bars and four percentage labels for the up, down,
 * unchanged and no-trade counts of an UpDownCount. The constructor sizes the window and then calls
 * applyStyles(), which finds the views and colours them from theme attributes. setData() fills the
 * percentage labels, so it relies on applyStyles() having already set the label fields.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.market.data.UpDownCount;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingLibHelper;

public class MarketBreadthDialog  extends Dialog {
	private TransTextView unchangedText;
	
	private TransTextView downText;

	private TransTextView noTradeText;

	private TransTextView upText;
	/**
	 * The bar corner radius is 2, scaled by the same AppUtils.getResize() times AppUtils.density
	 * product used for the window size.
	 */
	private final float corner = 2*AppUtils.getResize()*AppUtils.density;
	public MarketBreadthDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.com_talrotia_quote_industry_adui_pop);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER);
		// The window is 290 by 210 units times that scale product; with a product of 3 it is 870
		// by 630 pixels.
		lp.width = (int) (AppUtils.getResize() * 290 * AppUtils.density);
		lp.height = (int) (AppUtils.getResize() * 210 * AppUtils.density);
		w.setAttributes(lp);
		w.setBackgroundDrawable(new BitmapDrawable());
		applyStyles();
	}
	
	private void applyStyles(){
		TransTextView upBar = ((TransTextView) findViewById(R.id.up_bar));
		TransTextView downBar = ((TransTextView) findViewById(R.id.down_bar));
		TransTextView unchangedBar = ((TransTextView) findViewById(R.id.nochg_bar));
		TransTextView noTradeBar = ((TransTextView) findViewById(R.id.no_trv_bar));
		upText = ((TransTextView) findViewById(R.id.up_p));
		downText = ((TransTextView) findViewById(R.id.down_p));
		unchangedText = ((TransTextView) findViewById(R.id.nochg_p));
		noTradeText = ((TransTextView) findViewById(R.id.no_trv_p));
		ImageView closeBtn = (ImageView) findViewById(R.id.explain_close);
		AppUtils.reSizeView(closeBtn, 25, 25);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MarketBreadthDialog.this.dismiss();
			}
		});
		
		// The order of this array fixes the indexes read below: 0 com_talrotia_up_txt, 1
		// com_talrotia_unchange_txt, 2 com_talrotia_down_txt, 3 com_talrotia_notrv_txt.
		TypedArray ta=AppUtils.mainActivity.obtainStyledAttributes(new int[]{
			R.attr.com_talrotia_up_txt,
			R.attr.com_talrotia_unchange_txt,
			R.attr.com_talrotia_down_txt,
			R.attr.com_talrotia_notrv_txt
		});
		int upColor, unchgColor, downColor, noTGColor;
		// Under RED_UP the up and down colours swap, so up reads index 2 and down reads index 0.
		// Unchanged and no-trade read the same index in both branches. Any attribute missing from
		// the theme falls back to opaque white.
		if(SettingLibHelper.upDownColor==SettingLibHelper.RED_UP) {
			upColor=ta.getColor(2, 0xffffffff);
			unchgColor=ta.getColor(1, 0xffffffff);
			downColor=ta.getColor(0, 0xffffffff);
			noTGColor=ta.getColor(3, 0xffffffff);
		}else{
			upColor=ta.getColor(0, 0xffffffff);
			unchgColor=ta.getColor(1, 0xffffffff);
			downColor=ta.getColor(2, 0xffffffff);
			noTGColor=ta.getColor(3, 0xffffffff);
		}
		// Recycle only after all four colours are read, because the array must not be used
		// afterwards.
		ta.recycle();
		
		GradientDrawable upBarBg = new GradientDrawable();
		upBarBg.setCornerRadius(corner);
		upBarBg.setColor(upColor);
		AppUtils.setBackgroundDrawable(upBar, upBarBg);
		GradientDrawable downBarBg = new GradientDrawable();
		downBarBg.setCornerRadius(corner);
		downBarBg.setColor(downColor);
		AppUtils.setBackgroundDrawable(downBar, downBarBg);
		GradientDrawable unchangedBarBg = new GradientDrawable();
		unchangedBarBg.setCornerRadius(corner);
		unchangedBarBg.setColor(unchgColor);
		AppUtils.setBackgroundDrawable(unchangedBar, unchangedBarBg);
		GradientDrawable noTradeBarBg = new GradientDrawable();
		noTradeBarBg.setCornerRadius(corner);
		noTradeBarBg.setColor(noTGColor);
		AppUtils.setBackgroundDrawable(noTradeBar,noTradeBarBg);
		
		AppUtils.reSizeView(upBar, 60, 0);
		AppUtils.reSizeView(downBar, 60, 0);
		AppUtils.reSizeView(unchangedBar, 60, 0);
		AppUtils.reSizeView(noTradeBar, 60, 0);
		
		upText.setTextColor(upColor);
		downText.setTextColor(downColor);
		unchangedText.setTextColor(unchgColor);
		noTradeText.setTextColor(noTGColor);
	}
	
	public void setData(UpDownCount udCount){
		// A null count returns early and leaves the labels showing whatever they showed before.
		if(udCount==null)	return;
		long up=udCount.getUp();
		long down=udCount.getDown();
		long no=udCount.getNo();
		long noTrv=udCount.getNoTrv();
		// The long sum is widened to a double total. For example, up 30, down 50, unchanged 15 and
		// no-trade 5 give a total of 100, so up is 30 * 100.0 / 100 = 30.
		// StringUtil.formatRoundNumber then rounds it with argument 1, and a percent sign is
		// appended.
		double total = up+down+no+noTrv;
		// An all-zero count would make every share 0 / 0, which is NaN for doubles; a total of 1
		// turns each share into 0 instead.
		if(total==0)	total=1;
		upText.setText(StringUtil.formatRoundNumber(Double.valueOf(up*100.0/total), 1)+"%");
		downText.setText(StringUtil.formatRoundNumber(Double.valueOf(down*100.0/total), 1)+"%");
		unchangedText.setText(StringUtil.formatRoundNumber(Double.valueOf(no*100.0/total), 1)+"%");
		noTradeText.setText(StringUtil.formatRoundNumber(Double.valueOf(noTrv*100.0/total), 1)+"%");
	}

}
