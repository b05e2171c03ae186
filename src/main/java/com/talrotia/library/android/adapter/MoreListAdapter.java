/*
 * Builds the rows of a settings-style list from parallel arrays that are all indexed by row
 * position. Only the titles are required, and their length sets the row count. Icons, "more"
 * arrows, notification dots, switches, click text and a provider remark are each driven by an
 * optional array that the constructors or setters supply. getView treats a null array as "leave
 * that feature off" or "use the default". Any array that is set must be at least as long as the
 * titles. The setters that accept null build a full-length default from titles.length, so titles
 * must be non-null first.
 */
package com.talrotia.library.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.notification_dot.NotificationDot;
import com.talrotia.library.notification_dot.NotificationDotLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreListAdapter extends BaseAdapter{

	/**
	 * GONE hides a row's switch; ON and OFF show it enabled and checked or unchecked; DISABLED
	 * shows it disabled and unchecked.
	 */
	public enum SwitchState { GONE, ON, OFF, DISABLED }

	private String[] titles;
	private Context  context;
	private Drawable[] icons;
	private boolean[] hideIcons;
	private boolean[] hideMoreIcons;
	private boolean[] clickTextVisible;

	private String[] notificationDotIds; // Ids for the notification dots.
	private SwitchState[] initialSwitchStates; // Initial switch states.
	private View.OnTouchListener[] switchTouchListeners; // Touch listeners for switches.
	private boolean[] showInfoProviderRemark;

	/**
	 * Positions listed here get an invisible "more" arrow, applied after hideMoreIcons so it
	 * overrides that array.
	 */
	private List<Integer> hiddenPositions = new ArrayList<>();

	/**
	 * Fields not passed to a constructor stay null until a setter fills them.
	 */
	public MoreListAdapter(String[] titles, FragmentActivity context, Drawable[] icons, boolean[] clickTextVisible) {
		this.titles = titles;
		this.context = context;
		this.icons = icons;
		this.clickTextVisible = clickTextVisible;
	}

	public MoreListAdapter(String[] titles,FragmentActivity context, Drawable[] icons){
		this.titles = titles;
		this.context = context;
		this.icons = icons;
	}

	public MoreListAdapter(String[] titles,Context context){
		this.titles = titles;
		this.context = context;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	/**
	 * Returns the position itself rather than row data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreItemHolder itemHolder;
		if (convertView == null) {
			// First use of a row view: inflate it, look up its children once, and keep them in the
			// tag.
			convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(R.layout.com_talrotia_morelist_item, parent, false);
			itemHolder = new MoreItemHolder();
			itemHolder.title = (TextView) convertView.findViewById(R.id.more_title);
			itemHolder.notificationDotLayout = convertView.findViewById(R.id.more_item_body_content_ll);
			itemHolder.icon = (ImageView) convertView.findViewById(com.talrotia.centaline.android.R.id.icon);
			itemHolder.moreIcon = (ImageView) convertView.findViewById(R.id.icon_more);
			itemHolder.switchView = convertView.findViewById(R.id.more_list_item_switch);
			itemHolder.clickText = convertView.findViewById(R.id.more_click);
			itemHolder.itemLayout = convertView.findViewById(R.id.more_item_layout);
			itemHolder.infoProviderText = convertView.findViewById(R.id.more_information_provided_by_talrotia);
			// The leading icon is resized to 20 by 20 through AuxiliaryUtil.
			AuxiliaryUtil.reSizeView(itemHolder.icon,20,20);
			convertView.setTag(itemHolder);
		}else{
			itemHolder = (MoreItemHolder) convertView.getTag();
		}

		itemHolder.title.setText(titles[position]);
		// A true hideIcons entry wins over a supplied icon. If neither array is set, the icon's
		// visibility is not touched here.
		if(hideIcons != null && hideIcons[position]){
			itemHolder.icon.setVisibility(View.GONE);
		}else if(icons != null){
			itemHolder.icon.setVisibility(View.VISIBLE);
			itemHolder.icon.setImageDrawable(icons[position]);
		}

		if(hideMoreIcons != null && hideMoreIcons[position]) {
			// INVISIBLE keeps the arrow's space, so titles stay aligned across rows.
			itemHolder.moreIcon.setVisibility(View.INVISIBLE);
		} else {
			itemHolder.moreIcon.setVisibility(View.VISIBLE);
		}

		if (notificationDotIds != null) {
			// Gives this row's dot its id, places it on the right with no top margin, then
			// invalidates the layout so it redraws.
			itemHolder.notificationDotLayout.notificationDot.alsoSetId(notificationDotIds[position]).alsoSetDotPosition(NotificationDot.Position.RIGHT).alsoSetMarginTop(0);
			itemHolder.notificationDotLayout.invalidate();
		}
		if (initialSwitchStates != null) {
			// A null entry in the array hides the switch the same way GONE does.
			updateSwitchState(itemHolder.switchView, initialSwitchStates[position]);
		}
		if (switchTouchListeners != null) {
			// The listener is set on each bind, so a recycled row picks up this position's
			// listener, null included.
			itemHolder.switchView.setOnTouchListener(switchTouchListeners[position]);
		}

		if(clickTextVisible != null && clickTextVisible[position]){
			itemHolder.clickText.setVisibility(View.VISIBLE);
		} else {
			itemHolder.clickText.setVisibility(View.GONE);
		}

		if (hiddenPositions.contains(position)) {
			itemHolder.moreIcon.setVisibility(View.INVISIBLE);
		}

		if (showInfoProviderRemark != null && showInfoProviderRemark[position]) {
			itemHolder.infoProviderText.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so row height does not change when the remark is off.
			itemHolder.infoProviderText.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void setHideIcons(boolean[] hideIcons) {
		// Null means hide every icon: a new array of titles.length with every entry set to true.
		if(hideIcons == null){
			this.hideIcons = new boolean[titles.length];
			for(int i=0;i<this.hideIcons.length;i++){
				this.hideIcons[i] = true;
			}
		}else{
			this.hideIcons = hideIcons;
		}
	}

	public void setHideMoreIcons(boolean[] hideMoreIcons) {
		// Null means hide every arrow, by the same all-true fill.
		if (hideMoreIcons == null) {
			this.hideMoreIcons = new boolean[titles.length];
			for (int i = 0; i < this.hideMoreIcons.length; i++) {
				this.hideMoreIcons[i] = true;
			}
		} else {
			this.hideMoreIcons = hideMoreIcons;
		}
	}

	public void setNotificationDotIds(String[] notificationDotIds) {
		this.notificationDotIds = notificationDotIds;
	}

	public void setInitialSwitchState(SwitchState[] switchStates) {
		// Null becomes an all-null array, which updateSwitchState treats as GONE, so every switch
		// is hidden.
		if (switchStates == null) {
			SwitchState[] emptySwitchStates = new SwitchState[titles.length];
			Arrays.fill(emptySwitchStates, null);
			this.initialSwitchStates = emptySwitchStates;
		} else {
			this.initialSwitchStates = switchStates;
		}
	}

	public void setSwitchOnTouchListener(View.OnTouchListener[] switchOnTouchListener) {
		// Null becomes an all-null array, so each bind clears the switch's touch listener.
		if (switchOnTouchListener == null) {
			this.switchTouchListeners = new View.OnTouchListener[titles.length];
			View.OnTouchListener[] emptySwitchListeners = this.switchTouchListeners;
			Arrays.fill(emptySwitchListeners, null);
		} else {
			this.switchTouchListeners = switchOnTouchListener;
		}
	}

	/**
	 * Static so callers can restyle a switch outside getView. For example, DISABLED gives a
	 * visible switch with setEnabled(false) and setChecked(false).
	 */
	public static void updateSwitchState(Switch switchViewl, SwitchState state) {
		if (state == null || state.equals(SwitchState.GONE)) {
			switchViewl.setVisibility(View.GONE);
		} else {
			switchViewl.setVisibility(View.VISIBLE);
			switchViewl.setEnabled(!(state == SwitchState.DISABLED));
			switchViewl.setChecked(state == SwitchState.ON);
		}
	}

	public void setShowInformationProviderRemark(boolean[] showInformationProviderRemark) {
		// Null means show the remark on every row.
		if (showInformationProviderRemark == null) {
			this.showInfoProviderRemark = new boolean[titles.length];
			for (int i = 0; i < this.showInfoProviderRemark.length; i++) {
				this.showInfoProviderRemark[i] = true;
			}
		} else {
			this.showInfoProviderRemark = showInformationProviderRemark;
		}
	}

	class MoreItemHolder{
		TextView title;
		NotificationDotLinearLayout notificationDotLayout;
		ImageView icon;
		ImageView moreIcon;
		Switch switchView;
		TransTextView clickText;
		LinearLayout itemLayout;
		TransTextView infoProviderText;
	}
}
