/*
 * Plays a turntable of numbered frames in one ImageView, moving through them by drag or by timer
 * until it reaches a frame listed in Steps. initialize stores where frames come from and shows the
 * current one through goTo, which decodes and displays a single bitmap. rotateTo moves by 3 to 6
 * frames per accepted drag event. finishRotate, rotateNextStep and rotateBackStep start a Timer
 * whose task calls updateGUI every 120 ms; updateGUI posts rotateRunnable to uiHandler, which
 * advances frames until the target step is passed, then snaps to it and calls change. All timing
 * uses millisecond-of-minute stamps kept in currentTimestamp and nextTimestamp.
 */
package com.rennofen.muscletriggerpoints;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.real.bodywork.muscle.trigger.points.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class RotationImageView extends RelativeLayout {

    public ImageView imageView;

    /**
     * Zero-based frame index; goTo maps it to a file number one higher or to a resource id offset.
     */
    private int currentImageIndex = 0;
    public int currentStepIndex = 0;

    private int totalImages;
    private Timer rotateTimer;
    /**
     * Milliseconds within the current minute (0 to 59999), moved back by 60000 when the minute
     * rolls over so differences stay right.
     */
    private int currentTimestamp;
    private int nextTimestamp;
    /**
     * Direction of the last drag or timed turn; rotateRunnable uses it to choose between mStepNext
     * and mStepBack as the target.
     */
    private boolean mIsRotateNext = true;

    private int mStepNext = 0;
    private int mStepBack = 0;
    final Handler uiHandler = new Handler();
    /**
     * True only after the path overload of initialize; it makes goTo decode files instead of
     * resources.
     */
    private boolean mIsLoadResourceFile = false;
    /**
     * Re-entry guard so only one rotateTo call runs its body at a time.
     */
    private boolean mIsGo = false;
    /**
     * Either a directory prefix for frame files or a resource id written as decimal text.
     */
    private String path;
    private int[] Steps;
    /**
     * Bitmap shown now; recycled before the next frame is decoded.
     */
    private Bitmap bmp;


    public RotationImageView(Context context) {
        super(context);
        // In the layout editor neither the child layout nor the Timer is created, so imageView
        // stays null there.
        if (!isInEditMode()) {
            initComponent(context);
        }
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initComponent(context);
        }
    }

    /**
     * Needs initComponent to have run. FIT_XY stretching is used only when both axes fill; any
     * other mix keeps the aspect ratio with FIT_CENTER.
     */
    public void setFillType(boolean isFillX, boolean isFillY) {
        imageView.setLayoutParams(new LayoutParams(isFillX ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, isFillY ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
        if (isFillX && isFillY) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    private void initComponent(Context context) {
        // Inflated with no parent and then added, so the root layout params from the XML are not
        // applied.
        final View v = LayoutInflater.from(context).inflate(R.layout.rotation_control, null, false);
        this.addView(v);
        imageView = (ImageView) this.findViewById(R.id.imageView);
        rotateTimer = new Timer();
    }

    /**
     * Frame k is read from path plus a three-digit number k+1, e.g. frame 0 of "/x/" is
     * "/x/001.jpg". Must run before any rotation, since Steps and totalImages are read there.
     */
    public void initialize(String path, int totalImages, int[] steps) {
        mIsLoadResourceFile = true;
        Steps = steps;
        this.path = path;
        this.totalImages = totalImages;
        goTo(currentImageIndex);
    }

    /**
     * Frame k is resource id drawable+k, so frame ids must be consecutive. mIsLoadResourceFile is
     * left as it is.
     */
    public void initialize(int drawable, int totalImages, int[] steps) {
        Steps = steps;
        path = String.valueOf(drawable);
        this.totalImages = totalImages;
        goTo(currentImageIndex);
    }

    /**
     * Returns the step after (isNext) or before the current frame, taken from the first pair of
     * neighbouring entries that bracket it; without a bracket it wraps to 0 or the last step. With
     * Steps {0,15,30}: frame 20 gives 2 or 1, frame 40 gives 0 or 2, and frame 15 matches the pair
     * (0,15) first, giving 1 or 0.
     */
    private int getIndexStep(boolean isNext) {
        int i = 0;
        while (i < Steps.length - 1) {
            if (Steps[i] <= currentImageIndex && Steps[i + 1] >= currentImageIndex) {
                return isNext ? i + 1 : i;
            }
            i++;
        }
        return isNext ? 0 : Steps.length - 1;
    }

    /**
     * Stops any timed turn. A frame that is already a step only records that step. Otherwise it
     * picks the target step in the last direction, marks the step behind it as current and
     * animates towards the target. With Steps {0,15,30} at frame 20: forward sets mStepNext 2 with
     * current 1, and backward sets mStepBack 1 with current 2.
     */
    public void finishRotate() {
        rotateTimer.cancel();

        for (int i = 0; i < Steps.length; i++) {
            if (Steps[i] == currentImageIndex) {
                currentStepIndex = i;
                return;
            }
        }

        if (mIsRotateNext) {
            mStepNext = getIndexStep(mIsRotateNext);
            // Adding Steps.length keeps this non-negative when the target is step 0: with three
            // steps (0-1+3)%3 = 2.
            currentStepIndex = (mStepNext - 1 + Steps.length) % Steps.length;
        } else {
            mStepBack = getIndexStep(mIsRotateNext);
            currentStepIndex = (mStepBack + 1) % Steps.length;
        }

        final Calendar calendar = Calendar.getInstance();
        // Milliseconds within the minute, e.g. 12 s 345 ms gives 12345.
        currentTimestamp = calendar.get(Calendar.MILLISECOND) + 1000
                * calendar.get(Calendar.SECOND);
        rotateTimer = new Timer();
        // The task runs on the Timer thread, so it only checks timing; frames change on the
        // handler thread through updateGUI's post.
        rotateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // post a runnable to the handler
                updateGUI();
            }
        }, 0, 60L * 2);
    }

    /**
     * Small drags (under 1) do nothing. A drag moves frames only if more than 80 ms passed since
     * the last accepted one. Example: deltaX -10, frame 2 of 60 gives 6 frames back, so
     * (2-6+60)%60 = 56.
     */
    public void rotateTo(float deltaX) {
        if (mIsGo) {
            return;
        }

        mIsGo = true;

        if (Math.abs(deltaX) < 1) {
            mIsGo = false;
            return;
        }

        final Calendar calendar = Calendar.getInstance();
        nextTimestamp = calendar.get(Calendar.MILLISECOND) + 1000
                * calendar.get(Calendar.SECOND);
        // Minute rollover: a stamp of 59950 followed by 30 becomes -50, leaving a true gap of 80
        // ms.
        if (currentTimestamp > nextTimestamp) {
            currentTimestamp -= 60000;
        }

        if (currentTimestamp + 80 < nextTimestamp) {
            currentTimestamp = nextTimestamp;
            int sign = 1;
            mIsRotateNext = true;
            if (deltaX < 0) {
                sign = -1;
                mIsRotateNext = false;
            }
            int next = Math.max(3, Math.min(6, Math.round(Math.abs(deltaX))));
            currentImageIndex = (currentImageIndex + next * sign + totalImages) % totalImages;
            goTo(currentImageIndex);
        }

        mIsGo = false;
    }

    /**
     * True when the shown frame is exactly the frame of currentStepIndex.
     */
    public boolean isHitTest() {
        return Steps[currentStepIndex] == currentImageIndex;
    }

    /**
     * Replaces the shown image with frame index, decoded at full size as RGB_565 from a file or
     * from a raw resource stream that is closed afterwards.
     */
    public void goTo(int index) {
        currentImageIndex = index;

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;

        if (bmp != null) {
            bmp.recycle();
        }

        if (mIsLoadResourceFile) {
            bmp = BitmapFactory.decodeFile(path + String.format("%03d.jpg", currentImageIndex + 1), options);


        } else {
            InputStream is = getResources().openRawResource(Integer.parseInt(path) + currentImageIndex);

            BitmapFactory.Options bound = new BitmapFactory.Options();
            bound.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), Integer.parseInt(path) + currentImageIndex, bound);


            int height = options.outHeight;
            int width = options.outWidth;

            Rect rect = new Rect(0, 0, width, height);
            bmp = BitmapFactory.decodeStream(is, rect, options);
            try { is.close(); } catch (IOException e) { }
        }

        // requestLayout lets a frame with a different size be laid out again.
        imageView.setImageBitmap(bmp);
        imageView.invalidate();

        imageView.requestLayout();
    }

    /**
     * Jumps exactly 15 frames with wrap, then lets finishRotate settle on a step. With 60 frames,
     * frame 50 forward gives 65%60 = 5. Adding totalImages keeps the backward case non-negative.
     */
    public void goToNextStep(boolean isNext) {
        rotateTimer.cancel();
        goTo((isNext ? (currentImageIndex + 15) : (currentImageIndex - 15 + totalImages)) % totalImages);
        finishRotate();
    }

    private void updateGUI() {
        final Calendar calendar = Calendar.getInstance();
        nextTimestamp = calendar.get(Calendar.MILLISECOND) + 1000
                * calendar.get(Calendar.SECOND);
        if (currentTimestamp > nextTimestamp) {
            currentTimestamp -= 60000;
        }

        // Only posts once more than 60 ms have passed since the last frame; rotateRunnable then
        // moves currentTimestamp forward.
        if (currentTimestamp + 60 < nextTimestamp)
            uiHandler.post(rotateRunnable);
    }

    /**
     * Starts a forward timed turn that ends at Steps[stepNext].
     */
    public void rotateNextStep(int stepNext) {
        mIsRotateNext = true;
        mStepNext = stepNext;

        final Calendar calendar = Calendar.getInstance();
        currentTimestamp = calendar.get(Calendar.MILLISECOND) + 1000
                * calendar.get(Calendar.SECOND);
        rotateTimer = new Timer();
        rotateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // post a runnable to the handler
                updateGUI();
            }
        }, 0, 60L * 2);

    }

    Runnable rotateRunnable = new Runnable() {

        @Override
        public void run() {
            // Frames to move come from the elapsed time, one per 120 ms, e.g. 250 ms moves 2
            // frames.
            int next = (nextTimestamp - currentTimestamp) / 120;
            boolean isEndLoop = false;

            if (mIsRotateNext) {
                isEndLoop = currentImageIndex + next >= totalImages;
                currentImageIndex = (currentImageIndex + next)
                        % totalImages;
                // Stops once the frame has reached or passed the target moving forward. If the
                // current step lies after the target, the turn must wrap, so it stops on frames
                // below the current step and at or after the target. Otherwise it stops at or
                // after the target, or after wrapping below the start. Example with Steps
                // {0,15,30}, step 1 to 2: 28 to 31 stops and snaps to 30.
                if (((currentStepIndex > mStepNext && currentImageIndex < Steps[currentStepIndex] && currentImageIndex >= Steps[mStepNext])
                        || (currentStepIndex < mStepNext && (currentImageIndex < Steps[currentStepIndex] || currentImageIndex >= Steps[mStepNext]))) || (isEndLoop && (Steps.length == 1 || currentStepIndex == mStepNext))) {
                    rotateTimer.cancel();
                    currentImageIndex = Steps[mStepNext];
                    currentStepIndex = mStepNext;
                    goTo(currentImageIndex);
                    // Resetting the stamp lets a following rotateTo pass its 80 ms check at once
                    // in most cases.
                    currentTimestamp = 0;
                    change();
                    return;
                }
            } else {
                // Java % keeps the sign, so this value can go negative and is corrected below.
                isEndLoop = currentImageIndex - next <= 0;
                currentImageIndex = (currentImageIndex - next)
                        % totalImages;
                // Backward mirror of the forward test. Example with Steps {0,15,30}, step 2 to 1:
                // a move from 17 to 14 satisfies 14 <= 15 and snaps to 15.
                if (((currentStepIndex > mStepBack && (currentImageIndex <= Steps[mStepBack] || currentImageIndex > Steps[currentStepIndex]))
                        || (currentStepIndex < mStepBack && currentImageIndex > Steps[currentStepIndex] && currentImageIndex <= Steps[mStepBack])) || (isEndLoop && (Steps.length == 1 || currentStepIndex == mStepBack))) {
                    rotateTimer.cancel();
                    currentImageIndex = Steps[mStepBack];
                    currentStepIndex = mStepBack;
                    goTo(currentImageIndex);
                    currentTimestamp = 0;
                    change();
                    return;
                }
            }

            // A backward turn that passed frame 0 without reaching its step goes on from the last
            // frame.
            if (currentImageIndex < 0)
                currentImageIndex += totalImages;
            // The next elapsed time is counted from this frame.
            currentTimestamp = nextTimestamp;
            // If decoding throws, this tick ends without a new image and the timer keeps running.
            try {
                goTo(currentImageIndex);
            } catch (Exception e) {
                return;
            }
        }
    };

    /**
     * Only frames 0 and 15 show MainActivity.overlay and set canClick; it runs after a timed turn
     * lands on its step.
     */
    public void change() {
        if (currentImageIndex == 0 || currentImageIndex == 15){
            MainActivity.overlay.setVisibility(VISIBLE);
            MainActivity.canClick = true;
        }
    }

    /**
     * Starting from frame 0, the index becomes totalImages, so the first move lands on the last
     * frames. With 60 frames, one frame back gives 59 and not -1.
     */
    public void rotateBackStep(int stepBack) {
        if (currentImageIndex == 0)
            currentImageIndex = totalImages;

        mIsRotateNext = false;
        mStepBack = stepBack;

        final Calendar calendar = Calendar.getInstance();
        currentTimestamp = calendar.get(Calendar.MILLISECOND) + 1000
                * calendar.get(Calendar.SECOND);
        rotateTimer = new Timer();
        rotateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateGUI();
            }
        }, 0, 60L * 2);
    }

}
