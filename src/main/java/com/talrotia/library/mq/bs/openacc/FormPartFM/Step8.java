/*
 * Runs a two-sided image-upload step. onViewInit finds the title, two hint views, the front and
 * back upload views and their image views, and sets the title text. onViewReactionSet routes taps
 * on the front upload view to onFrontClicked and taps on the back upload view to onBackClicked.
 * Both go to the IdImageClickListener set through setOnImageBoxClickedListener.
 */
package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatImageView;

import com.talrotia.centaline.android.R;

public class Step8 extends FormPartLayout {
    private AppCompatImageView frontImg;
    private AppCompatTextView titleText;
    private View hint1View;
    private View frontUploadView;
    private View hint2View;
    private View backUploadView;
    private AppCompatImageView idBackImg;
    private Step8.IdImageClickListener imageBoxListener;

    @Override
    public void onViewInit(Context context, View view) {
        titleText = view.findViewById(R.id.tv_id_title);
        hint1View = view.findViewById(R.id.hint_1);
        frontUploadView = view.findViewById(R.id.tv_upload_id_front);
        frontImg = view.findViewById(R.id.tv_upload_id_front_img);
        hint2View = view.findViewById(R.id.hint_2);
        backUploadView = view.findViewById(R.id.tv_upload_id_back);
        idBackImg = view.findViewById(R.id.tv_upload_id_back_img);
        if (titleText != null) {
            // accreg_id_title is formatted with one empty argument, read through getContext()
            // rather than the context parameter.
            String idTypeString = getContext().getString(R.string.accreg_id_title, "");
            titleText.setText(idTypeString);
        }
    }

    @Override
    public void onViewReactionSet(Context context, View view) {
        if (frontUploadView != null) {
            frontUploadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // imageBoxListener is read when the tap happens, and with none set the tap is
                    // ignored. Only the two upload views get click handlers; frontImg and
                    // idBackImg do not.
                    if (imageBoxListener != null) {
                        imageBoxListener.onFrontClicked();
                    }
                }
            });
        }


        if (backUploadView != null) {
            backUploadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageBoxListener != null) {
                        imageBoxListener.onBackClicked();
                    }
                }
            });
        }

    }

    public Step8(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bs_accreg_step7;
    }

    /**
     * Keeps a single listener: a later call replaces it, and passing null turns off both
     * callbacks.
     */
    public void setOnImageBoxClickedListener(IdImageClickListener listener) {
        imageBoxListener = listener;
    }

    public interface IdImageClickListener {
        void onFrontClicked();
        void onBackClicked();
    }
}
