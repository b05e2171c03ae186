/*
 * Sizes the scrolling columns of a list header and ties its horizontal scroll view to a shared
 * scroll-sync group. setHeader reads the optional fixed width and column count, resizes the fixed
 * part, registers the scroll view and then computes each column's width, so setPaddingRight must
 * come before it to take effect.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyHScrollView;

import java.util.HashMap;
import java.util.Map;

public abstract class SyncedHeaderController extends StringListAdapter {
	int itemWidth;
	int fixWidth = 130;
	
	private int scCount = 2;
	private MyHScrollView scrollHeader;
	protected int paddingRight;

	protected Object[] colorArrowValues = null;

	protected Map<String, Object> options = new HashMap<String, Object>();

	MyHScrollView.ScrollSyncGroup observer;

	public SyncedHeaderController(Map<String, Object> options) {
		observer = new MyHScrollView.ScrollSyncGroup();
		this.options = options;
	}
	
	private void computeItemWidth() {
		// More than three columns use the screen's long side; otherwise the short side is used.
		int width = scCount>3 ? AppUtils.screenLongSide : AppUtils.screenShortSide;
		View parent = scrollHeader;
		int parentPadding = 0;
		width -= (int) (fixWidth * AppUtils.getResize() * AppUtils.density);
		// Sums the horizontal padding of the header and each ancestor view. Example: short side
		// 1080, with fixWidth 130 at density 3 and resize 1, removes 390; with 30 padding, two
		// columns get (690 - 30) / 2 = 330 each.
		do {
			parentPadding += parent.getPaddingLeft() + parent.getPaddingRight();
		} while (parent.getParent() instanceof View && (parent = (View) parent.getParent()) != null);

		itemWidth = (width - parentPadding) / scCount;
		setItemWidth(scrollHeader);
	}

	public void setHeader(View header, int... fixWidths){
		if(fixWidths != null){
			if(fixWidths.length > 0)
				fixWidth = fixWidths[0];
			if(fixWidths.length > 1)
				scCount = fixWidths[1];
		}
		AppUtils.reSizeView(header.findViewById(R.id.fix_header), fixWidth, 0);
		AppUtils.reSizeView(header.findViewById(R.id.gesture), 21, 11);
		scrollHeader = (MyHScrollView) header.findViewById(R.id.scroll_header);
		scrollHeader.setScrollViewObserver(observer);
		if (paddingRight > 0) {
			scrollHeader.setPadding(0, 0, paddingRight, 0);
		}
		computeItemWidth();
	}

	protected void setItemWidth(MyHScrollView scrollHeader) {
		ViewGroup wp = (ViewGroup) scrollHeader.getChildAt(0);
		for (int i = 0; i < wp.getChildCount(); i++) {
			View v = wp.getChildAt(i);
			// A zero or negative width leaves the child's layout width untouched.
			if (itemWidth > 0)
				v.getLayoutParams().width = itemWidth;
		}
	}

	public MyHScrollView.ScrollSyncGroup getObserver() {
		return observer;
	}

	public void setPaddingRight(int paddingRight) {
		// Converts the value to pixels with the same resize and density scaling used for fixWidth.
		this.paddingRight = (int) (paddingRight * AppUtils.getResize() * AppUtils.density);
 	}
	
	public void setScCount(int count){
		scCount = count;
	}

}
