/*
 * Walks the settings menu in the phone and tablet layouts. On a phone, each entry starts another
 * activity; the test catches its intent and, where needed, builds that activity under Robolectric.
 * The tablet layout instead shows panels inside the main screen. Host.click presses a menu entry
 * given by its string resource, and menu handlers are called directly with a null view. The audio
 * test checks that volume and mute reach the system audio service, are kept with Hawk and are
 * applied again by the next Host.start. The turn tests add the portrait qualifier and run a
 * configuration change on Host.controller to rebuild the screen.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.orhanobut.hawk.Hawk;
import com.real.bodywork.muscle.trigger.points.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings menu and back, audio settings, instructions texts, contact and store pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Robolectric qualifiers for a landscape, extra-large screen of 1280 by 800 dp, which gives
     * the tablet layout.
     */
    static final String TABLET = "w1280dp-h800dp-xlarge-land";

    @Test
    public void settingsMenuOpensAndBackRestoresTheFigureInMuscleMode() {
        MainActivity activity = Host.start();
        // ZoneClick switches to Zone mode first, so the check after back shows that the figure
        // returns in Muscle mode and does not keep the zone choice.
        activity.ZoneClick(null);
        Host.click(activity, R.string.settings);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_ll_setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_fl_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_ll_about).getVisibility());
        // Back from the settings menu hides it and shows the main frame again.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_ll_setting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_fl_main).getVisibility());
        assertEquals("Muscle", ((MainImageView) activity.findViewById(R.id.mainImageView)).category);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletSettingsPanelTogglesAndOutsideClosesIt() {
        MainActivity activity = Host.start();
        View settings = activity.findViewById(R.id.activity_main_ll_setting);
        Host.click(activity, R.string.settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        // Clicking outside closes the panel. Opening it again with onSettingClick and then picking
        // the muscle list also closes it.
        activity.onClickOutSide(null);
        assertEquals(View.GONE, settings.getVisibility());
        activity.onSettingClick(null);
        activity.MuscleListClick(null);
        assertEquals(View.GONE, settings.getVisibility());
    }

    @Test
    public void audioSettingsAreSavedRestoredAndAppliedAtStart() {
        MainActivity main = Host.start();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        main.onSettingClick(null);
        // On a phone, the audio entry starts AudioActivity, and the caught intent is built into a
        // real screen. Its seek bar writes straight to the music stream volume, and its toggle
        // mutes that stream.
        Host.click(main, R.string.audio);
        Intent open = shadowOf(main).getNextStartedActivity();
        AudioActivity screen = Robolectric.buildActivity(AudioActivity.class, open).setup().get();
        ((SeekBar) screen.findViewById(R.id.activity_audio_sb_volume)).setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        screen.findViewById(R.id.activity_audio).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // A second AudioActivity built without an intent reads the saved state back: the toggle is
        // checked and the progress is 4.
        AudioActivity again = Robolectric.buildActivity(AudioActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.activity_audio)).isChecked());
        assertEquals(4, ((SeekBar) again.findViewById(R.id.activity_audio_sb_volume)).getProgress());

        // The stream is unmuted by hand so that the next Host.start can be seen to mute it again
        // from the saved setting.
        audio.setStreamMute(AudioManager.STREAM_MUSIC, false);
        Host.start();
        assertTrue("the saved mute applies at start", audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Clicking the toggle again unmutes the stream. The volume is then set to 1 by hand, so
        // the next start must restore the saved 4, and the value under
        // Constants.REMEBER_AUDIO_SETTING is then FALSE.
        again.findViewById(R.id.activity_audio).performClick();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Host.start();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals("the saved volume applies at start", 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Boolean.FALSE, Hawk.get(Constants.REMEBER_AUDIO_SETTING));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletAudioPanelSetsTheVolumeAndMutes() {
        MainActivity main = Host.start();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        main.onSettingClick(null);
        Host.click(main, R.string.audio);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_ll_audio).getVisibility());
        SeekBar volume = main.findViewById(R.id.activity_audio_sb_volume);
        // The panel's seek bar spans the stream's full range, so progress maps one to one onto
        // volume steps. Progress 3 gives volume 3, and the toggle then sets the volume to 0.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        main.findViewById(R.id.activity_audio).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Back from the audio panel returns to the large settings panel.
        main.onClickBackAudio(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_large_setting).getVisibility());
    }

    @Test
    public void instructionsAndTriggerPointTexts() {
        MainActivity main = Host.start();
        main.onSettingClick(null);
        // Each entry starts AboutActivityRewrite with the chosen texts in its intent. The caught
        // intent is built into a screen so its title and content views can be read.
        Host.click(main, R.string.AppInstructions);
        AboutActivityRewrite screen = Robolectric.buildActivity(AboutActivityRewrite.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.AppInstructionsContent),
                ((TextView) screen.findViewById(R.id.activity_about_tv_content)).getText().toString());
        Host.click(main, R.string.TriggerPoints);
        screen = Robolectric.buildActivity(AboutActivityRewrite.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.TriggerPoints),
                ((TextView) screen.findViewById(R.id.activity_about_tv_title)).getText().toString());
        assertEquals(main.getString(R.string.TriggerPointsContent),
                ((TextView) screen.findViewById(R.id.activity_about_tv_content)).getText().toString());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletInstructionsPanel() {
        MainActivity main = Host.start();
        main.onSettingClick(null);
        // On the tablet the same entries fill one panel inside the screen, main_about, whose
        // content view is reused: after onClickBackAbout, the instructions entry replaces the
        // trigger point text.
        Host.click(main, R.string.TriggerPoints);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_about).getVisibility());
        assertEquals(main.getString(R.string.TriggerPointsContent),
                ((TextView) main.findViewById(R.id.main_about_content)).getText().toString());
        main.onClickBackAbout(null);
        Host.click(main, R.string.AppInstructions);
        assertEquals(main.getString(R.string.AppInstructionsContent),
                ((TextView) main.findViewById(R.id.main_about_content)).getText().toString());
    }

    @Test
    public void contactByMailAndTheOtherAppsPages() {
        MainActivity main = Host.start();
        main.onSettingClick(null);
        // Contact starts a chooser that wraps an ACTION_SEND intent, with the recipient as the
        // first entry of EXTRA_EMAIL.
        Host.click(main, R.string.contact);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@muscleapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The two arrays line up by index. Each menu string must open an ACTION_VIEW page whose
        // address ends with the matching name, so anatomy_quiz must end with anatomyquiz.
        int[] apps = {R.string.learn_muscles, R.string.anatomy_quiz, R.string.massage_techniques, R.string.skeletal_anatomy, R.string.organ_anatomy};
        String[] pages = {"learnmuscles", "anatomyquiz", "massage", "skeleton3d", "organsanatomy"};
        for (int i = 0; i < apps.length; i++) {
            Host.click(main, apps[i]);
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertTrue(page.getDataString(), page.getDataString().endsWith(pages[i]));
        }
    }

    /** Tablet start, Zones, Upper Body tapped on the figure, its muscle at position picked. */
    static MainActivity startWithUpperBodyMusclePicked(int position) {
        MainActivity main = Host.start();
        main.ZoneClick(null);
        // Tapping the Upper Body region fills list_img with its muscles, and the image of the
        // chosen item is clicked. Position 0 gives the Pectoralis Major audio used in
        // MuscleDetailTest, and position 1 gives Biceps Brachii in the turn test below.
        Host.tap(main.findViewById(R.id.mainImageView), FigureTest.region("Upper Body"));
        ((ViewGroup) main.findViewById(R.id.list_img)).getChildAt(position).findViewById(R.id.image_image).performClick();
        return main;
    }

    @Test
    @Config(qualifiers = TABLET)
    public void turningTheTabletKeepsModeSideAndDetail() {
        MainActivity main = startWithUpperBodyMusclePicked(1);
        View before = main.findViewById(R.id.mainImageView);
        // Adding the port qualifier and running a configuration change rebuilds the activity's
        // views, so the figure is looked up again. The new figure must keep Zone mode, the front
        // side, the list title, the picked muscle and both list items.
        RuntimeEnvironment.setQualifiers("+port");
        Host.controller.configurationChange();
        MainImageView figure = main.findViewById(R.id.mainImageView);
        assertNotSame("the screen is rebuilt", before, figure);
        assertEquals("Zone", figure.category);
        assertEquals("true", figure.isfront);
        assertEquals("Upper Body", ((TextView) main.findViewById(R.id.title_list)).getText().toString());
        assertEquals("Biceps Brachii", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.list_img)).getChildCount());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void aZoneFromTheListAfterAPickedMuscleSurvivesATurn() {
        MainActivity main = startWithUpperBodyMusclePicked(1);
        // After a muscle is picked, a zone chosen from the zone list replaces it. After the turn,
        // Thigh's single-item list shows with the tip visible and the detail hidden, so the later
        // choice wins.
        main.ZoneMenuClick(null);
        ListView zones = main.findViewById(R.id.activity_main_lv_zones);
        // ListsTest.names gives the item texts, so the click lands on Thigh wherever it sits in
        // the list.
        shadowOf(zones).performItemClick(ListsTest.names(zones).indexOf("Thigh"));
        RuntimeEnvironment.setQualifiers("+port");
        Host.controller.configurationChange();
        assertEquals("Thigh", ((TextView) main.findViewById(R.id.title_list)).getText().toString());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.list_img)).getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.all_detail).getVisibility());
    }
}
