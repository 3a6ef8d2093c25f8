/*
 * Plays the app's start as a user would, under Robolectric with native graphics. It taps through
 * the three guide pages, builds the home screen from the activity the guide started and waits for
 * the home feed to load. It then prints every visible non-empty text and tries to save a 720 by
 * 1280 screenshot. It asserts nothing, since its output is meant to be read. The StubServer must
 * be running before the guide starts, which is why Harness.server() comes first.
 */
package com.caltavio.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltavio.app.ui.GuidePageActivity;
import com.caltavio.app.ui.HomeActivity;
import com.caltavio.app.ui._HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, under Robolectric against the API server stand-in: the launcher
 * (the guide), its three pages, then the home screen. Prints what the home screen shows and saves
 * target/home.png. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.server();
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        // Each pass taps the button on the guide page whose fragment has its menu visible, which
        // the pager sets for the page on screen. Three passes move through all three pages.
        for (int page = 0; page < 3; page++) {
            for (Fragment fragment : guide.getSupportFragmentManager().getFragments()) {
                if (fragment.isMenuVisible()) {
                    fragment.getView().findViewById(R.id.button).performClick();
                    break;
                }
            }
            // Runs the tasks the click posted, so the pager has moved before the next pass looks
            // for the visible page.
            shadowOf(getMainLooper()).idle();
        }
        // The home screen is built from the intent that the guide's last tap started, so it gets
        // whatever extras the guide put in it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof _HomeFragment) {
                final _HomeFragment feed = (_HomeFragment) fragment;
                // The feed fills from a network reply on another thread, so the main looper is run
                // until the feed holds at least one row.
                Harness.until(() -> feed.getItemCount() > 0);
                System.out.println("=== home feed: " + feed.getItemCount() + " rows of ads from the server");
            }
        }
        View root = home.getWindow().getDecorView();
        // Measuring and laying out at a fixed 720 by 1280 gives every view a size, so the texts
        // print from a laid-out tree and drawing fills a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("=== " + home.getClass().getSimpleName() + " shows:");
        print(root);
        // Any failure while drawing or writing, such as a missing target directory, only prints a
        // line, so the texts printed above still stand.
        try {
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: target/home.png");
        } catch (Throwable e) {
            System.out.println("=== no screenshot here: " + e);
        }
    }

    private static void print(View view) {
        // Skips invisible and gone views together with all their children, so only what the user
        // would see is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
