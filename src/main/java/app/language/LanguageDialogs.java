/*
 * Shows one shared LanguageDialogFragment and passes the chosen language code to a caller's
 * callback. show stores the callback, builds the dialog and its listeners on the first call only,
 * and then shows it. The positive listener reads the selection, dismisses the dialog and forwards
 * the part before "#". Because the fragment and the callback are static, every call reuses the
 * same dialog with the latest callback.
 */
package app.language;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public abstract class LanguageDialogs {

	private static LanguageDialogFragment dialog;
	private static LanguageSelectionCallback listener;

	public static void show(final AppCompatActivity activity, final Application application, final LanguageSelectionCallback callback) {
	    listener = callback;
		initDialog(application);

		dialog.show(activity.getSupportFragmentManager(), "IdiomaDialogFragment");
	}

	private final static View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	public static String getLanguageName(){
		final String lang = LocaleHelper.getCurrentLanguage();

		if ("es".equals(lang))
			return "Español";
		if ("pt".equals(lang))
			return "Português";

		// Any other value, including the empty string returned before a language has been set,
		// falls back to English.
		return "English";
	}

	private static void initDialog(final Application application) {
		if(dialog != null)
			return;

		dialog = new LanguageDialogFragment();
		// The Application is captured here only once, so later show calls keep forwarding the one
		// given on the first call.
		dialog.positiveListener = new DialogClickListener(application){

			@Override
			public void onClick(View v) {
				final String selectedLanguageItemCode = dialog.getSelectedCode();

				dialog.dismiss();

				if (!selectedLanguageItemCode.isEmpty()) {
					final String code = selectedLanguageItemCode.split("#")[0];
					listener.onLanguageSelected(code, this.application);
				}
			}
		};
		dialog.negativeListener = dismissListener;
	}

	abstract static class DialogClickListener implements View.OnClickListener {

		final Application application;

		DialogClickListener(final Application application){
		    this.application = application;
        }

	}

	public interface LanguageSelectionCallback{
	    void onLanguageSelected(final String locale, final Application application);
    }

}
