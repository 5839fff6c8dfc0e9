/*
 * Helpers that follow the app under Robolectric the way a user would. next keeps checking which
 * activities the application has started; between checks it advances the main looper and sleeps
 * briefly so network threads can answer, and it builds the first started Intent into a live
 * activity with start. shown and visibleText search only the visible part of a window's view tree,
 * so hidden pages that reuse ids are passed over. pickPhoto answers the photo picker with a small
 * PNG written to the app's files.
 */
package com.lormemex.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.time.Duration;

/** Following the app from screen to screen under Robolectric, as a user sees it. */
public final class Screens {

    /** Lets time pass (the main looper's clock and the network threads) until the app starts an activity; builds it. */
    public static Activity next(long timeoutMs) {
        // The deadline is in wall-clock time, because the wait is also for real network threads
        // and not only for looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Each started Intent is taken off the application's queue, so the same start is never
            // built twice.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            // Each round runs what falls due in 100 ms of looper time, then gives real threads 10
            // ms. Results they post are handled on the next round.
            idle();
            sleep(10);
        }
        // Returns null on timeout, which tests use to assert that no screen started.
        return null;
    }

    /** The next activity the app starts, which must be of the given class. */
    public static <T extends Activity> T next(Class<T> expected) {
        // Waits up to 20 seconds. The class must match exactly, so a subclass, another screen or
        // null fails with whatever came instead.
        Activity activity = next(20000);
        if (activity == null || activity.getClass() != expected) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + activity);
        }
        return expected.cast(activity);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // Needs an explicit Intent, because the class is resolved from its component name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume until it is visible, like
            // a real launch.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts the screen shows, one a line. */
    public static String visibleText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        // Starts at the decor view, so the title bar's texts are included.
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The view with this id that the user sees (pages and list rows repeat ids). */
    public static View shown(Activity activity, int id) {
        // Searches depth-first, and the first visible match wins.
        View view = shown(activity.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
        }
        return view;
    }

    private static View shown(View view, int id) {
        // A hidden view hides its whole subtree, so the search cuts it off before looking at its
        // id or children.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text are included.
        // Blank texts are skipped, and the others are trimmed.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Lets 100 ms pass on the main looper. */
    public static void idle() {
        // idleFor runs every main-looper task that falls due within 100 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a real image "from the gallery" in the PhotoPickDialog the activity has just shown. */
    public static void pickPhoto(Activity activity) {
        // Lets the dialog appear before its popup is looked up.
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pick_gallery).performClick();
        // Takes the gallery Intent off the queue, so a later next() does not try to build it.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (!Intent.ACTION_PICK.equals(pick.getAction())) {
            throw new AssertionError("not a gallery pick: " + pick);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A 64 by 48 bitmap of one colour, written as a full-quality PNG to photo.png and replaced
        // on every call.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Answers the activity's pending for-result request with RESULT_OK and the file's Uri as
        // data, as a gallery would.
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    private Screens() {
    }
}
