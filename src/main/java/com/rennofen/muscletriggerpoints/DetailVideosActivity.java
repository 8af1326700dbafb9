/*
 * Plays one muscle video full screen in landscape, downloading it into app storage on the first
 * visit and playing the local copy afterwards. onCreate reads a MuscleVideoData from the "data"
 * extra and sets up a VideoView with a WebView fallback. It then either starts the background
 * download behind a progress dialog or plays the cached file at once. The download task streams
 * the file to disk, reports percentages to the dialog, and when it ends dismisses the dialog and
 * starts playback from the same path. On a player error, the screen either asks for a network
 * connection and closes, or switches to the page from getVimeoUrl.
 */
package com.rennofen.muscletriggerpoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MuscleVideoData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class DetailVideosActivity extends Activity {

    WebView wvPlayer;
    ProgressDialog dialog;
    MuscleVideoData muscleVideoData;
    VideoView videoView;
    ListView lv;
    File  videoFile;
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Locale.setDefault(MainActivity.locale);
        setContentView(R.layout.activity_video_detail);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Landscape is forced on every device, whatever the layout size.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            muscleVideoData = (MuscleVideoData) bundle.getSerializable("data");
            videoView = (VideoView) findViewById(R.id.activity_video_vv);

            wvPlayer = (WebView) findViewById(R.id.activity_video_detail_wv_player);
            wvPlayer.setWebChromeClient(new WebChromeClient());
            wvPlayer.setWebViewClient(new WebViewClient());
            // The fallback page loads with JavaScript enabled and zoomed out to fit the screen
            // width.
            wvPlayer.getSettings().setJavaScriptEnabled(true);

            wvPlayer.getSettings().setLoadWithOverviewMode(true);


            MediaController mc = new MediaController(this);
            videoView.setMediaController(mc);
            // On playback failure, fall back to the online player or ask for a connection
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    // Offline the only way out is to leave: the dialog can't be cancelled, and its
                    // OK button finishes the activity.
                    if (!Utils.isNetworkOnline(DetailVideosActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DetailVideosActivity.this);
                        builder.setMessage("Video need to be downloaded. Please check your network connection.");
                        builder.setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Only when the player has stopped is the VideoView hidden and the web
                        // page loaded in its place.
                        if (!mediaPlayer.isPlaying()) {
                            if (videoView.isPlaying())
                                videoView.stopPlayback();
                            videoView.setVisibility(View.GONE);
                            wvPlayer.setVisibility(View.VISIBLE);
                            wvPlayer.loadUrl(muscleVideoData.getVimeoUrl());
                        }
                    }
                    // Returning true marks the error as handled, so the framework shows no error
                    // dialog of its own and doesn't call a completion listener.
                    return true;
                }
            });
            dialog = new ProgressDialog(this);
            dialog.setMessage("Downloading, please wait...");
            dialog.setIndeterminate(true);
            // The dialog starts as a spinning bar; the first progress update turns it into a 0 to
            // 100 bar.
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setCancelable(false);

            String root = getFilesDir().toString();
            File videoDir = new File(root + "/video");
            // mkdir just returns false when the directory already exists, so repeat visits go on
            // normally.
            videoDir.mkdir();
            // The same getVideo() name serves as the cache file name and inside the download URL.
            // For example, a name v.mp4 is fetched from VIDOEOS_URL + "v.mp4?alt=media".
            videoFile = new File(videoDir, muscleVideoData.getVideo());
            // Only existence is checked: any file already present is played as it is.
            if(!videoFile.exists()){
                dialog.show();
                new DownloadVideoAsyncTask(videoFile).execute(Constants.VIDOEOS_URL+muscleVideoData.getVideo()+"?alt=media");
            }else
            {
                videoView.setVideoPath(videoFile.getPath());
                videoView.start();
            }

        }

    }

    /**
     * Writes the response for one URL into the given file on a background thread. The progress and
     * completion callbacks run on the UI thread, where they update the dialog and the VideoView.
     */
    private class DownloadVideoAsyncTask extends AsyncTask<String, Integer, Void> {

        private File file;

        public DownloadVideoAsyncTask(File file) {
            this.file = file;
        }

        @Override
        protected Void doInBackground(String... strings) {

            try {

                URL url = new URL(strings[0]);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("GET");
                httpConn.connect();

                InputStream inputStream = httpConn.getInputStream();

                FileOutputStream fos = new FileOutputStream(file);

                // getContentLength returns -1 when the server sends no length; then no progress is
                // published and the dialog keeps spinning.
                int totalSize = httpConn.getContentLength();
                int downloadedSize = 0;

                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                try {
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                        fos.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;

                        // The product is taken in long so large files don't overflow int. For
                        // example, 30,000,000 bytes times 100 is more than 2,147,483,647, while
                        // 15,000,000 of 30,000,000 gives 50.
                        if(totalSize > 0)
                            publishProgress((int) (downloadedSize * 100L / totalSize));
                    }
                } finally {
                    // The stream and connection are closed whether or not writing failed, before
                    // any outer catch runs.
                    fos.close();
                    inputStream.close();
                    httpConn.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // A part of the file would count as downloaded on the next visit.
                file.delete();
                e.printStackTrace();
            } catch (Exception e) {
                // Any other failure also deletes the partial file.
                file.delete();
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // This runs even after a failed download. With the file deleted, playback fails and
            // the VideoView error listener chooses between the network prompt and the web player.
            videoView.setVideoPath(file.getPath());
            videoView.start();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first update switches the dialog from spinning to a percentage bar.
            dialog.setIndeterminate(false);
            dialog.setMax(100);
            dialog.setProgress(values[0]);
        }
    }

    @Override
    public void onBackPressed() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onBackPressed();

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here keeps the video from playing on while the screen is hidden.
        if (videoView != null && videoView.isPlaying())
            videoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing in onStop keeps the dialog from outliving the visible window.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wvPlayer.destroy();
    }

}
