/*
 * Shows the detail screen for one muscle, found by the "id" extra in MainActivity's muscle store.
 * It fills the text fields and builds one image per picture name in a ViewFlipper, with a matching
 * dot indicator; horizontal swipes flip images and move the highlighted dot. showInfo slides an
 * info panel in or out and, for the English locale, plays the muscle's audio from assets through a
 * MediaPlayer that is released before replacement and in onDestroy. A video entry is shown only
 * for English when video data exists, and nagativeToPlayVideo hands that data to
 * DetailVideosActivity.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.control.DotSelect;
import com.rennofen.muscletriggerpoints.core.MuscleData;
import com.rennofen.muscletriggerpoints.core.MuscleVideoData;

import java.util.ArrayList;
import java.util.Locale;

public class MuscleDetailActivity extends Activity {
    TextView title;
    TextView detail;
    LinearLayout ll;
    LinearLayout llInfo;
    String lang;
    private ViewFlipper viewFlipper;
    /**
     * X at ACTION_DOWN, compared with the X at ACTION_UP to choose the swipe direction.
     */
    private float lastX;
    LinearLayout botdot;
    /**
     * One DotSelect per image, in the same order as the flipper children; index is the highlighted
     * dot, starting at the first.
     */
    ArrayList<DotSelect> dots = new ArrayList<DotSelect>();
    int index = 0;
    TextView tvAction;
    TextView tvReferral;
    TextView tvComments;

    TextView tvOrigin;
    TextView tvInsertion;
    TextView tvNerve;
    String mID;
    MuscleData muscleData;
    LinearLayout llPlayPideo;
    MuscleVideoData muscleVideoData;

    MediaPlayer player;
    @Override
	protected void onDestroy() {
    	if(player !=null)
    		player.release();
		super.onDestroy();
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup, such as an empty image list in load, is only logged, leaving
        // the screen partly filled.
        try {
	        // Portrait lock only on small layouts; requestWindowFeature comes before
	        // setContentView because Android rejects window features once content is set.
	        if(!MainActivity.isLargeLayout)
	        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // Set before the language checks here and in showInfo, which read Locale.getDefault.
	        Locale.setDefault(MainActivity.locale);
	
	
        
            setContentView(R.layout.muscledetail);
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        Bundle extras = getIntent().getExtras();
	        // Views are looked up and filled only when an "id" extra is present; MainImageView
	        // starts this activity with that extra.
	        if (extras != null) {
	            mID = extras.getString("id");
	            if (mID != null) {
	                muscleData = MainActivity.muscleDataStore.getById(mID);
	
	                tvAction=(TextView)findViewById(R.id.muscledetail_tv_action);
	                tvReferral=(TextView)findViewById(R.id.muscledetail_tv_referral);
	                tvComments=(TextView)findViewById(R.id.muscledetail_tv_comment);
	                llInfo=(LinearLayout)findViewById(R.id.muscledetail_ll_info);
	                title=(TextView)findViewById(R.id.title);
	                tvOrigin=(TextView)findViewById(R.id.muscledetail_tv_origin);
	                tvInsertion=(TextView)findViewById(R.id.muscledetail_tv_insertion);
	                tvNerve=(TextView)findViewById(R.id.muscledetail_tv_nerve);
	                llPlayPideo=(LinearLayout)findViewById(R.id.muscledetail_ll_play_video);
	                muscleVideoData=MainActivity.muscleVideoDataStore.getById(mID);
	
	                // The video entry is shown only for English and only when video data exists
	                // for this id.
	                if(java.util.Locale.getDefault().getLanguage().equals("en")&&muscleVideoData!=null)
	                    llPlayPideo.setVisibility(View.VISIBLE);
	                else
	                llPlayPideo.setVisibility(View.GONE);
	                viewFlipper = (ViewFlipper) findViewById(R.id.detailImage);
	                  botdot=(LinearLayout)findViewById(R.id.botdot);
	              
	                 // load needs viewFlipper and botdot found above; the dot row is hidden when
	                 // there is exactly one image.
	                 load();
	                 botdot.setVisibility(dots.size() == 1 ? View.GONE :View.VISIBLE);
	                viewFlipper.setOnTouchListener(new View.OnTouchListener() {
	                    public boolean onTouch(View arg0, MotionEvent touchevent) {
	                        switch (touchevent.getAction()) {
	                            case MotionEvent.ACTION_DOWN: {
	
	                                lastX = touchevent.getX();
	                                break;
	                            }
	                            case MotionEvent.ACTION_UP: {
	                                float currentX = touchevent.getX();
	                                // With a single image no swipe flips anything.
	                                if(dots.size()==1)break;
	                                // A rightward swipe is ignored while the first child shows;
	                                // otherwise the flipper moves via showNext with the right
	                                // animations and the dot moves one toward the start, stopping
	                                // at 0.
	                                if (lastX < currentX) {
	                                    if (viewFlipper.getDisplayedChild() == 0)
	                                        break;
	                                    viewFlipper
	                                            .setInAnimation(AnimationUtils.loadAnimation(
	                                                    MuscleDetailActivity.this, R.anim.right_in));
	                                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
	                                            MuscleDetailActivity.this, R.anim.right_out));
	                                    viewFlipper.showNext();
	                                    if (index >0) {
	                                        dots.get(index).setNormal();
	                                        index--;
	                                        dots.get(index).setSelect();
	
	                                    }
	                                }
	
	                                // A leftward swipe is ignored while child 1 shows; otherwise
	                                // showPrevious runs with the left animations and the dot moves
	                                // one toward the end, capped at the last image. Equal X
	                                // values, as in a tap, change nothing.
	                                if (lastX > currentX) {
	                                    if (viewFlipper.getDisplayedChild() == 1)
	                                        break;
	                                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(
	                                            MuscleDetailActivity.this, R.anim.left_in));
	                                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
	                                            MuscleDetailActivity.this, R.anim.left_out));
	                                    viewFlipper.showPrevious();
	                                    if (index < muscleData.getImage().size()-1) {
	                                        dots.get(index).setNormal();
	                                        index++;
	                                        dots.get(index).setSelect();
	
	                                    }
	                                }
	                                break;
	                            }
	                        }
	
	                        // Every touch is consumed, so the flipper also receives the up event
	                        // that ends a swipe.
	                        return true;
	
	                    }
	
	                });
	                tvAction.setText(muscleData.getAction());
	                tvReferral.setText(muscleData.getReferral());
	                tvComments.setText(muscleData.getComment());
	                tvOrigin.setText(muscleData.getOrigin());
	                tvInsertion.setText(muscleData.getInsertion());
	                tvNerve.setText(muscleData.getNerve());
	                title.setText(muscleData.getName());
	            }
	        }
        }
        catch (Exception e)
        {
        	Log.e("MuscleDetail",e.toString());
        }

    }

    /**
     * Passes muscleVideoData as the "data" extra; the view that calls this is only visible when
     * that data exists.
     */
    public void nagativeToPlayVideo(View view) {
        Intent detailVideoIntent =new Intent(this, DetailVideosActivity.class);
        detailVideoIntent.putExtra("data", muscleVideoData);
        startActivity(detailVideoIntent);
    }

    /**
     * Each picture name is decoded from "muscles/" plus the name through MainActivity's stream
     * provider, stretched with FIT_XY and added to the flipper with one dot, keeping dots and
     * children in step.
     */
    public void load() {

        ArrayList<String> images =muscleData.getImage();
        for (int j=0;j< images.size();j++) {

            ImageView imgView = new ImageView(this);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);

            Bitmap b = BitmapFactory.decodeStream(MainActivity.dataStreamProvider.GetDataStreamAsset("muscles/" + muscleData.getImage().get(j)));

            imgView.setImageBitmap(b);
            viewFlipper.addView(imgView);
            DotSelect dot = new DotSelect(this);
            botdot.addView(dot);
            dots.add(dot);
        }
        // Highlights the first dot; an empty image list makes this get(0) throw, which onCreate's
        // catch logs.
        dots.get(0).setSelect();




    }

    public void showInfo(View view) {

        if (llInfo.getVisibility() == View.VISIBLE) {
            // Slides the visible panel from 0 to -1 parent height, moving it up out of view over
            // one second.
            TranslateAnimation animate = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                    0,
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                    -1);
            animate.setDuration(1000);
            llInfo.startAnimation(animate);

            // The panel is hidden and the dot row restored only when the animation ends, so the
            // slide stays visible while it runs.
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    botdot.setVisibility(dots.size() == 1 ? View.GONE :View.VISIBLE);
                    llInfo.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // Audio plays only for English; the asset path is "audios/en/" plus the muscle's audio
            // name.
            if(java.util.Locale.getDefault().getLanguage().equals("en"))
            {
                try{
                    MuscleData muscleData=MainActivity.muscleDataStore.getById(mID);
                    AssetFileDescriptor afd=getAssets().openFd("audios/en/"+muscleData.getAudio());
                    // The previous player is released first, so repeated opens keep at most one
                    // player.
                    if(player !=null)
                        player.release();
                    player=new MediaPlayer();
                    player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                    afd.close();
                    // prepare is synchronous, so start can follow at once.
                    player.prepare();
                    player.start();

                }catch (Exception ex)
                {
                    // Any failure while opening or playing shows the exception message in a
                    // dialog, and the panel still opens.
                    ProgressDialog dialog=new ProgressDialog(this);
                    dialog.setMessage(ex.getMessage());
                    dialog.show();
                    ex.printStackTrace();
                }
            }
            botdot.setVisibility(View.GONE);
            TranslateAnimation animate = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                    0,
                    Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT,
                    0);
            animate.setDuration(1000);
            // Made visible before the slide-in from -1 parent height to 0 so the panel is drawn
            // during the animation.
            llInfo.setVisibility(View.VISIBLE);
            llInfo.startAnimation(animate);

        }

    }
}
