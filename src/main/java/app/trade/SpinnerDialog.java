package app.trade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that simulates a spinner (dropdown list) for trading purposes.
 * It's used to select an item from a list of options.
 * This dialog displays a list of items, each with a bullet image indicating selection.
 * It uses {@link SpinnerAdapter} to populate the list.
 * Callbacks are provided via {@link SelectionListener} to notify when an item is selected.
 */
public class SpinnerDialog extends Dialog {

	/**
	 * The root view of the dialog.
	 */
	private View rootView;
	/**
	 * The {@link TransTextView} for displaying the dialog's title.
	 */
	private TransTextView spinnertitle;
	/**
	 * The {@link ListView} that displays the selectable items.
	 */
	private ListView orderTypeListView;
	/**
	 * Callback listener to notify when an item is selected.
	 */
	SelectionListener mCallback;
	/**
	 * Adapter for populating the {@link #orderTypeListView}.
	 */
	private SpinnerAdapter spinnerAdapter;
	/**
	 * The dialog title
	 */
	private String title;
	/**
	 *  The items.
	 */
	List<String> items = new ArrayList<>();
	/**
	 * These defaults are kept when the theme does not define the attributes read in
	 * loadColorAttributes().
	 */
	private int selectedTextColor = Color.rgb(0, 132, 255);
	private int unSelectedTextColor = Color.BLACK;
	/**
	 * Row 0 is shown as selected until setSelect() or a click changes it.
	 */
	private int selectedIndex = 0;

	/**
	 * Whether the list has fewer than 8 items.
	 */

	private boolean isItemLessThan8 = false;
	/**
	 * Listener interface for receiving callbacks when an item in the dialog is selected.
	 */
	public interface SelectionListener {
		/**
		 * Called when a new item is selected.
		 * @param position The position of the selected item in the list.
		 * @param itemName The name or text of the selected item.
		 */
		void changeSelect(int position, String itemName);

	}

	/**
	 * Constructs a new SpinnerDialog.
	 * @param items The list of strings to display as options in the dialog.
	 * @param title The title to be displayed at the top of the dialog. If null or empty,
	 * the title view is hidden.
	 */
	public SpinnerDialog(List<String> items, String title) {
		super(AuxiliaryUtil.getCurActivity());
		this.title = title;
		this.items = items;
		// Must be set before initDialog(), which chooses the height from it. A null list keeps the
		// fixed-height path.
		if( null != items && 8 > items.size() )
			this.isItemLessThan8 = true;

		// initViews() reads rootView, which initDialog() inflates, so this order is required.
		initDialog();
		initViews();
	}

	/**
	 * Initializes the dialog's visual and layout properties, such as inflating the layout,
	 * setting it as content, and configuring its size.
	 */
	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(AuxiliaryUtil.getCurActivity());
		rootView = inflater.inflate(R.layout.com_talrotia_trade_diaspinner, null);

