/*
 * Starts MainActivity and checks that its PlayerView, the method channel and the player are
 * joined, by sending setPlayer through the channel's host side and then reading the reply and the
 * view.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.android.exoplayer2.Player;

import java.util.Map;

import k6.k_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start joins view, channel and player; setPlayer replies its type and keeps the player. */
    @Test
    public void callThroughChannelReachesPlayerManager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Player player = Device.player(activity);
        assertNotNull(player);

        // k_2.send makes an error reply only when the handler throws, so error false shows
        // PlayerManager handled the call; assertSame then shows the view still holds the same
        // player.
        k_2.Reply reply = k_2.find(MainActivity.CHANNEL).send("setPlayer", Map.of("type", "vlc"));
        assertFalse(reply.error);
        assertEquals("vlc", reply.value);
        assertSame(player, Device.player(activity));
    }
}
