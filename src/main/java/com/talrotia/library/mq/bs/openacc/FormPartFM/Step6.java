/*
 * Manages a signing step made of a SignView, an ImageView and a clear text; tapping the clear text
 * swaps the image for a freshly reset SignView.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.mq.bs.openacc.Common.SignView;

public class Step6 extends FormPartLayout {

    private float displayDensity = Resources.getSystem().getDisplayMetrics().density;
    private AppCompatTextView clearText;
    private SignView signView;
    private ImageView signImageView;

    public Step6(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onViewInit(Context context, View view) {
        signView = view.findViewById(R.id.sign);
        signImageView = view.findViewById(R.id.sign_img);

        clearText = view.findViewById(R.id.clear);
    }

    @Override
    public void onViewReactionSet(Context context, View view) {
        if (clearText != null) {
            clearText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the drawable as well as hiding the view, so the old picture is
                    // removed and not just hidden.
                    if(signImageView != null) {
                        signImageView.setVisibility(View.GONE);
                        signImageView.setImageDrawable(null);
                    }
                    if (signView != null) {
                        // The canvas is reset before the SignView is made visible, so the pad is
                        // shown only after the reset.
                        signView.resetCanvas();
                        signView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step_sign;
    }
}