		// Android requires window features to be requested before setContentView().
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(rootView);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// Width is 70% of the screen, with the division done first. For a 1080 px screen: 1080 / 5
		// = 216, then 216 * 3.5 = 756.
		lp.width = (int) ((AuxiliaryUtil.getScreenWidth() / 5) * 3.5);
		if( isItemLessThan8 ) {
			// -2 is WRAP_CONTENT, so short lists size to their content.
			lp.height = -2;
		}
		else {
			// For a 1920 px screen: 1920 / 10 * 7 = 1344 px. Longer lists scroll inside this
			// height.
			lp.height = AuxiliaryUtil.getScreenHeight() / 10 * 7;
		}
		dialogWindow.setAttributes(lp);
		// A default ColorDrawable is transparent, so only the layout's own background shows.
		this.getWindow().setBackgroundDrawable(new ColorDrawable());
		this.setCanceledOnTouchOutside(true);

	}

	/**
	 * Retrieves color attributes from the current theme for selected and unselected text.
	 */
	private void loadColorAttributes() {
		// Index 0 and 1 of the result follow the order of this attribute array. The TypedArray
		// must be recycled after use.
		TypedArray a = AuxiliaryUtil.getCurActivity().obtainStyledAttributes(
				new int[]{R.attr.com_talrotia_sort_selected_color, R.attr.com_talrotia_trade_unSelected_color });
		selectedTextColor = a.getColor(0, selectedTextColor);
		unSelectedTextColor = a.getColor(1, unSelectedTextColor);
		a.recycle();
	}

	/**
	 * Initializes the UI components within the dialog, including the title and the item list.
	 * Sets up listeners for dismiss, show and item clicks.
	 */
	public void initViews() {
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The dialog stays in AppUtils.dialogs only while it is showing.
				AppUtils.dialogs.remove(SpinnerDialog.this);
			}
		});
		this.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				AppUtils.dialogs.add(SpinnerDialog.this);
			}
		});
		loadColorAttributes();
		spinnertitle = (TransTextView) rootView.findViewById(R.id.spinner_title);
		if(this.title != null && !"".equals(this.title)) {
			spinnertitle.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			spinnertitle.setText(this.title);
		}else {//hide title
			spinnertitle.setVisibility(View.GONE);
			rootView.findViewById(R.id.line1).setVisibility(View.GONE);
		}

		orderTypeListView = (ListView) rootView.findViewById(R.id.sort_list);
		spinnerAdapter = new SpinnerAdapter();
		orderTypeListView.setAdapter(spinnerAdapter);
		orderTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Updated before notifyDataSetChanged(), so the redraw highlights the new row.
				selectedIndex = position;
				// A listener must be set with setmCallback() before the user can click; it is not
				// null-checked here.
				mCallback.changeSelect(position, items.get(position));
				spinnerAdapter.notifyDataSetChanged();
				SpinnerDialog.this.dismiss();
			}
		});
	}


	/**
	 * Sets the currently selected item in the dialog.
	 * @param position The position of the item to select.
	 */
	public void setSelect(int position) {
		// position must be a valid index into items, or items.get() throws. The listener is
		// notified even though the user made no click.
		selectedIndex = position;
		orderTypeListView.setSelection(position);
		if(null != mCallback) {
			mCallback.changeSelect(position, items.get(position));
		}
	}

	/**
	 * Sets the callback listener for item selection events.
	 * @param callback The SelectionListener to be notified.
	 */
	public void setmCallback(SelectionListener callback) {
		this.mCallback = callback;
	}

	/**
	 * View holder class for the SpinnerAdapter items.
	 * Caches views for a single list item to improve performance by avoiding redundant {@code findViewById} calls.
	 */
	static class ItemView {
		/**
		 * The TextView displaying the name of the item.
		 */
		public TransTextView name;
		/**
		 * The ImageView acting as a radio button to indicate selection.
		 */
		public ImageView radioButton;
	}

	/**
	 * Adapter for the {@link #orderTypeListView}.
	 * Binds the item data to the views in the list.
	 */
	class SpinnerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ItemView item = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(
						R.layout.com_talrotia_trade_diaspinner_listitem, parent, false);
				item = new ItemView();
				item.name = (TransTextView) convertView.findViewById(R.id.name);
				item.radioButton = (ImageView) convertView.findViewById(R.id.radioButton);
				convertView.setTag(item);
			} else {
				item = (ItemView) convertView.getTag();
			}
			item.name.setText(items.get(position));
			// Rows are recycled, so both branches set the image and the color. Setting only one
			// would leave stale highlighting.
			if (position == selectedIndex) {
				item.radioButton.setImageResource(R.drawable.com_talrotia_bullet_active);
				item.name.setTextColor(selectedTextColor);
			} else {
				item.radioButton.setImageResource(R.drawable.com_talrotia_bullet_inactive);
				item.name.setTextColor(unSelectedTextColor);
			}
			return convertView;
		}
	}

}
