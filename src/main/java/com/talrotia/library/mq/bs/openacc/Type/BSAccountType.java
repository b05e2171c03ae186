/*
 * Lists the account categories, each with its own one-letter type code, and gives every category
 * except UNKNOWN a trade message read from string resources. These codes are separate from
 * BSAccount codes: STOCK_OPTION is "S", while BSAccount.ACC_S belongs to FUTURE.
 */
package com.talrotia.library.mq.bs.openacc.Type;

import android.content.Context;

import com.talrotia.centaline.android.R;

public enum  BSAccountType {

    UNKNOWN(""),
    CASH("C"),
    MARGIN("M"),
    STOCK_OPTION("S"),
    FUTURE("F"),
    BULLION("B"),
    FOREX("X");

    private String code; //account type

    private BSAccountType(String code) {
        this.code = code;
    }

    public String getRemark(Context context) {
        switch (this){
            case CASH:
                return context.getString(R.string.accreg_trade_messageA);
            case MARGIN:
                return context.getString(R.string.accreg_trade_messageM);
            case STOCK_OPTION:
                return context.getString(R.string.accreg_trade_messageK);
            case FUTURE:
                return context.getString(R.string.accreg_trade_messageT);
            case BULLION:
                return context.getString(R.string.accreg_trade_message8x);
            case FOREX:
                return context.getString(R.string.accreg_trade_message6x);
            // UNKNOWN gets an empty remark without touching the Context.
            default:
                return "";
        }
    }

    public String getCode() {
        return code;
    }
}
