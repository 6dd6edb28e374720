/*
 * start resolves, launches, lays out and draws in a fixed order, then hands the decor view to
 * printTexts. printTexts walks the view tree depth-first and prints each visible TextView's text,
 * or the hint of an EditText that is empty.
 */
package com.multitasking.ifbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches the app's launcher activity (found through the manifest's MAIN/LAUNCHER
 * filter) under Robolectric, lays its window out at 1080x1920, writes target/screen.png and prints the
 * texts on screen. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first match; with no launcher activity in the manifest the list is empty and
        // get(0) throws IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() takes the activity through create, start and resume and makes it visible; the
        // activity gets the launcher intent with its component set to the resolved class.
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(context, name)).setup().get();
        // Runs the tasks posted to the main looper during setup, so the views they add or change
        // are in place before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // 1080x1920 pixels matches the configured 360x640 dp at xxhdpi, where one dp is three
        // pixels: 360*3=1080 and 640*3=1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // ARGB_8888 uses four bytes a pixel, so this bitmap holds about 8.3 MB (1080*1920*4 =
        // 8,294,400 bytes).
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist there,
        // FileOutputStream throws FileNotFoundException.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + name + ", screen written to " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE cuts off its whole subtree, including children that are
        // themselves visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Only an empty EditText falls back to its hint; an empty plain TextView prints
            // nothing.
            if (text.length() > 0) System.out.println("  text: " + text.getText());
            else if (text instanceof EditText && text.getHint() != null) System.out.println("  hint: " + text.getHint());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
