/*
 * A fragment for editing a list of stock codes: the user can reorder them by dragging, pin one to
 * the top, delete them, and add new codes through a keypad dialog. The static editMode selects
 * which list is edited: search history, watchlist, or the portfolio chosen by portfolioIndex, for
 * the market in marketType. initViews wires the header columns and the dialog, and setupDragList
 * loads codes from PortfolioManager into codeList (or into shCodes and szCodes), requests missing
 * names into resultMap, and hands the rows to CodeListAdapter. The adapter's update, drop, pin and
 * remove handlers edit those shared lists, and onPause saves the order when the adapter's
 * isChanged flag is set. Portfolio adds and deletes change the list first and restore a saved copy
 * if the save callback reports failure.
 */
package watchlist;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.interfaces.PortfolioCallback;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.component.TalrotiaCustomToast;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.PortfolioKeypadDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.talrotia.library.components.dragsortlistview.DragSortController;
import com.talrotia.library.components.dragsortlistview.DragSortListView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;

import app.marketdata.MarketDataStore;
import app.model.QuoteData;
import app.model.RefreshItem;
import app.pricealert.AlertManager;
import app.pricealert.EditCallback;
import app.pricealert.PriceEditPopup;
import app.request.RequestApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Of the base class's refresh hooks, only performRequest has a body here, so this screen fetches
 * no quotes of its own. resultMap and mHandler are inherited, and names written into resultMap are
 * what the rows display.
 */
public class WatchlistEditFragment extends RefreshContentFragment {
    private View rootView;
    private PortfolioKeypadDialog editDialog;
    private LayoutInflater inflater;

    private DragListView dragList;
    private CodeListAdapter adapter;
    private LinearLayout bottomLayout;
    private TransTextView addStockText;
    /**
     * Working order for single-list mode (listMode 1). The adapter shows it through setList, and
     * the save methods send it to PortfolioManager, so its order is the order that gets persisted.
     */
    private ArrayList<String> codeList = new ArrayList<String>();
    /**
     * SH and SZ codes used when listMode is 2. pastList rebuilds both lists from the adapter rows
     * after every drop.
     */
    private ArrayList<String> shCodes = new ArrayList<String>();
    private ArrayList<String> szCodes = new ArrayList<String>();
    /**
     * Copy of codeList taken just before an optimistic portfolio add, so that failedSave can put
     * the list back.
     */
    private ArrayList<String> backupList = new ArrayList<String>();
    // 0: HK, 3: US, other values: A shares
    public static int marketType;
    /**
     * Selects which portfolio PortfolioManager.getPorMap and getPorCodes return for every
     * portfolio read and write in this class.
     */
    public static int portfolioIndex = 0;
    // 1: search history, 2: watchlist, 3: portfolio
    public static int editMode;
    /**
     * True from the end of onCreateView until onDestroyView.
     */
    public boolean isViewCreated = false;
    /**
     * Set by remove to the code taken from the row being deleted.
     */
    private String removedCode;
    // 1: single code list, 2: separate SH / SZ sections
    private int listMode = 1;
    /**
     * Marker strings placed in the adapter's rows as section headers. They take up row positions,
     * and getView matches them to choose the title text.
     */
    private final String shPrefix = "SH.";
    private final String szPrefix = "SZ.";
    /**
     * Codes added or updated in the portfolio while this screen is open. saveNewPortfolioCodes
     * stores the subset still present in codeList in preferences.
     */
    private List<String> addedCodes = new ArrayList<>();

