/*
 * Runs an image-upload step. onViewInit finds the address text, an upload view, an upload image
 * and an UploadImageBoxLayout hint, and sets the hint's text. onViewReactionSet gives the upload
 * view and the upload image one shared click listener. That listener forwards each click to
 * whichever UploadClickListener was last passed to setOnImageBoxClickedListener.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatImageView;

import com.talrotia.Rene.UploadImageBoxLayout;
import com.talrotia.centaline.android.R;

public class Step7 extends FormPartLayout {
    private Step7.UploadClickListener imageBoxListener;
    private float displayDensity = Resources.getSystem().getDisplayMetrics().density;
    private AppCompatTextView addressText;
    private UploadImageBoxLayout hintView;
    private View uploadAddressView;
    private AppCompatImageView uploadAddressImg;

    public Step7(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onViewInit(Context context, View view) {
        addressText = view.findViewById(R.id.tv_address);
        uploadAddressView = view.findViewById(R.id.upload_address);
        uploadAddressImg = view.findViewById(R.id.tv_upload_address_img);
        hintView = view.findViewById(R.id.hint);
        // hintView is used with no null check, so the layout must contain R.id.hint.
        hintView.setText(R.string.accreg_address_upload_text);
    }

    @Override
    public void onViewReactionSet(Context context, View view) {
        View.OnClickListener uploadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // imageBoxListener is read when the click happens, so a listener set after
                // onViewReactionSet still receives clicks; with none set, the click does nothing.
                if (imageBoxListener != null) {
                    imageBoxListener.onUploadClicked();
                }
            }
        };


        if(uploadAddressView != null) {
            uploadAddressView.setOnClickListener(uploadClickListener);
        }

        if(uploadAddressImg != null) {
            uploadAddressImg.setOnClickListener(uploadClickListener);
        }

    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step6;
    }

    public void setOnImageBoxClickedListener(Step7.UploadClickListener listener) {
        imageBoxListener = listener;
    }

    public interface UploadClickListener {
        void onUploadClicked();
    }
}
