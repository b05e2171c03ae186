/*
 * Manages a user's list of stock codes registered for notifications, with a keyboard popup for
 * adding codes and a draggable list for showing and removing them. sendRequest loads the server's
 * code list into `codes` and asks for any missing names, which are cached in the shared resultMap.
 * Tapping the bottom bar locks the list and opens the popup; a valid code goes to addNewNotify,
 * and a row removal goes to deleteOldNotify. Both calls share loadingDialog and change `codes`
 * only after the server replies with resultCode "0", then call adapter.update(). The adapter shows
 * either one flat list or SH/SZ sections split by header rows.
 */
package com.talrotia.mq.setting;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.TextViewCompat;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.DragListView;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.dragsortlistview.DragListAdapter;
import com.talrotia.library.components.dragsortlistview.DragSortController;
import com.talrotia.library.components.dragsortlistview.DragSortListView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.RefreshContentFragment;
import com.talrotia.library.mq.notification.NotificationUtils;
import com.talrotia.library.mq.quote.cnapp.QuoteHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.QuoteData;
import app.model.RefreshItem;
import app.request.RequestApi;
import app.trade.TradeUtil;

public class WatchListEditFragment extends RefreshContentFragment {

    private View rootView;
    private LayoutInflater inflater;
    private WatchListAdapter adapter;
    private DragListView dragListView;
    /**
     * Codes shown when listType is 1; sendRequest stores them as integer strings without leading
     * zeros, and the add path inserts the code as it was entered.
     */
    private ArrayList<String> codes = new ArrayList<>();
    private ArrayList<String> shCodes=new ArrayList<>();
    private ArrayList<String> szCodes=new ArrayList<>();
    /**
     * Reused one-element list handed to deleteOldNotify by the adapter's remove().
     */
    ArrayList<String> removeCodes = new ArrayList<>();
    private LinearLayout headerLayout, bottomLayout;
    private TransTextView addStockText;
    /**
     * Set by the adapter's remove() before deleteOldNotify runs; the delete success callback
     * removes this value from `codes`, not the list it was given.
     */
    private String selectedCode;
    private TradeKeyboardPopup editPopup;
    /**
     * Marker entries placed in the adapter data at each section's header position in sectioned
     * mode.
     */
    private final String szPrefix="SZ.",shPrefix="SH.";
    public int codeEditMode;
    private LinearLayout bottomContainer;
    /**
     * Selects what update() renders: 1 is the flat `codes` list, 2 is the SH/SZ sections built
     * from shCodes and szCodes.
     */
    private int listType = 1;
    /**
     * Used only by sendRequest; the add and delete callbacks build their own formatter.
     */
    MessageFormatter responseParser=new MessageFormatter();
    /**
     * One dialog shared by add and delete; showLoading opens it and disMiss closes it in both
     * success and error callbacks.
     */
    TradeMsgDialog loadingDialog = new TradeMsgDialog(TradeMsgDialog.LOADING);

