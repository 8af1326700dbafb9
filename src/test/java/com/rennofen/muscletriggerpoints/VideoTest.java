/*
 * Tests the video screens against a local HttpServer bound to the port of the video.url system
 * property, recording each request so the downloads can be counted. DetailVideosActivity shows a
 * dialog while it downloads, and waitForDownload polls until the dialog closes. The file then sits
 * under video/ in the files directory, and a later visit plays it without another request. The cut
 * flag makes the server send ten bytes and then fail, to show that a partial file is not kept and
 * is fetched again. Playback errors close the screen when no network is active and switch to a web
 * player when one is.
 */
package com.rennofen.muscletriggerpoints;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.real.bodywork.muscle.trigger.points.R;
import com.rennofen.muscletriggerpoints.core.MuscleVideoData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The video list, the download, the saved copy and the playback error paths. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    /**
     * The served body; only its bytes matter, since the saved file is compared with them byte for
     * byte.
     */
    static final byte[] VIDEO = "not really an mp4, but the bytes the server sent".getBytes();
    HttpServer server;
    /**
     * Request URIs, path and query, in arrival order; each test reads them after its downloads
     * finish.
     */
    final List<String> requests = new ArrayList<>();
    /** When set, the server sends part of the video and then drops the connection. */
    boolean cut;

    /** The video server, on this machine at the address that pom.xml gives the app. */
    @Before
    public void serve() throws Exception {
        // Only the port is taken from video.url. The server listens on localhost, and a backlog of
        // 0 leaves the system default.
        URI url = URI.create(System.getProperty("video.url"));
        server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // A length of 0 in sendResponseHeaders means a chunked body of unknown length, so ten
            // bytes go out and are flushed before the thrown exception leaves the response
            // unfinished.
            if (cut) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(VIDEO, 0, 10);
                exchange.getResponseBody().flush();
                throw new IOException("the network went down");
            }
            // A full response declares the exact length and closes the exchange after the body.
            exchange.sendResponseHeaders(200, VIDEO.length);
            exchange.getResponseBody().write(VIDEO);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Stopping with no delay frees the port for the next test's server.
        server.stop(0);
    }

    static MuscleVideoData video(String id) {
        // Reads from the static store on MainActivity, and every test calls Host.start before
        // looking up a video.
        return MainActivity.muscleVideoDataStore.getById(id);
    }

    static DetailVideosActivity play(MuscleVideoData video) {
        // The video data goes in the "data" extra, the same key the caught intents from the list
        // screens carry.
        return Robolectric.buildActivity(DetailVideosActivity.class, new Intent().putExtra("data", video)).setup().get();
    }

    static void waitForDownload(DetailVideosActivity screen) throws InterruptedException {
        // Waits at most 100 times 50 ms, about five seconds, for the download dialog to close,
        // calling Host.idle(0) on each pass so work posted back can run. Unlike waitForTurn, it
        // does not fail when time runs out.
        for (int i = 0; i < 100 && screen.dialog.isShowing(); i++) {
            Thread.sleep(50);
            Host.idle(0);
        }
    }

    @Test
    public void listOpensVideoDownloadedOnceThenPlayedFromTheSavedCopy() throws Exception {
        MainActivity main = Host.start();
        main.onClickVideo(null);
        Intent list = shadowOf(main).getNextStartedActivity();
        VideosActivity videos = Robolectric.buildActivity(VideosActivity.class, list).setup().get();
        ListView lv = videos.findViewById(R.id.videosActivity_lv);
        assertEquals("Biceps Brachii", ((MuscleVideoData) lv.getItemAtPosition(0)).getName());
        assertEquals(3, lv.getCount());
        // Item 1 of the three opens the Pectoralis Major video, as the saved file name confirms.
        shadowOf(lv).performItemClick(1);
        Intent open = shadowOf(videos).getNextStartedActivity();

        DetailVideosActivity first = Robolectric.buildActivity(DetailVideosActivity.class, open).setup().get();
        // The download dialog is the latest dialog as soon as the screen is set up.
        assertEquals(first.dialog, ShadowDialog.getLatestDialog());
        File saved = new File(first.getFilesDir(), "video/pectoralis_major.mp4");
        waitForDownload(first);
        // The single request asks for the file name with alt=media.
        assertEquals(List.of("/pectoralis_major.mp4?alt=media"), requests);
        assertArrayEquals(VIDEO, Files.readAllBytes(saved.toPath()));
        assertEquals(saved.getPath(), shadowOf((VideoView) first.findViewById(R.id.activity_video_vv)).getVideoPath());

        // A second screen for the same video plays the saved copy, and no second request reaches
        // the server.
        DetailVideosActivity second = play(video("Pectoralis Major"));
        assertEquals(saved.getPath(), shadowOf((VideoView) second.findViewById(R.id.activity_video_vv)).getVideoPath());
        assertEquals(1, requests.size());
        videos.onBackClick(null);
        assertTrue(videos.isFinishing());
    }

    @Test
    public void anInterruptedDownloadIsFetchedAgainOnTheNextVisit() throws Exception {
        Host.start();
        cut = true;
        // With cut set, the download fails after ten bytes, and the saved file must then not
        // exist.
        DetailVideosActivity first = play(video("Trapezius"));
        waitForDownload(first);
        File saved = new File(first.getFilesDir(), "video/trapezius.mp4");
        assertFalse("no part of the video is kept", saved.exists());

        cut = false;
        // The next visit downloads again, which makes the second request, and this time the whole
        // body is saved.
        waitForDownload(play(video("Trapezius")));
        assertArrayEquals(VIDEO, Files.readAllBytes(saved.toPath()));
        assertEquals(2, requests.size());
    }

    @Test
    public void playbackErrorOfflineClosesOnlineShowsTheWebPlayer() {
        Host.start();
        DetailVideosActivity offline = play(video("Trapezius"));
        ConnectivityManager network = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The active network is removed before the error is raised through the video view's error
        // listener; confirming the dialog's positive button then finishes the screen. The original
        // network info is kept so it can be restored below.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(offline.videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertTrue(offline.isFinishing());

        shadowOf(network).setActiveNetworkInfo(connected);
        DetailVideosActivity online = play(video("Biceps Brachii"));
        // With a network, the same error hides the video view and loads the video's page into the
        // web player instead.
        shadowOf(online.videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        WebView player = online.findViewById(R.id.activity_video_detail_wv_player);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, online.videoView.getVisibility());
        assertEquals(video("Biceps Brachii").getVimeoUrl(), shadowOf(player).getLastLoadedUrl());
        // The web player draws the page turned a quarter.
        View window = online.getWindow().getDecorView();
        // Drawing the whole window into a full-size bitmap runs the web player's drawing code;
        // nothing is asserted on the pixels.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land")
    public void tabletVideoPanelAndTheShownMusclesVideo() {
        MainActivity main = Host.start();
        // On the tablet, onClickVideo after the settings panel opens the video list inside the
        // screen. Item 2 starts the detail for Trapezius, and back returns to the large settings
        // panel.
        main.onSettingClick(null);
        main.onClickVideo(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_ll_video).getVisibility());
        ListView lv = main.findViewById(R.id.main_lv_video);
        assertEquals(3, lv.getCount());
        shadowOf(lv).performItemClick(2);
        assertEquals("Trapezius", ((MuscleVideoData) shadowOf(main).getNextStartedActivity().getSerializableExtra("data")).getId());
        main.onClickBackVideo(null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_ll_large_setting).getVisibility());

        // onClickPlayVideo starts the video of the muscle currently shown, which is Pectoralis
        // Major at the tablet start.
        main.onClickPlayVideo(null);
        assertEquals("Pectoralis Major", ((MuscleVideoData) shadowOf(main).getNextStartedActivity().getSerializableExtra("data")).getId());
    }
}
