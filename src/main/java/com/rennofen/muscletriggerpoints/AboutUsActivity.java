/*
 * Shows the about layout as a full-screen window with no title bar, locked to portrait unless
 * MainActivity.isLargeLayout is set, after making MainActivity.locale the JVM default locale.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.real.bodywork.muscle.trigger.points.R;

import java.util.Locale;

/**
 * The about screen of the phone layout. Its layout hosts the AboutControl, which does the rest.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!MainActivity.isLargeLayout)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Locale.setDefault(MainActivity.locale);
        setContentView(R.layout.activity_about_us);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
