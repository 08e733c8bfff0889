package com.taltaro.cityss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.LocaleList;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;

import com.taltaro.cityss.actividades.ciudad.ActivityCiudad;
import com.taltaro.cityss.actividades.main.ActivityMain;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.language.LanguageDialogs;
import app.language.LocaleHelper;

import api.CityApiStub;

/**
 * Starts the app as the launcher does, against the city API stub serving the given folder.
 */
public final class TestApp {
    public static final Path SAMPLE = Paths.get("stubs/cities");
    public static CityApiStub api;

    public static ActivityCiudad launch(Path cities) throws Exception {
        if (api != null)
            api.stop();
        api = new CityApiStub(8080, cities);
        api.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), ActivityCiudad.class);
        return Robolectric.buildActivity(ActivityCiudad.class, launcher).setup().get();
    }

    /** Ends a test: the next launch starts as a new process would. */
    public static void stop() throws Exception {
        if (api != null)
            api.stop();
        api = null;
        forgetLanguage();
    }

    /** Launches the sample city and returns the main screen it opens, help already seen. */
    public static ActivityMain start() throws Exception {
        MyApplication.appState.preferences.setHelpShown();
        return next(launch(SAMPLE), ActivityMain.class);
    }

    /** As start, with a language picked at an earlier run. */
    public static ActivityMain start(String language) throws Exception {
        MyApplication.applyLanguage(language, RuntimeEnvironment.getApplication());
        return start();
    }

    /** The language chosen lives in static state, which an earlier test in this process may have set. */
    public static void forgetLanguage() throws Exception {
        Field current = LocaleHelper.class.getDeclaredField("currentLanguage");
        current.setAccessible(true);
        current.set(null, null);
        Field dialog = LanguageDialogs.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        Locale.setDefault(Locale.US);
        LocaleList.setDefault(new LocaleList(Locale.US));
    }

    /** The controller of the activity that next started last. */
    public static ActivityController<? extends Activity> controller;

    /** Runs the main thread until the activity starts another of the given class, then starts that one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        controller = Robolectric.buildActivity(type, intent).setup();
        return (T) controller.get();
    }

    public static void drawer(ActivityMain main, int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        TestApp.idle();
    }

    public static void tap(ActivityMain main, int view) {
        main.findViewById(view).performClick();
        TestApp.idle();
    }

    public static String title(ActivityMain main) {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** An implementation of the interface that records each call as its method name then its arguments. */
    @SuppressWarnings("unchecked")
    public static <T> T recording(Class<T> type, List<Object[]> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> call = new ArrayList<>(Collections.singletonList(method.getName()));
            if (args != null)
                call.addAll(Arrays.asList(args));
            calls.add(call.toArray());
            Class<?> answer = method.getReturnType();
            if (answer.isPrimitive())
                return answer == void.class ? null : Array.get(Array.newInstance(answer, 1), 0);
            return answer.isInterface() ? recording(answer, calls) : null;
        });
    }

    /** Runs what the main thread has queued for the next tenth of a second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main thread, delayed tasks too, until the condition holds; ten seconds at most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
