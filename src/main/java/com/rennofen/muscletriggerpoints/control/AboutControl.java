/*
 * Builds an about screen as a LinearLayout. It inflates a landscape or portrait layout, copies a
 * bundled MP3 asset to a private temp file, and prepares a MediaPlayer on that file. Five tab
 * buttons each highlight themselves and show one of five content panels, and the title mirrors the
 * chosen button's text. saveState captures the button backgrounds, panel visibilities and title
 * into a SaveAbout, and loadState reapplies them to a freshly inflated instance. The player is
 * toggled through playaudio and released when the view leaves its window.
 */
package com.rennofen.muscletriggerpoints.control;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 
 * <pre>
 * AboutControl.java
 * Purpose: Design of Aboutlayout & Fuction.
 * 
 * 
 * </pre>
 * 
 */
public class AboutControl extends LinearLayout{

	/**
	 * Player for the treatment audio; created in the constructor, toggled by playaudio and
	 * released in onDetachedFromWindow.
	 */
	MediaPlayer mp;
	/**
	 * Temp copy of the audio asset; the player reads from this file's descriptor rather than from
	 * the asset directly.
	 */
	File mFile;
	Context mContext;

	public AboutControl(final Context context, AttributeSet attrs){
		super(context, attrs);
		// In the layout editor nothing is inflated and no player is created, so mp stays null and
		// GuiDesign's lookups are skipped.
		if (this.isInEditMode())
			return;

		// Orientation picks which layout resource getlayout inflates; both must hold every id that
		// GuiDesign and saveState look up.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)  {
			getlayout(true,context);
		} else {
			getlayout(false,context);
		}

		// getlayout uses the context parameter directly, but the asset copy and store's browser
		// intents read this field.
		mContext=context;
		mp = new MediaPlayer();

		// Audio File Extract
		try 
		{
			// The temp file goes in the app's private "temp" directory; if creation fails, mFile
			// stays null and the copy below ends in its empty catch.
			mFile =  File.createTempFile("audio", ".mp3", mContext.getDir("temp", Context.MODE_PRIVATE));
		} 
		catch (IOException e) {}
		try
		{
			InputStream is = mContext.getAssets().open("audios/Treatment.mp3");
			FileOutputStream fos = new FileOutputStream(mFile);

			// The buffer is sized from available() and filled by one read call, so the whole MP3
			// is held in memory before one write to the temp file.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			fos.write(buffer);
			fos.close();
		} 
		catch (Exception e) 
		{
		}

