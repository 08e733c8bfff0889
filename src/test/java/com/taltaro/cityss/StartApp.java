/*
 * Hosts the app under Robolectric on a 360x640dp xhdpi screen with native drawing. It launches the
 * launcher against the sample city and prints the visible texts of the launcher and its latest
 * dialog. It then follows the launcher into the main screen and the help screen, closes help,
 * prints the main screen again and renders it to a PNG. print and printTexts walk each window's
 * view tree depth-first.
 */
package com.taltaro.cityss;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.main.ActivityMain;
import com.taltaro.cityss.actividades.tutorial.ActivityAyuda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Not a test: README's start command. Robolectric hosts the app: the launcher downloads the sample
 * city from the city API stub and opens the main screen, whose texts are printed and whose picture
 * is saved as target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ActivityCiudad launcher = TestApp.launch(TestApp.SAMPLE);
        print(launcher, ShadowDialog.getLatestDialog());
        // TestApp.next runs the main thread until the given activity starts another, and throws
        // AssertionError if that one is not of the expected class.
        ActivityMain main = TestApp.next(launcher, ActivityMain.class);
        ActivityAyuda help = TestApp.next(main, ActivityAyuda.class);
        print(help, null);
        help.findViewById(R.id.ayuda_cerrar).performClick();
        // Lets the work queued by the close click run for 100 ms before the main screen is
        // printed.
        TestApp.idle();
        print(main, null);
        View screen = main.getWindow().getDecorView();
        // Sized to the decor view's laid-out width and height.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so a missing target folder makes this
        // throw.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/main-screen.png");
        // Frees port 8080 and clears the language state for whatever runs next.
        TestApp.stop();
    }

    private static void print(Activity activity, Dialog dialog) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        if (dialog != null && dialog.isShowing())
            printTexts(dialog.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        // The instanceof check in the loop condition gives zero iterations for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            printTexts(((ViewGroup) view).getChildAt(i));
    }
}
