package app.language;

import android.os.LocaleList;

/**
 * Keeps the system's locale list as it was before the app first changed it, as LocaleHelper keeps
 * its default locale.
 */
abstract class AndroidLocaleSupport {
    private static LocaleList systemLocales;

    static void ensureInitialized() {
        if (systemLocales == null)
            systemLocales = LocaleList.getDefault();
    }
}
