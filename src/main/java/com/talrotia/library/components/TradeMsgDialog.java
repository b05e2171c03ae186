/*
 * Shows trade messages in a modal dialog, either as a message with confirm only, confirm and
 * cancel, or reversed buttons, or as a loading popup. Each constructor stores the type and calls
 * initViews, which inflates the layout, wires each button to its listener followed by dismiss, and
 * sizes the window. The error-code constructor uses the shared AppUtils.pendingCodes collection to
 * hold back a second dialog for a code that is already pending. Codes it registers are removed on
 * dismiss or when show throws. A show listener adds each shown dialog to AppUtils.dialogs, and the
 * default confirm listener removes it.
 */
package com.talrotia.library.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.trade.ResponseMessages;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.external.utils.AuxiliaryUtil;

/**
 * 交易 交易提示框
 */
@Keep
public class TradeMsgDialog extends Dialog {
    /**
     * 只可点击确认按钮
     */
    public static final int NOLY_CONFIRM_BTN = 0;
    /**
     * 可点击确认和取消按钮
     */
    public static final int BOTH_BTN = 1;
    /**
     * Uses the loading layout, so title, info, confirm and cancel stay null and only Loading
     * applies.
     */
    public static final int LOADING = 2;
    /**
     * Swaps roles: the layout's confirm view acts as cancel and its cancel view acts as confirm.
     */
    public static final int BOTH_BTN_REVERSE = 3;

    TransTextView title;// 弹出框标题
    TextView info;// 弹出框提示信息
    TextView confirm;// 确定按钮
    TextView cancel;// 取消按钮
    TransTextView loading;
    private View mView;
    /**
     * Non-empty only when this dialog registered the code itself, so dismiss releases only codes
     * it owns.
     */
    String localErrorCode = "";
    int type;
    /**
     * Zero means use the default size in initViews.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    public CancelListener cancelListener;
    public ConfirmListener confirmListener;

    /**
     * localErrorCode must be non-null, because startsWith is called on it.
     */
    public TradeMsgDialog(int type, String localErrorCode) {
        super(AppUtils.mainActivity);
        this.type = type;
        if (AppUtils.pendingCodes.contains(localErrorCode)) {
            canShow = false;
        } else {
            canShow = true;
        }
        // For example, "RTN00017" is registered and blocks later dialogs with that code;
        // "RTN00000" and codes without the RTN prefix are never registered.
        if (!AppUtils.pendingCodes.contains(localErrorCode) && localErrorCode.startsWith("RTN") && !localErrorCode.equals("RTN00000")) {
            AppUtils.pendingCodes.add(localErrorCode);
            this.localErrorCode = localErrorCode;
        }
        initViews(type);
    }

    public TradeMsgDialog(Context context, int type) {
        super(context);
        this.type = type;
        initViews(type);
    }

    /**
     * Set to false only by the error-code constructor; every other constructor leaves it true.
     */
    boolean canShow = true;

    public TradeMsgDialog(int type) {
        super(AppUtils.mainActivity);
        this.type = type;
        initViews(type);
    }

    public TradeMsgDialog(int type, int width, int height) {
        super(AppUtils.mainActivity);
        this.type = type;
        mWidth = width;
        mHeight = height;
        initViews(type);
    }

    /**
     * 显示标准错误提醒 根据标准错误码弹出提示信息
     */
    public static void showStandardErrorMessageDialog(String errorMsg) {
        if (errorMsg == null) {
            errorMsg = ResponseMessages.getRespString("RTN00002");
        }
        TradeMsgDialog msg = new TradeMsgDialog(NOLY_CONFIRM_BTN);
        msg.setTitle(R.string.error);
        msg.showMsg(errorMsg);
    }

