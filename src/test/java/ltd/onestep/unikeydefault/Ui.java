package ltd.onestep.unikeydefault;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: starts it, reads the screen, taps and types. */
public class Ui {
    public ActivityController<QDMainActivity> controller;
    public QDMainActivity activity;

    /** Taps the launcher icon with storage allowed, and follows MainActivity to QDMainActivity. */
    public static Ui start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        Ui ui = new Ui();
        ui.controller = Robolectric.buildActivity(QDMainActivity.class, next).setup();
        ui.activity = ui.controller.get();
        ui.idle();
        return ui;
    }

    /** Lets the main looper run what is due, and waits a moment for background work. */
    public void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Idles until the screen shows the text, for up to five seconds of background work. */
    public boolean waitFor(String text) {
        for (int i = 0; i < 100; i++) {
            idle();
            if (find(text) != null) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** The visible views of the activity and of the dialog on top, if one shows. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    public String screen() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The last visible TextView showing exactly this text (dialogs come last). */
    public TextView find(String text) {
        TextView found = null;
        for (View root : roots()) {
            TextView t = find(root, text);
            if (t != null) found = t;
        }
        return found;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        TextView found = null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found = (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) found = t;
            }
        return found;
    }

    public void tap(String text) {
        TextView v = find(text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on screen:\n" + screen());
        tap(v);
    }

    public void tap(View v) {
        v.performClick();
        idle();
    }

    public <T extends View> T view(int id) {
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return (T) v;
        }
        throw new AssertionError("no view " + id + " on screen:\n" + screen());
    }

    public String string(int id) {
        return activity.getString(id);
    }
}
