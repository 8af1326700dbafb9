/*
 * Checks the turning of the figure by reading the colour of the centre pixel of the frame on show,
 * since the front, back and in-between frames differ there. Native graphics mode lets real bitmaps
 * be decoded and read. A turn counts as over once the static MainActivity.canClick is true again,
 * so waitForTurn polls for that flag. The tests set the flag to false themselves before turns they
 * start directly on the frames. The last test writes its own 16 frames to the files directory and
 * points the figure at them.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.real.bodywork.muscle.trigger.points.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Turning the figure: the timed turn, the steps, the swipe turn and file frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotationTest {

    /**
     * Reads the middle pixel of the bitmap behind the inner image view; for an 8 by 8 frame that
     * is pixel (4, 4). The cast expects the drawable to be a BitmapDrawable.
     */
    static int centerPixel(RotationImageView view) {
        Bitmap frame = ((BitmapDrawable) view.imageView.getDrawable()).getBitmap();
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    /** Runs the turn's timer until it stops at a step. */
    static void waitForTurn() throws InterruptedException {
        // Polls at most 100 times with 60 ms sleeps, about six seconds, calling Host.idle(0) on
        // each pass so the timer's work can run; the assertion fails if the flag is still false
        // after that.
        for (int i = 0; i < 100 && !MainActivity.canClick; i++) {
            Thread.sleep(60);
            Host.idle(0);
        }
        assertTrue("the turn ends", MainActivity.canClick);
    }

    @Test
    public void rotateClickTurnsToTheBackAndTapsHitTheBack() throws Exception {
        MainActivity activity = Host.start();
        MainImageView figure = activity.findViewById(R.id.mainImageView);
        int front = centerPixel(figure.getRotationImageView());
        // The overlay is hidden while the turn runs. It is shown again once the figure rests on
        // the back, where isfront holds the string "false".
        activity.RotateClick(null);
        assertEquals(View.INVISIBLE, MainActivity.overlay.getVisibility());
        waitForTurn();
        assertEquals(View.VISIBLE, MainActivity.overlay.getVisibility());
        assertEquals("false", figure.isfront);
        assertNotEquals(front, centerPixel(figure.getRotationImageView()));
        // A tap in the Trapezius region, whose bounds come from FigureTest, must open that muscle,
        // so hit tests follow the back side after the turn.
        Host.tap(figure, FigureTest.region("Trapezius"));
        assertEquals("Trapezius", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        activity.RotateClick(null);
        waitForTurn();
        assertEquals("true", figure.isfront);
        assertEquals(front, centerPixel(figure.getRotationImageView()));
    }

    @Test
    public void stepsAndSwipeTurnStopAtTheOtherSide() throws Exception {
        MainActivity activity = Host.start();
        MainImageView figure = activity.findViewById(R.id.mainImageView);
        RotationImageView frames = figure.getRotationImageView();
        int front = centerPixel(frames);
        // From the front, goToNextStep lands on the back and a second call returns to the front;
        // goToPreviousStep walks the same two steps the other way and ends on the front.
        figure.goToNextStep();
        int back = centerPixel(frames);
        assertNotEquals(front, back);
        figure.goToNextStep();
        assertEquals(front, centerPixel(frames));
        figure.goToPreviousStep();
        assertEquals(back, centerPixel(frames));
        figure.goToPreviousStep();

        // A swipe turns a few frames; finishing it runs on to the next step in its direction.
        frames.rotateTo(10);
        assertTrue(centerPixel(frames) != front && centerPixel(frames) != back);
        // canClick is cleared so that waitForTurn can see the end of the run finishRotate starts
        // toward the back, after which hit testing is on again.
        MainActivity.canClick = false;
        frames.finishRotate();
        waitForTurn();
        assertEquals(back, centerPixel(frames));
        assertTrue(frames.isHitTest());

        // Half a turn back from a step lands on the other step.
        frames.goToNextStep(false);
        assertEquals(front, centerPixel(frames));

        // A timed turn back to the back side from just past the front runs on through frame 0.
        frames.goTo(1);
        // Frame 1 is just past the front. rotateBackStep(1) must pass through frame 0 and stop on
        // the back instead of resting at the front.
        MainActivity.canClick = false;
        frames.rotateBackStep(1);
        waitForTurn();
        assertEquals(back, centerPixel(frames));
    }

    @Test
    public void fileFramesAreReadFromPathAndNumber() throws Exception {
        MainActivity activity = Host.start();
        File dir = activity.getFilesDir();
        // Frames f001.jpg to f016.jpg are written as 8 by 8 PNG data despite the jpg name. Only
        // the first frame is red, so the centre pixel tells frame 1 apart from all the others.
        for (int i = 1; i <= 16; i++) {
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            frame.eraseColor(i == 1 ? Color.RED : Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("f%03d.jpg", i)))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MainImageView figure = activity.findViewById(R.id.mainImageView);
        // The figure gets the path prefix, the frame count 16 and the steps 0 and 15. Step 0 shows
        // f001, the red frame, and the next step shows f016, a blue one.
        figure.initialize(dir + "/f", 16, new int[] {0, 15});
        assertEquals(Color.RED, centerPixel(figure.getRotationImageView()));
        figure.goToNextStep();
        assertEquals(Color.BLUE, centerPixel(figure.getRotationImageView()));
    }
}
