/*
 * Shows an icon and a text label side by side in a horizontal row, taking the icon drawable, its
 * side and its tint from XML attributes. The label is built from the same attribute set, and later
 * setters pass text, color, size and visibility on to the label or the icon.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.webdialog.AccountSummaryStyleable;

import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

public class IconTextView extends LinearLayout {

	private ImageView iconView;
	private TransTextView textView;
	private Drawable iconDrawable;
	private String iconPosition, iconTint;


	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		iconView = new ImageView(context);
		textView = new TransTextView(context, attrs);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Gap between icon and text: 5 times the app's resize factor and screen density, truncated
		// to whole pixels; for example, factor 1 and density 2 give 10 px.
		int dp = (int)(5 * AppUtils.getResize() * AppUtils.density);


		// attribute indices within the TestView styleable
		TypedArray a = context.obtainStyledAttributes(attrs, AccountSummaryStyleable.TestView);
		iconDrawable = a.getDrawable(2);
		iconPosition = a.getString(0);
		iconTint = a.getString(3);

		this.setOrientation(LinearLayout.HORIZONTAL);

		// Only the exact string "right" puts the text first; any other value, or none, puts the
		// icon on the left, with the margin on the icon's side facing the text.
		if("right".equals(iconPosition)) {
			addView(textView); // add textview
			iconParams.setMargins(dp, 0, 0, 0);
			iconView.setLayoutParams(iconParams);
			addView(iconView);
		} else {
			addView(iconView);
			iconParams.setMargins(0, 0, dp, 0);
			iconView.setLayoutParams(iconParams);
			addView(textView);
		}

		if(iconDrawable != null) {
			iconView.setImageDrawable(iconDrawable);
			AppUtils.reSizeView(iconView, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
		}

		// A malformed color string is caught and logged, so the icon stays untinted.
		if(iconTint != null) {
			try {
				int color = Color.parseColor(iconTint);
				iconDrawable.setTint(color);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		a.recycle();
	}

	/**
	 * Unlike the constructor, this neither resizes nor tints the new icon.
	 */
	public void setImage(Drawable drawable) {
		this.iconDrawable = drawable;
		iconView.setImageDrawable(this.iconDrawable);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
		this.invalidate();
	}

	@Override
	public void setVisibility (int v) {
		super.setVisibility(v);
		textView.setVisibility(v);
	}

	public void setIconVisible(boolean isShow) {
		iconView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setText(String value) {
		textView.setText(value);
	}

	public void setTextSize(float size) {
		textView.setTextSize(size);
	}
}
