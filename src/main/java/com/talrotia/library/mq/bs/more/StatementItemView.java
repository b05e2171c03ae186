/*
 * Shows one client account code above a list of statement files, rebuilding one
 * StatementSubItemView row per entry each time setData is called.
 */
package com.talrotia.library.mq.bs.more;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;

import java.util.List;

class StatementItemView extends FrameLayout {
    private TextView clientAccCodeView;
    private LinearLayout itemContainer;

    public StatementItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.statements_fragment_list_item, this);

        clientAccCodeView = findViewById(R.id.client_acc_code_container);
        itemContainer = findViewById(R.id.item_container);

    }

    /**
     * Old rows are removed first, so calling again with the same list never duplicates rows. A
     * null code shows empty text, a null list leaves the container empty, and a null element still
     * gets a row with a blank name and no click action.
     */
    void setData(String clientAccCode, List<StatementFileEntry> files) {
        if (clientAccCodeView != null) {
            clientAccCodeView.setText(clientAccCode == null ? "": clientAccCode);
        }
        if (itemContainer != null) {
            itemContainer.removeAllViews();
            if (files != null) {
                for (StatementFileEntry i : files) {
                    StatementSubItemView v = new StatementSubItemView(getContext());
                    v.update(i);
                    v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    itemContainer.addView(v);
                }
            }
        }
    }

}
