/*
 * Covers the launch of MainActivity. It asks for storage permission on creation and waits for the
 * answer; after a grant it builds the figure and lists after a fixed delay, choosing the phone or
 * tablet layout from the screen. The two refusal tests differ only in whether the system would
 * show a rationale. That flag decides between opening the app's settings page and finishing the
 * activity.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import com.real.bodywork.muscle.trigger.points.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start: loading screen, the storage permission, then the phone or the tablet screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Permission array handed back to onRequestPermissionsResult, with one result code for each
     * entry.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void allowedStartShowsTheFigureOverlayAndListsAfterTwoSeconds() {
        // Built directly instead of through Host.start, so the activity stops at its permission
        // request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainActivity.REQUEST_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Three seconds without an answer load nothing, so the delay starts only from the grant.
        // After the grant, 1900 ms are not enough, and 100 more, 2000 in all, bring the figure in.
        Host.idle(3000);
        assertNull("nothing loads before the answer", activity.findViewById(R.id.mainImageView));
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        Host.idle(1900);
        assertNull(activity.findViewById(R.id.mainImageView));
        Host.idle(100);
        assertNotNull(activity.findViewById(R.id.mainImageView));
        assertNotNull(((ImageView) activity.findViewById(R.id.overlay)).getDrawable());
        // The muscle list has 8 entries and the zone list 6; all_detail exists only in the tablet
        // layout.
        assertEquals(8, ((ListView) activity.findViewById(R.id.activity_main_lv_muscle)).getCount());
        assertEquals(6, ((ListView) activity.findViewById(R.id.activity_main_lv_zones)).getCount());
        assertFalse("a phone gets the phone layout", MainActivity.isLargeLayout);
        assertNull(activity.findViewById(R.id.all_detail));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletStartsInTheTabletLayoutWithPectoralisMajor() {
        MainActivity activity = Host.start();
        assertTrue(MainActivity.isLargeLayout);
        assertEquals("Pectoralis Major", ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void refusedForGoodOpensTheAppSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts from before the call are cleared, so the next started activity is the settings
        // page.
        shadowOf(activity).clearNextStartedActivities();
        // With no rationale to show, the denial counts as refused for good: a toast appears, the
        // app details settings open for this package, and the activity stays open.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("You didn't accept Storage permissions to use", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusedWithRationaleFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the rationale flag set, the same denial shows the same toast but finishes the
        // activity instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        activity.onRequestPermissionsResult(MainActivity.REQUEST_PERMISSION, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("You didn't accept Storage permissions to use", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
