/*
 * Full-screen player for one video file whose path arrives as an intent extra set by
 * startActivity. onCreate makes a bare PlayerView the whole content. onStart builds a new player
 * each time the activity becomes visible and starts it at once. onStop releases and detaches it,
 * so each start and stop pair owns exactly one player.
 */
package com.ixberia.iom_learning_lib.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixberia.iom_learning_lib.model.training.Media;

/**
 * Plays a video file full screen.
 */
public class VideoActivity extends Activity {
    private static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    private PlayerView playerView;

    public static void startActivity(Activity activity, Media video) {
        activity.startActivity(new Intent(activity, VideoActivity.class).putExtra(KEY_FILE_PATH, video.getFilePath()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerView = new PlayerView(this);
        setContentView(playerView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();
        player.setMediaItem(MediaItem.fromUri(getIntent().getStringExtra(KEY_FILE_PATH)));
        player.setPlayWhenReady(true);
        player.prepare();
        playerView.setPlayer(player);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released here rather than paused, so the decoder is freed while the activity is hidden;
        // onStart builds a new player.
        playerView.getPlayer().release();
        playerView.setPlayer(null);
    }
}
