/*
 * Gives a marker's info window view a pressed look while touched and reports a tap to the subclass
 * through onMarkerTap. A down inside the view sets the pressed background and shows the info
 * window again to redraw it. An up inside posts resetTask 150 ms later, which restores the normal
 * look and then fires the tap. Cancel, or any event outside the view's bounds, restores at once
 * and removes the pending task, so no tap fires. setMarker must be called for the window to
 * refresh; with a null marker only the background changes.
 */
package markers;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

abstract class MarkerTouchListener implements View.OnTouchListener {

    private final View view;

    private Marker marker;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean pressed = false;

    private final Drawable normalBackground, pressedBackground;

    /**
     * @param normalBackground Normal background
     * @param pressedBackground Pressed background
     */
    MarkerTouchListener(View view, Drawable normalBackground, Drawable pressedBackground) {
        this.view = view;
        this.normalBackground = normalBackground;
        this.pressedBackground = pressedBackground;
    }

    /**
     * Returns true only when a press was active, which resetTask uses to fire at most one tap per
     * press.
     */
    private boolean restore() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(resetTask);
            view.setBackground(normalBackground);
            if (marker != null)
                marker.showInfoWindow();
            return true;
        }
        return false;
    }

    private void highlight() {
        if (!pressed) {
            pressed = true;
            // Removes a reset still pending from an earlier press, so a quick second press isn't
            // ended by the first one's timer.
            handler.removeCallbacks(resetTask);
            view.setBackground(pressedBackground);
            if (marker != null)
                marker.showInfoWindow();
        }
    }

    void setMarker(Marker marker) {
        this.marker = marker;
    }

    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            if (restore()) {
                onMarkerTap(view, marker);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Bounds are checked in view coordinates, so e.g. an up at x = -5 counts as leaving the
        // view and ends the press without a tap.
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    highlight();
                    break;
                case MotionEvent.ACTION_UP:
                    handler.postDelayed(resetTask, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    restore();
                    break;
            }
        } else {
            restore();
        }
        // Returning false here allows other listeners to act.
        return false;
    }

    abstract protected void onMarkerTap(View v, Marker marker);
}
