/*
 * Checks the two list menus and the search dialog under Robolectric. Each test reads the visible
 * items through names, which maps muscle and zone records to their names, then checks sorting,
 * typed filtering, clearing and what a picked item opens. On a phone a pick starts
 * MuscleDetailActivity or ZoneDetailActivity with the name as id; the tablet test expects the
 * detail to fill the side panel instead.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MuscleData;
import com.rennofen.muscletriggerpoints.core.ZoneData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The muscle list, the zone list and the search dialog. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Muscle and zone records give their name; any other item is cast to String, so an
            // adapter holding some other type makes the helper throw.
            names.add(item instanceof MuscleData ? ((MuscleData) item).getName()
                    : item instanceof ZoneData ? ((ZoneData) item).getName() : (String) item);
        }
        return names;
    }

    static void assertSorted(List<String> names) {
        List<String> sorted = new ArrayList<>(names);
        // The sort is stable and ignores case, so names differing only in case pass in whichever
        // order the list shows them; everything else must already be in case-insensitive order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
    }

    @Test
    public void muscleListSortsFiltersClearsAndOpens() {
        MainActivity activity = Host.start();
        activity.MuscleListClick(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_muscle_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainLayout).getVisibility());
        ListView list = activity.findViewById(R.id.activity_main_lv_muscle);
        // The loaded data holds 8 muscles, and the menu shows all of them before any filter.
        assertEquals(8, list.getCount());
        assertSorted(names(list));

        EditText search = activity.findViewById(R.id.activity_main_im_muscle_search);
        // Upper-case "MAX" still matches "Gluteus Maximus", so the filter ignores case.
        search.setText("MAX");
        assertEquals(List.of("Gluteus Maximus"), names(list));
        activity.findViewById(R.id.activity_main_clear_search_muscle).performClick();
        assertEquals(8, list.getCount());

        // Touching the field opens room for the cancel label; the label closes it and clears the text.
        FrameLayout frame = activity.findViewById(R.id.activity_main_fl_muscle_search);
        TextView cancel = activity.findViewById(R.id.activity_main_tv_cancel);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN, with no ACTION_UP, is enough to open room for the cancel label.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper 700 ms lets the delayed layout change finish before the margin
        // is read; the frame's right margin then equals the cancel label's width.
        Host.idle(700);
        assertEquals(cancel.getLayoutParams().width, ((FrameLayout.LayoutParams) frame.getLayoutParams()).rightMargin);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        search.setText("bi");
        // Cancel is pressed with text present, so the checks show it clears the field as well as
        // closing the room.
        cancel.performClick();
        Host.idle(100);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(0, ((FrameLayout.LayoutParams) frame.getLayoutParams()).rightMargin);

        // The position is looked up by name because the list is sorted, so data order says nothing
        // about where Trapezius sits.
        shadowOf(list).performItemClick(names(list).indexOf("Trapezius"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MuscleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Trapezius", next.getStringExtra("id"));
    }

    @Test
    public void zoneListSortsFiltersAndOpens() {
        MainActivity activity = Host.start();
        activity.ZoneMenuClick(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_zone_menu).getVisibility());
        ListView list = activity.findViewById(R.id.activity_main_lv_zones);
        assertEquals(6, list.getCount());
        assertSorted(names(list));
        ((EditText) activity.findViewById(R.id.activity_main_im_zone_search)).setText("up");
        // Lower-case "up" keeps just the two Upper zones, in sorted order.
        assertEquals(List.of("Upper Back", "Upper Body"), names(list));
        activity.findViewById(R.id.activity_main_clear_search_zone).performClick();
        assertEquals(6, list.getCount());
        shadowOf(list).performItemClick(names(list).indexOf("Calf"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoneDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Calf", next.getStringExtra("id"));
    }

    @Test
    public void searchDialogFiltersAndOpens() {
        MainActivity activity = Host.start();
        activity.SearchClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.search_list_view);
        assertEquals(8, list.getCount());
        ((EditText) dialog.findViewById(R.id.inputSearch)).setText("rectus");
        // Item 1 of the filtered list is Rectus Femoris, the id the started intent carries.
        assertEquals(List.of("Rectus Abdominis", "Rectus Femoris"), names(list));
        shadowOf(list).performItemClick(1);
        assertEquals("Rectus Femoris", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        dialog.findViewById(R.id.clear_txt).performClick();
        assertEquals(8, list.getCount());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletListsAndSearchShowDetailsInPlace() {
        MainActivity activity = Host.start();
        TextView title = activity.findViewById(R.id.title);
        activity.MuscleListClick(null);
        ListView muscles = activity.findViewById(R.id.activity_main_lv_muscle);
        shadowOf(muscles).performItemClick(names(muscles).indexOf("Gastrocnemius"));
        // A picked muscle fills the panel title and closes the muscle menu rather than starting
        // MuscleDetailActivity.
        assertEquals("Gastrocnemius", title.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_muscle_menu).getVisibility());

        activity.ZoneMenuClick(null);
        ListView zones = activity.findViewById(R.id.activity_main_lv_zones);
        shadowOf(zones).performItemClick(names(zones).indexOf("Upper Back"));
        // On the tablet a picked zone titles the zone list panel rather than starting
        // ZoneDetailActivity.
        assertEquals("Upper Back", ((TextView) activity.findViewById(R.id.title_list)).getText().toString());

        activity.SearchClick(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On the tablet layout the search dialog is set to half of MainActivity.mWidth.
        assertEquals(MainActivity.mWidth / 2, dialog.getWindow().getAttributes().width);
        ListView list = dialog.findViewById(R.id.search_list_view);
        shadowOf(list).performItemClick(names(list).indexOf("Biceps Brachii"));
        assertEquals("Biceps Brachii", title.getText().toString());
    }
}