    /**
     * Reads rootView, so it must run after inflation. The adapter is only created by setupDragList
     * at the end, so listeners registered here reach it only when they fire afterwards.
     */
    private void initViews() {
        View headerLayout = rootView.findViewById(R.id.draglist_header);
        TransTextView tvAllStock = rootView.findViewById(R.id.header_all_stock);
        TransTextView tvAlert = rootView.findViewById(R.id.header_alert);
        TransTextView tvPinTop = rootView.findViewById(R.id.header_pin_top);
        TransTextView tvAvgPrice = rootView.findViewById(R.id.header_avg_price);
        TransTextView tvDrag = rootView.findViewById(R.id.header_drag);
        // History mode hides the whole column header, not just individual columns.
        if (editMode == 1) {
            headerLayout.setVisibility(View.GONE);
        }
        bottomLayout = rootView.findViewById(R.id.bottom_ll);
        ImageView addImg = rootView.findViewById(R.id.add_icon);
        addStockText = rootView.findViewById(R.id.add_stock);
        dragList = rootView.findViewById(R.id.draglist);
        AppUtils.reSizeView(bottomLayout,-1,40);
        AppUtils.reSizeView(addImg,15,15);
        // The two flags tell the dialog whether it is editing a portfolio and whether the market
        // is US. On close, the dialog is dismissed and the list unlocked; in portfolio mode the
        // entered stock's name is also pushed into resultMap.
        editDialog = new PortfolioKeypadDialog(this, editMode == 3, marketType == 3, new PortfolioKeypadDialog.CloseListener() {
            @Override
            public void close() {
                ShowEditMode();
                if(editMode == 3){
                    // For a US code with no name known yet, the name is fetched from the server.
                    // Otherwise the dialog's own name is copied.
                    if(marketType == 3 &&TextUtils.isEmpty(editDialog.stockName)){
                        requestStockName(editDialog.stockCode);
                    }else if(!TextUtils.isEmpty(editDialog.stockName)){
                        // Creates the resultMap entry when none exists, so the name is kept for
                        // rows that have never been fetched.
                        QuoteData data = (QuoteData) resultMap.get(editDialog.stockCode);
                        if(data==null){
                            data = new QuoteData(editDialog.stockCode);
                            resultMap.put(editDialog.stockCode,data);
                        }
                        data.setName(editDialog.stockName);
                        adapter.update();
                    }
                }
            }
        });
        // Opens the dialog for a new code, with the code field editable. The list stays locked
        // until ShowEditMode unlocks it.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevents a second show while the dialog is already open.
                if (!editDialog.isShowing()) {
                    dragList.setLock(true);
                    editDialog.setEnableEditText(editDialog.codeEdit, true);
                    editDialog.show(getView());
                }
            }
        });
        tvAllStock.setVisibility(View.VISIBLE);
        if (editMode == 3) {
            tvAlert.setVisibility(marketType == 3 ? View.INVISIBLE : View.VISIBLE);
            tvPinTop.setVisibility(View.VISIBLE);
            tvAvgPrice.setVisibility(View.VISIBLE);
            tvDrag.setVisibility(View.VISIBLE);
            // Tapping a row in portfolio mode opens the dialog prefilled with that holding. The
            // code field is disabled, so only the holding's details can change. Nothing happens
            // when the portfolio map has no entry for the code.
            dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    String code = (String) adapter.getItem(pos);
                    // Holdings come from the portfolio map, while the display name comes from
                    // resultMap. These are two separate lookups keyed by the same code.
                    QuoteData data = (QuoteData) PortfolioManager.getPorMap(portfolioIndex).get(code);
                    QuoteData resultData = (QuoteData) resultMap.get(code);
                    if (data != null) {
                        dragList.setLock(true);
                        editDialog.setEnableEditText(editDialog.codeEdit, false);
                        editDialog.setPorSelected(portfolioIndex, false);
                        // The name fields are filled only when resultMap already has an entry for
                        // the code.
                        if(resultData!=null){
                            editDialog.setCodeName(data.getCode(),resultData.getName());
                            editDialog.setNameOrError(false,resultData.getName());
                        }
                        editDialog.codeEdit.setText(QuoteHelper.formatCodeByRealCode(data.getCode()));
                        editDialog.setPorfolioData(data.getShrHld(), data.getPriceAvg(), data.getHandingfee(), data.getDate());
                        if (!editDialog.isShowing()) {
                            editDialog.show(getView());
                        }
                    }
                }
            });
            editDialog.setPorSelected(portfolioIndex, false);
            // Portfolio mode passes only the portfolio callback, with the watchlist listener null.
            // The watchlist branch below does the reverse.
            editDialog.setOnAddListener(null, new PortfolioManager.PortfolioSaveCallback() {

                @Override
                public void preAddPortfolio(final String code,int index) {
                    // The list change is posted through mHandler. backupList is refreshed right
                    // before the add, so failedSave restores the list as it was at that moment.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            backupList.clear();
                            backupList.addAll(codeList);
                            PortfolioManager.addToList(codeList, code);
                            adapter.update();
                        }
                    });
                }

                @Override
                public void addPortfolio(String code, int porIndex) {
                    String successInfo;
                    // The message label is picked from porIndex: below 6 uses the HK string with
                    // the index, 6 uses the A-share string, and above 6 uses the US string with
                    // porIndex - 6. For example, 8 gives the US label with 2.
                    if (porIndex < 6)
                        successInfo = AppUtils.getString(R.string.com_talrotia_suc2, AppUtils.getString(R.string.com_talrotia_por_hk, porIndex));
                    else if (porIndex == 6)
                        successInfo = AppUtils.getString(R.string.com_talrotia_suc2, AppUtils.getString(R.string.com_talrotia_ashare_portfolio));
                    else
                        successInfo = AppUtils.getString(R.string.com_talrotia_suc2, AppUtils.getString(R.string.com_talrotia_por_us, porIndex - 6));
                    new TalrotiaCustomToast(AppUtils.mainActivity)
                            .setText(successInfo)
                            .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                            .setTint(Color.WHITE)
                            .show();

                    // Remembers the code and persists it at once, so the stored set follows each
                    // successful add.
                    addedCodes.add(code);
                    saveNewPortfolioCodes();
                }

                @Override
                public void preUpdatePortfolio(final String code, int porIndex) {
                    // An update leaves the code list unchanged, so only the rows are redrawn.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.update();
                        }
                    });
                }

                @Override
                public void updatePortfolio(String code, int porIndex) {
                    String successInfo;
                    if (porIndex < 6)
                        successInfo = AppUtils.getString(R.string.com_talrotia_suc2, AppUtils.getString(R.string.com_talrotia_por_hk, porIndex));
                    else if (porIndex == 6)
                        successInfo = AppUtils.getString(R.string.com_talrotia_suc2, AppUtils.getString(R.string.com_talrotia_ashare_portfolio));
                    else
                        successInfo = AppUtils.getString(R.string.com_talrotia_suc2, AppUtils.getString(R.string.com_talrotia_por_us, porIndex - 6));
                    new TalrotiaCustomToast(AppUtils.mainActivity)
                            .setText(successInfo)
                            .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                            .setTint(Color.WHITE)
                            .show();
                    // Updated codes are recorded the same way as added ones.
                    addedCodes.add(code);
                    saveNewPortfolioCodes();
                }

                @Override
                public void failedSave(String code) {
                    new TalrotiaCustomToast(AppUtils.mainActivity)
                            .setText(AppUtils.getString(R.string.com_talrotia_save_failed))
                            .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                            .setTint(Color.WHITE)
                            .show();
                    // Reverts the optimistic change made in preAddPortfolio.
                    codeList.clear();
                    codeList.addAll(backupList);
                    adapter.update();
                }
            });
        } else {
            // History mode hides every column. The watchlist shows only the pin and drag columns.
            if (editMode == 1) {
                tvAlert.setVisibility(View.INVISIBLE);
                tvPinTop.setVisibility(View.INVISIBLE);
                tvAvgPrice.setVisibility(View.INVISIBLE);
                tvDrag.setVisibility(View.INVISIBLE);
            } else {
                tvAlert.setVisibility(View.INVISIBLE);
                tvPinTop.setVisibility(View.VISIBLE);
                tvAvgPrice.setVisibility(View.INVISIBLE);
                tvDrag.setVisibility(View.VISIBLE);
            }
            // Watchlist entry. The code must pass the dialog's own check and then
            // PortfolioManager.checkCode, and the first non-null error is shown in the dialog with
            // nothing added.
            editDialog.setOnAddListener(new PortfolioKeypadDialog.WatchListListener() {
                @Override
                public void add2WatchList() {
                    String error = editDialog.checkValidCode(editMode);
                    if (error == null) {
                        error = PortfolioManager.checkCode(editDialog.stockCode, editDialog.codeValidity);
                    }
                    if (error == null) {
                        editDialog.codeEdit.setText("");
                        editDialog.setNameOrError(false, "");
                        String tempStr;
                        // All three branches add the code the same way. codeValidity only decides
                        // which list name the toast shows.
                        if (editDialog.codeValidity == 0) {
                            PortfolioManager.addToList(codeList, editDialog.stockCode);
                            tempStr = AppUtils.getString(R.string.com_talrotia_hk_watchlist);
                        } else if (editDialog.codeValidity == 3) {
                            PortfolioManager.addToList(codeList, editDialog.stockCode);
                            tempStr = AppUtils.getString(R.string.com_talrotia_us_watchlist);
                        } else {
                            PortfolioManager.addToList(codeList, editDialog.stockCode);
                            tempStr = AppUtils.getString(R.string.com_talrotia_menu_watchlist_a);
                        }
                        PortfolioManager.addWatchList(editDialog.stockCode);
                        new TalrotiaCustomToast(AppUtils.mainActivity)
                                .setText(AppUtils.getString(R.string.com_talrotia_suc2, tempStr))
                                .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_success_sign))
                                .setTint(Color.WHITE)
                                .show();
                        // A newly added code has no name yet, so one is requested before the rows
                        // are redrawn.
                        requestStockName(editDialog.stockCode);
                        adapter.update();
                    } else {
                        editDialog.setNameOrError(true, error);
                    }
                }
            }, null);
        }
        editDialog.setCodeEdit(true, dragList, editMode);
        // Starts with the dialog closed and the list unlocked.
        ShowEditMode();
        setupDragList();
        // When the list reports that it has unlocked, the dialog is closed as well.
        dragList.setUnlockListener(new DragListView.UnlockListener() {
            @Override
            public void unlock() {
                ShowEditMode();
            }
        });
    }

    /**
     * Fetches one code's name. The callback expects entries of the form code|name, uses only the
     * first entry, and keys resultMap by the code in the response rather than the code requested.
     * US requests go to a separate endpoint.
     */
    private void requestStockName(String code){
        Response.Listener<List<String>> callback = new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> names) {
                if(names.size()>0) {
                    // For US, the raw response first passes through retrieveName, which can leave
                    // nothing. The size is then checked again before reading.
                    if(marketType == 3) names = RequestCommand.retrieveName(names);
                    if(names.size()==0) return;
                    // The pipe is escaped because split takes a regex. Only an exact two-part
                    // result is used: for example, "X|Y" sets resultMap X's name to Y, and a
                    // string with no pipe is ignored.
                    String[] namearr = names.get(0).split("\\|");
                    if(namearr.length==2) {
                        QuoteData data = (QuoteData) resultMap.get(namearr[0]);
                        if(data==null){
                            data = new QuoteData(namearr[0]);
                            resultMap.put(namearr[0],data);
                        }
                        data.setName(namearr[1]);
                        adapter.update();
                    }
                }
            }
        };
        if (marketType == 3) {
            RequestApi.requestUSStockName(callback,code);
        } else {
            RequestApi.requestStockName(callback,code);
        }
    }

    /**
     * Makes sure each code has a resultMap entry. A name request is sent only for entries whose
     * name is empty, one request per code, so codes that already have names are not fetched again.
     */
    private void loadNames(ArrayList<String> list){
        for(String code :list){
            QuoteData data = (QuoteData) resultMap.get(code);
            if(data==null){
                data = new QuoteData(code);
                resultMap.put(code,data);
            }
            if(TextUtils.isEmpty(data.getName())) requestStockName(code);
        }
    }

    /**
     * Builds the adapter and drag controller, then fills the lists for the current mode. The lists
     * are cleared first, so a repeated call does not duplicate codes.
     */
    private void setupDragList() {
        // Dragging is off only in history mode.
        dragList.setDragEnabled(editMode == 1 ? false : true);
        adapter = new CodeListAdapter(editMode == 1);
        dragList.setDropListener(adapter);
        dragList.setAdapter(adapter);
        DragController controller = new DragController(dragList, adapter);
        dragList.setFloatViewManager(controller);
        dragList.setOnTouchListener(controller);
        codeList.clear();
        shCodes.clear();
        szCodes.clear();
        if (editMode == 3) {
            // Portfolio codes arrive asynchronously. They are loaded, named and shown only when
            // errId is 0; on any other value the list stays empty.
            PortfolioManager.getSyncPorfolio(portfolioIndex, new PortfolioCallback() {
                @Override
                public void showMessage(int errId) {
                    if (errId == 0) {
                        codeList.addAll(PortfolioManager.getPorCodes(portfolioIndex));
                        loadNames( codeList);
                        listMode = 1;
                        adapter.update();
                    }
                }
            });
        } else if (editMode == 1) {
            // History has no add bar.
            bottomLayout.setVisibility(View.GONE);
            if (marketType == 0) {
                listMode = 1;
                codeList.addAll(PortfolioManager.getHKCodeHistory());
            } else if (marketType == 3) {
                listMode = 1;
                codeList.addAll(PortfolioManager.getUSCodeHistory());
            } else {
                // A-share history is the only case split into SH and SZ sections. The A-share
                // watchlist below stays a single list.
                listMode = 2;
                shCodes.addAll(PortfolioManager.getSHCodeHistory());
                szCodes.addAll(PortfolioManager.getSZCodeHistory());
            }
        } else if (editMode == 2) {
            if (marketType == 0) {
                listMode = 1;
                codeList.addAll(PortfolioManager.getHKWatchListCode());
            } else if (marketType == 3) {
                listMode = 1;
                codeList.addAll(PortfolioManager.getUSWatchListCode());
            } else {
                listMode = 1;
                codeList.addAll(PortfolioManager.getAWatchListCode());
            }
        }
        // Portfolio mode is skipped here because its callback already loads names and updates the
        // adapter.
        if(editMode != 3) {
            if(listMode == 1){
                loadNames (codeList);
            }else{
                loadNames (shCodes);
                loadNames( szCodes);
            }
            adapter.update();
        }
    }

    /**
     * Persists the codes added this session that are still in codeList, joined by StringUtil,
     * under the preference key newPortfolioCode. When addedCodes is empty nothing is written.
     */
    private void saveNewPortfolioCodes() {
        if (addedCodes != null && addedCodes.size() > 0) {
            // removeDuplicate replaces the field, so later adds and removes work on the
            // deduplicated list.
            addedCodes = QuoteHelper.removeDuplicate(addedCodes);
            List<String> cCode = new ArrayList<>();
            for (String code : addedCodes) {
                if (codeList.contains(code)) {
                    cCode.add(code);
                }
            }
            AppUtils.getPref().edit().putString("newPortfolioCode", StringUtil.convertToString(cCode)).apply();
        }
    }

    /**
     * Writes the current order into the portfolio first and then reports it to the server.
     * tempData is copied before the portfolio code list is cleared, so the old order can be
     * restored if errId is -1.
     */
    private void savePortfolioOrder() {
        List<String> tempData = new ArrayList(PortfolioManager.getPorCodes(portfolioIndex));
        int tSize = codeList.size();
        for (int i = 0; i < tSize; i++) {
            QuoteData data = (QuoteData) PortfolioManager.getPorMap(portfolioIndex).get(codeList.get(i));
            if (data != null) {
                // Order numbers count down from the top. With codeList [A, B, C], A gets "2", B
                // gets "1" and C gets "0".
                data.setCorderNO((tSize - 1 - i) + "");
            }
        }
        // The manager's list object is refilled rather than replaced, so anything holding that
        // list sees the new order.
        PortfolioManager.getPorCodes(portfolioIndex).clear();
        PortfolioManager.getPorCodes(portfolioIndex).addAll(codeList);
        PortfolioManager.updatePorfolioOrder(portfolioIndex, codeList, new PortfolioCallback() {
            @Override
            public void showMessage(int errId) {
                // On failure, codeList, the order numbers and the portfolio code list are all
                // rebuilt from tempData, and the rows are redrawn.
                if (errId == -1) {
                    codeList.clear();
                    codeList.addAll(tempData);
                    for (int i = 0; i < codeList.size(); i++) {
                        QuoteData data = (QuoteData) PortfolioManager.getPorMap(portfolioIndex).get(codeList.get(i));
                        if (data != null) {
                            data.setCorderNO((codeList.size() - 1 - i) + "");
                        }
                    }
                    PortfolioManager.getPorCodes(portfolioIndex).clear();
                    PortfolioManager.getPorCodes(portfolioIndex).addAll(tempData);
                    adapter.update();
                }
            }
        });
    }

    /**
     * Both branches send codeList with marketType to editWatchList.
     */
    private void saveWatchListOrder() {
        if (marketType == 0) {
            PortfolioManager.editWatchList(codeList, marketType);
        } else {
            PortfolioManager.editWatchList(codeList, marketType);
        }
    }

    /**
     * Closes the dialog if it is open and releases the list lock. It is called from the dialog
     * close listener, the unlock listener, onDestroyView and onBackPressed.
     */
    public void ShowEditMode() {
        if (editDialog.isShowing()) {
            editDialog.dismiss();
        }
        dragList.setLock(false);
    }
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The view is inflated without a parent, hence the lint suppression. The base class's
        // createView result is what gets returned.
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_edit, null, false);
        initViews();
        isViewCreated = true;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShowEditMode();
        isViewCreated = false;
    }

    /**
     * Saves the order only when the adapter reports a change. Any call to update, including the
     * one that first fills the list, sets that flag. History mode saves nothing here because its
     * deletions are written in remove.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter.isChanged) {
            if (editMode == 3) {
                savePortfolioOrder();
            } else if (editMode == 2) {
                saveWatchListOrder();
            }
        }
        // Restores the keyboard behaviour used outside this screen. onResume sets adjust-nothing
        // while this screen is visible.
        if(AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null){
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AuxiliaryUtil.getCurActivity() != null && AuxiliaryUtil.getCurActivity().getWindow() != null){
            AuxiliaryUtil.getCurActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Left empty because this screen requests no quotes. Names arrive only through
     * requestStockName.
     */
    @Override
    public void sendRequest(boolean reset) {
    }

    @Override
    public void _refresh(List<RefreshItem> tempList) {
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Only ends the shared retry indicator, when one exists.
     */
    @Override
    public void performRequest(boolean isAction) {
        if (AppUtils.getmRetry() != null) {
            AppUtils.getmRetry().retryFinish();
        }
    }

    /**
     * Consumes the back press while the dialog is open and closes it. Otherwise it returns false
     * so the caller handles the press.
     */
    @Override
    public boolean onBackPressed() {
        if (editDialog != null && editDialog.isShowing()) {
            ShowEditMode();
            return true;
        } else return false;
    }

    /**
     * Rows live in the inherited mData list. In listMode 2 that list holds header markers at
     * shHeaderIndex and szHeaderIndex, each followed by its codes. As the DropListener, the
     * adapter also applies drag drops to those rows.
     */
    private class CodeListAdapter extends DragListAdapter implements DragSortListView.DropListener {
        private final int viewTypeTitle = 0;
        private final int viewTypeItem = 1;
        /**
         * -1 means the section is absent. drop and pastList test against -1, and with both at -1,
         * every position is a code row.
         */
        private int shHeaderIndex = -1;//don't change the value
        private int szHeaderIndex = -1;

        class TitleHolder {
            TransTextView titleText;
        }

        /**
         * check_del, tv, drag and del used in getView are inherited from Holder.
         */
        class ItemHolder extends Holder {
            TransTextView avgText, sharesText;
            TextView nameText;
            LinearLayout codeNameLayout, portfolioLayout;
            ImageView pinTopIcon, alertIcon;
        }

        /**
         * disabledrag is inherited from DragListAdapter. It is true for history mode.
         */
        CodeListAdapter(boolean disabledrag) {
            super();
            this.disabledrag = disabledrag;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == shHeaderIndex || position == szHeaderIndex) ? viewTypeTitle : viewTypeItem;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Rebuilds the rows with a header before each non-empty section. With SH [a, b] and SZ
         * [c], mData becomes [SH., a, b, SZ., c] with header indices 0 and 3. With SH empty, it
         * becomes [SZ., c] with szHeaderIndex 0.
         */
        private void setSections(List<String> shList, List<String> szList) {
            mData.clear();
            shHeaderIndex = -1;
            szHeaderIndex = -1;
            if (shList != null && shList.size() > 0) {
                shHeaderIndex = 0;
                mData.add(shPrefix);
                mData.addAll(shList);
            }
            if (szList != null && szList.size() > 0) {
                szHeaderIndex = mData.size();
                mData.add(szPrefix);
                mData.addAll(szList);
            }
            notifyDataSetChanged();
        }

        /**
         * Copies the rows back into the fragment's lists after a drop, skipping header rows. With
         * headers at 0 and 3, rows 1 and 2 go to shCodes and row 4 onward goes to szCodes. With no
         * headers, every row goes to codeList.
         */
        void pastList() {//Convert the data format
            codeList.clear();
            shCodes.clear();
            szCodes.clear();
            for (int i = 0; i < mData.size(); i++) {
                String code = mData.get(i);
                if (shHeaderIndex != -1 && szHeaderIndex != -1) {
                    if (i > 0 && i < szHeaderIndex) {
                        shCodes.add(code);
                    } else if (i > szHeaderIndex) {
                        szCodes.add(code);
                    }
                } else if (shHeaderIndex == -1 && szHeaderIndex != -1) {
                    if (i > 0) {
                        szCodes.add(code);
                    }
                } else if (shHeaderIndex != -1 && szHeaderIndex == -1) {
                    if (i > 0) {
                        shCodes.add(code);
                    }
                } else {
                    codeList.add(code);
                }
            }
        }

        @Override
        public void drop(int from, int to) {
            // Keeps a dropped row inside its own section. In [SH., a, b, SZ., c], dragging a from
            // 1 to 4 becomes exChange(1, 2), the last SH slot. Dragging c from 4 to 1 becomes
            // exChange(4, 4), the first SZ slot.
            if (from < szHeaderIndex && to >= szHeaderIndex) {
                exChange(from, szHeaderIndex - 1);
            } else if (from > szHeaderIndex && to <= szHeaderIndex) {
                exChange(from, szHeaderIndex + 1);
            } else if (shHeaderIndex == -1 && szHeaderIndex == -1) {
                // In a single list there are no headers, so the target position is used as given.
                exChange(from, to);
            } else {
                // A target of 0 would land on the first header, so it is moved to 1.
                exChange(from, to <= 0 ? 1 : to);
            }
            pastList();
            notifyDataSetChanged();
        }

        /**
         * Uses two view types with separate holders. Title rows are 30 and item rows 50, each
         * multiplied by density and getResize.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            TitleHolder titleHolder = null;
            int viewType = getItemViewType(position);
            if (convertView == null) {
                if (viewType == viewTypeTitle) {
                    convertView = inflater.inflate(R.layout.com_talrotia_drag_listtitle, parent, false);
                    // The height is set on the inflated layout params, so the XML height is
                    // replaced.
                    convertView.getLayoutParams().height = (int) (30 * AppUtils.density* AppUtils.getResize());
                    titleHolder = new TitleHolder();
                    titleHolder.titleText = (TransTextView) convertView.findViewById(R.id.draglist_title);
                    convertView.setTag(titleHolder);
                } else if (viewType == viewTypeItem) {
                    convertView = inflater.inflate(R.layout.com_talrotia_watchlist_drag_listitem, parent, false);
                    convertView.getLayoutParams().height = (int) (50 * AppUtils.density* AppUtils.getResize());
                    holder = new ItemHolder();
                    holder.check_del = (ImageView) convertView.findViewById(R.id.check_del);
                    holder.codeNameLayout = (LinearLayout) convertView.findViewById(R.id.codename_ll);
                    holder.portfolioLayout = (LinearLayout) convertView.findViewById(R.id.porfolio_ll);
                    holder.nameText = (TextView) convertView.findViewById(R.id.drag_list_item_text);
                    holder.tv = (TransTextView) convertView.findViewById(R.id.drag_list_item_text1);
                    holder.avgText = (TransTextView) convertView.findViewById(R.id.avg);
                    holder.sharesText = (TransTextView) convertView.findViewById(R.id.shares);
                    holder.drag = (ImageView) convertView.findViewById(R.id.drag_handle);
                    holder.del = (TransTextView) convertView.findViewById(R.id.click_remove);
                    holder.pinTopIcon = (ImageView) convertView.findViewById(R.id.pin_top);
                    holder.alertIcon = (ImageView) convertView.findViewById(R.id.alert);
                    // Non-US names shrink uniformly between 1 and 16 dip to fit the row.
                    if(marketType != 3){
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.nameText, TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.nameText, 1, 16, 1, TypedValue.COMPLEX_UNIT_DIP);
                    }
                    AppUtils.reSizeView(holder.check_del,0,20);
                    AppUtils.reSizeView(holder.drag,0,20);
                    AppUtils.reSizeView(holder.alertIcon,0,20);
                    AppUtils.reSizeView(holder.pinTopIcon,0,20);
                    // Only portfolio rows keep the layout's own background.
                    if(editMode != 3)
                        convertView.setBackgroundColor(AppUtils.getColor(R.color.com_talrotia_transparent));
                    convertView.setTag(holder);
                }
            } else {
                if (viewType == viewTypeItem) {
                    holder = (ItemHolder) convertView.getTag();
                } else if (viewType == viewTypeTitle) {
                    titleHolder = (TitleHolder) convertView.getTag();
                }
            }
            final String rowItem = mData.get(position);
            if (viewType == viewTypeTitle) {
                if (shPrefix.equals(rowItem)) {
                    String titleStr = AppUtils.getString(R.string.com_talrotia_sh);
                    // Outside history mode, the title shows the section's size out of 20. For
                    // example, 5 SH codes show as "(5/20)" after the SH label.
                    titleHolder.titleText.setText(editMode==1 ? titleStr :(titleStr+ "("+shCodes.size()+"/20)"));
                } else if (szPrefix.equals(rowItem)) {
                    String titleStr = AppUtils.getString(R.string.com_talrotia_sz);
                    titleHolder.titleText.setText(editMode==1 ? titleStr :(titleStr+ "("+szCodes.size()+"/20)"));
                }
            } else if (viewType == viewTypeItem) {
                    QuoteData data = (QuoteData) resultMap.get(rowItem);
                    // US codes are shown through MarketDataStore.getUSIBCode. Other markets use
                    // QuoteHelper's formatting.
                    holder.tv.setText(marketType == 3 ? MarketDataStore.getUSIBCode(rowItem) : QuoteHelper.formatCodeByRealCode(rowItem));
                    // A row with no resultMap entry shows an empty name until requestStockName
                    // fills one in.
                    if (data != null) {
                        holder.nameText.setText(data.getName());
                    } else {
                        holder.nameText.setText("");
                    }
                // deletePos and isHidden come from DragListAdapter. The row being confirmed shows
                // the delete button in place of the check icon.
                if (position == deletePos && isHidden) {
                        holder.check_del.setVisibility(View.INVISIBLE);
                        holder.del.setVisibility(View.VISIBLE);
                    } else {
                        holder.check_del.setVisibility(View.VISIBLE);
                        holder.del.setVisibility(View.INVISIBLE);
                    }
                    holder.check_del.setOnClickListener(new DragListAdapter.onClickListener(holder, position));
                    holder.del.setOnClickListener(new DragListAdapter.onClickListener(holder, position));
                    holder.codeNameLayout.setVisibility(View.VISIBLE);
                    // History rows show only the code, the name and the delete control.
                    if (editMode == 1) {
                        holder.alertIcon.setVisibility(View.INVISIBLE);
                        holder.pinTopIcon.setVisibility(View.INVISIBLE);
                        holder.portfolioLayout.setVisibility(View.INVISIBLE);
                        holder.drag.setVisibility(View.INVISIBLE);
                    } else {
                        holder.drag.setVisibility(View.VISIBLE);
                        if (editMode == 3) {
                            // US portfolio rows have no alert icon.
                            holder.alertIcon.setVisibility(marketType == 3 ? View.INVISIBLE : View.VISIBLE);
                            // The holdings column appears only when shares held is non-empty. The
                            // average price is rounded to 3 places, since editMode is 3 in this
                            // branch. If an exception is thrown, it is printed and the recycled
                            // view keeps its previous portfolioLayout visibility.
                            try{
                                QuoteData porData = (QuoteData) PortfolioManager.getPorMap(portfolioIndex).get(rowItem);
                                if(porData!=null&&!TextUtils.isEmpty(porData.getShrHld())){
                                    holder.avgText.setText(StringUtil.formatRoundNumber(porData.getPriceAvg(),editMode==3? 3 :2));
                                    holder.sharesText.setText(porData.getShrHld());
                                    holder.portfolioLayout.setVisibility(View.VISIBLE);
                                }else{
                                    holder.portfolioLayout.setVisibility(View.INVISIBLE);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            holder.alertIcon.setVisibility(View.INVISIBLE);
                            holder.portfolioLayout.setVisibility(View.INVISIBLE);
                        }
                        holder.alertIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The popup gets a callback whose methods all do nothing.
                                PriceEditPopup popup = new PriceEditPopup(new EditCallback() {
                                    @Override
                                    public void delPasAtPosition(int position) {

                                    }

                                    @Override
                                    public void editSuccess() {

                                    }

                                    @Override
                                    public void setData(Map<String, Object> result, List<String> errorResult) {

                                    }

                                    @Override
                                    public void showLoading(boolean reset) {

                                    }
                                });
                                // When getCurMonitorCount returns -1, the popup, rootView and code
                                // are passed to AlertManager.getAlerteForQuotePage. Otherwise the
                                // popup is shown at the tapped icon.
                                if (AlertManager.getCurMonitorCount() == -1) {
                                    AlertManager.getAlerteForQuotePage(popup, rootView, rowItem);
                                } else {
                                    popup.show(v, 0, rowItem);
                                }
                            }
                        });
                        // Moves the row's code to the front of its list. For example, pinning c in
                        // [a, b, c] gives [c, a, b]. In sections, only the code's own section is
                        // reordered. isChanged is set so onPause saves the new order.
                        holder.pinTopIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View p1) {
                                if (listMode == 1) {
                                    codeList.remove(rowItem);
                                    codeList.add(0, rowItem);
                                    setList(codeList);
                                } else {
                                    if (shCodes.contains(rowItem)) {
                                        shCodes.remove(rowItem);
                                        shCodes.add(0, rowItem);
                                    } else if (szCodes.contains(rowItem)) {
                                        szCodes.remove(rowItem);
                                        szCodes.add(0, rowItem);
                                    }
                                    setSections(shCodes, szCodes);
                                }
                                isChanged = true;
                            }
                        });
                    }
            }
            return convertView;
        }

        /**
         * i is a row position in mData. The code is dropped from addedCodes first, and the stored
         * set is rewritten. Portfolio deletions remove the code locally at once and are undone if
         * the server call fails. The other modes write the change immediately.
         */
        @Override
        public void remove(int i) {
            int pos = i;
            if (pos == -1) return;
            removedCode = mData.get(i);
            if (addedCodes.contains(removedCode)) {
                addedCodes.remove(removedCode);
                saveNewPortfolioCodes();
            }
            if (editMode == 3) {
                isHidden = false;
                // Portfolio mode always uses a single list, so the row position is also the code's
                // index in codeList. That index is used to re-insert the code if the delete fails.
                if (removedCode == null) return;
                backupList.clear();
                backupList.addAll(codeList);
                final String delCode = removedCode;
                // Separate copies are captured so the failure callback restores exactly this
                // deletion's state, even if backupList changes later.
                final ArrayList<String> delBackup = new ArrayList<String>(codeList);
                codeList.remove(removedCode);
                // The portfolio map entry is kept before removal so that it can be put back on
                // failure.
                final Object cacheData = PortfolioManager.getPorMap(portfolioIndex).get(removedCode);
                PortfolioManager.getPorMap(portfolioIndex).remove(removedCode);
                PortfolioManager.getPorCodes(portfolioIndex).remove(removedCode);
                adapter.update();
                PortfolioManager.delPorfolio(portfolioIndex, removedCode, new PortfolioCallback() {
                    @Override
                    public void showMessage(int errId) {
                        if (errId == -1) {
                            new TalrotiaCustomToast(AppUtils.mainActivity)
                                    .setText(AppUtils.getString(R.string.com_talrotia_save_failed))
                                    .setDrawable(AppUtils.getDrawable(R.drawable.com_talrotia_error_sign))
                                    .setTint(Color.WHITE)
                                    .show();
                            codeList.clear();
                            codeList.addAll(delBackup);
                            PortfolioManager.getPorMap(portfolioIndex).put(delCode, cacheData);
                            PortfolioManager.getPorCodes(portfolioIndex).add(pos, delCode);
                            adapter.update();
                        }
                    }
                });
            } else {
                // History deletes one entry by code. The watchlist rewrites the whole list without
                // the code.
                if (listMode == 1) {
                    codeList.remove(removedCode);
                    if (editMode == 1) {
                        PortfolioManager.delRecentSearchByCode(removedCode, marketType);
                    } else {
                        PortfolioManager.editWatchList(codeList, marketType);
                    }
                    adapter.update();
                } else {
                    // A row after the SZ header belongs to SZ, which is passed as market 2. Any
                    // other row is in SH, passed as market 1.
                    if (szHeaderIndex != -1 && pos > szHeaderIndex) {
                        szCodes.remove(removedCode);
                        if (editMode == 1) {
                            PortfolioManager.delRecentSearchByCode(removedCode, 2);
                        } else {
                            PortfolioManager.editWatchList(szCodes, 2);
                        }
                    } else {
                        shCodes.remove(removedCode);
                        if (editMode == 1) {
                            PortfolioManager.delRecentSearchByCode(removedCode, 1);
                        } else {
                            PortfolioManager.editWatchList(shCodes, 1);
                        }
                    }
                    adapter.update();
                }
                // Clears the delete-confirmation state so no row stays in confirm mode.
                deletePos = -1;
                isHidden = false;
            }
        }

        /**
         * Redraws from the fragment's lists and sets isChanged. In single-list mode it also
         * refreshes the add-bar label with the count out of 50: for example, 12 codes give
         * "(12/50)" after the new-code text.
         */
        public void update() {
            isChanged = true;
            if (listMode == 1) {
                setList(codeList);
                addStockText.setText(AppUtils.getString(R.string.com_talrotia_new_code) + "(" + codeList.size() + "/" + "50" + ")");
            } else if (listMode == 2) {
                setSections(shCodes, szCodes);
            }
        }
    }

    private class DragController extends DragSortController {

        private CodeListAdapter adapter;
        DragSortListView dragView;

        public DragController(DragSortListView dslv, CodeListAdapter cla) {
            // Drags start from the view with id drag_handle in each row.
            super(dslv, R.id.drag_handle, 0, 0);
            adapter = cla;
            dragView = dslv;
        }

        // keeps the dragged row below the first section header
        @Override
        public void onDragFloatView(View floatView, Point position, Point touch) {
            // This applies only when sections exist and the first row, a header, is on screen. The
            // float view is held below that row plus the divider: with a bottom of 90 and a
            // divider of 2, any y below 92 becomes 92.
            if (adapter.shHeaderIndex != -1 || adapter.szHeaderIndex != -1) {
                int FirstVisibleIndex = dragView.getFirstVisiblePosition();
                if (FirstVisibleIndex == 0) {
                    View view = dragView.getChildAt(0);
                    if (position.y < view.getBottom() + dragView.getDividerHeight()) {
                        position.y = view.getBottom() + dragView.getDividerHeight();
                    }
                }
            }
        }
    }
}
