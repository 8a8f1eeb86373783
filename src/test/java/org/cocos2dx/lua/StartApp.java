/*
 * Runs the app under Robolectric and prints what it shows, checking nothing. It starts the stub
 * servers and hands their HTTP base to Game.settings. It then takes AppActivity through create,
 * start, post-create, resume and visible. A timed loop idles the main looper, follows any activity
 * intent the app starts, and prints the view tree of the top activity and of the latest showing
 * dialog whenever their text changes.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The program's start (not a test; surefire runs it only by name): starts the stand-in servers,
 * points the app's settings at them, launches AppActivity as the launcher would, runs its looper
 * and prints the log and what each screen shows.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.seconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set first so log lines from the whole run, activity creation included, print in order
        // with the screen dumps.
        ShadowLog.stream = System.out;
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Done before buildActivity, so the activity is created against the stub servers' base
        // address.
        Game.settings(server.httpBase());
        System.out.println("== stand-in servers: http " + server.httpBase() + ", voice help " + StubServer.HOST + ":" + server.voice().helpPort());

        ActivityController<AppActivity> launch = Robolectric.buildActivity(AppActivity.class).create();
        // Dumped right after create, before the later lifecycle steps, so view sizes here may not
        // be final yet.
        System.out.print("== screen: activity created\n" + describe(launch.get().getWindow().getDecorView(), "  "));
        Activity top = launch.start().postCreate(null).resume().visible().get();
        String topShown = "", dialogShown = "";
        // The property is read in seconds with a default of 10, so -Dstart.seconds=20 puts the end
        // 20000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks that are due now; without it, posted work would never
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call takes the next started intent not yet read, so at most one is followed per
            // pass. An intent naming a class is built with that intent and becomes the top; one
            // without a component is only printed.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // setup() runs the whole lifecycle to visible in one call; a class that can't be
                // loaded or isn't an Activity throws here and ends the run.
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (next != null) {
                System.out.println("== intent " + next);
            }
            String now = describe(top.getWindow().getDecorView(), "  ");
            // Printing only on change keeps a still screen from being dumped on every 50 ms pass.
            if (!now.equals(topShown)) {
                System.out.print("== screen: activity " + top.getClass().getName() + "\n" + now);
                topShown = now;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog that is not showing counts as empty, so its closing prints once as "dialog
            // closed".
            now = dialog != null && dialog.isShowing() ? describe(dialog.getWindow().getDecorView(), "  ") : "";
            if (!now.equals(dialogShown)) {
                System.out.print("== screen: " + (now.isEmpty() ? "dialog closed\n" : "dialog " + dialog.getClass().getName() + "\n" + now));
                dialogShown = now;
            }
            Thread.sleep(50);
        }
        System.out.println("== stopped after " + Integer.getInteger("start.seconds", 10) + " s");
    }

    /** The visible views: each with its id name, its text and its size. */
    private static String describe(View v, String indent) {
        // An invisible or gone view adds nothing, and its children are not visited.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        String id = "";
        try {
            // A view with no id (zero or less) gets no #name.
            id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            // an id made at run time
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Leaves and views with an id or text get a line; a bare layout is skipped while its
        // children still print one level deeper. For example, with indent "  ", an unnamed layout
        // holding a 200x50 TextView "OK" gives only "    TextView "OK" 200x50".
        if (!id.isEmpty() || !text.isEmpty() || !(v instanceof ViewGroup)) {
            out.append(indent).append(v.getClass().getSimpleName()).append(id).append(text)
                    .append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(describe(((ViewGroup) v).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