    /**
     * Must run after rootView is inflated, because every lookup here goes through it.
     */
    private void initViews() {
        bottomContainer=rootView.findViewById(R.id.bottom_ll);
        ImageView addIcon =(ImageView)rootView.findViewById(R.id.add_icon);
        AppUtils.reSizeView(bottomContainer, -1, 40);
        AppUtils.reSizeView(addIcon, 15, 15);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.draglist_header);
        headerLayout.setVisibility(View.GONE);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_ll);
        AuxiliaryUtil.reSizeView(bottomLayout, -1, 40);
        addStockText = (TransTextView) rootView.findViewById(R.id.add_stock);
        dragListView = (DragListView) rootView.findViewById(R.id.draglist);
        editPopup = new TradeKeyboardPopup(false,new TradeKeyboardPopup.KeyboardHost() {
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editPopup.isShowing()) {
                    // The list stays locked while the keyboard popup is open and is unlocked again
                    // on a successful add or by ShowEditMode.
                    dragListView.setLock(true);
                    editPopup.setEnableEditText(editPopup.codeEdit, true);
                    editPopup.show(getView());
                }
            }
        });
        editPopup.setOnAddListener(new TradeKeyboardPopup.WatchListAddListener() {
            @Override
            public void add2WatchListNoification() {
                // Matches the "(n/50)" counter that update() writes; once 50 codes are stored, the
                // popup shows an error and no request is sent.
                if(codes.size() >= 50){
                    editPopup.setNameOrError(true,AuxiliaryUtil.getString(R.string.notification_50max));
                } else {
                    // checkValidCode returns null for an acceptable code, or else the message to
                    // show in the popup.
                    String msg = editPopup.checkValidCode();
                    if (msg == null) {


                        for (String code : codes) {
                            // Compares numerically, so "00700" typed in matches a stored "700".
                            // Each stored code must parse with Integer.parseInt.
                            if (Integer.parseInt(code) == TradeUtil.parseToInt(editPopup.currentCode, -1)) {
                                editPopup.setNameOrError(true, AuxiliaryUtil.getString(R.string.notification_haved_code));
                                return;
                            }
                        }
                        // A null list selects the single-code path of addNewNotify.
                        addNewNotify(null, editPopup.currentCode);
                        // The popup closes once local checks pass, before the server has answered;
                        // a server failure is reported only by a toast.
                        dragListView.setLock(false);
                        editPopup.dismiss();
                    } else {
                        editPopup.setNameOrError(true,msg);
                    }
                }
            }
        });
        editPopup.setCodeEdit(true, dragListView, codeEditMode);
        ShowEditMode();
        initDragList();
        // When the list reports it was unlocked, the popup is closed as well, so the two states
        // stay in step.
        dragListView.setUnlockListener(new DragListView.UnlockListener() {
            @Override
            public void unlock() {
                ShowEditMode();
            }
        });
    }


    /**
     * Makes sure each code has a QuoteData entry in resultMap and requests a name only when that
     * entry's name is empty, so codes that already have a cached name cost no request.
     */
    private void loadStockNames(ArrayList<String> list) {
        for (String realcode : list) {
            QuoteData quoteData = (QuoteData) resultMap.get(realcode);
            if (quoteData == null) {
                quoteData = new QuoteData(realcode);
                resultMap.put(realcode,quoteData);
            }
            if(TextUtils.isEmpty(quoteData.getName()))
                fetchStockName(realcode);
        }
    }

    private void initDragList() {
        // Rows cannot be dragged on this screen; the adapter is still the drop listener and the
        // controller still handles touches.
        dragListView.setDragEnabled(false);
        adapter = new WatchListAdapter(true);
        dragListView.setDropListener(adapter);
        dragListView.setAdapter(adapter);
        final WatchDragController controller = new WatchDragController(dragListView, adapter);
        dragListView.setFloatViewManager(controller);
        dragListView.setOnTouchListener(controller);
    }

    /**
     * Resets to the idle state: closes the popup if it is open and unlocks the list. It is called
     * on unlock, on back press and when the view is destroyed.
     */
    public void ShowEditMode(){
        if (editPopup.isShowing()) {
            editPopup.dismiss();
        }
        dragListView.setLock(false);
    }

    /**
     * Sends one or more codes to the server as a comma-joined string, e.g. ["00700", "5"] gives
     * "700,5" after StringUtil.parseToInt. A non-null but empty list sends an empty string.
     */
    public void addNewNotify(ArrayList<String> list, String code) {
         showLoading(AuxiliaryUtil.getString(R.string.notification_add_code));
        String codeString = "";
        if (list != null) {
            if (list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    if (i == size - 1) {
                        codeString += StringUtil.parseToInt(list.get(i));
                    } else {
                        codeString += StringUtil.parseToInt(list.get(i)) + ",";
                    }
                }
            }
        } else {
            // Single-code path, taken when list is null; the code is parsed the same way before it
            // is sent.
            codeString += "" + StringUtil.parseToInt(code);
        }
        RequestApi.addPortfolio( new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        disMiss();
                        // An empty or null reply counts as failure; the dialog is already
                        // dismissed above.
                        if (response == null || response.equals("")) {
                            showMsg(AuxiliaryUtil.getString(R.string.notification_add_failure));
                            return;
                        }

                        MessageFormatter formatter = new MessageFormatter();
                        // This local map hides the inherited resultMap inside the callback and
                        // holds only the parsed reply fields.
                        HashMap resultMap = formatter.formatAddMsges(response);
                        // If the reply cannot be parsed, the method returns without any toast.
                        if (resultMap == null || resultMap.size() <= 0) {
                            return;
                        } else {
                            String resultCode = (String) resultMap.get("resultCode");
                            if (resultCode != null && resultCode.equals("0")) {

                                if (list != null) {
                                    // On the list path, only names are loaded here and `codes` is
                                    // not changed; the single-code path inserts at index 0, so the
                                    // newest code is listed first.
                                    loadStockNames(list);
                                } else {
                                    fetchStockName(code);
                                    codes.add(0, code);
                                }
                                adapter.update();
                                showMsg(AuxiliaryUtil.getString(R.string.notification_add_success));
                                return;
                            } else {
                                showMsg(AuxiliaryUtil.getString(R.string.notification_add_failure));
                                return;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        disMiss();
                        showMsg(AuxiliaryUtil.getString(R.string.notification_add_failure));

                    }
                }, codeString,NotificationUtils.getFcmId());
    }

    /**
     * Deletes the given codes on the server. Each one has its leading zeros removed by regex, e.g.
     * "00700" becomes "700" and "0" becomes an empty string, then they are joined with commas.
     */
    public void deleteOldNotify(ArrayList<String> list) {
         showLoading(AuxiliaryUtil.getString(R.string.notification_del_code));
        String codeString = "";
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    codeString += list.get(i).replaceAll("^(0+)", "");
                } else {
                    codeString += list.get(i).replaceAll("^(0+)", "") + ",";
                }
            }
        }
        RequestApi.deletePortfolio( new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        disMiss();
                        if (response == null || response.equals("")) {
                            showMsg(AuxiliaryUtil.getString(R.string.notification_del_failure));
                            return;
                        }

                        MessageFormatter formatter = new MessageFormatter();
                        HashMap resultMap = formatter.formatAddMsges(response);

                        if (resultMap == null || resultMap.size() <= 0) {
                            return;
                        } else {
                            String resultCode = (String) resultMap.get("resultCode");
                            if (resultCode != null && resultCode.equals("0")) {
                                // Removes selectedCode, which the adapter set just before this
                                // request, and the list changes only when resultCode is "0".
                                codes.remove(selectedCode);
                                adapter.update();
                                showMsg(AuxiliaryUtil.getString(R.string.notification_del_success));
                                return;
                            } else {
                                showMsg(AuxiliaryUtil.getString(R.string.notification_del_failure));
                                return;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        disMiss();
                        showMsg(AuxiliaryUtil.getString(R.string.notification_del_failure));
                    }
                }, codeString,NotificationUtils.getFcmId());
    }


    /**
     * Closes the dialog only if it is showing, so both callbacks can call this without checking
     * first.
     */
    public void disMiss() {
         if(loadingDialog.isShowing())
             loadingDialog.dismiss();
    }

    @Override
    public boolean onBackPressed() {

        if (editPopup != null && editPopup.isShowing()) {
            ShowEditMode();
            return true;
        } else
            return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent; the base class's createView wraps the result before it is
        // returned.
        rootView = inflater.inflate(R.layout.com_talrotia_watchlist_edit, null, false);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShowEditMode();
    }

    /**
     * Replaces `codes` with the server's list for this device's FCM id. On a missing, empty or
     * non-"0" reply, it only hides the loading indicator.
     */
    @Override
    public void sendRequest(boolean forceGet) {
        RequestApi.requestPortfolioCodeList(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                HashMap selectMap = responseParser.formatSelectMsges(response);

                if (selectMap == null || selectMap.size() <= 0) {
                    setLoadingVisibility(false);
                    return;
                } else {
                    String resultCode = selectMap.get("resultCode").toString();
                    if (resultCode == null || !resultCode.equals("0")) {
                        setLoadingVisibility(false);
                        return;
                    } else {
                        Object object = selectMap.get("result");
                        // The "result" entry is cast without a check to a list of code strings.
                        ArrayList<String> tmpCodes = (ArrayList<String>) object;
                        codes.clear();
                        for (String code : tmpCodes) {
                            try {
                                // Integer.valueOf drops leading zeros, e.g. "0700" becomes "700".
                                // Entries that are not numeric are logged and skipped, and codes
                                // that become equal after this step are kept once.
                                Integer value = Integer.valueOf(code);
                                String realCode = ("" + value);
                                if (!codes.contains(realCode))
                                    codes.add(realCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Names are loaded, the flat layout is picked and the adapter is refreshed
                        // only when at least one code remains; otherwise only the loading
                        // indicator is hidden.
                        if(codes != null && codes.size() > 0){
                            loadStockNames(codes);
                            listType = 1;
                            adapter.update();
                            setLoadingVisibility(false);
                        }else{
                            setLoadingVisibility(false);
                        }

                    }
                }
            }
        }, NotificationUtils.getFcmId());

    }
    /**
     *  request stock name and update the adapter
     */
    private void fetchStockName(String code) {
        RequestApi.requestStockName(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> rptContentList) {
                // Only the first record is read, and it must split into exactly two fields on "|",
                // e.g. "700|Name".
                if (rptContentList.size() > 0) {
                    String record = rptContentList.get(0);
                    if (TextUtils.isEmpty(record)) return;
                    String[] s = record.split("\\|");
                    if (s.length == 2) {
                        // The cache key is the code as echoed in the reply, not the requested
                        // code, so the name reaches the row only if both are written the same way.
                        QuoteData quoteData = (QuoteData) resultMap.get(s[0]);
                        if (quoteData == null) {
                            quoteData = new QuoteData(s[0]);
                            resultMap.put(s[0], quoteData);
                        }
                        quoteData.setName(s[1]);
                        adapter.update();
                    }
                }
            }
        }, code);
    }

    public void showLoading(String msg){
        loadingDialog.Loading(msg);
    }

    public void showMsg(String msg){
        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void _refresh(List<RefreshItem> refreshList) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }


    /**
     * Holds both data rows and header markers in mData. sectionStart and sectionStartSz are the
     * header positions, with -1 meaning that section is absent.
     */
    private class WatchListAdapter extends DragListAdapter implements DragSortListView.DropListener {
        private final int headerType = 0, itemType = 1;
        private int sectionStart = -1,sectionStartSz=-1;
        private Boolean selectedFlag = false;

        public WatchListAdapter(boolean disabledrag) {
            this.disabledrag = disabledrag;
        }

        /**
         * Rebuilds mData with a header marker before each non-empty list, e.g. c=[a,b] and c2=[x]
         * give [SH., a, b, SZ., x], with sectionStart 0 and sectionStartSz 3.
         */
        private void reloadSections(List<String> c,List<String> c2) {
            mData.clear();
            if(c!=null &&c.size()>0) {
                sectionStart = 0;
                mData.add(shPrefix);
                mData.addAll(c);
            }
            if(c2!=null &&c2.size()>0) {
                sectionStartSz=mData.size();
                mData.add(szPrefix);
                mData.addAll(c2);
            }

            notifyDataSetChanged();
        }

        /**
         * Binds the code and name to the row and controls the visibility of the delete button
         * @param position : index of mData
         * @param code :real code
         */
        private void bindItem(final int position, final ItemHolder holder, final String code) {
            QuoteData quoteData = (QuoteData) resultMap.get(code);
            holder.tv.setText(QuoteHelper.formatCodeByRealCode(code));
            if(quoteData != null)
                holder.nameText.setText(quoteData.getName());
            else
                holder.nameText.setText("");
            // Only the row at deletePos, and only while isHidden is set, shows the delete button
            // in place of the check icon.
            if (position == deletePos && isHidden) {
                holder.check_del.setVisibility(View.INVISIBLE);
                holder.del.setVisibility(View.VISIBLE);
            } else {
                holder.check_del.setVisibility(View.VISIBLE);
                holder.del.setVisibility(View.INVISIBLE);
            }

            // Both buttons get a fresh base-class click listener bound to this holder and position
            // each time the row is bound, so recycled views never keep an old position.
            holder.check_del.setOnClickListener(new onClickListener(holder, position));
            holder.del.setOnClickListener(new onClickListener(holder, position));
            // This screen shows only code and name, so the portfolio, alert, pin and drag-handle
            // views are hidden.
            holder.codenameLayout.setVisibility(View.VISIBLE);
            holder.alertIcon.setVisibility(View.INVISIBLE);
            holder.pinTopIcon.setVisibility(View.INVISIBLE);
            holder.portfolioLayout.setVisibility(View.INVISIBLE);
            holder.drag.setVisibility(View.INVISIBLE);
        }

        /**
         * Keeps a dropped row inside its own section. With sectionStartSz 3, a move from 1 to 4
         * becomes exChange(1, 2), the last SH row. A move from 5 to 2 becomes exChange(5, 4), the
         * first SZ row. In flat mode the move is left as it is. Otherwise a target of 0 is pushed
         * to 1 so the row lands below the header.
         */
        public void drop(int from, int to) {
            if(from<sectionStartSz &&to>=sectionStartSz)
                exChange(from, sectionStartSz-1);
            else if (from>sectionStartSz&&to<=sectionStartSz)
                exChange(from, sectionStartSz+1);
            else if (sectionStart==-1&&sectionStartSz==-1)
                exChange(from, to);
            else
                exChange(from, to<=0?1:to);
            // Rewrites the code lists from the new mData order before the view is redrawn.
            pastList();
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int type = getItemViewType(position);
            ItemHolder holder = null;
            if (convertView == null) {
                switch (type) {
                    case headerType:
                        convertView = inflater.inflate(R.layout.com_talrotia_drag_listtitle, parent, false);
                        // Header height is 30 scaled dp, while item rows below use 50.
                        convertView.getLayoutParams().height = (int) (30 * AuxiliaryUtil.getDensity() * AuxiliaryUtil.getResize());
                        TitleHolder tholder = new TitleHolder();
                        tholder.title = (TransTextView) convertView.findViewById(R.id.draglist_title);
                        convertView.setTag(tholder);
                        break;
                    case itemType:
                        convertView = inflater.inflate(R.layout.com_talrotia_watchlist_drag_listitem, parent, false);
                        convertView.getLayoutParams().height = (int) (50 * AppUtils.density * AppUtils.getResize());
                        holder = new ItemHolder();
                        holder.check_del = (ImageView) convertView.findViewById(R.id.check_del);
                        holder.codenameLayout = (LinearLayout) convertView.findViewById(R.id.codename_ll);
                        holder.portfolioLayout = (LinearLayout) convertView.findViewById(R.id.porfolio_ll);
                        holder.nameText = (TextView) convertView.findViewById(R.id.drag_list_item_text);
                        holder.tv = (TransTextView) convertView.findViewById(R.id.drag_list_item_text1);
                        holder.avgText = (TransTextView) convertView.findViewById(R.id.avg);
                        holder.sharesText = (TransTextView) convertView.findViewById(R.id.shares);
                        holder.drag = (ImageView) convertView.findViewById(R.id.drag_handle);
                        holder.del = (TransTextView) convertView.findViewById(R.id.click_remove);
                        holder.pinTopIcon = (ImageView) convertView.findViewById(R.id.pin_top);
                        holder.alertIcon = (ImageView) convertView.findViewById(R.id.alert);
                        TextViewCompat.setAutoSizeTextTypeWithDefaults(holder.nameText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.nameText, 1, 16, 1, 1);
                        AppUtils.reSizeView(holder.check_del, 0, 20);
                        AppUtils.reSizeView(holder.drag, 0, 20);
                        AppUtils.reSizeView(holder.alertIcon, 0, 20);
                        AppUtils.reSizeView(holder.pinTopIcon, 0, 20);
                        convertView.setBackgroundColor(AppUtils.getColor(R.color.com_talrotia_transparent));
                        convertView.setTag(holder);
                        break;
                }
            }else {
                // A recycled header view keeps a null holder; that is fine because only item rows
                // are bound.
                if (type == itemType) {
                    holder = (ItemHolder) convertView.getTag();
                }
            }
            final String code = mData.get(position);
            if (type == itemType)
                bindItem(position, holder, code);
            return convertView;
        }
        /**
         * Splits mData back into the outer lists according to which headers exist, skipping header
         * positions. For example, [SH., a, b, SZ., x] gives shCodes [a, b] and szCodes [x]. With
         * no headers, every entry goes to `codes`. The two-section case assumes the SH header is
         * at 0.
         */
        public void pastList(){
            codes.clear();
            shCodes.clear();
            szCodes.clear();
            for(int i=0;i<mData.size();i++){
                String code=mData.get(i);
                if(sectionStart!=-1&&sectionStartSz!=-1) {
                    if (i > 0 && i < sectionStartSz) {
                        shCodes.add(code);
                    } else if (i>sectionStartSz){
                        szCodes.add(code);
                    }
                }else if(sectionStart==-1&&sectionStartSz!=-1){
                    if(i>0)szCodes.add(code);
                }else if(sectionStart!=-1&&sectionStartSz==-1){
                    if(i>0)shCodes.add(code);
                }else{
                    codes.add(code);
                }
            }
        }

        @Override
        public void remove(int which) {
            if (which == -1) {
                return;
            }
            selectedCode = mData.get(which);
            isHidden = false;
            if (selectedCode == null) {
                return;
            }
            removeCodes.clear();
            removeCodes.add(selectedCode);
            deleteOldNotify(removeCodes);
            deletePos = -1;
            isHidden = false;
        }

        /**
         * Flags the data as changed and redraws from `codes` (listType 1), also refreshing the
         * "(n/50)" counter, or from the two section lists (listType 2).
         */
        public void update() {
            isChanged = true;
           if (listType == 1) {
               setList(codes);
               addStockText.setText(AuxiliaryUtil.getString(R.string.com_talrotia_new_code) + "(" +codes.size()+ "/50)");
           }else if(listType == 2){
               reloadSections(shCodes,szCodes);
           }
        }

        @Override
        public int getItemViewType(int position) {
            // In flat mode both section indices are -1, so every position is an item row.
            return (position == sectionStart||position==sectionStartSz) ? headerType : itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        class ItemHolder extends DragListAdapter.Holder {
            TextView nameText;
            TransTextView avgText,sharesText;
            LinearLayout portfolioLayout, codenameLayout;
            ImageView alertIcon, pinTopIcon;
        }

        public class TitleHolder{
            TransTextView title;
        }
    }

    /**
     * Starts drags on touch-down on the drag_handle view, with remove mode 0 in the base
     * controller.
     */
    private class WatchDragController extends DragSortController {
        private WatchListAdapter listAdapter;
        DragSortListView listView;

        public WatchDragController(DragSortListView listView, WatchListAdapter adapter) {
            super(listView, R.id.drag_handle, DragSortController.ON_DOWN, 0);
            this.listAdapter = adapter;
            this.listView = listView;
        }

        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            // When a header exists and the list is scrolled to the top, the floating row is held
            // below the first child's bottom plus the divider, so it can never be dragged above
            // the first header.
            if((listAdapter.sectionStart !=-1||listAdapter.sectionStartSz!=-1) && listView.getFirstVisiblePosition() == 0) {
                final int minY = listView.getChildAt(0).getBottom() + listView.getDividerHeight();
                if(floatPoint.y < minY) {
                    floatPoint.y = minY;
                }
            }
        }
    }
}
