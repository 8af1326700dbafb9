package com.rennofen.muscletriggerpoints;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.orhanobut.hawk.Hawk;
import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.DataStreamProvider;
import com.rennofen.muscletriggerpoints.core.MapInfoDataStore;
import com.rennofen.muscletriggerpoints.core.MuscleData;
import com.rennofen.muscletriggerpoints.core.MuscleDataStore;
import com.rennofen.muscletriggerpoints.core.MuscleVideoData;
import com.rennofen.muscletriggerpoints.core.MuscleVideoDataStore;
import com.rennofen.muscletriggerpoints.core.ZoneData;
import com.rennofen.muscletriggerpoints.core.ZoneDataStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Hosts both layouts. Each click handler that the layouts name branches on isLargeLayout, so every
 * handler has a small-screen path and a large-screen path.
 */
public class MainActivity extends Activity{
    /**
     * Language codes that have bundled data. onCreate fills the list, and loadBylanguage accepts
     * the device language only if it appears here.
     */
    static ArrayList<String> language;
    /**
     * Created inside the delayed runnable and null until then, so file reads in loadBylanguage and
     * the detail loaders must come after that runnable.
     */
    public static DataStreamProvider dataStreamProvider;
    public static MuscleDataStore muscleDataStore;
    public static MapInfoDataStore mapInfoDataStore;
    /**
     * Id of the muscle currently shown in the detail panel, or "" when a zone list is shown with
     * no muscle picked; restores compare it with curent_id.
     */
    public static String current_mus_id;
    /**
     * Id of the last muscle or zone loaded into the panel. When it equals current_mus_id a single
     * muscle is shown; otherwise it holds a zone id.
     */
    public static String curent_id;
    /**
     * Index of the highlighted child of right_img in a zone list. Restores reuse it to put the
     * highlight back after the list is rebuilt.
     */
    public static int currentSelected;
    public static ZoneDataStore zoneDataStore;
    public static MuscleVideoDataStore muscleVideoDataStore;

    /**
     * Shorter screen side in pixels, which does not depend on orientation; the SearchDialog
     * constructor receives it.
     */
    public static int mWidth;
    private ToggleButton toggleButton;
    /**
     * Looked up only in the large layout, so AudioClick touches it only on that path.
     */
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    /**
     * Filled by the runnable; the screen-size test and loadOverlay's target size both read its dpi
     * values.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    QuickAdapter<ZoneData> zoneDataQuickAdapter;
    QuickAdapter<MuscleVideoData> muscleVideoDataQuickAdapter;
    QuickAdapter<MuscleData> muscleDataQuickAdapter;

    /**
     * Full sorted lists that the search watchers filter, so clearing a search brings back every
     * entry rather than the last filtered set.
     */
    private ArrayList<ZoneData> zoneDatas;
    private ArrayList<MuscleData> muscleDatas;

    /**
     * Last items looked up. onClickPlayAudio takes the audio file name from muscleData, and
     * onClickPlayVideo sends muscleVideoData.
     */
    private static ZoneData zoneData;
    private static MuscleData muscleData;
    private static MuscleVideoData muscleVideoData;

    /**
     * The static views are reassigned by every loadGUI call. The large-layout ones are assigned
     * only when isLargeLayout is true.
     */
    private static TextView title;
    private static TextView aciton_detail;
    private static TextView referral_detail;
    private static TextView comment_detail;
    private static LinearLayout right_img;
    private static TextView title_list;
    private static SearchDialog searchDialog;
    private static LinearLayout tip;
    private static LinearLayout all_detail;
    private static TextView tvOrigin, tvInsertion, tvNerver;
    private static LinearLayout llLargeSetting;
    private static LinearLayout llLargeLanguage;
    private static LinearLayout llAbout;
    private static TextView tvAboutTitle;
    private static TextView tvAboutContent;
    private static LinearLayout llAboutUs;
    private static LinearLayout llAudio;
    private static LinearLayout llVideo;
    private static ListView lvVideo;
    public static ImageView imPlayAudio;
    private static LinearLayout llPlayVideo;
    private static Context context;
    private static LinearLayout llMainMenu;
    private static FrameLayout flMain;

    /**
     * Request code that onRequestPermissionsResult matches before it acts.
     */
    public static final int REQUEST_PERMISSION = 1234;
    /**
     * Created on the main thread, so the runnable it posts runs on the UI thread and may touch
     * views.
     */
    Handler NavigationHandler = new Handler();
    /**
     * Main setup, run two seconds after initData so the loading layout is visible first. It reads
     * files and builds the real UI.
     */
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                // mWidth takes the smaller of the two sides; for example 1080x1920 gives 1080 in
                // either orientation.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                mWidth = displaymetrics.widthPixels < displaymetrics.heightPixels ? displaymetrics.widthPixels : displaymetrics.heightPixels;

                dataStreamProvider = new DataStreamProvider();
                dataStreamProvider.mAssetManager = getAssets();
                dataStreamProvider.mFilesDir = getFilesDir();
                // Base path on external storage with the package name; it is the reason the
                // storage permission is requested first.
                dataStreamProvider.path = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/";
                // If opening MapInfo.xml throws, the trace is printed, mapInfoDataStore stays
                // unset and the rest of the setup still runs.
                mapInfoDataStore = new MapInfoDataStore(getAssets().open("data/MapInfo.xml"));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            // Diagonal in inches from pixels divided by dpi. For 1200x1920 at 213 dpi: 5.63 and
            // 9.01 inches give sqrt(31.7 + 81.2) ≈ 10.6, so the large layout is used. For
            // 1080x1920 at 420 dpi the diagonal is about 5.2, so the small one is used.
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            isLargeLayout = screenInches >= 7;

