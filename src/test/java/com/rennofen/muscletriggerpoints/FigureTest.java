/*
 * Checks the body figure's touch handling under Robolectric. Taps go through Host.tap with region
 * coordinates in percent of the view. Pinch and drag gestures are built from raw MotionEvents, so
 * the test can check that zoom and pan move the hit regions with the picture and that neither
 * gesture opens a screen. Zone mode and the tablet layout are checked for what a tap opens or
 * shows.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MapInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FigureTest {

    /**
     * Looks a region up by its Id in the map data MainActivity loaded at start; an unknown id
     * fails the test with that id as the message.
     */
    static MapInfo region(String id) {
        for (MapInfo m : MainActivity.mapInfoDataStore.getAll())
            if (m.Id.equals(id)) return m;
        throw new AssertionError(id);
    }

    @Test
    public void tapMuscleOpensItsDetails() {
        MainActivity activity = Host.start();
        Host.tap(activity.findViewById(R.id.mainImageView), region("Biceps Brachii"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MuscleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Biceps Brachii", next.getStringExtra("id"));
    }

    /**
     * Pointer 0 sits at (fx - half, fy - half) and pointer 1 at (fx + half, fy + half), so the
     * focus stays at (fx, fy) and the span is 2 * half * √2; a half of 63.6 gives about 180.
     */
    static MotionEvent twoFingers(int action, float fx, float fy, float half) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            ids[i].id = i;
            at[i].x = fx + (i == 0 ? -half : half);
            at[i].y = fy + (i == 0 ? -half : half);
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers with no meta or button state, precision 1, and zero device id, edge flags,
        // source and flags.
        return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void tapAfterPinchZoomAndPanHitsTheRegionUnderTheFinger() {
        MainActivity activity = Host.start();
        View figure = activity.findViewById(R.id.mainImageView);
        float w = figure.getWidth(), h = figure.getHeight();
        MapInfo biceps = region("Biceps Brachii");
        // Region values are percents, so the centre in pixels is (X + Width / 2) * w / 100, the
        // same point Host.tap would hit.
        float fx = (float) (biceps.X + biceps.Width / 2) * w / 100, fy = (float) (biceps.Y + biceps.Height / 2) * h / 100;
        // Two fingers spread about the biceps: the span goes 180 -> 220 (scaling begins) -> 440, a 2x zoom.
        touch(figure, MotionEvent.ACTION_DOWN, fx - 63.6f, fy - 63.6f);
        // Index 1 goes into the pointer-index bits, so this is the second finger landing while the
        // first, sent as ACTION_DOWN at (fx - 63.6, fy - 63.6), stays where twoFingers puts
        // pointer 0.
        int pointer2 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        figure.dispatchTouchEvent(twoFingers(pointer2, fx, fy, 63.6f));
        for (float half : new float[] {63.6f, 77.8f, 155.6f})
            figure.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, fx, fy, half));
        // The second finger lifts first and the first finger then lifts at its last spot, so the
        // gesture ends without any single-finger tap.
        figure.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), fx, fy, 155.6f));
        touch(figure, MotionEvent.ACTION_UP, fx - 155.6f, fy - 155.6f);
        assertNull("a pinch opens nothing", shadowOf(activity).getNextStartedActivity());

        // Unzoomed, 7 % right of the biceps is the pectoralis; at 2x it is still the biceps.
        Host.tap(figure, biceps.X + biceps.Width / 2 + 7, biceps.Y + biceps.Height / 2);
        assertEquals("Biceps Brachii", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        // Dragging 10 % to the right moves the biceps 10 % to the right.
        touch(figure, MotionEvent.ACTION_DOWN, 100, 100);
        touch(figure, MotionEvent.ACTION_MOVE, 100, 100);
        touch(figure, MotionEvent.ACTION_MOVE, 100 + w / 10, 100);
        touch(figure, MotionEvent.ACTION_UP, 100 + w / 10, 100);
        assertNull("a drag opens nothing", shadowOf(activity).getNextStartedActivity());
        // The zoom was centred on the biceps, so that centre stayed put; after the drag it sits 10
        // % further right, where this tap lands.
        Host.tap(figure, biceps.X + biceps.Width / 2 + 10, biceps.Y + biceps.Height / 2);
        assertEquals("Biceps Brachii", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void zoneModeTapOpensZoneThenMuscle() {
        MainActivity activity = Host.start();
        // ZoneClick switches the figure to zone mode, so a tap resolves to a zone region and
        // starts ZoneDetailActivity instead of the muscle screen.
        activity.ZoneClick(null);
        Host.tap(activity.findViewById(R.id.mainImageView), region("Upper Body"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoneDetailActivity.class.getName(), next.getComponent().getClassName());
        ZoneDetailActivity zone = Robolectric.buildActivity(ZoneDetailActivity.class, next).setup().get();
        assertEquals("Upper Body", ((TextView) zone.findViewById(R.id.title)).getText().toString());
        ListView list = zone.findViewById(R.id.zoneListView);
        assertEquals(2, list.getCount());
        // Item 1 of the zone's two muscles is the biceps, as the started intent's id confirms.
        shadowOf(list).performItemClick(1);
        Intent muscle = shadowOf(zone).getNextStartedActivity();
        assertEquals("Biceps Brachii", muscle.getStringExtra("id"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletTapShowsTheMuscleOrTheZonesThumbnailsInThePanel() {
        MainActivity activity = Host.start();
        View figure = activity.findViewById(R.id.mainImageView);
        LinearLayout pictures = activity.findViewById(R.id.list_img);
        TextView title = activity.findViewById(R.id.title);
        // With the tablet qualifiers a tap fills the side panel instead of starting an activity:
        // one picture and no video button for this muscle.
        Host.tap(figure, region("Rectus Abdominis"));
        assertEquals("Rectus Abdominis", title.getText().toString());
        assertEquals(1, pictures.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.main_play_video).getVisibility());

        activity.ZoneClick(null);
        Host.tap(figure, region("Upper Body"));
        assertEquals(2, pictures.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
        pictures.getChildAt(1).findViewById(R.id.image_image).performClick();
        assertEquals("Biceps Brachii", title.getText().toString());
        // The picked thumbnail gets this opaque background colour, and the video button appears
        // for the biceps.
        assertEquals(0xFF92B83E, ((ColorDrawable) pictures.getChildAt(1).getBackground()).getColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_play_video).getVisibility());
    }
}
