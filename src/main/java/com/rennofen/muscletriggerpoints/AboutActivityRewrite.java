/*
 * Shows one of two fixed title and body texts on a full-screen screen with no title bar. The
 * boolean extra "IsIntructions" from the starting intent picks which pair is shown, and the body
 * text view scrolls by itself. When the intent carries no extras, neither view is filled in.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.real.bodywork.muscle.trigger.points.R;

import java.util.Locale;

public class AboutActivityRewrite extends Activity {


    TextView tvContent, tvTitle;

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!MainActivity.isLargeLayout)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Locale.setDefault(MainActivity.locale);
        setContentView(R.layout.activity_about);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            tvContent = (TextView) findViewById(R.id.activity_about_tv_content);
            tvContent.setMovementMethod(new ScrollingMovementMethod());
            tvTitle = (TextView) findViewById(R.id.activity_about_tv_title);

           // A missing "IsIntructions" key reads as false, so the trigger point texts are shown.
           Boolean isIntructions  = bundle.getBoolean("IsIntructions");

            if(isIntructions){
                tvTitle.setText(R.string.AppInstructions);
                tvContent.setText(R.string.AppInstructionsContent);
            }else{
                tvTitle.setText(R.string.TriggerPoints);
                tvContent.setText(R.string.TriggerPointsContent);

            }

        }

    }
}
