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
        View title = root.findViewById(R.id.title_ll);
        if (title != null) headerBar = title;
        View remark = root.findViewById(R.id.talrotia_remark);
        if (remark instanceof TransTextView) {
            remarkBar = remark;
            remarkText = (TransTextView) remark;
        }
        View time = root.findViewById(R.id.time_ll);
        if (time != null) remarkExtra = time;
    }
}
