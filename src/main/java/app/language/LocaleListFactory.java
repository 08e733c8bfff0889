/*
 * Wraps an array of locales in an Android LocaleList, keeping their order.
 */
package app.language;

import android.os.LocaleList;

import java.util.Locale;

abstract class LocaleListFactory {

    static LocaleList create(Locale[] locales) {
        return new LocaleList(locales);
    }
}
