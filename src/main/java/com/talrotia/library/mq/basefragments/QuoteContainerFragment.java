package com.talrotia.library.mq.basefragments;

import android.view.View;

import com.talrotia.centaline.android.R;
import com.talrotia.library.components.TransTextView;

/**
 * Host of a market list page (ContentHostFragment). Its title bar and remark line are shared
 * (static) so that the list inside can show its update time and remarks there.
 */
public abstract class QuoteContainerFragment extends BaseQuoteFragment {
    public static View headerBar;
    public static View remarkBar;
    public static View remarkExtra;
    public static TransTextView remarkText;

    @Override
    protected void bindRemarkViews(View root) {
        super.bindRemarkViews(root);
        if (root == null) return;
        View header = root.findViewById(R.id.header);
        if (header != null) headerBar = header;
        View bar = root.findViewById(R.id.remarks_view);
        if (bar != null) remarkBar = bar;
        View text = root.findViewById(R.id.remark_text);
        if (text instanceof TransTextView) remarkText = (TransTextView) text;
        View extra = root.findViewById(R.id.remark1);
        if (extra != null) remarkExtra = extra;
    }
}
