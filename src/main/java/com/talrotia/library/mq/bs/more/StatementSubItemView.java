/*
 * Shows one statement file's name and makes its redirect logo open the file's address with an
 * ACTION_VIEW intent.
 */
package com.talrotia.library.mq.bs.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrotia.centaline.android.R;

class StatementSubItemView extends FrameLayout {

    private TextView nameView;
    private View redirectLogo;

    public StatementSubItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.statements_fragment_list_item_subitem, this);
        nameView = (TextView)findViewById(R.id.name);
        redirectLogo = findViewById(R.id.redirect_logo);
    }

    /**
     * Each call replaces or clears the click listener, so a row rebound to an entry whose filename
     * is null or "" stops opening the previous link. A null entry shows a blank name. The intent
     * is built once per update and captured by the listener.
     */
    public void update(StatementFileEntry f) {
        if (nameView != null) {
            nameView.setText(f == null ? "": f.getName());
        }
        if (redirectLogo != null) {
            if (f == null || TextUtils.isEmpty(f.getFilename())) {
                redirectLogo.setOnClickListener(null);
            }
            else {
                final Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(f.getFilename()));
                redirectLogo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(intent);
                    }
                });
            }

        }
    }
}
