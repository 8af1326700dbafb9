/*
 * A dialog lists every muscle name, sorted by muscle id, and filters the list as the user types
 * through TextAdapter.filter. Tapping a name finds its id in parallel name and id lists. On large
 * layouts the detail is loaded in place; otherwise MuscleDetailActivity starts with that id. Large
 * layouts get a top-left window half the given width with no dimming; other layouts fill the
 * screen.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MapInfoDataStore;
import com.rennofen.muscletriggerpoints.core.MuscleData;
import com.rennofen.muscletriggerpoints.core.TextAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SearchDialog extends Dialog {

    private Context ct;
    ArrayList<Integer> numCate = new ArrayList<Integer>();
    int ii = 1;
    boolean insc = true;
    int mLastFirstVisibleItem = 0;
    /**
     * The list given to the adapter, filled with all names in id order.
     */
    ArrayList<String> itemsOnly = new ArrayList<String>();

    public MapInfoDataStore mapInfoDataStore;

    /**
     * width is used only on large layouts, where the dialog takes half of it.
     */
    public SearchDialog(final Context context, final int width) {
        super(context,R.style.full_screen_dialog);
        ct = context;
        // Sets the process-wide default locale to the app's locale before any text is built.
        Locale.setDefault(MainActivity.locale);
        final View view = getLayoutInflater().inflate(R.layout.search_layout, null);

        final ArrayList<String> muscleNames = new ArrayList<>();

        final ArrayList<String> muscleIds = new ArrayList<>();
        ArrayList<MuscleData> muscleData = new ArrayList<>(MainActivity.muscleDataStore.getAll());
        // Ids are compared as strings, so "10" sorts before "9".
        Collections.sort(muscleData, new Comparator<MuscleData>() {
            @Override
            public int compare(MuscleData n1, MuscleData n2) {
                return n1.getId().compareTo(n2.getId());
            }
        });
        // Both lists share positions: the name at k belongs to the id at k.
        for (MuscleData muscledata : muscleData) {
            muscleNames.add(muscledata.getName());
            muscleIds.add(muscledata.getId());
        }

        itemsOnly.addAll(muscleNames);
        TextAdapter adapter = new TextAdapter(context,
                android.R.layout.simple_list_item_1, itemsOnly);

        final ListView lv = (ListView) view.findViewById(R.id.search_list_view);
        final EditText inputSearch = (EditText) view
                .findViewById(R.id.inputSearch);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long arg) {

                // The adapter may be filtered, so its position is not used to index muscleIds. The
                // name is looked up in the full list instead, and duplicate names resolve to the
                // first id.
                String item = (String) lv.getItemAtPosition(position);
                ((TextAdapter) lv.getAdapter()).setPositionSelected(position);
                ((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
                int index = muscleNames.indexOf(item);
                if (index != -1) {
                    if (MainActivity.isLargeLayout) {
                        MainActivity.loadMuscleDetail(muscleIds.get(index));
                    } else {
                        Intent intent = new Intent(ct, MuscleDetailActivity.class);
                        intent.putExtra("id", muscleIds.get(index));
                        ct.startActivity(intent);
                    }
                }

            }
        });
        // Each edit refilters the adapter with the whole current text.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                ((TextAdapter) lv.getAdapter()).filter(arg0.toString());
            }
        });
        view.findViewById(R.id.clear_txt).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing the text fires afterTextChanged, so the list is refiltered with
                        // an empty string.
                        inputSearch.setText("");
                    }
                });

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        if (MainActivity.isLargeLayout) {
            wlp.gravity = Gravity.TOP | Gravity.LEFT;
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // set width
            wlp.width = width / 2;
            window.setAttributes(wlp);
        } else {
            wlp.gravity = Gravity.TOP | Gravity.LEFT;
            wlp.width =  WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height =  WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
        }
    }



}
