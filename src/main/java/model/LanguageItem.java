package model;

import com.taltaro.cityss.util.LanguageFlag;

/**
 * One row of the language dialog: its flag, its code and the name shown.
 */
public class LanguageItem {
    private final LanguageFlag flag;
    private final String code;
    private final String name;

    public LanguageItem(LanguageFlag flag, String code, String name) {
        this.flag = flag;
        this.code = code;
        this.name = name;
    }

    public LanguageFlag flag() { return flag; }

    public String code() { return code; }

    public String name() { return name; }
}
