package com.hh85.zhenghun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hh85.zhenghun.tools.AppTools;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * What the job tests share: the backend stand-in started once, a login through the values that
 * RegActivity saves, a bounded wait for Volley, and a look at what a screen shows.
 */
public final class Screens {
    private Screens() {
    }

    /** Starts the backend stand-in (once per JVM), resets its state to the seed and returns the app's saved values. */
    public static AppTools app() {
        Backend.start();
        try {
            Backend.load();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new AppTools(RuntimeEnvironment.getApplication());
    }

    /** Saves what RegActivity saves for a seeded user. */
    public static AppTools login(String uid) {
        AppTools tools = app();
        tools.setSharedVal("uid", uid);
        tools.setSharedVal("auth", Backend.user(uid).optString("auth"));
        tools.setSharedVal("imToken", Backend.user(uid).optString("imToken"));
        return tools;
    }

    /** Idles the main looper (its clock moving on, so frames are drawn) until the condition holds; fails after 30 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles until a shown text contains the given string. */
    public static void awaitText(Activity activity, String text) {
        await("\"" + text + "\"", () -> texts(activity).toString().contains(text));
    }

    /** Every shown text of the activity's window, one entry per TextView. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Starts the activity the given one asked for, with the same intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
