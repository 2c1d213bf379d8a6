/*
 * Boots the app under Robolectric and reports the screen it settles on. startServer runs first and
 * leaves the server URL in the system property yodoo.server.url, which stays set in the JVM for
 * everything the test starts. start resolves the launcher from the loaded manifest, starts it
 * through launch and follows screens that finish by starting others. It then walks the window's
 * decor view with printTexts and draws that same view into a PNG.
 */
package net.quanotec.app.yodoosaas.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubs.server.Server;

/**
 * The README's start command: starts the server replacement (unless yodoo.server.url names a
 * running one), boots the app in Robolectric the way Android does (the manifest's Application,
 * then its launcher activity) and prints what the screen shows, with a PNG of it in
 * app/target/start.png. Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        // A property that is already set, for example one passed with -D on the command line,
        // skips starting a server, so that URL is used as it is.
        if (System.getProperty("yodoo.server.url") == null) {
            System.setProperty("yodoo.server.url", Server.start(0));
        }
        System.out.println("Server: " + System.getProperty("yodoo.server.url"));
    }

    @Test
    public void start() throws Exception {
        // Matches MAIN with LAUNCHER only inside the app's own package. The same Intent object is
        // later made explicit and handed to the activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        if (launchers.isEmpty()) {
            System.out.println("The manifest names no launcher activity yet.");
            return;
        }
        String name = launchers.get(0).activityInfo.name;
        // Setting the class name makes the intent explicit and keeps its action and category, so
        // the activity receives the intent a launcher tap would give it.
        launch.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = launch(name, launch);
        System.out.println("Launcher: " + name);
        // Follows what each screen starts as it finishes (the splash hands on to the guide, the
        // log-in or the main screen), so the screen printed is the one that stays.
        for (int hop = 0; hop < 5 && activity.isFinishing(); hop++) {
            // Robolectric removes the intent it returns here, so each hop reads the start made by
            // the activity just launched.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // A screen that finishes without starting another ends the chain, and that screen is
            // the one printed. After five hops the chain also ends, even if the last screen is
            // still finishing.
            if (next == null) break;
            activity = launch(next.getComponent().getClassName(), next);
            System.out.println("Then: " + activity.getClass().getName());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        try {
            // Bitmap.createBitmap throws for a zero width or height, which a view that was never
            // laid out reports, so each side is at least one pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + png.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No picture of the screen: " + e);
        }
    }

    /**
     * setup takes the activity through create, start, post-create, resume and visible. Idling the
     * main looper then runs the tasks already posted and due, so a screen that finishes at once
     * has done so before the caller checks.
     */
    private static Activity launch(String name, Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Depth-first, in child order. A view that is INVISIBLE or GONE returns before its children
     * are visited, so a hidden container hides its whole subtree. TextView subclasses such as
     * Button are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
