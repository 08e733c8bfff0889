/*
 * Provides one lazily created instance with helpers for dialog titles, progress bar tint and a
 * greeting toast; the greeting reads the city title from CityData for the current language.
 */
package com.taltaro.cityss.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltaro.cityss.CityData;
import com.taltaro.cityss.R;

import java.util.Locale;

/**
 * The app's text and colour styling.
 */
public class TextStyler {
    private static TextStyler instance;

    public static TextStyler getInstance() {
        if (instance == null)
            instance = new TextStyler();
        return instance;
    }

    /**
     * A bold title of the given size in sp, for dialogs.
     */
    public TextView buildTitle(Context context, String title, int size) {
        TextView view = new TextView(context);
        // Converts 16 dp to pixels; at a density of 2.0 this is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(title);
        // The one-argument setTextSize takes sp.
        view.setTextSize(size);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    public void setProgressColor(ProgressBar bar, int color) {
        // Both tints are set so the colour shows whether the bar is determinate or indeterminate.
        bar.setProgressTintList(ColorStateList.valueOf(color));
        bar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    /**
     * Greets the city by its title in the current language.
     */
    public void showPrompt(Activity activity) {
        String title = CityData.titles.get(Locale.getDefault().getLanguage());
        // With no title for the current language, or no city loaded, no toast is shown.
        if (title != null)
            Toast.makeText(activity, activity.getString(R.string.saludo, title), Toast.LENGTH_SHORT).show();
    }
}