    /**
     * Needs a LOADING dialog. It dismisses first when already showing, and failures in show are
     * only printed.
     */
    public void Loading(String msg) {
        loading.setText(msg);
        if (isShowing()) {
            dismiss();
        }
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releasing the code lets a later dialog with the same code show again.
     */
    @Override
    public void dismiss() {
        if (!TextUtils.isEmpty(localErrorCode)) {
            AppUtils.pendingCodes.remove(localErrorCode);
        }
        super.dismiss();
    }


    /**
     * 初始化
     */
    public void initViews(int type) {
        // A caller's setConfirmListener replaces this, so the dialog then stays in
        // AppUtils.dialogs unless the caller removes it.
        setConfirmListener(new ConfirmListener() {
            @Override
            public void doConfirm() {
                AppUtils.dialogs.remove(TradeMsgDialog.this);
            }
        });
        // Runs on every show, so a dialog shown again is added again.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AppUtils.dialogs.add(TradeMsgDialog.this);
            }
        });
        this.type = type;
        int height;
        if (type == LOADING) {
            mView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_login_loading_pop, null);
            loading = (TransTextView) mView.findViewById(R.id.loading);
        } else {
            mView = LayoutInflater.from(AppUtils.mainActivity).inflate(R.layout.com_talrotia_trade_msgdialog, null);
            title = (TransTextView) mView.findViewById(R.id.title);
            title.setVisibility(View.GONE);
            info = (TextView) mView.findViewById(R.id.info);
            AuxiliaryUtil.setTextSize(info, 16f);
            // Reversed mode: the view with id confirm becomes the cancel button, and the view with
            // id cancel becomes confirm.
            if (type == BOTH_BTN_REVERSE) {
                cancel = (TextView) mView.findViewById(R.id.confirm);
                cancel.setText(AuxiliaryUtil.getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelListener != null)
                            cancelListener.doCancel();
                        dismiss();
                    }
                });
                confirm = (TextView) mView.findViewById(R.id.cancel);
                confirm.setText(AuxiliaryUtil.getString(R.string.confirm));
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null)
                            confirmListener.doConfirm();
                        dismiss();
                    }
                });
            } else {
                confirm = (TextView) mView.findViewById(R.id.confirm);
                confirm.setText(AuxiliaryUtil.getString(R.string.confirm));
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (confirmListener != null)
                            confirmListener.doConfirm();
                        dismiss();
                    }
                });
                cancel = (TextView) mView.findViewById(R.id.cancel);
                cancel.setText(AuxiliaryUtil.getString(R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelListener != null)
                            cancelListener.doCancel();
                        dismiss();
                    }
                });
            }
            // Both two-button types show the cancel button and the divider line.
            if (type == NOLY_CONFIRM_BTN) {
                cancel.setVisibility(View.GONE);
                mView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                cancel.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
        }
        // Must come before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mView);
        int width;
        if (mWidth == 0) {
            // Integer division comes first: a short side of 1080 gives 1080 / 5 * 3 = 648.
            width = AppUtils.screenShortSide / 5 * 3;
        } else
            width = mWidth;

        if (mHeight == 0)
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            height = mHeight;

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = width;
            lp.height = height;
            lp.dimAmount = 0.6f;
            dialogWindow.setAttributes(lp);
        }
        // Neither an outside touch nor back closes the dialog; only the buttons or code do.
        setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
        setCancelable(false);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {// 设置标题
        // The title starts hidden in initViews and only appears once set.
        this.title.setText(title);
        this.title.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(AppUtils.getString(titleId));
    }

    // 设置消息
    public void setMsg(String msg) {
        info.setText(msg);
    }

    public void showMsg(int msg) {
        String message = AppUtils.getString(msg);
        showMsg(message);
    }

    /**
     * 设置消息
     */
    public void showMsg(String msg) {// 显示消息
        // Dismissing here also removes this dialog's pending code, so while it is shown again a
        // new dialog with the same code is not held back.
        setMsg(msg);
        if (isShowing()) {
            dismiss();
        }

        if (canShow) {
            try {
                show();
            } catch (Exception e) {
                e.printStackTrace();
                // If show fails, the code is released so the failure does not block that code for
                // good.
                if (!TextUtils.isEmpty(localErrorCode)) {
                    AppUtils.pendingCodes.remove(localErrorCode);
                }
            }
        }
    }

    /**
     * Null checks allow this on a LOADING dialog, where both buttons are absent.
     */
    public void setBothBtnText(String confirmName, String cancelName) {
        if (confirm != null)
            confirm.setText(confirmName);
        if (cancel != null)
            cancel.setText(cancelName);
    }

    public void setInfoTextSize(int size) {
        if (info != null)
            AppUtils.setTextSize(info, size);
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Keep
    public interface ConfirmListener {
        void doConfirm();
    }

    @Keep
    public interface CancelListener {
        void doCancel();
    }

}
