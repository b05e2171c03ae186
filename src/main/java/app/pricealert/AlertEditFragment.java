/*
 * Runs the edit overlay, where alerts are changed, added and removed. Taps on a row open the
 * shared PriceEditPopup in mode 1 for that alert, and the add button or add icon open it in mode
 * 0. The popup and the adapter report back through editCallback, which refills the list, resorts
 * it after an edit, removes a row after a delete, or toggles a full-screen overlay that swallows
 * touches. Views, the adapter and the popup exist only after onCreateView has run initViews, so
 * every callback checks them for null first.
 */
package app.pricealert;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.alert.AlertItem;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The edit overlay, with the alert list, an add button and a PriceEditPopup, all sharing
 * editCallback.
 */
public class AlertEditFragment extends AlertFragmentBase {

    private View rootView;
    private View loadingOverlay;
    private PriceEditPopup editPopup;
    private TransTextView addAlertButton;
    private ListView listView;
    public AlertListAdapter editAdapter;

    /**
     * Created with the fragment, before any view exists, so each method must tolerate a null
     * editAdapter or editPopup and does nothing useful until initViews has run.
     */
    EditCallback editCallback = new EditCallback() {

        @Override
        public void showLoading(final boolean show) {
            // Forwards to the fragment's own showLoading only once a popup exists; before that the
            // overlay is left as it is.
            if (editPopup != null) {
                AlertEditFragment.this.showLoading(show);
            }
        }

        @Override
        public void setData(Map<String, Object> data, List<String> codes) {
            // The codes are stored even when the adapter is missing. A null map empties the list,
            // and otherwise the "data" entry is expected to hold a List<AlertItem>.
            AlertEditFragment.this.codes = codes;
            if (editAdapter == null)
                return;
            if (data != null) {
                editAdapter.setList((List<AlertItem>) data.get("data"));
            } else {
                editAdapter.setList(new ArrayList<AlertItem>());
            }
        }

        @Override
        public void editSuccess() {
            if (editAdapter != null) {
                // Sorts the list that getmList returns with AlertManager.AlertComparator(1), then
                // notifies the adapter, so an edited alert is redrawn at its sorted place.
                Collections.sort(editAdapter.getmList(), new AlertManager.AlertComparator(1));
                editAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void delPasAtPosition(int position) {
            if (editAdapter != null) {
                editAdapter.deleteItem(position);

                // Handler.post queues the hide for a later turn of the handler's loop, after the
                // row removal. Inside the Runnable, showLoading resolves to this callback's
                // method, so the overlay is hidden only if editPopup is set.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                    }
                });
            }
        }
    };

    private void initViews() {
        if (rootView != null) {
            // requestType 1 marks this fragment's requests, where the alerted list uses 0; it is
            // set before initTypeNames so the names match this type.
            requestType = 1;
            initTypeNames();

            loadingOverlay = rootView.findViewById(R.id.fullscreen_linearlayout);
            // Returning true consumes every touch, so the list and the add controls beneath cannot
            // be used while the overlay is visible.
            loadingOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View pV, MotionEvent pEvent) {
                    // ignore this
                    return true;
                }
            });
            ImageView addIcon = (ImageView) rootView.findViewById(R.id.add_icon);
            AppUtils.reSizeView(addIcon, 15, 15);
            addAlertButton = (TransTextView) rootView.findViewById(R.id.add_alert);
            // The add button and the add icon share this behaviour: create the popup if there is
            // none, then show it in mode 0 unless it is already open.
            addAlertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editPopup == null) {
                        editPopup = new PriceEditPopup(editCallback);
                    }
                    if (!editPopup.isShowing())
                        editPopup.show(v, 0);
                }
            });
            addIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editPopup == null) {
                        editPopup = new PriceEditPopup(editCallback);
                    }
                    if (!editPopup.isShowing())
                        editPopup.show(v, 0);
                }
            });
            listView = (ListView) rootView.findViewById(R.id.listView1);
            // The adapter starts empty and is filled later by setData. It shares editCallback with
            // the popup.
            editAdapter = new AlertListAdapter(new ArrayList<AlertItem>(), typeNames, true, editCallback);
            listView.setAdapter(editAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    showEditPop(position);
                }
            });
            // The popup is built here, with typeNames, before the user can tap anything.
            editPopup = new PriceEditPopup(editCallback);
            editPopup.setTypenames(typeNames);
        }
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    public void dismissKeyboard() {
        if (editPopup != null && editPopup.isShowing())
            editPopup.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        // While hosted by AlertMainFragment, back leaves edit mode through onkeyBack and the event
        // is consumed. Otherwise the base class decides.
        if (AppUtils.mainFragment instanceof AlertMainFragment) {
            ((AlertMainFragment) AppUtils.mainFragment).onkeyBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and without attaching it; the caller attaches
        // the returned root.
        rootView = inflater.inflate(R.layout.com_talrotia_price_edit, null,
                false);
        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses an open popup so it does not outlive the fragment's view.
        if (editPopup != null && editPopup.isShowing())
            editPopup.dismiss();
    }

    @Override
    protected void setData(Map<String, Object> data) {
        // The loading indicator is hidden before the adapter check, so it goes away even when no
        // list exists yet.
        setLoadingVisibility(false);
        if (editAdapter == null)
            return;
        if (data != null) {
            editAdapter.setList((List<AlertItem>) data.get("data"));
        } else {
            editAdapter.setList(new ArrayList<AlertItem>());
        }
    }

    @Override
    protected void setNameMap(Map<String, String> nameMap) {
        if (editAdapter != null)
            editAdapter.setNameMap(nameMap);
    }

    /**
     * Acts as a toggle. If the popup is open, it is dismissed whatever its mode and no item is
     * loaded. If it is closed, the tapped alert is handed to the popup and shown in mode 1
     * anchored to this fragment's view. For example, tapping row 2 while closed edits item 2, and
     * tapping any row again only closes it.
     */
    public void showEditPop(int position) {
        if (editPopup == null)
            return;
        if (editPopup.isShowing()) {
            PriceEditPopup epp = editPopup;
            if (epp.mode == 0) {
                editPopup.dismiss();
            } else {
                editPopup.dismiss();
            }
        } else {
            AlertItem pas = (AlertItem) editAdapter.getItem(position);
            if (pas != null) {
                editPopup.setEditPas(pas);
                editPopup.show(getView(), 1);
            }
        }
    }

    /**
     * Only flips between GONE and VISIBLE. An overlay that is INVISIBLE, or missing before
     * initViews, is left untouched.
     */
    public void showLoading(boolean show) {
        if (show) {
            if (loadingOverlay != null)
                if (loadingOverlay.getVisibility() == View.GONE)
                    loadingOverlay.setVisibility(View.VISIBLE);
        } else {
            if (loadingOverlay != null)
                if (loadingOverlay.getVisibility() == View.VISIBLE)
                    loadingOverlay.setVisibility(View.GONE);
        }
    }
}
