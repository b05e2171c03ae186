/*
 * Dialog listing five fixed rows, "portfolio 1" to "portfolio 5", built from the
 * com_talrotia_portfolio string. Tapping a row reports its 1-based number to an optional listener
 * and closes the dialog. All setup happens in onCreate, so the list and the text colour exist only
 * once the dialog has been created.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;

public class PortfolioPickerDialog extends Dialog {
	private PortfolioSelectListener selectListener;
	private ListView listView;
	private int textColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.com_talrotia_porfolio_picker);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is 70% of the screen's short side; a 1080-pixel side gives 756.
		lp.width = (int) (AppUtils.screenShortSide * 0.7);
		getWindow().setAttributes(lp);
		getWindow().setBackgroundDrawable(new ColorDrawable());
		listView = (ListView) findViewById(R.id.por_list);
		listView.setAdapter(new PortfolioAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectListener != null) {
					// Positions are 0-based, so the first row reports 1 and the last reports 5.
					selectListener.onSelect(position + 1);
				}
				dismiss();
			}
		});
		// Row text colour comes from the com_talrotia_txt01 theme attribute, or opaque white if it
		// is missing.
		TypedArray ta = AppUtils.mainActivity.obtainStyledAttributes(new int[] { R.attr.com_talrotia_txt01 });
		textColor = ta.getColor(0, 0xffffffff);
		ta.recycle();
	}

	public PortfolioPickerDialog(Context context) {
		super(context);
	}

	public void setOnSelectListener(PortfolioSelectListener listener) {
		selectListener = listener;
	}

	private class PortfolioAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// There are always five rows.
			return 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView for every row and ignores convertView.
			TextView textView = new TextView(AppUtils.context);
			textView.setGravity(Gravity.CENTER);
			int padding = (int) (5 * AppUtils.getResize() * AppUtils.density);
			textView.setPadding(0, padding, 0, padding);
			textView.setTextColor(textColor);
			AppUtils.setTextSize(textView, 18);
			textView.setText(AppUtils.getString(R.string.com_talrotia_portfolio) + " " + (position + 1));
			return textView;
		}
	}

	public interface PortfolioSelectListener {
		void onSelect(int portfolio);
	}
}
