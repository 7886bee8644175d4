/*
 * Starts the app the way a launcher would and walks its first two screens under Robolectric.
 * launch finds the one MAIN/LAUNCHER activity and sets it up. runSplash then drives the splash's
 * timed steps until it starts another activity, and RootActivity is set up with that same intent
 * and checked to show Home. dump prints each window's view tree and screenshot renders
 * RootActivity to a PNG. These helpers and runSplash are public static so other tests reuse them,
 * and screenshot falls back to the 360x640 mdpi screen given in the class qualifiers.
 */
package com.dranorex.bingosetcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ads.AdsManager;
import app.fragments.HomeFragment;
import bingo.manager.BingoTheme;
import bingo.manager.GameManager;
import db.FontProvider;
import db.PurchaseStore;
import sound.SoundManager;

/** "Start the program" (README): launches the manifest's MAIN/LAUNCHER activity (SplashScreen), runs its
 *  init steps, follows its intent to RootActivity, prints Home's view tree and saves
 *  target/screenshots/launch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncherTest {
    @Test public void launch() throws Exception {
        // setPackage limits the query to this app, so a size of exactly one means the manifest
        // declares a single launcher entry and the test knows which one to start.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        // The class is loaded by the resolved name, so the test follows whatever the manifest
        // declares; setup() takes it through create, start and resume with the launcher intent
        // attached.
        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        System.out.println("launched " + name);
        dump(splash.getWindow().getDecorView(), "  ");
        Intent next = runSplash(splash);
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        // The singletons are checked only after runSplash has returned, since the splash's steps
        // are what bring them up.
        for (Object initialised : new Object[]{PurchaseStore.getInstance(), SoundManager.getInstance(),
                FontProvider.getInstance(), BingoTheme.getInstance(), GameManager.getInstance(), AdsManager.getInstance()}) {
            assertNotNull(initialised);
        }
        // Building RootActivity from the splash's own intent gives it whatever extras the splash
        // added. The idle that follows runs the pending fragment transaction that puts Home in
        // place.
        RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.getCurrentFragment() instanceof HomeFragment);
        System.out.println("started " + next.getComponent().getClassName() + " showing "
                + root.getCurrentFragment().getClass().getSimpleName());
        dump(root.getWindow().getDecorView(), "  ");
        System.out.println("screenshot: " + screenshot(root, "launch").getAbsolutePath());
    }

    /** Runs the splash screen's steps (369 ms apart on its worker thread, then the main looper)
     *  and returns the intent it starts. */
    public static Intent runSplash(Activity splash) throws Exception {
        // The private workerThread field is read by reflection and cast to HandlerThread; if the
        // field is absent, getDeclaredField throws NoSuchFieldException and the test fails.
        Field thread = splash.getClass().getDeclaredField("workerThread");
        thread.setAccessible(true);
        Looper worker = ((HandlerThread) thread.get(splash)).getLooper();
        Intent next = null;
        // At most five rounds. Each round advances the worker looper by 369 ms, drains what it
        // posted to the main thread, then checks for a started activity. The splash therefore gets
        // about 5 x 369 = 1845 ms before null is returned.
        for (int step = 0; step < 5 && next == null; step++) {
            shadowOf(worker).idleFor(Duration.ofMillis(369));
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    /** Draws the activity's window into a PNG under target/screenshots and returns the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // A window that was never laid out has zero size, and a bitmap cannot be created with zero
        // width. Measuring to 360x640 matches the w360dp-h640dp mdpi screen, where one dp is one
        // pixel.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 360, 640);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect; the assertion fails the test
            // if compress reports that encoding failed.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo));
        }
        return out;
    }

    public static void dump(View v, String indent) {
        // Each line is the class, then '#' and the id's resource entry name when the view has an
        // id, then the laid-out width and height. Children are printed by recursion, two spaces
        // deeper.
        String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
