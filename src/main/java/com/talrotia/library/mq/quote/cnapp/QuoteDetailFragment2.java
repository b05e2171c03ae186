/*
 * Inflates the quote detail layout, wires its three title-bar icons and places a
 * StockQuoteFragment2 for the code in AppUiHelper.pendingUrl into the layout's container. The
 * toolkit icon opens a dialog with a single confirm button that shows a description text. The back
 * icon finishes the host activity. The refresh icon and both list-refresh hooks do nothing.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.model.RefreshItem;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUiHelper;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.components.TradeMsgDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseFragment;

import java.util.List;

public class QuoteDetailFragment2 extends BaseFragment{
    ImageView backButton,toolkitButton;
    TransTextView titleView2;

    @Override
    public void _refresh(List<RefreshItem> ql) {

    }

    @Override
    public void _refreshUI(Message msg) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field must be set before bindViews runs, because bindViews returns without
        // binding anything when view is null.
        view = inflater.inflate(R.layout.com_talrotia_quote_detail_main, null, false);
        bindViews();
        // The capital flow pages of the code the callers hand over in pendingUrl; they open on the
        // page the callers chose in AppUtils.selectedRowIndex.
        StockQuoteFragment2 flow = new StockQuoteFragment2();
        flow.stockCode = AppUiHelper.pendingUrl;
        // The child fragment manager ties the embedded page to this fragment's lifecycle, and
        // replace removes any fragment already in the container.
        getChildFragmentManager().beginTransaction().replace(R.id.container, flow).commit();
        return view;
    }

    private void bindViews(){
        if (view == null) {
            return;
        }
        // The refresh field is not declared in this class; it is assigned here and shares the same
        // click listener as the other two icons.
        refresh = (ImageView) view.findViewById(R.id.refresh);
        backButton = (ImageView) view.findViewById(R.id.back);
        toolkitButton = (ImageView) view.findViewById(R.id.toolkit);
        // Each icon is resized to a square whose side is AuxiliaryUtil.titleIconSize.
        AppUtils.reSizeView(refresh, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(backButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        AppUtils.reSizeView(toolkitButton, AuxiliaryUtil.titleIconSize, AuxiliaryUtil.titleIconSize);
        refresh.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        toolkitButton.setOnClickListener(clickListener);
        titleView2 = (TransTextView) view.findViewById(R.id.title);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.refresh) {
                // the refresh button has no action on this page
            } else if (v.getId() == R.id.toolkit) {
                // The division runs before the multiplication, so the width is truncated first: a
                // short side of 1082 gives 1082 / 5 = 216, then 216 * 4 = 864.
                TradeMsgDialog description = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN, AppUtils.screenShortSide / 5 * 4, 0);
                description.setBothBtnText(AppUtils.getString(R.string.com_talrotia_alert_close), null);
                description.setInfoTextSize(16);
                description.showMsg(AppUtils.getString(R.string.com_talrotia_detail_description));
            } else if (v.getId() == R.id.back) {
                getActivity().finish();
            }
        }
    };
}
