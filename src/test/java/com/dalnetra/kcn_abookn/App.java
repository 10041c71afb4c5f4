/*
 * Helpers for Robolectric tests that drive the real screens. launch resets the login statics and
 * builds the launcher, next follows the intent an activity started, and signIn chains them through
 * the login form against the server stubs.StubServer.start brings up, waiting until loginActivity
 * finishes.
 */
package com.dalnetra.kcn_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Starts screens the way the app joins them, and signs in against the server stand-in. */
final class App {
    private App() {}

    /** The launcher on a fresh start: nothing signed in yet in this test's process state. */
    static Xidstory_main launch() {
        // Statics keep values between tests in one JVM, so they are cleared to make the launcher
        // open the login screen.
        Xidstory_main.xidid = "";
        Xidstory_main.logouttime = 0;
        return Robolectric.buildActivity(Xidstory_main.class).setup().get();
    }

    /** Starts the screen that {@code from} opened last, checking that it is {@code screen}. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Each call takes the next intent in start order, so calls must follow the order screens
        // were opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Fails the test with "timed out" when Idle.until gives false for the condition.
        assertTrue("timed out", Idle.until(condition, 10000));
    }

    /** Signs in from the launcher's first run, through loginActivity and the stand-in. */
    static Xidstory_main signIn(String id, String password) throws Exception {
        stubs.StubServer.start();
        Xidstory_main main = launch();
        loginActivity login = next(main, loginActivity.class);
        type(login, R.id.loginid, id);
        type(login, R.id.loginpass, password);
        click(login, R.id.loginbutton);
        // Login runs asynchronously and finishes only after a successful save, so this wait also
        // proves the sign-in worked.
        waitFor(login::isFinishing);
        return main;
    }
}