		// Set Audio Data Source
		FileInputStream iss = null;
		try {
			// Opening fails if the copy step never produced a file, and iss then stays null.
			iss = new FileInputStream(mFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			// The player keeps the file descriptor, so the stream can be closed right after
			// setDataSource.
			mp.setDataSource(iss.getFD());
			iss.close();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// prepare runs synchronously here, so the player is ready for the first playaudio
			// click with no prepare listener.
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Audio that plays to its end puts the button label back.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				((Button)findViewById(R.id.playaudio)).setText("Play Audio");
			}
		});
		
		// GuiDesign runs last because it looks up views by id in the layout inflated above.
		GuiDesign();
	}

	/**
	 * Method Name	: GuiDesign
	 * Purpose		: Design
	 * 
	 */
	private void GuiDesign() {
		// The treatment button is made visible only for an English locale; otherwise it keeps
		// whatever visibility the layout declares.
		if(MainActivity.locale.getLanguage().equals("en")) {
			findViewById(R.id.treatment).setVisibility(View.VISIBLE);
		}
		// Initial selection: learnmore alone gets the bt_click background, and its text becomes
		// the title.
		findViewById(R.id.appInstruction).setBackgroundResource(R.drawable.bt_about);
		findViewById(R.id.treatment).setBackgroundResource(R.drawable.bt_about);
		findViewById(R.id.trigger).setBackgroundResource(R.drawable.bt_about);
		findViewById(R.id.aboutus).setBackgroundResource(R.drawable.bt_about);
		findViewById(R.id.learnmore).setBackgroundResource(R.drawable.bt_click);
		((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.learnmore)).getText());

		// Every tab handler follows one pattern: it copies its own text into the title, gives
		// itself bt_click and the other four bt_about, and shows one panel while setting the other
		// four GONE. appInstruction pairs with _text1.
		findViewById(R.id.appInstruction).setOnClickListener(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.appInstruction)).getText());
				findViewById(R.id.learnmore).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.treatment).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.aboutus).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.trigger).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.appInstruction).setBackgroundResource(R.drawable.bt_click);

				findViewById(R.id._text1).setVisibility(View.VISIBLE);
				findViewById(R.id._text2).setVisibility(View.GONE);
				findViewById(R.id._about).setVisibility(View.GONE);
				findViewById(R.id._treatment).setVisibility(View.GONE);
				findViewById(R.id._learnmore).setVisibility(View.GONE);
			}
		});

		// trigger pairs with panel _text2.
		findViewById(R.id.trigger).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.trigger)).getText());
				findViewById(R.id.learnmore).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.treatment).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.aboutus).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.trigger).setBackgroundResource(R.drawable.bt_click);
				findViewById(R.id.appInstruction).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id._text2).setVisibility(View.VISIBLE);
				findViewById(R.id._text1).setVisibility(View.GONE);
				findViewById(R.id._about).setVisibility(View.GONE);
				findViewById(R.id._treatment).setVisibility(View.GONE);
				findViewById(R.id._learnmore).setVisibility(View.GONE);
			}
		});

		// aboutus pairs with panel _about.
		findViewById(R.id.aboutus).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.aboutus)).getText());
				findViewById(R.id.learnmore).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.treatment).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.aboutus).setBackgroundResource(R.drawable.bt_click);
				findViewById(R.id.trigger).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.appInstruction).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id._text1).setVisibility(View.GONE);
				findViewById(R.id._text2).setVisibility(View.GONE);
				findViewById(R.id._about).setVisibility(View.VISIBLE);
				findViewById(R.id._treatment).setVisibility(View.GONE);
				findViewById(R.id._learnmore).setVisibility(View.GONE);
			}
		});

		// treatment pairs with panel _treatment.
		findViewById(R.id.treatment).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.treatment)).getText());
				findViewById(R.id.learnmore).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.treatment).setBackgroundResource(R.drawable.bt_click);
				findViewById(R.id.aboutus).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.trigger).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.appInstruction).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id._text1).setVisibility(View.GONE);
				findViewById(R.id._text2).setVisibility(View.GONE);
				findViewById(R.id._about).setVisibility(View.GONE);				
				findViewById(R.id._treatment).setVisibility(View.VISIBLE);
				findViewById(R.id._learnmore).setVisibility(View.GONE);
			}
		});

		// learnmore pairs with panel _learnmore, matching the highlight GuiDesign sets at start.
		findViewById(R.id.learnmore).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.learnmore)).getText());
				findViewById(R.id.treatment).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.learnmore).setBackgroundResource(R.drawable.bt_click);
				findViewById(R.id.aboutus).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.trigger).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id.appInstruction).setBackgroundResource(R.drawable.bt_about);
				findViewById(R.id._text1).setVisibility(View.GONE);
				findViewById(R.id._text2).setVisibility(View.GONE);
				findViewById(R.id._about).setVisibility(View.GONE);
				findViewById(R.id._treatment).setVisibility(View.GONE);
				findViewById(R.id._learnmore).setVisibility(View.VISIBLE);
			}
		});

		// Each click toggles between starting playback and stopping with a rewind; see playaudio.
		findViewById(R.id.playaudio).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playaudio();
			}
		});

		// store wires the remaining store and link buttons once the tab handlers are set.
		store();

	}

	public void getlayout(boolean isLandscape, Context context){

		// The process-wide default Locale is set to MainActivity.locale before the layout is
		// inflated.
		Locale.setDefault(MainActivity.locale);
	
		LayoutInflater inflater = LayoutInflater.from(context); 
		View v;
		// Clearing first means a repeat call replaces the layout instead of stacking a second copy
		// under it.
		removeAllViews();


		if (isLandscape) {
			// Inflating with no parent ignores the XML root's layout params, so addView applies
			// this LinearLayout's default params.
			v = inflater.inflate(R.layout.aboutlayout_landscape, null, false);
			addView(v);
		}
		else {
			v = inflater.inflate(R.layout.aboutlayout_large, null, false);
			addView(v);
		}
	}

	/**
	 * 
	 * saveState configuration
	 * 
	 * @return the current button backgrounds, panel visibilities and title
	 */
	public SaveAbout saveState() {

		// Index order is fixed and loadState relies on it. backgrounds holds treatment, learnmore,
		// aboutus, trigger, appInstruction. visibilities holds _text1, _text2, _about, _treatment,
		// _learnmore.
		SaveAbout saveabout = new SaveAbout(5);

		// These indexes must match the ones loadState reads; swapping two would move a highlight
		// onto the wrong button.
		saveabout.backgrounds[0] = findViewById(R.id.treatment).getBackground();
		saveabout.backgrounds[1] = findViewById(R.id.learnmore).getBackground();
		saveabout.backgrounds[2] = findViewById(R.id.aboutus).getBackground();
		saveabout.backgrounds[3] = findViewById(R.id.trigger).getBackground();
		saveabout.backgrounds[4] = findViewById(R.id.appInstruction).getBackground();

		saveabout.visibilities[0]= findViewById(R.id._text1).getVisibility();
		saveabout.visibilities[1] = findViewById(R.id._text2).getVisibility();
		saveabout.visibilities[2] = findViewById(R.id._about).getVisibility();
		saveabout.visibilities[3] = findViewById(R.id._treatment).getVisibility();
		saveabout.visibilities[4] = findViewById(R.id._learnmore).getVisibility();

		// The title is only used again when loadState is called with restoreTitle true.
		saveabout.title = (String) ((TextView)findViewById(R.id.about_title)).getText();
		return saveabout;
	}

	/**
	* 
	* loadState configuration
	* 
	* @param saveabout the saved state
	* @param restoreTitle true to restore the saved title, false to derive it from the visible panel
	*/
	@SuppressWarnings("deprecation")
	public void loadState(SaveAbout saveabout, boolean restoreTitle) {

		// Indexes mirror saveState exactly; the drawables come from the saved instance and are set
		// on this one's buttons.
		findViewById(R.id.treatment).setBackgroundDrawable(saveabout.backgrounds[0]);
		findViewById(R.id.learnmore).setBackgroundDrawable(saveabout.backgrounds[1]);
		findViewById(R.id.aboutus).setBackgroundDrawable(saveabout.backgrounds[2]);
		findViewById(R.id.trigger).setBackgroundDrawable(saveabout.backgrounds[3]);
		findViewById(R.id.appInstruction).setBackgroundDrawable(saveabout.backgrounds[4]);

		// Visibility constants go back unchanged, so a panel keeps VISIBLE, INVISIBLE or GONE as
		// saved.
		findViewById(R.id._text1).setVisibility(saveabout.visibilities[0]);
		findViewById(R.id._text2).setVisibility(saveabout.visibilities[1]);
		findViewById(R.id._about).setVisibility(saveabout.visibilities[2]);
		findViewById(R.id._treatment).setVisibility(saveabout.visibilities[3]);
		findViewById(R.id._learnmore).setVisibility(saveabout.visibilities[4]);

		if(restoreTitle)
		{
			((TextView)findViewById(R.id.about_title)).setText(saveabout.title);
		}
		else
		{
			// Panel index i maps to the button whose handler shows it, and a later visible panel
			// overwrites an earlier one. With only _about not GONE, the title comes from aboutus. If
			// all five are GONE, the title is left as it was.
			for(int i=0 ; i<saveabout.visibilities.length ; i++){
				// Any value other than GONE counts, so an INVISIBLE panel still picks the title,
				// as a VISIBLE one does.
				if(saveabout.visibilities[i] != View.GONE)
				{
					if (i==0)		((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.appInstruction)).getText());
					if (i==1)		((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.trigger)).getText());
					if (i==2)		((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.aboutus)).getText());
					if (i==3)		((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.treatment)).getText());
					if (i==4)		((TextView)findViewById(R.id.about_title)).setText(((TextView)findViewById(R.id.learnmore)).getText());
				}
			}
		}
	}

	/**
	 * Method Name	: playaudio
	 * Purpose		: Play Audio
	 * 
	 */
	public void playaudio(){
		// mp is null only when the constructor returned early in edit mode.
		if(mp != null)
		{
			// When not playing, start resumes from the current position, which the stop branch
			// below keeps at 0.
			if (mp.isPlaying() == false)
			{
				((Button)findViewById(R.id.playaudio)).setText("Stop Audio");
				mp.start();
			}
			else
			{
				// Pause plus seekTo(0) acts as a stop that keeps the player prepared, so a later
				// start needs no new prepare.
				mp.pause();
				mp.seekTo(0);
				((Button)findViewById(R.id.playaudio)).setText("Play Audio");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A new panel is built on each turn of the device, so this one's player is done.
		super.onDetachedFromWindow();
		// Guards the edit-mode case where no player was created.
		if(mp != null)
			mp.release();
	}
	private void store()
	{
		// The first three handlers are empty, so those buttons take clicks and do nothing.
		findViewById(R.id.mba_about).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		findViewById(R.id.skeletal_about).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});
		findViewById(R.id.organ_about).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
			}
		});
		// Both store buttons hand a web URI to whichever app handles ACTION_VIEW, started from the
		// context saved in the constructor.
		findViewById(R.id.massagestore).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=000000784339"));
				mContext.startActivity(browserIntent);
			}
		});
		findViewById(R.id.mbastore).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=000000756144"));
				mContext.startActivity(browserIntent);
			}
		});
	}
}
