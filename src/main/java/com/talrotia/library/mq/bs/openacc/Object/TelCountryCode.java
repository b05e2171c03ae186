package com.talrotia.library.mq.bs.openacc.Object;

/**
 * A telephone country choice: display name, ISO region code and dialling code.
 */
public class TelCountryCode {
    private final String name;
    private final String regionCode;
    private final String dialCode;

    public TelCountryCode(String name, String regionCode, String dialCode) {
        this.name = name;
        this.regionCode = regionCode;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getDialCode() {
        return dialCode;
    }
}
