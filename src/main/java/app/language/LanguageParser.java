/*
 * Turns "code#Name" strings into LanguageItems, choosing a flag drawable by code. parseLanguages
 * keeps the input order and length, so index i of the result matches index i of the input.
 */
package app.language;

import com.taltaro.cityss.R;
import com.taltaro.cityss.util.LanguageFlag;

import model.LanguageItem;

class LanguageParser {

	private LanguageItem createLanguage(final String code, final String name){
		LanguageFlag flag = null;

		switch (code) {
			case "pt":
				flag = new LanguageFlag(R.drawable.pt, "");
				break;
			case "en":
				flag = new LanguageFlag(R.drawable.gb, "");
				break;
			case "es":
				flag = new LanguageFlag(R.drawable.es, "");
				break;
			case "fr":
				flag = new LanguageFlag(R.drawable.fr, "");
				break;
			case "de":
				flag = new LanguageFlag(R.drawable.de, "");
				break;
			case "it":
				flag = new LanguageFlag(R.drawable.it, "");
				break;
		}

		// A code outside the switch gets no flag and yields null, which leaves a null slot in the
		// array. LanguageAdapter skips null items.
		if(flag == null)
			return null;

		return new LanguageItem(flag, code, name);
	}
	LanguageItem[] parseLanguages(final String[] items) {
	    if(items == null || items.length < 1)
			return null;

		LanguageItem[] languageItems = new LanguageItem[items.length];

		for (int i = 0; i<items.length; i++) {
			final String[] tmp = items[i].split("#");
			// Every entry needs a "#". Without one, tmp has a single element and tmp[1] throws.
			final LanguageItem item = createLanguage(tmp[0], tmp[1]);
			languageItems[i] = item;
		}

		return languageItems;
	}
}
