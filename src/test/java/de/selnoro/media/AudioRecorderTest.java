package de.selnoro.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;
import static org.robolectric.shadows.ShadowMediaRecorder.*;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    private static final String PATH = "recording.m4a";
    private final AudioRecorder recorder = new AudioRecorder(PATH);
    private final ShadowMediaPlayer player =
            shadowOf((MediaPlayer) ReflectionHelpers.getField(recorder, "player"));
    private final ShadowMediaRecorder mic =
            shadowOf((MediaRecorder) ReflectionHelpers.getField(recorder, "recorder"));

    {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @Test
    public void recordsThenPlaysPausesResumesAndStops() throws Exception {
        recorder.startRecording();
        assertEquals(STATE_RECORDING, mic.getState());
        assertEquals(PATH, mic.getOutputPath());
        recorder.stopRecording();
        recorder.startPlaying();
        recorder.pausePlaying();
        assertEquals(PAUSED, player.getState());
        recorder.resumePlaying();
        assertEquals(STARTED, player.getState());
        recorder.stopPlaying();
        assertFalse(recorder.isPlaying());
        assertEquals(IDLE, player.getState());
    }

    @Test
    public void modesExcludeEachOtherAndReleaseEndsBoth() throws Exception {
        recorder.startRecording();
        recorder.startPlaying();
        assertEquals(IDLE, player.getState());
        recorder.stopRecording();
        recorder.startPlaying();
        recorder.startRecording();
        assertEquals(STATE_INITIAL, mic.getState());
        recorder.pausePlaying();
        recorder.release();
        assertFalse(recorder.isPlaying() || recorder.isPaused());
        assertEquals(END, player.getState());
        assertEquals(STATE_RELEASED, mic.getState());
    }
}
