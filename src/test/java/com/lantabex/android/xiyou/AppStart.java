/*
 * Walks the app as a user would, from the manifest's launcher activity through at most six
 * screens, each built from the intent the previous one started. After each screen is set up,
 * settle lets delayed posts and server answers arrive, then show prints the visible texts and
 * writes a numbered PNG to target/screens. A framework AlertDialog still showing is captured too
 * and its positive button pressed before the next started activity is taken; other dialog kinds
 * are captured only. The walk stops when no activity was started or after the sixth screen; native
 * graphics mode makes draw produce real pixels.
 */
package com.lantabex.android.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command's host (README): starts the stand-in server, then the manifest's launcher
 * activity, and follows each activity the app starts; for each screen it prints the visible texts
 * and writes a PNG to target/screens. A dialog's positive button is pressed, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {
    private final File out = new File("target/screens");
    /**
     * Counts the shots, giving each file a rising prefix.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        grantPermissions();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        // The first activity matching the launcher query is used; get(0) throws if the manifest
        // declares none.
        ResolveInfo info = app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = launcher.setClassName(app(), info.activityInfo.name);
        for (int screen = 0; intent != null && screen < 6; screen++) {
            // asSubclass fails at once if the component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            // This is the latest dialog of the whole run, so one left from an earlier screen
            // counts only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                if (dialog instanceof AlertDialog) {
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    settle();
                }
            }
            // Only the oldest activity not yet taken is followed; any others stay queued for the
            // following rounds.
            intent = nextStartedActivity();
        }
    }

    /** Lets the app's delayed posts and the server's answers arrive. */
    private static void settle() throws InterruptedException {
        // Thirty rounds move the looper's clock three seconds while giving the server's threads
        // about one and a half seconds of real time.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void show(String name, View root) throws IOException {
        System.out.println("== " + name);
        printTexts(root);
        // A view that has not been laid out has zero size; Math.max keeps the bitmap at least 1x1,
        // since a zero size is refused.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // White fill so transparent parts show as white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // For example the third shot of LoginActivity2 is written as 03-LoginActivity2.png.
        File file = new File(out, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint; an empty field prints its hint in brackets, and a view with
            // neither prints nothing.
            if (text != null && text.length() > 0) System.out.println("   " + text);
            else if (hint != null && hint.length() > 0) System.out.println("   [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
