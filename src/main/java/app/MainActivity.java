package app;

import android.app.Activity;
import android.os.Bundle;

import app.player.PlayerManager;

import com.google.android.exoplayer2.ui.PlayerView;

import k6.k_2;

/**
 * The launcher activity: shows the player's view and hands it, with the channel to the Dart side,
 * to PlayerManager.
 */
public class MainActivity extends Activity {
    /** The name of the method channel. */
    public static final String CHANNEL = "app/player";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerView playerView = new PlayerView(this);
        setContentView(playerView);
        PlayerManager playerManager = PlayerManager.getInstance();
        playerManager.attachActivity(this, playerView);
        playerManager.attachChannel(new k_2(CHANNEL));
        playerManager.initPlayer();
    }
}
