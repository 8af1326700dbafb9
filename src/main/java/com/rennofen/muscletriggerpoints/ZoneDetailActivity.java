/*
 * Shows the muscles of the zone named by the "id" extra: the title is the zone name and each row
 * is one of its muscle ids, drawn with the muscle's name and first image. Tapping a row starts
 * MuscleDetailActivity with that muscle id. All setup after super.onCreate is inside one try, so
 * any exception is logged under "ZoneDetail" and the screen stays as far as it got.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MuscleData;
import com.rennofen.muscletriggerpoints.core.ZoneData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ZoneDetailActivity extends Activity {
    /**
     * Zone id from the "id" extra, and the "lang" extra as read.
     */
    String mID, lang;
    ListView lv;
    QuickAdapter<String> zoneAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (!MainActivity.isLargeLayout) {
                // Only non-large layouts are locked to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Locale.setDefault(MainActivity.locale);
            setContentView(R.layout.zonelist);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                mID = extras.getString("id");
                lang = extras.getString("lang");
                // The title is set only when an id was passed.
                if (mID != null) {
                    TextView textView = (TextView) findViewById(R.id.title);
                    ZoneData zon = MainActivity.zoneDataStore.getById(mID);
                    textView.setText(zon.getName());
                }
                final ArrayList<String> muscleIds = new ArrayList<>();
                final ArrayList<String> muscles_name = new ArrayList<>();
                // The adapter and the click handler both work from muscle ids, not names.
                muscleIds.addAll(MainActivity.zoneDataStore.getById(mID).getMuscle());

                for (int i = 0; i < muscleIds.size(); i++) {
                    MuscleData mus = MainActivity.muscleDataStore.getById(muscleIds.get(i));
                    muscles_name.add(mus.getName());
                }

                // Each row looks its muscle up again by id and shows only its first image from
                // assets under "muscles/". A muscle with no images shows none.
                zoneAdapter = new QuickAdapter<String>(ZoneDetailActivity.this, R.layout.detail_item_zone) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, String item) {
                        MuscleData mus = MainActivity.muscleDataStore.getById(item);
                        ImageView imageView = helper.getView(R.id.detail_item_im);
                        helper.setText(R.id.detail_item_zone_tv_name, mus.getName());
                        if (mus.getImage().size() > 0) {
                            try (InputStream is = ZoneDetailActivity.this.getAssets().open("muscles/" + mus.getImage().get(0))) {
                                Drawable drawable = Drawable.createFromStream(is, null);
                                imageView.setImageDrawable(drawable);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            imageView.setImageDrawable(null);
                        }
                    }
                };
                lv = (ListView) findViewById(R.id.zoneListView);

                // The adapter is filled in muscleIds order, which the click handler relies on.
                zoneAdapter.clear();
                zoneAdapter.addAll(muscleIds);
                lv.setAdapter(zoneAdapter);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                        Intent intent = new Intent(getBaseContext(), MuscleDetailActivity.class);
                        // Positions match muscleIds because the adapter was filled from it in the
                        // same order and is never filtered.
                        intent.putExtra("id", muscleIds.get(position));
                        startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            // Only the exception text is logged, with no stack trace.
            Log.e("ZoneDetail", e.toString());
        }
    }
}