            // Small screens are held in portrait; loadGUI repeats this on every rebuild.
            if (!isLargeLayout){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Order matters here. loadBylanguage builds the stores that loadGUI reads to fill the
            // lists, and loadGUI assigns mainImageView and overlay, which setOverlay needs.
            loadBylanguage();
            loadGUI();

            setOverlay();

            // The large layout opens on a fixed muscle so the detail panel is not empty. Because
            // loadMuscleDetail sets both ids to it, later restores take the single-muscle branch.
            if (isLargeLayout) {
                curent_id = "Pectoralis Major";
                loadMuscleDetail(curent_id);
            }

            // The selection index is reset, and the dialog loadGUI just built is replaced by one
            // built on the static context.
            currentSelected = 0;
            searchDialog = new SearchDialog(context, mWidth);
        }
    };
    //region LANGUGE
    public static int LANGUGE_RETURN_CODE = 199;
    public static int OTHER_RETURN_CODE = 200;
    //endregion

    private MainImageView mainImageView;

    /**
     * Decided once in the runnable and false until then, so handlers that run earlier follow the
     * small-screen path.
     */
    public static boolean isLargeLayout = false;
    private Bitmap overlayBm;
    /**
     * overlay is the view that setImage swaps; imRotate and imSetting are not assigned in this
     * class.
     */
    public static ImageView overlay, imRotate, imSetting;
    private static ListView lv, lvZone, lvMuscle;
    private static LinearLayout llZoneMenu, llMuscle, llSetting, llLargeAudio, llAboutMenu;
    private static EditText etMuscleSearch, etZoneSearch;
    private static FrameLayout flMuscleSearch, flZoneSearch;
    private static TextView tvCancelZone, tvCancelMuscle;
    private static ImageButton ibClearSearchZone,ibClearSearchMuscle;

    /**
     * Starts as the device language, is replaced by loadBylanguage and by a language change, and
     * is applied to the resources by loadGUI.
     */
    public static Locale locale = new Locale(Locale.getDefault().getLanguage());

    private TranslateAnimation animateLeftOut;
    private TranslateAnimation animateLeftIn;
    private TranslateAnimation animationRightOut;
    private TranslateAnimation animationRightIn;

    /**
     * RotateClick acts only while this is true and clears it before rotating, which blocks
     * repeated rotations.
     */
    public static boolean canClick = true;

    public static boolean isScaleMuscleSearch = false;
    public static boolean isScaleZoneSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        language = new ArrayList<String>();
        language.add("fr");
        language.add("ja");
        language.add("zh");
        language.add("de");
        language.add("es");
        language.add("en");

        // Must run before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        }else {
            initData();
        }
    }

    /**
     * Although the runnable is posted first, it runs only after this method returns on the same
     * thread, so the adapters below already exist when loadGUI fills them.
     */
    public void initData(){
        NavigationHandler.postDelayed(runnable, 2000);

        // Binds a zone row as its name only.
        zoneDataQuickAdapter = new QuickAdapter<ZoneData>(this, R.layout.detail_item_muscle) {
            @Override
            protected void convert(BaseAdapterHelper helper, ZoneData item) {
                helper.setText(R.id.detail_item_zone_tv_name, item.getName());
            }
        };

        // Binds a muscle row as its name plus an image decoded from assets each time a row is
        // bound.
        muscleDataQuickAdapter = new QuickAdapter<MuscleData>(this, R.layout.detail_item_zone) {
            @Override
            protected void convert(BaseAdapterHelper helper, MuscleData item) {
                ImageView im = helper.getView(R.id.detail_item_im);
                helper.setText(R.id.detail_item_zone_tv_name, item.getName());
                // Only the first image is shown; a muscle with no images shows none.
                if (item.getImage().size() > 0) {
                    // The try-with-resources block closes the asset stream after decoding. On a
                    // failed open the trace is printed and the row keeps whatever image it had.
                    try (InputStream is = getAssets().open("muscles/" + item.getImage().get(0))) {
                        Drawable drawable = Drawable.createFromStream(is, null);
                        im.setImageDrawable(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    im.setImageDrawable(null);
                }
            }
        };

        // A video row always opens an image; unlike the muscle adapter it does not check whether
        // an image name is present.
        muscleVideoDataQuickAdapter = new QuickAdapter<MuscleVideoData>(this, R.layout.detail_item_zone) {
            @Override
            protected void convert(BaseAdapterHelper helper, MuscleVideoData item) {
                ImageView im = helper.getView(R.id.detail_item_im);
                helper.setText(R.id.detail_item_zone_tv_name, item.getName());
                try (InputStream is = getAssets().open("muscles/" + item.getImage())) {
                    Drawable drawable = Drawable.createFromStream(is, null);
                    im.setImageDrawable(drawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        // Offsets are in parent widths. LeftIn slides from -1 (off the left) to 0, LeftOut from 0
        // to 1 (off the right), RightIn from 1 to 0 and RightOut from 0 to -1; each takes 500 ms.
        animateLeftIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animateLeftIn.setDuration(500);

        // Opening a settings sub-panel pairs LeftOut on the menu with LeftIn on the panel, and
        // each back handler pairs RightIn with RightOut.
        animateLeftOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animateLeftOut.setDuration(500);

        animationRightIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animationRightIn.setDuration(500);

        animationRightOut = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animationRightOut.setDuration(500);

        // Volume keys adjust the music stream, which carries the audio clips.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Hawk must be built before the Hawk.contains and Hawk.get calls below.
        Hawk.init(context).build();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // With no saved setting the system mute and volume are left as they are. A saved true
        // mutes the stream; a saved false unmutes it and applies the saved volume if one exists.
        if (Hawk.contains(Constants.REMEBER_AUDIO_SETTING)){
            if ((Boolean) Hawk.get(Constants.REMEBER_AUDIO_SETTING)){
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                if (Hawk.contains(Constants.AUDIO_VOLUME)){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (Integer) Hawk.get(Constants.AUDIO_VOLUME),0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (llSetting != null){
                llSetting.setVisibility(View.GONE);
            }
            if (!isLargeLayout){
                findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                if (llMainMenu != null){
                    llMainMenu.setVisibility(View.VISIBLE);
                }
                if (flMain != null){
                    flMain.setVisibility(View.VISIBLE);
                }
                if (llAboutMenu != null){
                    llAboutMenu.setVisibility(View.GONE);
                }
                if (llZoneMenu != null){
                    llZoneMenu.setVisibility(View.GONE);
                }
                if (llMuscle != null){
                    llMuscle.setVisibility(View.GONE);
                }

                // The overlay is reloaded only when the category actually changes, which avoids
                // decoding the same bitmap again.
                if (mainImageView != null && mainImageView.category != null) {
                    if (!mainImageView.category.equals("Muscle")) {
                        mainImageView.changeCategory("Muscle");
                        setOverlay();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity Exception", e.toString());
        }
    }

    /**
     * A saved choice in language.txt wins. When the file reads as empty the device language is
     * used if supported, so a device set to "it" falls back to "en". The three stores are then
     * rebuilt for that code.
     */
    private void loadBylanguage() {
        String location = dataStreamProvider.ReadTextFile("language.txt");
        if (location.length() == 0) {
            String local = Locale.getDefault().getLanguage();
            if (language.contains(local)) {
                location = local;
            } else {
                location = "en";
            }
        }

        locale = new Locale(location);

        muscleDataStore = new MuscleDataStore("data/Muscles.xml", dataStreamProvider, location);
        zoneDataStore = new ZoneDataStore("data/Zones.xml", dataStreamProvider, location);
        muscleVideoDataStore = new MuscleVideoDataStore("data/VideoMuscles.xml", dataStreamProvider, location);
    }

    //region MAIN MENU METHOD
    public void MuscleClick(View view) {
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);

        llZoneMenu.setVisibility(View.GONE);
        llMuscle.setVisibility(View.GONE);

        if (!mainImageView.category.equals("Muscle")) {
            mainImageView.changeCategory("Muscle");
            setOverlay();
        }
    }

    /**
     * Same as MuscleClick but switches to the Zone category and its overlays.
     */
    public void ZoneClick(View view) {
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        llZoneMenu.setVisibility(View.GONE);
        llMuscle.setVisibility(View.GONE);

        if (!mainImageView.category.equals("Zone")) {
            mainImageView.changeCategory("Zone");
            setOverlay();
        }
    }

    /**
     * On large screens the zone panel toggles and the settings panel closes. On small screens the
     * list replaces the main layout, and tapping again while it is open does nothing, so
     * onBackPressed or MuscleClick must bring the body back.
     */
    public void ZoneMenuClick(View view) {
        llMuscle.setVisibility(View.GONE);
        if (isLargeLayout) {
            llSetting.setVisibility(View.GONE);
            llZoneMenu.setVisibility(llZoneMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            if (llZoneMenu.getVisibility() == View.GONE) {
                llZoneMenu.setVisibility(View.VISIBLE);
                findViewById(R.id.mainLayout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of ZoneMenuClick for the muscle list.
     */
    public void MuscleListClick(View view) {
        llZoneMenu.setVisibility(View.GONE);
        if (isLargeLayout) {
            llSetting.setVisibility(View.GONE);
            llMuscle.setVisibility(llMuscle.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            if (llMuscle.getVisibility() == View.GONE) {
                llMuscle.setVisibility(View.VISIBLE);
                findViewById(R.id.mainLayout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes all three large-screen panels when the area outside them is tapped.
     */
    public void onClickOutSide(View view) {
        llSetting.setVisibility(View.GONE);
        llZoneMenu.setVisibility(View.GONE);
        llMuscle.setVisibility(View.GONE);
    }

    /**
     * Builds a name-sorted, case-insensitive copy of every video. Small screens send the list to
     * VideosActivity as an extra; large screens slide the video panel in and show the list there.
     */
    public void onClickVideo(View view) {
        final ArrayList<MuscleVideoData> muscleVideoDatas = new ArrayList<MuscleVideoData>(muscleVideoDataStore.getAll());
        Collections.sort(muscleVideoDatas, new Comparator<MuscleVideoData>(){
            public int compare(MuscleVideoData z1, MuscleVideoData z2)
            {
                return z1.getName().compareToIgnoreCase(z2.getName());
            }
        });

        if (!isLargeLayout) {
            Intent intent = new Intent(this, VideosActivity.class);
            intent.putExtra("video", muscleVideoDatas);
            startActivity(intent);
        }else{
            llLargeSetting.setVisibility(View.GONE);
            llVideo.setVisibility(View.VISIBLE);

            llLargeSetting.startAnimation(animateLeftOut);
            llVideo.startAnimation(animateLeftIn);

            muscleVideoDataQuickAdapter.clear();
            muscleVideoDataQuickAdapter.addAll(muscleVideoDatas);

            lvVideo.setAdapter(muscleVideoDataQuickAdapter);
            muscleVideoDataQuickAdapter.notifyDataSetChanged();
            // The listener reads the row's item from the list's adapter and opens its detail
            // activity; the settings panel is closed first so it is not open on return.
            lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MuscleVideoData item = (MuscleVideoData) lvVideo.getItemAtPosition(position);
                    llSetting.setVisibility(View.GONE);
                    Intent intent = new Intent(MainActivity.this,DetailVideosActivity.class);
                    intent.putExtra("data", item);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Sends the video found by the last muscle detail load. The button is visible only when that
     * lookup succeeded and the language is "en".
     */
    public void onClickPlayVideo(View view){
        Intent intent = new Intent(this,DetailVideosActivity.class);
        intent.putExtra("data", muscleVideoData);
        startActivity(intent);
    }

    /**
     * Reverses onClickVideo's slide: the settings menu comes back from the right and the video
     * panel leaves to the left.
     */
    public void onClickBackVideo(View view) {
        llLargeSetting.setVisibility(View.VISIBLE);
        llVideo.setVisibility(View.GONE);

        llLargeSetting.startAnimation(animationRightIn);
        llVideo.startAnimation(animationRightOut);
    }
    //endregion

    private void setOverlay() {
        if (mainImageView.category.equals("Muscle")) {
            if (mainImageView.isfront.equals("true"))
                setImage(overlay, R.drawable.muscle_front);
            else
                setImage(overlay, R.drawable.muscle_back);
        }
        else {
            if (mainImageView.isfront.equals("true")) {
                setImage(overlay, R.drawable.zonefront);
            } else {
                setImage(overlay, R.drawable.zoneback);
            }
        }
    }

    /**
     * Decodes in two passes. The first pass reads bounds only, then the loop doubles scale while
     * half the image at that scale still reaches REQUIRED_SIZE on both sides, and the last
     * doubling is undone. For a 2048x2048 image with REQUIRED_SIZE 320, scale goes to 4 (since
     * 2048/4/2 = 256 < 320) and back to 2, so a 1024x1024 bitmap is decoded.
     */
    public void loadOverlay(int id) {
        final int REQUIRED_SIZE = (int) Math.min(dm.xdpi, dm.ydpi);

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getResources().openRawResource(id), null, o);
        int scale = 1;
        while (true) {
            if (o.outWidth / scale / 2 >= REQUIRED_SIZE
                    && o.outHeight / scale / 2 >= REQUIRED_SIZE)
                scale *= 2;
            else
                break;
        }
        // An image already smaller than the target ends with scale 0, and BitmapFactory treats
        // sample sizes below 1 as 1.
        scale /= 2;

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        o2.inPreferredConfig = Bitmap.Config.RGB_565;
        // The resource is opened again because the bounds pass consumed the first stream. RGB_565
        // stores 2 bytes per pixel instead of 4.
        overlayBm = BitmapFactory.decodeStream(getResources().openRawResource(id), null, o2);
        overlay.setImageBitmap(overlayBm);
    }

    public void unloadOverlay() {
        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        if (overlay != null) {
            overlay.setImageBitmap(null);
        }
        if (overlayBm != null) {
            overlayBm.recycle();
        }
        overlayBm = null;
    }

    /**
     * Frees the previous overlay bitmap and then decodes into i, which becomes the overlay view
     * from then on.
     */
    public void setImage(ImageView i, int sourceid) {
        unloadOverlay();
        overlay = i;
        loadOverlay(sourceid);
    }

    //region MAIN BOTTOM METHOD
    public void SearchClick(View view) {
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        searchDialog.show();
    }

    /**
     * The overlay is hidden while the body turns. setOverlay runs after rotate so it reads isfront
     * as rotate leaves it.
     */
    public void RotateClick(View view) {
        findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
        if (canClick) {
            canClick = false;
            overlay.setVisibility(View.INVISIBLE);
            mainImageView.rotate();
            setOverlay();
        }
    }
    //endregion

    public void AboutClick(View view) {
        if (!isLargeLayout) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            startActivity(intent);
        } else {
            llLargeSetting.setVisibility(View.GONE);
            llAboutUs.setVisibility(View.VISIBLE);

            llLargeSetting.startAnimation(animateLeftOut);
            llAboutUs.startAnimation(animateLeftIn);
        }
    }

    /**
     * Reverses AboutClick's slide.
     */
    public void onAboutUsBack(View view) {
        llLargeSetting.setVisibility(View.VISIBLE);
        llAboutUs.setVisibility(View.GONE);

        llLargeSetting.startAnimation(animationRightIn);
        llAboutUs.startAnimation(animationRightOut);
    }

    /**
     * Large screens set the slider's range and position from the music stream each time the panel
     * opens, and attach the listeners again each time; any failure is printed and the panel stays
     * open.
     */
    public void AudioClick(View view) {
        if (!isLargeLayout) {
            Intent intent = new Intent(this, AudioActivity.class);
            startActivity(intent);
        } else {
            llLargeSetting.setVisibility(View.GONE);
            llAudio.setVisibility(View.VISIBLE);

            llAudio.startAnimation(animateLeftIn);
            llLargeSetting.startAnimation(animateLeftOut);

            try {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        toggleButton.setChecked(progress == 0);
                    }
                });

                toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Checked means muted, so the volume is set to 0; unchecking restores the
                    // slider's position, for example 7 of 15.
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toggleButton.isChecked() ? 0 : volumeSeekbar.getProgress(), 0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses the audio panel's slide.
     */
    public void onClickBackAudio(View view) {
        llLargeSetting.setVisibility(View.VISIBLE);
        llAudio.setVisibility(View.GONE);

        llLargeSetting.startAnimation(animationRightIn);
        llAudio.startAnimation(animationRightOut);
    }

    /**
     * Small screens get the choice back through onActivityResult. Large screens show an in-place
     * list whose local language list shadows the static field and stays in step with the display
     * names, so position 5 maps "English" to "en".
     */
    public void ChangeLanguage(View view) {
        if (!isLargeLayout) {
            Intent intent = new Intent(this, LanguageActivity.class);
            intent.putExtra("lang",Locale.getDefault().getLanguage());
            startActivityForResult(intent, LANGUGE_RETURN_CODE);
        } else {
            llLargeSetting.setVisibility(View.GONE);
            llLargeLanguage.setVisibility(View.VISIBLE);

            llLargeSetting.startAnimation(animateLeftOut);
            llLargeLanguage.startAnimation(animateLeftIn);

            ArrayList<String> list = new ArrayList<String>();
            final ArrayList<String> language = new ArrayList<String>();

            list.add("Français");language.add("fr");
            list.add("日本の");language.add("ja");
            list.add("中国的");language.add("zh");
            list.add("Deutsch");language.add("de");
            list.add("Español");language.add("es");
            list.add("English");language.add("en");

            QuickAdapter<String> languageAdapter = new QuickAdapter<String>(this, R.layout.detail_item_language) {
                @Override
                protected void convert(BaseAdapterHelper helper, String item) {
                    helper.setText(R.id.detail_item_languege_tv_name, item);
                }
            };
            languageAdapter.clear();
            languageAdapter.addAll(list);

            lv = (ListView) findViewById(R.id.lang);
            lv.setAdapter(languageAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Intent intent = new Intent();
                    intent.putExtra("data-transfer", language.get(position));
                    // The result path is called directly with LANGUGE_RETURN_CODE and the chosen
                    // code under "data-transfer", so both layouts share one reload routine.
                    onActivityResult(LANGUGE_RETURN_CODE, 0, intent);
                }
            });
        }
    }

    /**
     * Reverses the language panel's slide.
     */
    public void clickLanguageBack(View view){
        llLargeSetting.setVisibility(View.VISIBLE);
        llLargeLanguage.setVisibility(View.GONE);

        llLargeLanguage.startAnimation(animationRightOut);
        llLargeSetting.startAnimation(animationRightIn);
    }

    /**
     * Opens a mail chooser with a fixed recipient and an empty subject and body; the rfc822 type
     * limits the choice to mail apps.
     */
    public void onClickContact(View view){
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contact@muscleapp.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        startActivity(Intent.createChooser(i, "Send Email"));
    }

    /**
     * Small screens pass true for IsIntructions to the shared text activity. Large screens fill
     * the about panel with the instructions string.
     */
    public void onClickInstructions(View view){
        if (!isLargeLayout) {
            Intent intent = new Intent(this, AboutActivityRewrite.class);
            intent.putExtra("IsIntructions",true);
            startActivity(intent);
        } else {
            llLargeSetting.setVisibility(View.GONE);
            llAbout.setVisibility(View.VISIBLE);

            tvAboutTitle.setText("Intruction");
            tvAboutContent.setText(R.string.AppInstructionsContent);

            llAbout.startAnimation(animateLeftIn);
            llLargeSetting.startAnimation(animateLeftOut);
        }
    }

    /**
     * Shared back handler for both texts shown in the about panel.
     */
    public void onClickBackAbout(View view) {
        llLargeSetting.setVisibility(View.VISIBLE);
        llAbout.setVisibility(View.GONE);

        llLargeSetting.startAnimation(animationRightIn);
        llAbout.startAnimation(animationRightOut);
    }

    /**
     * Same panel as onClickInstructions, with false for the small screen and trigger-point text
     * for the large one.
     */
    public void onClickTriggerPoints(View view){
        if (!isLargeLayout) {
            Intent intent = new Intent(this, AboutActivityRewrite.class);
            intent.putExtra("IsIntructions",false);
            startActivity(intent);
        } else {
            llLargeSetting.setVisibility(View.GONE);
            llAbout.setVisibility(View.VISIBLE);

            tvAboutTitle.setText("Trigger Points");
            tvAboutContent.setText(R.string.TriggerPointsContent);

            llAbout.startAnimation(animateLeftIn);
            llLargeSetting.startAnimation(animateLeftOut);
        }
    }

    /**
     * Converts dp to pixels with the static context's density and truncates the result; for
     * example 10 dp at density 2.0 gives 20.
     */
    public static int ConvertDpToPixel(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                value, context.getResources().getDisplayMetrics());
    }

    /**
     * Fills the large-layout panel for one muscle and rebuilds the image strip from its images.
     * Portrait stacks full-width images with bottom margins, while landscape lays them side by
     * side at full height. The large-layout static views must already be assigned.
     */
    public static void loadMuscleDetail(String id) {
        tip.setVisibility(View.GONE);
        all_detail.setVisibility(View.VISIBLE);
        muscleData = muscleDataStore.getById(id);
        title.setText(muscleData.getName());
        aciton_detail.setText(muscleData.getAction());
        referral_detail.setText(muscleData.getReferral());
        comment_detail.setText(muscleData.getComment());

        tvOrigin.setText(muscleData.getOrigin());
        tvInsertion.setText(muscleData.getInsertion());
        tvNerver.setText(muscleData.getNerve());

        ArrayList<String> images = muscleData.getImage();
        right_img.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ConvertDpToPixel(5), ConvertDpToPixel(0), ConvertDpToPixel(5), ConvertDpToPixel(10));

        LinearLayout.LayoutParams params_land = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params_land.setMargins(ConvertDpToPixel(0), ConvertDpToPixel(5), ConvertDpToPixel(10), ConvertDpToPixel(5));

        title_list.setVisibility(View.GONE);
        for (int i = 0; i < images.size(); i++) {
            ImageView imgView = new ImageView(right_img.getContext());

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imgView.setLayoutParams(params_land);
            } else {
                imgView.setLayoutParams(params);
            }
            imgView.setAdjustViewBounds(true);
            // Each image is decoded at full size from the asset stream; muscleData was just set
            // above, so this list is the same one as images.
            imgView.setImageBitmap(BitmapFactory.decodeStream(dataStreamProvider.GetDataStreamAsset("muscles/" + muscleData.getImage().get(i))));
            right_img.addView(imgView);
        }

        // Slides the strip down from one parent height above. The duration grows by 400 ms per
        // image, so 3 images take 1200 ms and a muscle with none takes 0 ms.
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -1,
                Animation.RELATIVE_TO_PARENT, 0);
        animate.setDuration(images.size() * 400);

        right_img.startAnimation(animate);

        // Setting both ids to the same value marks a single muscle shown, which the restore code
        // in onActivityResult and onConfigurationChanged checks.
        current_mus_id = id;
        curent_id = id;
        muscleVideoData = muscleVideoDataStore.getById(id);
        if (Locale.getDefault().getLanguage().equals("en") && muscleVideoData != null){
            llPlayVideo.setVisibility(View.VISIBLE);
        }else{
            llPlayVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a zone: the tip replaces the detail text and the strip becomes one name-and-image card
     * per muscle, each clickable. current_mus_id is left for the caller to set, as the zone list
     * click sets it to "".
     */
    public static void loadZoneDetail(String id) {
        tip.setVisibility(View.VISIBLE);
        all_detail.setVisibility(View.GONE);
        zoneData = zoneDataStore.getById(id);
        right_img.removeAllViews();
        title_list.setVisibility(View.VISIBLE);
        title_list.setText(zoneData.getName());

        for (int i = 0; i < zoneData.getMuscle().size(); i++) {

            View v = LayoutInflater.from(context).inflate(R.layout.text_image, null);
            // Each card looks up its muscle by id and shows only the first image, so every muscle
            // in a zone is expected to have at least one image.
            muscleData = muscleDataStore.getById(zoneData.getMuscle().get(i));
            TextView tv = (TextView) v.findViewById(R.id.name_image);
            tv.setText(muscleData.getName());
            ImageView img = (ImageView) v.findViewById(R.id.image_image);
            img.setImageBitmap(BitmapFactory.decodeStream(dataStreamProvider.GetDataStreamAsset("muscles/" + muscleData.getImage().get(0))));
            addImageClick(img, zoneData.getMuscle().get(i), i);

            // Landscape drops the top padding; portrait pads all four sides by 5 dp.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                v.setPadding(ConvertDpToPixel(5), ConvertDpToPixel(0), ConvertDpToPixel(5), ConvertDpToPixel(5));
            } else {
                v.setPadding(ConvertDpToPixel(5), ConvertDpToPixel(5), ConvertDpToPixel(5), ConvertDpToPixel(5));
            }

            right_img.addView(v);
        }
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, -1,
                Animation.RELATIVE_TO_PARENT, 0);
        // Same slide-in as loadMuscleDetail, at 400 ms per muscle card.
        animate.setDuration(zoneData.getMuscle().size() * 400);
        right_img.startAnimation(animate);
        curent_id = id;
    }

    /**
     * index is the child in right_img that is highlighted on click. curent_id is left unchanged, so
     * the zone remains what gets restored after a rebuild.
     */
    static void addImageClick(ImageView img, final String id, final int index) {
        // A tap moves the highlight to this card and fills the detail text for its muscle, while
        // the zone list stays in place.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tip.setVisibility(View.GONE);
                all_detail.setVisibility(View.VISIBLE);
                // The previous selection may belong to a zone with more muscles than the current one
                View previous = right_img.getChildAt(currentSelected);
                if (previous != null) {
                    previous.setBackgroundColor(Color.BLACK);
                }
                currentSelected = index;
                // index is this card's position in right_img as built by loadZoneDetail, so the
                // child exists while that list is shown.
                right_img.getChildAt(currentSelected).setBackgroundColor(Color.parseColor("#92B83E"));
                muscleData = muscleDataStore.getById(id);
                title.setText(muscleData.getName());
                aciton_detail.setText(muscleData.getAction());
                referral_detail.setText(muscleData.getReferral());
                comment_detail.setText(muscleData.getComment());

                tvOrigin.setText(muscleData.getOrigin());
                tvInsertion.setText(muscleData.getInsertion());
                tvNerver.setText(muscleData.getNerve());

                // Only current_mus_id changes, so the two ids now differ and a restore rebuilds
                // the zone and then reselects this muscle.
                current_mus_id = id;
                muscleVideoData = muscleVideoDataStore.getById(id);
                if (Locale.getDefault().getLanguage().equals("en") && muscleVideoData != null){
                    llPlayVideo.setVisibility(View.VISIBLE);
                }else{
                    llPlayVideo.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == LANGUGE_RETURN_CODE){
            if (data != null){
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading, please wait...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                String return_data = data.getStringExtra("data-transfer");
                dataStreamProvider.WriteTextFile("language.txt", return_data);
                locale = new Locale(return_data);

                mainImageView.setLanguage(return_data);

                // loadGUI inflates a new MainImageView, so the category and side are saved before
                // it runs and set back afterwards.
                String current = mainImageView.category;
                String isfront = mainImageView.isfront;

                muscleDataStore = new MuscleDataStore("data/Muscles.xml", dataStreamProvider, return_data);
                zoneDataStore = new ZoneDataStore("data/Zones.xml", dataStreamProvider, return_data);

                loadGUI();

                mainImageView.category = current;
                mainImageView.isfront = isfront;
                // goTo receives 0 for the front or 15 for the back, the same two values passed to
                // initialize in loadGUI.
                if (mainImageView.isfront.equals("true"))
                    mainImageView.getRotationImageView().goTo(0);
                else mainImageView.getRotationImageView().goTo(15);
                setOverlay();

                if (isLargeLayout) {
                    // Equal ids mean one muscle was shown, so it is loaded again. Otherwise the
                    // zone is rebuilt, and if a muscle in it had been picked its text and
                    // highlight return. For example, after a zone is chosen current_mus_id is "",
                    // and after one of its cards is tapped it holds that muscle's id.
                    if (current_mus_id.equals(curent_id)) {
                        final MuscleData muscleData = muscleDataStore.getById(curent_id);
                        loadMuscleDetail(muscleData.getId());
                    } else {
                        final ZoneData zoneData = zoneDataStore.getById(curent_id);
                        loadZoneDetail(zoneData.getId());
                        if (!current_mus_id.equals("")) {
                            tip.setVisibility(View.GONE);
                            all_detail.setVisibility(View.VISIBLE);
                            muscleData = muscleDataStore.getById(current_mus_id);
                            title.setText(muscleData.getName());
                            aciton_detail.setText(muscleData.getAction());
                            referral_detail.setText(muscleData.getReferral());
                            comment_detail.setText(muscleData.getComment());
                            tvOrigin.setText(muscleData.getOrigin());
                            tvInsertion.setText(muscleData.getInsertion());
                            tvNerver.setText(muscleData.getNerve());
                            // currentSelected still holds the index from the last card tap, and it
                            // matches the rebuilt list because the zone's muscles come back in the
                            // same order.
                            right_img.getChildAt(currentSelected).setBackgroundColor(Color.parseColor("#92B83E"));
                            muscleVideoData = muscleVideoDataStore.getById(current_mus_id);
                            if (Locale.getDefault().getLanguage().equals("en") && muscleVideoData != null) {
                                llPlayVideo.setVisibility(View.VISIBLE);
                            } else {
                                llPlayVideo.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mainImageView != null){
            String current = mainImageView.category;
            String isfront = mainImageView.isfront;

            loadGUI();

            mainImageView.category = current;
            mainImageView.isfront = isfront;
            mainImageView.getRotationImageView().goTo(mainImageView.isfront.equals("true") ? 0 : 15);
            setOverlay();

            if (isLargeLayout) {
                if (current_mus_id.equals(curent_id)) {
                    final MuscleData muscleData = muscleDataStore.getById(curent_id);
                    loadMuscleDetail(muscleData.getId());
                } else {
                    final ZoneData zoneData = zoneDataStore.getById(curent_id);
                    loadZoneDetail(zoneData.getId());
                    if (!current_mus_id.equals("")) {
                        tip.setVisibility(View.GONE);
                        all_detail.setVisibility(View.VISIBLE);
                        muscleData = muscleDataStore.getById(current_mus_id);
                        title.setText(muscleData.getName());
                        aciton_detail.setText(muscleData.getAction());
                        referral_detail.setText(muscleData.getReferral());
                        comment_detail.setText(muscleData.getComment());
                        tvOrigin.setText(muscleData.getOrigin());
                        tvInsertion.setText(muscleData.getInsertion());
                        tvNerver.setText(muscleData.getNerve());
                        right_img.getChildAt(currentSelected).setBackgroundColor(Color.parseColor("#92B83E"));
                        muscleVideoData = muscleVideoDataStore.getById(current_mus_id);
                        if (Locale.getDefault().getLanguage().equals("en") && muscleVideoData != null){
                            llPlayVideo.setVisibility(View.VISIBLE);
                        }else{
                            llPlayVideo.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Small screens swap the title and the main area for the about menu, which onBackPressed
     * undoes. Large screens toggle the settings panel and close the two list panels.
     */
    public void onSettingClick(View view){
        if (!isLargeLayout) {
            llSetting.setVisibility(View.VISIBLE);
            llMainMenu.setVisibility(View.GONE);
            flMain.setVisibility(View.GONE);
            llAboutMenu.setVisibility(View.VISIBLE);
        }else{
            llZoneMenu.setVisibility(View.GONE);
            llMuscle.setVisibility(View.GONE);
            llSetting.setVisibility(llSetting.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Plays the current muscle's clip from the English audio folder, which is why the play button
     * is shown only for "en". Each tap starts a new player, and any failure, such as a missing
     * file, is printed.
     */
    public void onClickPlayAudio(View view){
        try {
            AssetFileDescriptor afd = getAssets().openFd("audios/" + "en/" + muscleData.getAudio());
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The caller may close the descriptor as soon as setDataSource returns, so closing it
            // here does not cut off playback.
            afd.close();
            // Nothing else holds the player, so it lets itself go when the audio ends.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            player.prepare();
            player.start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inflates the layout for the current size and wires every shared view, list and search field.
     * Both the first start and each rebuild call it, so it must not depend on views from an
     * earlier layout.
     */
    private void loadGUI(){
        if (!isLargeLayout){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The locale is applied to the base resources before setContentView, so the inflated
        // layout reads its strings in the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        if(isLargeLayout) {
            setContentView(R.layout.activity_main_large);
            mainImageView = (MainImageView) findViewById(R.id.mainImageView);
        }
        else {
            setContentView(R.layout.activity_main);
            mainImageView = (MainImageView) findViewById(R.id.mainImageView);
        }
        // The image view is told the language now in force, which loadBylanguage or a language
        // change may have just set.
        mainImageView.setLanguage(Locale.getDefault().getLanguage());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overlay = (ImageView)findViewById(R.id.overlay);
        mainImageView.setMapinfo(mapInfoDataStore);
        // Sets up the rotating image from nav001 with 16 and the stops 0 and 15, the values that
        // the restore code later passes to goTo.
        mainImageView.initialize(R.drawable.nav001, 16, new int[] { 0, 15 });
        searchDialog = new SearchDialog(this, mWidth);

        // Only the large layout holds the detail panel and the settings sub-panels, so these
        // fields are assigned only here.
        if (isLargeLayout){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            title = (TextView) findViewById(R.id.title);
            aciton_detail = (TextView) findViewById(R.id.actionDetail);
            referral_detail = (TextView) findViewById(R.id.referralDetail);
            comment_detail = (TextView) findViewById(R.id.commentDetail);
            right_img = (LinearLayout) findViewById(R.id.list_img);
            title_list = (TextView) findViewById(R.id.title_list);
            tip = (LinearLayout) findViewById(R.id.tip);
            all_detail = (LinearLayout) findViewById(R.id.all_detail);
            tvOrigin = (TextView) findViewById(R.id.originDetail);
            tvInsertion = (TextView) findViewById(R.id.insertionDetail);
            tvNerver = (TextView) findViewById(R.id.neverDetail);
            llLargeSetting = (LinearLayout) findViewById(R.id.activity_main_ll_large_setting);
            llLargeLanguage = (LinearLayout) findViewById(R.id.activity_main_ll_language);
            llAbout = (LinearLayout) findViewById(R.id.main_about);
            tvAboutTitle = (TextView) findViewById (R.id.main_about_title);
            tvAboutContent = (TextView) findViewById(R.id.main_about_content);
            llAboutUs = (LinearLayout) findViewById(R.id.main_ll_about_us);
            llAudio = (LinearLayout) findViewById(R.id.main_ll_audio);
            llVideo = (LinearLayout) findViewById(R.id.main_ll_video);
            lvVideo = (ListView) findViewById (R.id.main_lv_video);
            imPlayAudio = (ImageView) findViewById (R.id.main_play_audio);
            llPlayVideo = (LinearLayout) findViewById (R.id.main_play_video);
            // The audio button appears only in English because clips are read only from the "en"
            // folder.
            imPlayAudio.setVisibility(Locale.getDefault().getLanguage().equals("en") ? View.VISIBLE : View.GONE);
            tvAboutContent.setMovementMethod(new ScrollingMovementMethod());
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            toggleButton = (ToggleButton) findViewById(R.id.activity_audio);
            volumeSeekbar = (SeekBar) findViewById(R.id.activity_audio_sb_volume);

            // The fill mode of the body image follows orientation on large screens; small screens
            // always use (true, true).
            if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                ((MainImageView)findViewById(R.id.mainImageView)).setFillType(false, true);
            }else{
                ((MainImageView)findViewById(R.id.mainImageView)).setFillType(true, false);
            }
        }else{
            ((MainImageView)findViewById(R.id.mainImageView)).setFillType(true, true);
            llMainMenu = (LinearLayout) findViewById(R.id.activity_main_ll_main_title);
            flMain = (FrameLayout) findViewById(R.id.activity_main_fl_main);
            llAboutMenu = (LinearLayout) findViewById(R.id.activity_main_ll_about);
            // The about menu starts hidden and onSettingClick shows it.
            llAboutMenu.setVisibility(View.GONE);
        }
        // These views exist in both layouts, so they are looked up on either path.
        llLargeAudio = (LinearLayout) findViewById(R.id.activity_main_ll_audio);
        llZoneMenu = (LinearLayout) findViewById(R.id.activity_main_zone_menu);
        lvZone = (ListView) findViewById(R.id.activity_main_lv_zones);
        llMuscle = (LinearLayout) findViewById(R.id.activity_main_muscle_menu);
        lvMuscle = (ListView) findViewById(R.id.activity_main_lv_muscle);
        tvCancelMuscle = (TextView) findViewById(R.id.activity_main_tv_cancel);
        flMuscleSearch = (FrameLayout) findViewById(R.id.activity_main_fl_muscle_search);
        flZoneSearch = (FrameLayout) findViewById(R.id.activity_main_fl_zone_search);
        tvCancelZone = (TextView) findViewById(R.id.activity_main_tv_cancel_zone_search);
        ibClearSearchZone = (ImageButton) findViewById(R.id.activity_main_clear_search_zone);
        ibClearSearchMuscle = (ImageButton) findViewById(R.id.activity_main_clear_search_muscle);
        llSetting = (LinearLayout) findViewById(R.id.activity_main_ll_setting);
        llSetting.setVisibility(View.GONE);
        etZoneSearch = (EditText)findViewById(R.id.activity_main_im_zone_search);
        etZoneSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Filters the full zone list by case-insensitive substring match on the name; for
            // example "del" keeps "Deltoid", and empty text keeps every zone.
            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<ZoneData> searchZoneResult = new ArrayList<ZoneData>();
                for (ZoneData item : zoneDatas){
                    if (item.getName().toLowerCase().contains(etZoneSearch.getText().toString().toLowerCase())){
                        searchZoneResult.add(item);
                    }
                }
                zoneDataQuickAdapter.clear();
                zoneDataQuickAdapter.addAll(searchZoneResult);
                lvZone.setAdapter(zoneDataQuickAdapter);
            }
        });

        ibClearSearchZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etZoneSearch.setText("");
            }
        });

        // Adds the widening search box and cancel label to the zone search.
        ScaleSearchAnimation(flZoneSearch, tvCancelZone, etZoneSearch);

        etMuscleSearch = (EditText) findViewById(R.id.activity_main_im_muscle_search);
        etMuscleSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<MuscleData> searchMuscleResult = new ArrayList<MuscleData>();
                for (MuscleData item : muscleDatas){
                    if (item.getName().toLowerCase().contains(etMuscleSearch.getText().toString().toLowerCase())){
                        searchMuscleResult.add(item);
                    }
                }
                muscleDataQuickAdapter.clear();
                muscleDataQuickAdapter.addAll(searchMuscleResult);
                lvMuscle.setAdapter(muscleDataQuickAdapter);
            }
        });

        ibClearSearchMuscle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMuscleSearch.setText("");
            }
        });

        ScaleSearchAnimation(flMuscleSearch, tvCancelMuscle, etMuscleSearch);

        // On large screens, clearing current_mus_id and resetting currentSelected means no muscle
        // is preselected, so a restore shows only the zone. Small screens open a detail activity
        // and pass the current language.
        lvZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZoneData item = (ZoneData) lvZone.getItemAtPosition(position);
                if (isLargeLayout){
                    llZoneMenu.setVisibility(View.GONE);
                    current_mus_id = "";
                    currentSelected = 0;
                    loadZoneDetail(item.getId());
                }else{
                    Intent intent = new Intent(MainActivity.this, ZoneDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("lang",Locale.getDefault().getLanguage());
                    startActivity(intent);
                }
            }
        });

        // Large screens load the muscle in place, which sets both ids to its id; small screens
        // open a detail activity.
        lvMuscle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MuscleData item = (MuscleData) lvMuscle.getItemAtPosition(position);
                if (isLargeLayout){
                    llMuscle.setVisibility(View.GONE);
                    loadMuscleDetail(item.getId());
                }else{
                    Intent intent = new Intent(MainActivity.this, MuscleDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
            }
        });

        // The lists are sorted by name regardless of case and read from the stores built for the
        // current language, so the stores must be loaded before this point.
        zoneDatas = new ArrayList<ZoneData>(zoneDataStore.getAll());
        Collections.sort(zoneDatas, new Comparator<ZoneData>()
        {
            public int compare(ZoneData z1, ZoneData z2)
            {
                return z1.getName().compareToIgnoreCase(z2.getName());
            }
        });
        zoneDataQuickAdapter.clear();
        zoneDataQuickAdapter.addAll(zoneDatas);
        lvZone.setAdapter(zoneDataQuickAdapter);

        muscleDatas = new ArrayList<MuscleData>(muscleDataStore.getAll());
        Collections.sort(muscleDatas, new Comparator<MuscleData>()
        {
            public int compare(MuscleData z1, MuscleData z2)
            {
                return z1.getName().compareToIgnoreCase(z2.getName());
            }
        });
        muscleDataQuickAdapter.clear();
        muscleDataQuickAdapter.addAll(muscleDatas);
        lvMuscle.setAdapter(muscleDataQuickAdapter);

        // The audio settings row is shown only in English, matching the clip folder.
        llLargeAudio.setVisibility(Locale.getDefault().getLanguage().equals("en")? View.VISIBLE: View.GONE);
        // Runs last so every view of the new layout exists when the touch listeners are added.
        hideSoftKeyboardTouchOutEditText(findViewById(android.R.id.content));
    }

    /**
     * Each of these handlers opens a fixed store page through any app that handles ACTION_VIEW.
     */
    public void onClickLearnMuscles(View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ds410.learnmuscles"));
        startActivity(browserIntent);
    }

    public void onClickAnatomyQuizPro(View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ds410.anatomyquiz"));
        startActivity(browserIntent);
    }

    public void onClickMassageTechniques(View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rennofen.massage"));
        startActivity(browserIntent);
    }

    public void onClickSkeletalAnatomy(View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rennofen.skeleton3d"));
        startActivity(browserIntent);
    }

    public void onClickOrganAnatomy(View v){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rennofen.organsanatomy"));
        startActivity(browserIntent);
    }

    /**
     * On the first touch, the search frame's right margin grows over 500 ms from 0 to the cancel
     * label's layout width, and the label is shown when the growth ends. Cancel clears the text,
     * hides the label and puts the margin back to 0. The one-element array gives both listeners a
     * flag they can change.
     */
    private void ScaleSearchAnimation(final FrameLayout frameLayout, final TextView textView, final EditText editText){
        final boolean[] isScale = {false};

        final Animation scaleAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                final ViewGroup.LayoutParams p = textView.getLayoutParams();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
                // The margin follows animation progress; with a 150 px label the margin is 75 px
                // halfway through, so the label's width must be a fixed size.
                params.rightMargin = (int) (p.width * interpolatedTime);

                frameLayout.setLayoutParams(params);
            }
        };
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);

        final Animation returnScaleAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
                params.rightMargin = 0;

                frameLayout.setLayoutParams(params);
            }
        };
        // No duration is set, so the margin goes back to 0 at once instead of shrinking gradually.
        returnScaleAnimation.setFillAfter(true);

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isScale[0]){
                    frameLayout.startAnimation(scaleAnimation);
                    scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                isScale[0] = true;
                // Returning false lets the EditText still handle the touch, so it takes focus and
                // opens the keyboard.
                return false;
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag makes cancel do nothing until a touch has widened the box.
                if (isScale[0]) {
                    editText.setText("");
                    textView.setVisibility(View.GONE);
                    frameLayout.startAnimation(returnScaleAnimation);
                    isScale[0] = false;
                }
            }
        });
    }

    /**
     * Walks the whole view tree. Every view that is not an EditText gets a touch listener that
     * hides the keyboard when anything has focus, and returns false so the view's own handling
     * continues. EditTexts are skipped, so the touch listeners set by ScaleSearchAnimation remain
     * on them.
     */
    private void hideSoftKeyboardTouchOutEditText(View view){
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (getCurrentFocus() != null)
                    {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    return false;
                }

            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                hideSoftKeyboardTouchOutEditText(innerView);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            int len = permissions.length;
            for (int i = 0; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (!showRationale) {
                        Toast.makeText(this, "You didn't accept Storage permissions to use", Toast.LENGTH_LONG).show();
                        Utils.startInstalledAppDetailsActivity(this);
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        Toast.makeText(this, "You didn't accept Storage permissions to use", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }else{
                    initData();
                }
            }
        }
    }
}
