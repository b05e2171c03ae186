/*
 * Maps the short account codes used as account ids to an account category and a display-label
 * string resource. getAccountByCode resolves a code to an entry, and getName turns that entry's
 * label resource into text through a Context. UNKNOWN is the fallback for both.
 */
package com.talrotia.library.mq.bs.openacc.Type;

import android.content.Context;

import com.talrotia.centaline.android.R;

public enum  BSAccount {
    /**
     * Fallback entry. Its -1 label makes getName return an empty string, and its empty code
     * matches only an empty lookup.
     */
    UNKNOWN(BSAccountType.UNKNOWN,-1,""),
    ACC_A(BSAccountType.CASH,R.string.cash_account,"A"),
    ACC_C(BSAccountType.CASH,R.string.cash_account,"C"),
    ACC_W(BSAccountType.CASH,R.string.cash_account,"W"),
    ACC_M(BSAccountType.MARGIN,R.string.margin_account,"M"),
    ACC_F1(BSAccountType.MARGIN,R.string.margin_account,"F1"),
    ACC_H(BSAccountType.MARGIN,R.string.margin_account,"H"),
    ACC_L(BSAccountType.MARGIN,R.string.margin_account,"L"),

    ACC_T(BSAccountType.FUTURE,R.string.future_account,"T"),
    ACC_R(BSAccountType.FUTURE,R.string.future_account,"R"),
    ACC_S(BSAccountType.FUTURE,R.string.future_account,"S"),
    ACC_F2(BSAccountType.FUTURE,R.string.future_account,"F2"),

    ACC_K(BSAccountType.STOCK_OPTION,R.string.option_account,"K"),

    ACC_81(BSAccountType.BULLION,R.string.bullion_account_hkd,"81"),
    ACC_82(BSAccountType.BULLION,R.string.bullion_account_usd,"82"),

    ACC_61(BSAccountType.FOREX,R.string.forex_account_hkd,"61"),
    ACC_62(BSAccountType.FOREX,R.string.forex_account_usd,"62")
    ;

    private BSAccountType bsAccountType;
    /**
     * String resource id for the label. Entries of one category share an id, so ACC_A, ACC_C and
     * ACC_W all show the same text.
     */
    private int name;

    //accountId
    private String code;

    private BSAccount(BSAccountType bsAccountType,int name,String code) {
        this.bsAccountType = bsAccountType;
        this.name = name;
        this.code = code;
    }

    /**
     * Compares ignoring case, so "f1" finds ACC_F1. A null code matches nothing because
     * equalsIgnoreCase(null) is false, so the result is UNKNOWN.
     */
    public static BSAccount getAccountByCode(String code) {
        for(BSAccount account : values()){
            if(account.code.equalsIgnoreCase(code)){
                return account;
            }
        }
        return UNKNOWN;
    }

    public String getName(Context context) {

        if(name <= 0){
            return "";
        }
        String label = null;
        // Any failure resolving the resource is swallowed and yields an empty string rather than
        // an exception.
        try {
            label = context.getString(name);
        }catch (Exception e){
        }

        return label == null ? "" : label;
    }

    public BSAccountType getBsAccountType() {
        return bsAccountType;
    }

    public String getCode() {
        return code;
    }
}
