/*
 * Drives the muscle detail screen under Robolectric: open builds it with a muscle id after
 * Host.start has run, and the first two tests read back its texts, pictures, dots and buttons. The
 * third test starts the main screen on a tablet, turns it and presses its audio button. swipe
 * feeds raw down and up touch events to a view, and selectedDot finds the dot drawn from the
 * white-dot drawable, so picture position and dot highlight are checked together. The tablet test
 * records every data source given to a player, and the descriptor transform makes each asset's
 * source depend only on its start offset.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MuscleVideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The muscle detail screen, and the tablet's audio button. */
@RunWith(RobolectricTestRunner.class)
public class MuscleDetailTest {

    /**
     * Host.start runs before the detail activity is built with the muscle id in its "id" extra;
     * setup takes the activity through creation to a resumed, visible state before get returns it.
     */
    static MuscleDetailActivity open(String id) {
        Host.start();
        Intent intent = new Intent().putExtra("id", id);
        return Robolectric.buildActivity(MuscleDetailActivity.class, intent).setup().get();
    }

    /**
     * Returns the index of the first child whose background was inflated from bg_white_dot, or -1
     * if there is none. With two dots and the second selected, child 0 misses and the result is 1.
     */
    static int selectedDot(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++)
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.bg_white_dot) return i;
        return -1;
    }

    /**
     * Both events share one down time, and the up comes 100 ms later at the same height of 50, so
     * only the x distance differs. From 200 to 50 is a 150 pixel move to the left, and from 50 to
     * 200 the same move to the right.
     */
    static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    @Test
    public void showsTextsPicturesDotsInfoAudioAndVideo() {
        MuscleDetailActivity activity = open("Pectoralis Major");
        assertEquals("Pectoralis Major", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(MainActivity.muscleDataStore.getById("Pectoralis Major").getNerve(),
                ((TextView) activity.findViewById(R.id.muscledetail_tv_nerve)).getText().toString());
        ViewFlipper pictures = activity.findViewById(R.id.detailImage);
        ViewGroup dots = activity.findViewById(R.id.botdot);
        assertEquals(2, pictures.getChildCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(0, selectedDot(dots));

        // Swiping left advances the flipper and the dot highlight together, and swiping right goes
        // back; the repeats at each end check that the index stays within 0 and 1 and does not
        // wrap.
        swipe(pictures, 200, 50);
        assertEquals(1, pictures.getDisplayedChild());
        assertEquals(1, selectedDot(dots));
        swipe(pictures, 200, 50);
        assertEquals("no swipe past the last picture", 1, pictures.getDisplayedChild());
        swipe(pictures, 50, 200);
        assertEquals(0, pictures.getDisplayedChild());
        assertEquals(0, selectedDot(dots));
        swipe(pictures, 50, 200);
        assertEquals("no swipe past the first picture", 0, pictures.getDisplayedChild());
        assertEquals(0, selectedDot(dots));

        View info = activity.findViewById(R.id.muscledetail_ll_info);
        // The first call opens the info panel, hides the dots and starts the muscle's audio; the
        // second call closes the panel again.
        activity.showInfo(null);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, dots.getVisibility());
        assertTrue("the muscle's audio plays", activity.player.isPlaying());
        activity.showInfo(null);
        // The closed panel is checked only after Host.idle(1100), which leaves time for a hide
        // that does not happen at once.
        Host.idle(1100);
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, dots.getVisibility());
        // The current player is kept so that, once a third call reopens the panel, its shadow can
        // be seen in END, the state a released MediaPlayer enters.
        MediaPlayer first = activity.player;
        activity.showInfo(null);
        assertEquals("opening the panel again releases the last player", ShadowMediaPlayer.State.END, shadowOf(first).getState());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.muscledetail_ll_play_video).getVisibility());
        // nagativeToPlayVideo starts DetailVideosActivity with the muscle's video data as a
        // serializable "data" extra, and the file name in that extra is checked.
        activity.nagativeToPlayVideo(null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailVideosActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("pectoralis_major.mp4", ((MuscleVideoData) video.getSerializableExtra("data")).getVideo());
    }

    @Test
    public void singlePictureWithoutVideoHidesDotsAndVideoRow() {
        // Rectus Femoris is expected to have a single picture and no video, so both the dots and
        // the play-video row are gone.
        MuscleDetailActivity activity = open("Rectus Femoris");
        assertEquals(View.GONE, activity.findViewById(R.id.botdot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.muscledetail_ll_play_video).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletPlaysTheShownMusclesAudioAfterATurn() throws Exception {
        // A played asset is told apart by where it starts in the apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk at " + offset);
        // Tablet start with Zones, Upper Body and its first muscle picked; the turn to portrait
        // then rebuilds the screen, and the audio button must be visible afterwards.
        MainActivity activity = SettingsTest.startWithUpperBodyMusclePicked(0);
        RuntimeEnvironment.setQualifiers("+port");
        Host.controller.configurationChange();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_play_audio).getVisibility());
        List<DataSource> played = new ArrayList<>();
        // Each source handed to a player is recorded and given a 1000 ms duration with no
        // preparation delay, so the press below leaves a list to compare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        activity.onClickPlayAudio(null);
        // The expected source is built from the start offset of the same asset, passed through the
        // transform set above. The list must hold exactly that one entry: pectoralis_major.mp3
        // from the English audio folder, for the muscle shown after the turn.
        long start = activity.getAssets().openFd("audios/en/pectoralis_major.mp3").getStartOffset();
        assertEquals(List.of(DataSource.toDataSource("apk at " + start)), played);
    }
}
