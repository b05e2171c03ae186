/*
 * Debug option that pairs the enabled flag handed to TaggedBase with an account type to force.
 * Each AccountType constant carries a fixed integer code returned by getCode.
 */
package com.talrotia.library.external.utils.debug.options;

import logging.TaggedBase;

public class ForceQuotePackageType extends TaggedBase {
    public enum AccountType {
        HK_STREAMING(7093), HK_MOBILE_STREAMING(7081), HK_RTSS(7092), HK_DLSS(7091);

        int code;

        AccountType(int code) {
            this.code = code;
        }


        public int getCode() {
            return code;
        }
    }

    /**
     * Stored as passed, with no null check.
     */
    private AccountType accountType;

    public ForceQuotePackageType(boolean enabled, AccountType accountType) {
        super(enabled);
        this.accountType = accountType;
    }

    public AccountType getAccountType() {
        return accountType;
    }
}
