/*
 * Covers how the app's language is chosen and kept. The picker returns a language code to
 * MainActivity, which reloads the muscle texts and resources, keeps the figure's mode and stores
 * the code for the next start. The device-locale tests run a fresh start under a given locale.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.real.bodywork.muscle.trigger.points.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Choosing the language; the saved one, else the device's if offered, else English at start. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    static String muscleName() {
        return MainActivity.muscleDataStore.getById("Pectoralis Major").getName();
    }

    @Test
    public void chosenLanguageReloadsKeepsModeAndIsUsedAtNextStart() {
        MainActivity main = Host.start();
        main.ZoneClick(null);
        main.onSettingClick(null);
        Host.click(main, R.string.language);
        Intent open = shadowOf(main).getNextStartedActivity();
        LanguageActivity picker = Robolectric.buildActivity(LanguageActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.lang);
        // Six languages are offered, and item 0 is French, as the returned code shows.
        assertEquals(6, list.getCount());
        shadowOf(list).performItemClick(0);
        ShadowActivity result = shadowOf(picker);
        assertEquals("fr", result.getResultIntent().getStringExtra("data-transfer"));
        // The picker's result is handed back to MainActivity by hand, with the intent that opened
        // it, as the system would do when the picker finishes.
        shadowOf(main).receiveResult(open, result.getResultCode(), result.getResultIntent());

        assertEquals("Grand pectoral", muscleName());
        // Zone mode, chosen before switching, survives the reload.
        assertEquals("Zone", ((MainImageView) main.findViewById(R.id.mainImageView)).category);
        assertEquals("Réglages", main.getString(R.string.settings));
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_ll_audio).getVisibility());
        // The code is written to language.txt, which the second start reads, so French wins over
        // the device locale there.
        assertEquals("fr", MainActivity.dataStreamProvider.ReadTextFile("language.txt"));

        Host.start();
        assertEquals("Grand pectoral", muscleName());
    }

    @Test
    @Config(qualifiers = "de")
    public void deviceLanguageIsUsedWhenOffered() {
        Host.start();
        assertEquals("Großer Brustmuskel", muscleName());
    }

    @Test
    @Config(qualifiers = "it")
    public void otherDeviceLanguagesGetEnglish() {
        Host.start();
        assertEquals("Pectoralis Major", muscleName());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletLanguagePanelReloadsTheShownDetail() {
        MainActivity main = Host.start();
        main.onSettingClick(null);
        Host.click(main, R.string.language);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_language).getVisibility());
        ListView list = main.findViewById(R.id.lang);
        // Item 3 is German; the tablet panel reloads the shown detail in place, and, as in the
        // phone test, the audio control is hidden after leaving English.
        shadowOf(list).performItemClick(3);
        assertEquals("Großer Brustmuskel", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.main_play_audio).getVisibility());
        main.clickLanguageBack(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_large_setting).getVisibility());
    }
}
