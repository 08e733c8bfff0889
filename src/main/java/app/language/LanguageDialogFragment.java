/*
 * Builds a dialog that lists the languages in languageOptions and records which one the user taps.
 * Each "code#Name" option is parsed into a LanguageItem and shown through LanguageAdapter. The
 * parsed array keeps the option order, so a list position indexes languageOptions directly. The
 * owner must assign positiveListener and negativeListener before the dialog is used: a tap stores
 * the option and calls positiveListener, and onResume attaches both listeners to the dialog
 * buttons.
 */
package app.language;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.taltaro.cityss.R;
import com.taltaro.cityss.util.TextStyler;

import model.LanguageItem;

/**
 *
 * This is a simple DialogFragment which lists all available languages
 *
 */
@SuppressLint("InflateParams")
public class LanguageDialogFragment extends DialogFragment {
	View.OnClickListener positiveListener;
	View.OnClickListener negativeListener;
	private String selectedCode = "";
	private final String[] languageOptions = new String[]{

            "pt#Português",
			"en#English",
			"es#Español",
	};

	String getSelectedCode() {
		return selectedCode;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View v = inflater.inflate(R.layout.dialog_idiomas, null);

		final ListView listView = v.findViewById(R.id.listview);

		final LanguageParser languageParser = new LanguageParser();

		final LanguageItem[] languageItems = languageParser.parseLanguages(languageOptions);

		final LanguageAdapter languageAdapter = new LanguageAdapter(getActivity(), languageItems);
		listView.setAdapter(languageAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View clickedView, int position, long id) {
				// Stores the whole option, e.g. "es#Español". The positive listener in
				// LanguageDialogs splits off "es".
				selectedCode = languageOptions[position];
				positiveListener.onClick(null);
			}
		});

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(v);


		builder.setCustomTitle(TextStyler.getInstance().buildTitle(getContext(), getString(R.string.language), 22));


		builder.setNegativeButton(getString(R.string.close), null);

		// With cancel disabled, back presses and outside touches don't close the dialog. Only the
		// close button or a selection does.
		setCancelable(false);

		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		final AlertDialog dialog = (AlertDialog) getDialog();
		// The buttons exist only once the dialog has been shown, which has happened by onResume.
		// Setting the listener here replaces the builder's null handler on the close button, so
		// negativeListener decides what closing does.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(positiveListener);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
	}
}
