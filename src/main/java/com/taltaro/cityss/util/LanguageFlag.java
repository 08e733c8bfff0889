package com.taltaro.cityss.util;

/**
 * A flag drawable and the short text shown beside it.
 */
public class LanguageFlag {
    public final int resId;
    public final String text;

    public LanguageFlag(int resId, String text) {
        this.resId = resId;
        this.text = text;
    }
}
