/*
 * Builds a hint text view and adds it, hidden, to the given root; show and setVisible toggle it,
 * and a tap on it hides it again. The root must be a ViewGroup, and the hint is added with
 * FrameLayout parameters.
 */
package helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taltaro.cityss.R;

/**
 * A hint laid over the main screen; a tap on it hides it.
 */
public class HelperOverlay {
    private final TextView hint;

    public HelperOverlay(Activity activity, View root) {
        hint = new TextView(activity);
        hint.setText(R.string.helper_hint);
        hint.setTextColor(ContextCompat.getColor(activity, R.color.background));
        hint.setBackgroundColor(ContextCompat.getColor(activity, R.color.helper_background));
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        // Starts as GONE so it takes no space until show is called.
        hint.setVisibility(View.GONE);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisible(false);
            }
        });
        ((ViewGroup) root).addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        setVisible(true);
    }

    public void setVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden hint takes no layout space.
        hint.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
