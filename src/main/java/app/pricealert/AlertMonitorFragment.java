/*
 * Shows the monitored alert list, request type 1, in display mode. onCreateView inflates the
 * layout, and initViews sets the request type, type names and formats, then builds the adapter. A
 * row click switches the host AlertMainFragment to edit mode and opens its edit popup for that
 * position. Alert data arriving through the base callback reaches setData and name updates reach
 * setNameMap, and both go to the adapter.
 */
package app.pricealert;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.MyListViewItemNoMove;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.alert.AlertItem;

public class AlertMonitorFragment extends AlertFragmentBase {
	private View rootView;
	public AlertListAdapter adapter;

	private MyListViewItemNoMove listView;

	

	private void initViews() {
		if(rootView==null) return;
		// Set here, before any request, because sendRequest reads it.
		requestType=1;
		initTypeNames();
		initTimeFormats();
		listView = (MyListViewItemNoMove) rootView.findViewById(R.id.listView1);
		adapter = new AlertListAdapter(new ArrayList<AlertItem>(),typeNames,timeFormat,dateFormat);
		listView.setAdapter(adapter);
		// The click handler casts AppUtils.mainFragment to AlertMainFragment, so this fragment
		// expects that host.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((AlertMainFragment)AppUtils.mainFragment).changeEditMode();
				((AlertMainFragment)AppUtils.mainFragment).editFragment.showEditPop(position);
			}
		});
	}

	
	@Override
	public void _refreshUI(Message msg) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_price_monitor, null,false);
		initViews();
		return createView(rootView);
	}
	
	
	@Override
	public boolean refreshChildAndScrollTop() {
		// Only when scrolled away from the top does it jump to the first row and re-request
		// without a loading indicator, returning true; at the top it returns false.
		if(listView!=null && !listView.isTop()){
			listView.setSelection(0);
			performRequest(false);
			return true;
		}
		return false;
	}

	@Override
	protected void setData(Map<String, Object> data) {
		setLoadingVisibility(false);
		if(adapter==null) return;
		if(data!=null){
			// Expects the "data" entry to hold a List<AlertItem>; a null map empties the list.
			adapter.setList((List<AlertItem>) data.get("data"));
		}else
			adapter.setList(new ArrayList<AlertItem>());
	}
	
	@Override
	protected void setNameMap( Map<String, String> nameMap) {
		// Before onCreateView the adapter is null and the update is dropped.
		if(adapter!=null)
			adapter.setNameMap(nameMap);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On becoming visible it records the screen name and shows the host's edit icon.
		if (isVisibleToUser) {
			AppUiHelper.setGAscreen("AF_LimitAlarm_Monitoring");
			((AlertMainFragment)AppUtils.mainFragment).editIcon.setVisibility(View.VISIBLE);
		}
	}
}
