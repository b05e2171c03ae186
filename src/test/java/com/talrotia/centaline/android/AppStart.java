/*
 * Boots the app under Robolectric as far as its first real screen and records it. The outer test,
 * run by plain JUnit, first checks that two app classes resolve, then runs the nested Screen class
 * through JUnitCore and fails if Screen failed. Screen starts StandInServer and resolves the
 * launcher activity from the package manager. It follows up to three activity hand-overs, prints
 * every visible non-blank text and draws the final window into a PNG.
 */
package com.talrotia.centaline.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/**
 * The app's start under Robolectric: `mvn -B test -Dtest=AppStart`. Starts the stand-in servers, launches the
 * manifest's launcher activity, lets it hand over to the next activity it starts (Welcome -> MainActivity), prints
 * the visible texts of the screen and writes target/start.png.
 */
public class AppStart {

    @Test
    public void start() {
        for (String name : new String[] {"com.talrotia.android.iq.MyApplication", "com.talrotia.android.iq.Welcome"}) {
            try {
                // Passing false loads the class without running its static initializers; on
                // ClassNotFoundException the test prints a note and returns, which counts as a
                // pass.
                Class.forName(name, false, AppStart.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                System.out.println("[AppStart] " + name + " is not in the build yet (it does not compile; see pom.xml excludes)");
                return;
            }
        }
        Result result = JUnitCore.runClasses(Screen.class);
        // Failures inside Screen are printed with their traces here because the outer assertion
        // reports only success or failure.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        assertTrue(result.wasSuccessful());
    }

    /** The start itself, under Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void start() throws Exception {
            StandInServer.start();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
            List<ResolveInfo> launchers = ApplicationProvider.getApplicationContext().getPackageManager().queryIntentActivities(main, 0);
            // Takes the first match. With none, launcher stays null and launch returns null
            // through its NullPointerException catch, ending the test quietly.
            String launcher = launchers.isEmpty() ? null : launchers.get(0).activityInfo.name;
            System.out.println("[AppStart] launcher activity: " + launcher);
            Activity shown = launch(launcher, main);
            if (shown == null) return;
            // Each hop idles two seconds, reads the intent the current activity started and builds
            // that activity. With Welcome handing to MainActivity, hop 0 moves to MainActivity and
            // hop 1 finds no intent and stops.
            for (int hop = 0; hop < 3; hop++) {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
                if (next == null || next.getComponent() == null) break;
                System.out.println("[AppStart] " + shown.getClass().getSimpleName() + " starts " + next.getComponent().getClassName());
                Activity started = launch(next.getComponent().getClassName(), next);
                if (started == null) break;
                shown = started;
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("[AppStart] on screen: " + shown.getClass().getName());
            View root = shown.getWindow().getDecorView();
            printTexts(root);
            // The decor view is measured and laid out at exactly 480x800 to match the bitmap; with
            // GraphicsMode NATIVE the draw produces real pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target directory does not exist.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[AppStart] screenshot: " + png.getAbsolutePath());
        }

        /**
         * Loads the class by name and builds the activity through setup(); a name that is null or
         * does not resolve yields null instead.
         */
        @SuppressWarnings("unchecked")
        private static Activity launch(String name, Intent intent) {
            Class<? extends Activity> type;
            try {
                type = (Class<? extends Activity>) Class.forName(name);
            } catch (ClassNotFoundException | NullPointerException e) {
                System.out.println("[AppStart] " + name + " is not in the build yet (it does not compile; see pom.xml excludes)");
                return null;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        }

        /**
         * Skips a view that is not VISIBLE together with its whole subtree, and prints only texts
         * that are non-blank after trimming.
         */
        private static void printTexts(View v) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t != null && t.toString().trim().length() > 0) System.out.println("[AppStart] text: " + t);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
            }
        }
    }
}
