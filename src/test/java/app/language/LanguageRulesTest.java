/*
 * Robolectric tests of the language rules. They cover how LanguageParser turns "code#name" entries
 * into dialog items, how LocaleHelper.setLanguage applies a region code and an empty one, and that
 * a saved language takes effect when the application is created again. After each test the chosen
 * language is forgotten through TestApp, so the process-wide default locale set here does not
 * carry into the next test.
 */
package app.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.TestApp;

import model.LanguageItem;

@RunWith(RobolectricTestRunner.class)
public class LanguageRulesTest {

    @After
    public void forgetLanguage() throws Exception {
        TestApp.forgetLanguage();
    }

    @Test
    public void parserGivesNoItemForAnUnknownCode() {
        // An unknown code leaves a null at its own index instead of being dropped, so items stay
        // aligned with their input. An empty input yields null rather than an empty array.
        LanguageItem[] items = new LanguageParser().parseLanguages(new String[]{"xx#Unknown", "en#English"});
        assertNull(items[0]);
        assertEquals("English", items[1].name());
        assertEquals(com.taltaro.cityss.R.drawable.gb, items[1].flag().resId);
        assertNull(new LanguageParser().parseLanguages(new String[0]));
    }

    @Test
    public void setLanguageTakesRegionsIgnoresAnEmptyCodeWithoutForceAndResetsWithIt() {
        ContextWrapper app = RuntimeEnvironment.getApplication();
        // "pt-rBR" uses the resource-qualifier form; it must become Locale("pt", "BR") and be kept
        // verbatim as the current language.
        LocaleHelper.setLanguage(app, "pt-rBR", false);
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        assertEquals("pt-rBR", LocaleHelper.getCurrentLanguage());
        assertEquals("pt", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Without force, an empty code changes nothing. With force it clears the current language
        // and falls back to Locale.US.
        LocaleHelper.setLanguage(app, "", false);
        assertEquals("pt-rBR", LocaleHelper.getCurrentLanguage());
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        LocaleHelper.setLanguage(app, "", true);
        assertEquals("", LocaleHelper.getCurrentLanguage());
        assertEquals(Locale.US, Locale.getDefault());
        assertEquals(Locale.US, app.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void theSavedLanguageIsAppliedAtTheNextStart() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        LocaleHelper.saveLanguage(app, "es");
        // Calling onCreate by hand stands for the next start of the app, which reads the saved
        // code.
        app.onCreate();
        assertEquals("es", LocaleHelper.getCurrentLanguage());
        assertEquals("es", Locale.getDefault().getLanguage());
    }
}
