/*
 * Rebuilds the tabs from code strings, giving each tab a custom view whose title comes from a
 * string resource. Each tab gets a width weight based on its title length.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.notification_dot.NotificationDotTextView;
import com.google.android.material.tabs.TabLayout;

public class MyTabLayout extends TabLayout {


	public MyTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}


	public void setTitles(String[] titles){

		int numberOfTab = titles.length;
		// All existing tabs are removed first, so calling setTitles again replaces them. The code
		// is kept as the tab's tag.
		removeAllTabs();
		for (int i = 0; i < numberOfTab; i++) {
			String pageWording = titles[i];
			Tab tab = newTab();
			tab.setCustomView(R.layout.com_talrotia_a_stock_tab_item);
			tab.setTag(pageWording);

			View customView = tab.getCustomView();

			NotificationDotTextView mTxtTitle = customView.findViewById(R.id.text1);

			AppUtils.setTextSize(mTxtTitle, 16.0F);

			String textStr = "";
			// Codes "0" to "5" select the title. Any other code leaves the title empty.
			switch (pageWording) {
				case "0": {
					textStr = AppUtils.getString((R.string.com_talrotia_quote_tab_boker));
					break;
				}
				case "4": {
					textStr = AppUtils.getString((R.string.com_talrotia_quote_tab_finace));
					break;
				}
				case "2": {
					textStr = AppUtils.getString((R.string.com_talrotia_quote_tab_trans));
					break;
				}
				case "1": {
					textStr = AppUtils.getString((R.string.com_talrotia_quote_tab_news));
					break;
				}
				case "3": {
					textStr = AppUtils.getString((R.string.com_talrotia_quote_tab_info));
					break;
				}
				case "5": {
					textStr = AppUtils.getString((R.string.com_talrotia_hk_dividend));
					break;
				}
			}

			mTxtTitle.setText(textStr);

			// The custom view's parent only exists once the tab has been added, so its layout
			// params are read after addTab.
			addTab(tab);


			View tabLayout = (View) customView.getParent();

			// Width 0 with weight = title length + 1 splits the row by title length. For example,
			// a 4-character title gets weight 5 against weight 3 for a 2-character one.
			int widthWeight = textStr.length()+1;

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
			params.width = 0;
			params.weight = widthWeight;
		}

		//resize tabLayout
		AppUtils.reSizeView(this, 0, 30);

	}



}
