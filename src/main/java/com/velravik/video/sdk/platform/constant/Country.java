/*
 * Holds one country, CHINA, whose abbreviation "CN" getAbbr returns.
 */
package com.velravik.video.sdk.platform.constant;

public enum Country {
    CHINA("CN");

    private String abbr;

    private Country(String abbr) {
        this.abbr = abbr;
    }

    public String getAbbr() {
        return abbr;
    }
}
