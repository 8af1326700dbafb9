/*
 * Wraps an inflated layout holding a RotationImageView and adds pinch zoom, one-finger panning and
 * tap hit-testing on top of it. Gestures keep a cumulative zoom (mScale) and a pixel offset
 * (mTranslateX/Y), and dispatchDraw applies both to the canvas before drawing the children. When a
 * finger lifts outside a zoom or pan, the touch point is turned into percent coordinates and
 * matched through MapInfoDataStore for the current category and side. A hit opens the muscle or
 * zone detail, either inside MainActivity or as a new activity. One of the initialize overloads
 * must run first: it sets loaded, which gates touch handling, and stores the steps array that the
 * step methods cycle through.
 */
package com.rennofen.muscletriggerpoints;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MapInfo;
import com.rennofen.muscletriggerpoints.core.MapInfoDataStore;
import com.rennofen.muscletriggerpoints.core.MuscleData;
import com.rennofen.muscletriggerpoints.core.ZoneData;

public class MainImageView extends RelativeLayout {

    /**
     * Set by either initialize overload; until then onTouchEvent only feeds the scale detector and
     * redraws.
     */
    public boolean loaded = false;

    /**
     * Pinch factor multiplied up by ScaleListener since the last applied two-finger move; it is
     * folded into mScale and reset to 1 once applied, so it holds only the pending change.
     */
    private float scaleFactor = 1;
    private ScaleGestureDetector detector;
    private RotationImageView rotationImageView;
    /**
     * Cumulative zoom used by dispatchDraw and by the tap-to-percent conversion; 1 means unzoomed.
     */
    private float mScale = 1;
    /**
     * Copied from the view size in onSizeChanged; they bound how far updateCanvasPosition lets the
     * content shift.
     */
    private float layoutWidth;
    private float layoutHeight;
    /**
     * Becomes true once a pinch or pan has actually moved the content in this gesture, and while
     * true a finger lift does not hit-test; only down events clear it.
     */
    private boolean mIsZoom = false;
    /**
     * Cleared on every down event; while either is true, multi-finger moves take the one-finger
     * pan branch instead of zooming.
     */
    private boolean mIsRotate;
    private boolean mIsFlicked;
    /**
     * Tells the next ACTION_MOVE to record fresh baseline positions instead of computing a delta,
     * so adding or lifting a finger never makes the content jump.
     */
    private boolean mIsNewPointer = false;
    /**
     * Range allowed for mScale times the pending scaleFactor.
     */
    private static float MIN_ZOOM = 1f;
    private static float MAX_ZOOM = 5f;
    /**
     * Pixel offset of the content, kept by updateCanvasPosition between -layoutWidth*(mScale-1)
     * and 0 (and likewise for Y), so it is 0 when unzoomed.
     */
    private float mTranslateX = 0;
    private float mTranslateY = 0;

    /**
     * Finger positions from the last applied move; the second one is only used in the two-finger
     * branch.
     */
    private PointF oldPointer1;
    private PointF oldPointer2;
    private String language;
    /**
     * Index into steps, starting at 0; the step methods wrap it around at both ends.
     */
    private int currentStepIndex;
    public MapInfo mapInfo;
    public MapInfoDataStore mapInfoDataStore;
    private int[] steps;
    /**
     * "Muscle" selects the muscle store when a tap hits; any other value selects the zone store.
     * It is also passed to the hit test.
     */
    public String category = "Muscle";
    /**
     * Held as the string "true" or "false"; rotate flips it, and the hit test receives it so taps
     * are matched against the side currently shown.
     */
    public String isfront="true";
    
    Context context;

