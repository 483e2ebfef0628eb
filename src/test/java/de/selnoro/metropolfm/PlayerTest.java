package de.selnoro.metropolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final RadioStream stream = RadioStream.STREAMS[1];

    @After
    public void release() {
        Player.getInstance(context).release();
    }

    private Player play() {
        Player player = Player.getInstance(context);
        player.play(context, stream);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void audioFocusGainPlaysLossStopsTransientLossAndDuckingPause() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.stream), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Player player = play();
        assertTrue(player.isPlaying());

        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertFalse(player.isPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());

        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(player, shadowOf(audio).getLastAbandonedAudioFocusListener());

        player.release();
        assertNotSame(player, Player.getInstance(context));
    }

    @Test
    public void sourceErrorShowsLongToast() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream.stream), new IOException("no route to station"));
        Player player = play();

        assertFalse(player.isPlaying());
        assertEquals("Error: TYPE_SOURCE -> no route to station", ShadowToast.getTextOfLatestToast());
        assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
