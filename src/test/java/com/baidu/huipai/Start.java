/*
 * Runs the application the way the launcher would and dumps what the first screen shows: the
 * launcher activity's view tree as indented class names with TextView texts, and a 1080x1920 PNG
 * in target/screen.png. AppStartTest uses launchLauncherActivity too, so the start-up test and
 * this tool bring up the same activity. NATIVE graphics mode lets draw render real pixels into the
 * bitmap.
 */
package com.baidu.huipai;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program as Android would: Robolectric creates MainApplication from the manifest, then
 * this launches the launcher activity, prints what the screen holds and writes target/screen.png.
 * Run it with the command in README.md; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = launchLauncherActivity();
        View root = activity.getWindow().getDecorView();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        print(root, "");
        File png = new File("target/screen.png");
        screenshot(root, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The activity the manifest names for MAIN/LAUNCHER, created, started and resumed. */
    static Activity launchLauncherActivity() throws ClassNotFoundException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first match; an empty result, when no launcher activity is declared for this
        // package, throws IndexOutOfBoundsException here.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // The class name comes from the manifest entry, so whatever activity the manifest names is
        // launched without a compile-time reference to it.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, and the MAIN intent becomes
        // the activity's intent.
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    /**
     * Depth first: each level adds two spaces, and TextView subclasses such as buttons and edit
     * texts show their text in quotes.
     */
    static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void screenshot(View root, File png) throws Exception {
        // A fixed phone-sized frame; measuring with EXACTLY forces the decor view to this size,
        // whatever the window reports.
        int width = 1080;
        int height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target when it is missing so the stream can open; quality 100 has no effect on
        // PNG, which is lossless.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
