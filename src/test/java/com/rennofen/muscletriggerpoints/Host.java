package com.rennofen.muscletriggerpoints;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rennofen.muscletriggerpoints.core.MapInfo;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The host's part: launches the app as a user would (allow the storage prompt, wait out the
 * loading screen), lets every media file "play" for a second, and taps views.
 */
public class Host {

    public static ActivityController<MainActivity> controller;

    public static MainActivity start() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).clearNextStartedActivities();
        idle(2000);
        return activity;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the control that shows the given text, as a finger would. */
    public static void click(Activity activity, int text) {
        String label = activity.getString(text);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (!((TextView) view).getText().toString().equals(label)) continue;
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            if (view.isClickable() && view.isShown()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no control shows " + label);
    }

    /** A one-finger tap at a point given in percent of the view. */
    public static void tap(View view, double xPercent, double yPercent) {
        float x = (float) (view.getWidth() * xPercent / 100);
        float y = (float) (view.getHeight() * yPercent / 100);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the middle of a map region. */
    public static void tap(View view, MapInfo region) {
        tap(view, region.X + region.Width / 2, region.Y + region.Height / 2);
    }
}
