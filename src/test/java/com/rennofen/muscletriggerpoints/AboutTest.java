/*
 * Exercises the about screen under Robolectric, starting from MainActivity through Host and the
 * settings entry. The phone test builds AboutUsActivity from the intent MainActivity started,
 * takes the AboutControl as the first child of the content view, and checks tabs, audio, saved
 * state, store links and player release in one pass. The tablet test checks that the same entry
 * opens an in-place panel that closes back to settings.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.control.AboutControl;
import com.rennofen.muscletriggerpoints.control.SaveAbout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** About us: the screen, its tabs, the treatment audio, the store buttons, saved tab state. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    static String title(View about) {
        return ((TextView) about.findViewById(R.id.about_title)).getText().toString();
    }

    /**
     * Returns the drawable resource a view's background was created from, so the tab checks can
     * tell the selected look, bt_click, from the unselected bt_about.
     */
    static int background(View about, int id) {
        return shadowOf(about.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aboutScreenTabsAudioStoresAndSavedState() {
        MainActivity main = Host.start();
        main.onSettingClick(null);
        Host.click(main, R.string.about);
        // Building the screen from the recorded intent gives it the same extras a real launch
        // would; setup() takes it through create, start and resume.
        ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AboutUsActivity screen = controller.get();
        AboutControl about = (AboutControl) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(main.getString(R.string.learn_more), title(about));
        assertEquals(View.VISIBLE, about.findViewById(R.id._learnmore).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.treatment).getVisibility());

        about.findViewById(R.id.trigger).performClick();
        assertEquals(main.getString(R.string.TriggerPoints), title(about));
        assertEquals(View.VISIBLE, about.findViewById(R.id._text2).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id._learnmore).getVisibility());
        assertEquals(R.drawable.bt_click, background(about, R.id.trigger));
        assertEquals(R.drawable.bt_about, background(about, R.id.learnmore));

        // Saved while Trigger Points is shown, so switching to treatment and toggling audio
        // afterwards gives loadState something different to restore.
        SaveAbout saved = about.saveState();
        about.findViewById(R.id.treatment).performClick();
        Button play = about.findViewById(R.id.playaudio);
        play.performClick();
        // Playing works because Host.start gave every data source a 1000 ms media info for the
        // shadow player.
        assertEquals("Stop Audio", play.getText().toString());
        play.performClick();
        assertEquals("Play Audio", play.getText().toString());

        about.loadState(saved, true);
        assertEquals(main.getString(R.string.TriggerPoints), title(about));
        assertEquals(View.VISIBLE, about.findViewById(R.id._text2).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id._treatment).getVisibility());
        about.findViewById(R.id.aboutus).performClick();
        SaveAbout aboutUs = about.saveState();
        aboutUs.title = "stale";
        // The saved title is overwritten first, so the check proves loadState takes the title from
        // the restored panel, About, not from the stored string.
        about.loadState(aboutUs, false);
        assertEquals("the title follows the shown panel", main.getString(R.string.about), title(about));

        about.findViewById(R.id.learnmore).performClick();
        about.findViewById(R.id.massagestore).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        about.findViewById(R.id.mbastore).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        // The player is read by reflection before the screen closes, and started again so it is
        // live when destroy runs; END is the shadow state after release.
        MediaPlayer player = ReflectionHelpers.getField(about, "mp");
        play.performClick();
        controller.destroy();
        assertEquals("closing the screen releases its player", ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletAboutPanelOpensAndGoesBack() {
        MainActivity main = Host.start();
        main.onSettingClick(null);
        Host.click(main, R.string.about);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_ll_about_us).getVisibility());
        main.findViewById(R.id.aboutus).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id._about).getVisibility());
        main.onAboutUsBack(null);
        assertEquals(View.GONE, main.findViewById(R.id.main_ll_about_us).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_large_setting).getVisibility());
    }
}
