/*
 * Records microphone audio into one file path and plays that same file back, using one
 * MediaRecorder and one MediaPlayer for the object's whole lifetime. Three flags track state:
 * recording and playback exclude each other, paused only matters while playing, and every start,
 * stop, pause or resume call is ignored when the flags make it inapplicable. Each stop resets its
 * object to idle so the next start configures it again, while release stops both and frees them,
 * after which no further call should be made.
 */
package de.selnoro.media;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

public class AudioRecorder {
    
    private final MediaRecorder recorder = new MediaRecorder();
    private final MediaPlayer player = new MediaPlayer();
    private boolean recording;
    private boolean playing;
    private boolean paused;
    private String path;

    public AudioRecorder(String path) {
        this.path = path;
    }
    
    public void release() {
        stopRecording();
        stopPlaying();
        
        recorder.release();
        player.release();
    }

    public void startRecording() throws IOException {
        if (!recording && !playing) {
            // Source, format, encoder and file are set before prepare, as MediaRecorder needs; if
            // prepare throws, recording stays false.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            recording = true;
        }
    }

    public void stopRecording() {
        if (recording) {
            recorder.stop();
            // Reset brings the recorder back to its initial state, which startRecording expects.
            recorder.reset();
            recording = false;
        }
    }

    public void startPlaying() throws IOException {
        if (!playing && !recording) {
            try {
                player.setDataSource(path);
                player.prepare();
            } catch (IOException e) {
                // A source that fails leaves the player in an error state; reset returns it to
                // idle, so a later startPlaying can set the path again.
                player.reset();
                throw e;
            }
            player.start();
            playing = true;
        }
    }
    
    public void pausePlaying() {
        if (playing) {
            player.pause();
            paused = true;
        }
    }
    
    public void resumePlaying() {
        if (playing && paused) {
            player.start();
            paused = false;
        }
    }

    public void stopPlaying() {
        if (playing) {
            player.stop();
            player.reset();
            playing = false;
            paused = false;
        }
    }
    
    public boolean isRecording() {
        return recording;
    }
    
    public boolean isPlaying() {
        return playing;
    }
    
    public boolean isPaused() {
        return paused;
    }
}
