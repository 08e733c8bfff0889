/*
 * Turns each LanguageItem into a list row showing its flag image, its name and a short code label.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag, so the flag and name
 * views are looked up only when a row is first inflated.
 */
package app.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltaro.cityss.R;

import model.LanguageItem;

class LanguageAdapter extends ArrayAdapter<LanguageItem>{
	private class ViewHolder{
		final ImageView icon;
		final TextView label;

		ViewHolder(ImageView icon, TextView label){
			this.icon = icon;
			this.label = label;
		}
	}

	private final Context context;

	LanguageAdapter(final Context context, final LanguageItem[] languages) {
		super(context, android.R.layout.simple_spinner_dropdown_item, languages);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.view_language_item, parent, false);
			holder = new ViewHolder(convertView.findViewById(R.id.flagIcon), convertView.findViewById(R.id.label));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final LanguageItem item = getItem(position);

		if(item != null)
			holder.label.setText(item.name());

		// This view is not held in the ViewHolder, so it is looked up on every call, whether the
		// row is new or recycled.
		final TextView codeText = convertView.findViewById(R.id.six);

		if (item != null) {

			String code;

			// When the flag has a drawable, the row shows that image and the flag's text. Items
			// built by LanguageParser always carry empty flag text, so their code label stays
			// blank.
			if ((item.flag() != null) && item.flag().resId != 0) {
				holder.icon.setImageResource(item.flag().resId);
				code = item.flag().text;
			} else {
				// Clearing the bitmap stops a recycled row from keeping the previous item's flag.
				// A code of "$" is shown as an empty label.
				holder.icon.setImageBitmap(null);
				code = item.code();

				if (code.equals("$"))
					code = "";
			}
			codeText.setText(code);
		}

		return convertView;
	}

}
