/*
 * Lets the user pick one of six languages from a list and returns the chosen language code to the
 * caller. Two parallel lists hold the shown names and the codes at matching indices. The tapped
 * row's position picks the code, which is put into the starting intent as "data-transfer". That
 * intent is sent back with MainActivity.LANGUGE_RETURN_CODE as the result code, and the screen
 * closes.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.real.bodywork.muscle.trigger.points.R;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageActivity extends Activity {

    ListView lv;
    QuickAdapter<String> languageAdapter;

    private String lang;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!MainActivity.isLargeLayout)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Locale.setDefault(MainActivity.locale);
        setContentView(R.layout.languagelist);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both lists must keep the same length and order, since the tapped position from the name
        // list indexes the code list. For example, tapping the fourth row, position 3, returns
        // "de".
        final ArrayList<String> list = new ArrayList<>();
        final ArrayList<String> language = new ArrayList<>();
        list.add("Fran\u00e7ais");
        language.add("fr");
        list.add("\u65e5\u672c\u306e");
        language.add("ja");
        list.add("\u4e2d\u56fd\u7684");
        language.add("zh");
        list.add("Deutsch");
        language.add("de");
        list.add("Espa\u00f1ol");
        language.add("es");
        list.add("English");
        language.add("en");



        Bundle bundle = getIntent().getExtras();
        // Without extras the list is never filled or made clickable. The "lang" extra read here is
        // overwritten on a tap.
        if(bundle != null) {
            lang = bundle.getString("lang");
            languageAdapter = new QuickAdapter<String>(this, R.layout.detail_item_language) {
                @Override
                protected void convert(final BaseAdapterHelper helper, final String item) {
                    helper.setText(R.id.detail_item_languege_tv_name, item);

                }
            };
            // Clearing before addAll leaves the adapter holding exactly the six names.
            languageAdapter.clear();
            languageAdapter.addAll(list);
            lv = (ListView) findViewById(R.id.lang);
            lv.setAdapter(languageAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    lang = language.get(position);
                    // Reusing the starting intent sends its original extras back along with the
                    // new code.
                    Intent returnIntent = getIntent();
                    returnIntent.putExtra("data-transfer",lang);
                    setResult(MainActivity.LANGUGE_RETURN_CODE,returnIntent);
                    finish();
                }
            });
        }
    }

}
