/*
 * Backs a pinned-header news list where each section is a key string and its rows are maps stored
 * under that key in itemsBySection. Section order comes from sectionKeys, so counts, headers and
 * items are resolved first by index into that list and then by key into the map. setData swaps in
 * the caller's collections, setEmptyData clears them and refreshes, and setNeedTopic decides
 * whether titles put the topic before the headline.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsSectionAdapter extends PinnedHeaderAdapter {
	public List<String> sectionKeys = new ArrayList<String>();
	/**
	 * A key in sectionKeys with no entry here counts as an empty section in getCountForSection.
	 */
	public Map<String, ArrayList<HashMap<String, Object>>> itemsBySection = new HashMap<String, ArrayList<HashMap<String, Object>>>();
	public ArrayList<HashMap<String, Object>> rawItems = new ArrayList<HashMap<String, Object>>();

	@Override
	public int getCountForSection(int section) {
		ArrayList<HashMap<String, Object>> items = itemsBySection.get(sectionKeys.get(section));
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int section, int position) {
		// Flattens section and position into one running index: with sections of 3 and 2 rows,
		// section 1 position 1 gives 3 + 1 = 4.
		long count = 0;
		for (int i = 0; i < section && i < sectionKeys.size(); i++) {
			count += getCountForSection(i);
		}
		count += position;
		return count;
	}

	 @Override
	 public View getItemView(int section, int position, View convertView,final ViewGroup parent) {
		NewsItemHolder itemHolder;
	    // A recycled view with no tag is inflated afresh, since the binding below relies on the
	    // holder.
	    if(convertView == null || convertView.getTag() == null) {
	    	itemHolder = new NewsItemHolder();
	    	convertView = LayoutInflater.from(AppUtils.mainActivity)
    				.inflate(R.layout.com_talrotia_common_news_item, null);
	    	itemHolder.headerView = (TextView) convertView.findViewById(R.id.header);
	    	itemHolder.timeView = (TextView) convertView.findViewById(R.id.time);
	    	 
	    	 AppUtils.setTextSize(itemHolder.headerView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_title_tv));
	    	 AppUtils.setTextSize(itemHolder.timeView, AppUtils.resources.getInteger(R.integer.com_talrotia_news_time_tv));
	    	 convertView.setTag(itemHolder);
	    } else {
	    	itemHolder = (NewsItemHolder) convertView.getTag();
	    }
	    HashMap<String, Object> item = null;
	    // A bad section index, missing key or bad position is caught and printed, leaving item
	    // null and the view's texts as they were.
	    try{
	    	item = itemsBySection.get(sectionKeys.get(section)).get(position);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    if(item!=null){
	    	String title = "";
	    	if(showTopic){
	    		title += "" + item.get("topic") + item.get("headline");
	    	}else{
	    		title += "" + item.get("headline");
	    	}
	    	// trim removes leading and trailing whitespace from the joined title.
	    	itemHolder.headerView.setText(title.trim());
	    	itemHolder.timeView.setText(""+ item.get("newsdate"));
	    }
	    return convertView;
	}

	private class NewsItemHolder {
		  TextView headerView, timeView;
	}
	 
	 private class NewsHeaderHolder{
		 TransTextView headerText;
	 }
	
	 @Override
	public View getSectionHeaderView(int section, View convertView,final ViewGroup parent) {
	        NewsHeaderHolder headerHolder;

	        if (convertView == null) {
	        	headerHolder = new NewsHeaderHolder();
	            convertView = LayoutInflater.from(AppUtils.mainActivity)
								.inflate(R.layout.com_talrotia_common_news_item_header, null);
	            headerHolder.headerText = (TransTextView) convertView.findViewById(R.id.header);
	            convertView.setTag(headerHolder);
	        } else {
	        	headerHolder = (NewsHeaderHolder) convertView.getTag();
	        }

	        // An out-of-range section keeps the header's current text instead of throwing.
	        if (section < sectionKeys.size()) {
	        	headerHolder.headerText.setText(sectionKeys.get(section));
	        }
	        return convertView;
	}
	 
	 public void setData(List<String> sectionKeys, Map<String, ArrayList<HashMap<String, Object>>> itemsBySection, ArrayList<HashMap<String, Object>> rawItems) {
		 // Keeps the caller's collections themselves, not copies, and does not refresh the list
		 // itself.
		 this.sectionKeys = sectionKeys;
		 this.itemsBySection = itemsBySection;
		 this.rawItems = rawItems;
	 }
	 
	 public void setEmptyData(){
		// Because setData keeps the caller's collections, these clears also empty them for anyone
		// else holding the same references.
		sectionKeys.clear();
		itemsBySection.clear();
		rawItems.clear();
		notifyDataSetChanged();
	 }

	@Override
	public Object getItem(int section, int position) {
		// Requires the section's key to be present in itemsBySection and the position to fall
		// within its list.
		return itemsBySection.get(sectionKeys.get(section)).get(position);
	}

	@Override
	public int getSectionCount() {
		return sectionKeys.size();
	}
	
	private boolean showTopic = false;
	public void setNeedTopic(boolean need) {
		showTopic = need;
	}
}
