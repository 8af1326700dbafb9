/*
 * Lets the user set and mute the music stream volume, saving both choices with Hawk so the screen
 * reopens with them. onCreate first restores the saved mute state onto the toggle, then
 * initControls restores the saved volume and attaches the listeners. Because the listeners are
 * attached afterwards, these restores don't fire them. After that, the seek bar listener writes
 * the volume and drives the toggle, and the toggle listener saves the mute flag and applies it to
 * the stream.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.orhanobut.hawk.Hawk;
import com.real.bodywork.muscle.trigger.points.R;

import java.util.Locale;

public class AudioActivity extends Activity {


    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    private ToggleButton toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!MainActivity.isLargeLayout)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Locale.setDefault(MainActivity.locale);
        setContentView(R.layout.activity_audio);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The hardware volume keys on this screen adjust the same music stream that the seek bar
        // controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        toggleButton = (ToggleButton) findViewById(R.id.activity_audio);
        volumeSeekbar
                = (SeekBar)findViewById(R.id.activity_audio_sb_volume);
        // When the key was never stored, the toggle keeps its layout default.
        if (Hawk.contains(Constants.REMEBER_AUDIO_SETTING))
            if ((Boolean) Hawk.get(Constants.REMEBER_AUDIO_SETTING))
                toggleButton.setChecked(true);
            else
                toggleButton.setChecked(false);
        initControls();

    }

    private void initControls()
    {


        try
        {
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

            // The seek bar range matches the device's own music stream steps, so each progress
            // value is one volume level.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // A saved volume takes precedence over the current system level.
            if(Hawk.contains(Constants.AUDIO_VOLUME))
                volumeSeekbar.setProgress((Integer) Hawk.get(Constants.AUDIO_VOLUME));
            else
                volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onStopTrackingTouch(SeekBar arg0)
                    {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0)
                    {
                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int progress, boolean arg2)
                    {
                        // Flags 0 change the volume without showing the system volume panel or
                        // playing a sound.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                        Hawk.put(Constants.AUDIO_VOLUME,progress);
                        // Any drag unmutes the stream first. Reaching 0 then checks the toggle,
                        // whose listener, fired only when its state changes, mutes again and saves
                        // the flag. Any other value unchecks it.
                        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                        toggleButton.setChecked(progress == 0);
                    }
                });

            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Hawk.put(Constants.REMEBER_AUDIO_SETTING,toggleButton.isChecked());
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, toggleButton.isChecked());
                }
            });
        }
        catch (Exception e) { e.printStackTrace(); }

    }


}
