/*
 * Lists the videos passed as a serializable ArrayList of MuscleVideoData in the "video" extra.
 * Each row shows a name and an image read from assets under "muscles/". Tapping a row starts
 * DetailVideosActivity with that item as the "data" extra. Small layouts are locked to portrait.
 * Every screen is untitled and fullscreen, and without extras the list is never set up.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MuscleVideoData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class VideosActivity extends Activity {
    ListView lv;
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only phone-size layouts are locked to portrait; large layouts may rotate.
        if (!MainActivity.isLargeLayout) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Locale.setDefault(MainActivity.locale);
        setContentView(R.layout.activity_video);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            ArrayList<MuscleVideoData> muscleVideoDatas = (ArrayList<MuscleVideoData>) extras.getSerializable("video");

            final QuickAdapter<MuscleVideoData> muscleVideoDataQuickAdapter = new QuickAdapter<MuscleVideoData>(VideosActivity.this, R.layout.detail_item_zone) {
                @Override
                protected void convert(BaseAdapterHelper helper, MuscleVideoData item) {
                    ImageView im = helper.getView(R.id.detail_item_im);
                    helper.setText(R.id.detail_item_zone_tv_name, item.getName());
                    // try-with-resources closes the asset stream. On failure the trace is printed
                    // and the row's image view is left unchanged, so a recycled row can keep an
                    // earlier picture.
                    try (InputStream is = VideosActivity.this.getAssets().open("muscles/" + item.getImage())) {
                        Drawable drawable = Drawable.createFromStream(is, null);
                        im.setImageDrawable(drawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };

            lv = (ListView) findViewById(R.id.videosActivity_lv);

            // Fills the adapter with the passed list in order, so list positions follow the extra.
            muscleVideoDataQuickAdapter.clear();
            muscleVideoDataQuickAdapter.addAll(muscleVideoDatas);
            lv.setAdapter(muscleVideoDataQuickAdapter);
            muscleVideoDataQuickAdapter.notifyDataSetChanged();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MuscleVideoData item = (MuscleVideoData) lv.getItemAtPosition(position);
                    Intent intent = new Intent(VideosActivity.this, DetailVideosActivity.class);
                    intent.putExtra("data", item);
                    startActivity(intent);
                }
            });
        }
    }

    public void onBackClick(View v) {
        finish();
    }
}
