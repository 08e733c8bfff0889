/*
 * Switches the app's locale and remembers the choice in shared preferences. setLanguage turns a
 * code such as "en" or "pt-rBR" into a Locale and passes its tag to wrapContext. wrapContext sets
 * the JVM default and the configuration locale, and from Android N also the locale list and layout
 * direction. applySavedLanguage applies the code that saveLanguage stored under "language".
 * currentLanguage changes only after a successful switch.
 */
package app.language;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.security.InvalidParameterException;
import java.util.Locale;

public abstract class LocaleHelper {
	/**
	 * Captured when the class loads, before wrapContext changes the default, so a forced empty
	 * code restores the device locale.
	 */
	private final static Locale defaultLocale = Locale.getDefault();
	private static String currentLanguage;

	public static ContextWrapper wrapContext(Context context, String lang_code) {

		if(lang_code.isEmpty())
            throw new InvalidParameterException("lang_code == \"\"");

		// "pt-rBR" and "pt-BR" both give pt_BR.
		Locale lang = Locale.forLanguageTag(lang_code.replace("-r", "-"));
		Locale.setDefault(lang);
		final Resources res = context.getResources();
		final Configuration upd_conf = res.getConfiguration();
		int sdk = Build.VERSION.SDK_INT;

		upd_conf.setLocale(lang);
		if(sdk >= Build.VERSION_CODES.N){
			AndroidLocaleSupport.ensureInitialized();
			LocaleList localeList = LocaleListFactory.create(new Locale[]{lang});
			LocaleList.setDefault(localeList);
			upd_conf.setLocales(localeList);
			upd_conf.setLayoutDirection(lang);
		}

		context = context.createConfigurationContext(upd_conf);
		// Updating the original Resources in place lets contexts that share them see the new
		// locale, not just the returned wrapper. setLanguage ignores the wrapper and relies on
		// this.
		res.updateConfiguration(upd_conf, res.getDisplayMetrics());
		return new ContextWrapper(context);
	}

    public static String getCurrentLanguage() {
		return currentLanguage == null ? "" : currentLanguage;
	}

	public static void applySavedLanguage(final ContextWrapper contextWrapper) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(contextWrapper);
		applyFromPreferences(contextWrapper, pref);
	}

	private static void applyFromPreferences(final ContextWrapper contextWrapper, final SharedPreferences pref) {
		final String defaultLang = "";
		final String newCurrentLanguage = pref.getString("language", defaultLang);
		setLanguage(contextWrapper, newCurrentLanguage, false);
	}

	public static void setLanguage(final ContextWrapper contextWrapper, final String lang_code, final boolean force) {
		// An empty code does nothing unless force is set, in which case it restores defaultLocale.
		// A missing or empty stored preference therefore leaves the locale unchanged.
		if (!lang_code.isEmpty() || force) {
			try {
				Locale locale = null;

				if (lang_code.isEmpty()) {
				    locale = defaultLocale;
                } else if (lang_code.contains("-r") || lang_code.contains("-")) {
					// For "pt-rBR" the regex yields ["pt","BR"], giving Locale("pt","BR") and the
					// tag "pt-BR".
					final String[] SplitLocale = lang_code.split("-(r)?");
					locale = new Locale(SplitLocale[0], SplitLocale[1]);
				} else {
					locale = new Locale(lang_code);
				}

				if (locale != null) {
					wrapContext(contextWrapper, locale.toLanguageTag());
					currentLanguage = lang_code;
				}
			} catch (final Exception e) {
				// Failures are only logged, and currentLanguage keeps its earlier value.
				Log.e("cityidentity", "CustomLanguage - " + (e.getMessage() != null ? e.getMessage() : ""));
			}
		}
	}

	public static void saveLanguage(final ContextWrapper contextWrapper, final String language) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(contextWrapper);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putString("language", language);
		editor.commit();
	}
}
