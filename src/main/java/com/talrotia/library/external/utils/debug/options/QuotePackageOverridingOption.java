/*
 * Pairs a flag, passed straight to the TaggedBase constructor, with the quotation packages given
 * as varargs, and gives each package a fixed integer code.
 */
package com.talrotia.library.external.utils.debug.options;

import logging.TaggedBase;

public class QuotePackageOverridingOption extends TaggedBase {

    private QuotationPackage[] quotationPackages;

    public QuotePackageOverridingOption(boolean shouldOverride, QuotationPackage... accountTypes) {
        super(shouldOverride);
        this.quotationPackages = accountTypes;
    }

    /**
     * Returns the stored array itself, which is the varargs array built at construction; it is
     * empty when no packages were listed.
     */
    public QuotationPackage[] getAccountTypes() {
        return quotationPackages;
    }


    public enum QuotationPackage {
        HK_DLSS(7091),
        HK_RTSS(7092),
        HK_MOBILE_STREAMING(7081),
        HK_STREAMING(7093),
        US_DLSS(11091),
        US_RTSS(11092),
        US_STREAMING(11093);


        int code;

        private QuotationPackage(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }


}
