/*
 * Feeds a pinned-header list with news notifications grouped into sections. sectionKeys gives the
 * section order and header text, and sectionItems maps each key to its messages. Row and header
 * views are inflated once and reused through holders stored in the view tag. setData swaps in both
 * collections, and the caller then refreshes the list.
 */
package notification;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import app.news.NewsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationNewsAdapter extends PinnedHeaderAdapter {

	public NotificationNewsAdapter() {

		super();
	}

	/**
	 * Index i of this list is section i; the whole list is replaced by setData.
	 */
	public List<String> sectionKeys = new ArrayList<String>();
	public Map<String, List<NewsMessage>> sectionItems = new HashMap<String, List<NewsMessage>>();

	/**
	 * Returns 0 when a section key has no entry in sectionItems, so a header can show with no rows
	 * under it.
	 */
	public int getCountForSection(int section) {
		List<NewsMessage> items = sectionItems.get(sectionKeys.get(section));
		if (items == null)
			return 0;
		return items.size();

	}

	public View getItemView(int section, int position, View convertView, ViewGroup parent) {

		ItemViewHolder holder;

		// A row is inflated only when no recycled view is supplied, and the title's text size is
		// set from the integer resource at that point.
		if (convertView == null) {

			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_notification_news_item, null);

			holder.headerView = (TextView) convertView.findViewById(R.id.header);

			holder.timeView = (TransTextView) convertView.findViewById(R.id.time);

			AppUtils.setTextSize(holder.headerView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));

			convertView.setTag(holder);
		} else {
			// A recycled row is cleared first, so a null message leaves it blank instead of
			// showing the previous row's text.
			holder = (ItemViewHolder) convertView.getTag();
			holder.headerView.setText("");
			holder.timeView.setText("");

		}

		if (sectionItems.size() != 0) {

			NewsMessage newsMessage = sectionItems.get(sectionKeys.get(section)).get(position);

			if (newsMessage != null) {
				holder.headerView.setText(newsMessage.getMsg());
				holder.timeView.setText(newsMessage.getDate());

			}
		}
		return convertView;
	}

	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();

			convertView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_common_news_item_header, null);

			holder.headerView = (TransTextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();

		}

		if (sectionKeys.size() != 0) {
			holder.headerView.setText(sectionKeys.get(section));

		}

		return convertView;
	}

	/**
	 * Looks up the section's list by key, then the message by position within it.
	 */
	public Object getItem(int section, int position) {
		return sectionItems.get(sectionKeys.get(section)).get(position);
	}

	/**
	 * Gives a flat index across sections: the row counts of all earlier sections plus the
	 * position. For example, with counts 3 and 2, section 1, position 1 gives 3 + 1 = 4.
	 */
	public long getItemId(int section, int position) {
		long id = 0;
		for (int i = 0; i < section; i++) {
			id += getCountForSection(i);
		}
		id += position;

		return id;
	}

	public int getSectionCount() {
		return sectionKeys.size();
	}

	/**
	 * Keeps the given references rather than copies, so later changes the caller makes to them
	 * show in the adapter.
	 */
	public void setData(List<String> sectionKeys, Map<String, List<NewsMessage>> sectionItems) {
		this.sectionKeys = sectionKeys;
		this.sectionItems = sectionItems;

	}

	private class HeaderViewHolder {
		TransTextView headerView;

	}

	private class ItemViewHolder {
		TransTextView timeView;
		TextView headerView;

	}
}
