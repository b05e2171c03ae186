package com.talrotia.library.mq.basefragments;

import android.widget.LinearLayout;

import com.talrotia.library.components.TransTextView;

/**
 * Base of the A-share list pages: their host shows a remark row and the Shanghai/Shenzhen
 * Stock Connect hints (shared, static), which the page fills.
 */
public abstract class BaseRemarkFragment extends SortableTitleFragment {
    public static LinearLayout remarkLayout;
    public static LinearLayout ashareHintLayout;
    public static LinearLayout ashareSzHintLayout;
    public static TransTextView ashareHintText;
}