    public MainImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Skipped in the layout editor so inflation and the child lookup only run on a device; the
        // scale detector is still created, so onTouchEvent always has one.
        if (!this.isInEditMode()) {
            this.initComponent(context);
        }
        detector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    public MainImageView(Context context) {
        super(context);
        this.context = context;

        if (!this.isInEditMode()) {
            this.initComponent(context);
        }
        detector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    public void setFillType(boolean isFillX, boolean isFillY) {
        rotationImageView.setFillType(isFillX, isFillY);
    }

    public RotationImageView getRotationImageView() {
        return rotationImageView;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private void initComponent(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.main_imageview, null, false);
        this.addView(v);

        rotationImageView = (RotationImageView) findViewById(R.id.RotationImageView);
    }

    /**
     * Either overload must run before the step methods, which index steps, and before touches are
     * handled; the image level is reset to 0 before delegating.
     */
    public void initialize(String path, int totalImages, int[] steps) {
        rotationImageView.imageView.setImageLevel(0);
        rotationImageView.initialize(path, totalImages, steps);
        this.steps = steps;

        loaded = true;
    }

    public void initialize(int drawable, int totalImages, int[] steps) {
        rotationImageView.imageView.setImageLevel(0);
        rotationImageView.initialize(drawable, totalImages, steps);
        this.steps = steps;

        loaded = true;
    }

    /**
     * Wraps forward: with 3 steps, index 2 becomes 3 and then 0. An empty steps array makes
     * steps[0] throw.
     */
    public void goToNextStep() {
        currentStepIndex++;
        currentStepIndex = currentStepIndex > steps.length - 1 ? 0 : currentStepIndex;
        int step = steps[currentStepIndex];
        rotationImageView.goTo(step);
    }

    /**
     * Wraps backward: index 0 becomes -1 and then steps.length - 1.
     */
    public void goToPreviousStep() {
        currentStepIndex--;
        currentStepIndex = currentStepIndex < 0 ? (steps.length - 1) : currentStepIndex;
        int step = steps[currentStepIndex];
        rotationImageView.goTo(step);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Fed first on every event, so scaleFactor already includes this event's pinch change when
        // the ACTION_MOVE branch reads it.
        detector.onTouchEvent(event);

        if (this.loaded) {
            // Only pointer 0 is used for the tap hit test.
            float touch_x = event.getX(0);//coordinate of first touch
            float touch_y = event.getY(0);
            

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    mIsRotate = false;
                    mIsZoom = false;
                    mIsFlicked = false;
                    mIsNewPointer = true;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    mIsNewPointer = true;
                    // On an up event the count still includes the lifting finger, so after a zoom
                    // the hit test runs only when the last finger leaves.
                    if (mIsZoom && event.getPointerCount() != 1) {
                        break;
                    }
                    Drawable drawing = rotationImageView.imageView.getDrawable();
                    if (drawing != null && mapInfoDataStore != null) {
                        // Assumes the image drawable is a BitmapDrawable; any other Drawable type
                        // makes this cast throw.
                        Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

                        int width =  getWidth();
                        int height = getHeight();
                        int imgw = bitmap.getWidth();
                        int imgh = bitmap.getHeight();

                        // Multiplying the bitmap size by view/bitmap ratio makes imgw and imgh
                        // equal the view size up to int truncation: a 540-wide bitmap in a
                        // 1080-wide view gives wm 2 and imgw 1080.
                        double wm = (double) width / (double) imgw;
                        double hm = (double) height / (double) imgh;

                        imgw = (int) (imgw * wm);
                        imgh = (int) (imgh * hm);
                       
                        // touch position as a percentage of the image, rounded to one decimal
                        double x = (((touch_x / mScale) - (mTranslateX / mScale)) / imgw)*1000;
                        double y = (((touch_y / mScale) - (mTranslateY / mScale)) / imgh)*1000;
                        // Example: view width 1080, mScale 2, mTranslateX -540, touch_x 540 give
                        // (270 + 270) / 1080 * 1000 = 500, which rounds and divides to 50.0, the
                        // horizontal middle.
                        x=Math.round(x)/10.0;
                        y=Math.round(y)/10.0;
                        
                        // mapInfo is stored even when no navigation follows, so the public field
                        // holds the last hit-test result.
                        mapInfo = this.mapInfoDataStore.GetMapInfoByHitTest(x, y, category,isfront);

                        // Navigation happens only for a plain single-finger lift that did not zoom
                        // or pan.
                        if (mapInfo != null && (!mIsZoom && event.getPointerCount() == 1)) {
                            // Large layouts show the detail inside MainActivity; otherwise a
                            // separate activity starts with the "id" extra that
                            // MuscleDetailActivity reads.
                            if (MainActivity.isLargeLayout) {


                                if (category.equals("Muscle")) {
                                    MuscleData data = MainActivity.muscleDataStore.getById(mapInfo.Id);
                                    MainActivity.loadMuscleDetail(data.getId());

                                }
                                else {
                                    ZoneData data = MainActivity.zoneDataStore.getById(mapInfo.Id);
                                    // Before loading a zone, the muscle selection state in
                                    // MainActivity is cleared.
                                    MainActivity.current_mus_id = "";
                                    MainActivity.currentSelected = 0;

                                    MainActivity.loadZoneDetail(data.getId());
                                }

                            } else{
                                if (category.equals("Muscle")) {
                                    MuscleData data = MainActivity.muscleDataStore.getById(mapInfo.Id);

                                    Intent intent = new Intent(this.context, MuscleDetailActivity.class);
                                    intent.putExtra("id", data.getId());
                                    this.context.startActivity(intent);
                                }
                                else {
                                    ZoneData data = MainActivity.zoneDataStore.getById(mapInfo.Id);

                                    Intent intent = new Intent(this.context, ZoneDetailActivity.class);
                                    intent.putExtra("id", data.getId());
                                    this.context.startActivity(intent);
                                }

                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    // Pinch zoom only with two or more fingers and both flags clear.
                    if (event.getPointerCount() > 1 && !mIsFlicked && !mIsRotate) {
                        // Example: mScale 4 with a pending 1.3 gives 5.2 > MAX_ZOOM, so nothing is
                        // applied and scaleFactor is kept, letting an inward pinch bring the
                        // product back in range; below MIN_ZOOM the pending factor and the offset
                        // are reset instead.
                        if (scaleFactor * mScale > MAX_ZOOM || scaleFactor * mScale < MIN_ZOOM) {
                            if (scaleFactor * mScale < MIN_ZOOM) {
                                scaleFactor = 1;
                                mTranslateX = 0;
                                mTranslateY = 0;
                            }
                            break;
                        }
                        // The first move after a finger change only records baselines and returns
                        // early, skipping invalidate.
                        if (mIsNewPointer) {
                            oldPointer1 = new PointF(event.getX(0), event.getY(0));
                            oldPointer2 = new PointF(event.getX(1), event.getY(1));
                            mIsNewPointer = false;
                            return true;
                        } else {
                            mIsZoom = true;
                            PointF newP1 = new PointF(event.getX(0), event.getY(0));
                            PointF newP2 = new PointF(event.getX(1), event.getY(1));

                            float moveDelta_x = Math.abs(newP1.x - oldPointer1.x) + Math.abs(newP2.x - oldPointer2.x);
                            float moveDelta_y = Math.abs(newP1.y - oldPointer1.y) + Math.abs(newP2.y - oldPointer2.y);
                            // Under one pixel of total finger movement this returns before
                            // scaleFactor is consumed, so it keeps accumulating until a larger
                            // move.
                            if (Math.abs(moveDelta_x) + Math.abs(moveDelta_y) < 1) {
                                return true;
                            }

                            // The delta uses the old translation and the pending factor, so it
                            // must come before mScale absorbs the factor and scaleFactor is reset.
                            PointF delta = getTranslationDelta(newP1, newP2, oldPointer1, oldPointer2, new PointF(mTranslateX, mTranslateY), this.scaleFactor);
                            mScale = mScale * scaleFactor;
                            updateCanvasPosition(delta);
                            scaleFactor = 1;
                            oldPointer1 = newP1;
                            oldPointer2 = newP2;
                        }
                    } else {
                        if (mIsNewPointer) {
                            oldPointer1 = new PointF(event.getX(0), event.getY(0));
                            mIsNewPointer = false;
                            return true;
                        }
                        // One-finger panning only once zoomed past 1.05; at lower zoom one-finger
                        // moves change nothing.
                        if (mScale > 1.05) {
                            float dx = event.getX(0) - oldPointer1.x;
                            float dy = event.getY(0) - oldPointer1.y;
                            // 20-pixel dead zone until the gesture is already moving the content;
                            // oldPointer1 is not advanced inside it, so a move of dx 12, dy 5 (17)
                            // is ignored and movement keeps adding up from the baseline. Setting
                            // mIsZoom below also blocks the tap on lift.
                            if (Math.abs(dx) + Math.abs(dy) < 20 && !mIsZoom) {
                                return true;
                            }
                            PointF delta = new PointF(dx, dy);
                            if (Math.abs(dx) + Math.abs(dy) < 0.5) {
                                return true;
                            }
                            updateCanvasPosition(delta);
                            oldPointer1 = new PointF(event.getX(0), event.getY(0));
                            mIsZoom = true;
                        }
                    }
                    break;
                }
            }
        }
        // Every event redraws and is consumed, so the view keeps receiving the rest of each
        // gesture.
        invalidate();
        return true;
    }

    /**
     * Until this is set, finger lifts do no hit test.
     */
    public void setMapinfo(MapInfoDataStore mapInfoDataStore) {
        this.mapInfoDataStore = mapInfoDataStore;
    }

    /**
     * Example: layoutWidth 1000 and mScale 2 give an X range of -1000 to 0, so a new X of 150
     * becomes 0 and -1200 becomes -1000. At mScale 1 both bounds are 0 and any pan is undone.
     */
    private void updateCanvasPosition(PointF delta) {
        float newTranslateX = mTranslateX + delta.x;
        float newTranslateY = mTranslateY + delta.y;
        float maxTranslateX = 0;
        float minTranslateX = -layoutWidth * (mScale - MIN_ZOOM);
        float maxTranslateY = 0;
        float minTranslateY = -layoutHeight * (mScale - MIN_ZOOM);
        if (newTranslateX > maxTranslateX) newTranslateX = maxTranslateX;
        if (newTranslateX < minTranslateX) newTranslateX = minTranslateX;
        if (newTranslateY > maxTranslateY) newTranslateY = maxTranslateY;
        if (newTranslateY < minTranslateY) newTranslateY = minTranslateY;
        mTranslateX = newTranslateX;
        mTranslateY = newTranslateY;
    }

    /**
     * For each finger, the offset from its old position to the current translation is scaled by
     * scaleFactor and re-anchored at its new position; the two results are averaged and returned
     * relative to currentPosition. Example on X: translation 0, fingers staying at 100 and 300,
     * factor 2 give -100 and -300, average -200, delta -200.
     */
    private PointF getTranslationDelta(PointF currentFinger1, PointF currentFinger2, PointF oldFinger1, PointF oldFinger2, PointF currentPosition, float scaleFactor) {

        PointF newPos1 = new PointF(currentFinger1.x + (currentPosition.x - oldFinger1.x) * scaleFactor, currentFinger1.y + (currentPosition.y - oldFinger1.y) * scaleFactor);
        PointF newPos2 = new PointF(currentFinger2.x + (currentPosition.x - oldFinger2.x) * scaleFactor, currentFinger2.y + (currentPosition.y - oldFinger2.y) * scaleFactor);

        PointF newPos = new PointF((newPos1.x + newPos2.x) / 2, (newPos1.y + newPos2.y) / 2);

        return new PointF(newPos.x - currentPosition.x, newPos.y - currentPosition.y);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // save and restore confine the scale and translate to the children's drawing, leaving the
        // canvas state unchanged afterwards.
        canvas.save();
        canvas.scale(mScale, mScale, mTranslateX, mTranslateY);
        canvas.translate(mTranslateX, mTranslateY);
        super.dispatchDraw(canvas);
        canvas.restore();

    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        this.layoutWidth = this.getWidth();
        this.layoutHeight = this.getHeight();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplying compounds several detector callbacks between moves into one pending
            // factor.
            scaleFactor *= detector.getScaleFactor();
            return true;
        }
    }

    public void changeCategory(String type) {
        this.category = type;
    }

	/**
	 * The front side rotates forward and the back side rotates back, flipping isfront each time so
	 * later hit tests use the new side.
	 */
	public void rotate() {
		if(isfront.equals("true")){
			rotationImageView.rotateNextStep(1);
			isfront="false";
		} else {
			rotationImageView.rotateBackStep(0);	
			isfront="true";
		}
	}
}
