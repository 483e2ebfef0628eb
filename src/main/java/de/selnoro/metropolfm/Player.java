/*
 * Plays one radio stream at a time through a single shared ExoPlayer, created lazily by
 * getInstance and kept until release clears the instance. Play stops any current playback,
 * requests audio focus and only then sets the media item and starts; stop abandons focus and
 * pauses. Focus changes from the system drive the player: a gain resumes, a permanent loss stops,
 * and transient losses pause. Playback errors are shown as a long toast, and IllegalStateException
 * from the player is swallowed in stop, release and isPlaying.
 */
package de.selnoro.metropolfm;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;

public class Player implements AudioManager.OnAudioFocusChangeListener {
    
    private final SimpleExoPlayer exoPlayer;
    /**
     * Cleared by release, so the next getInstance builds a fresh player.
     */
    private static Player instance;
    private AudioManager audioManager;
    
    public static synchronized Player getInstance(final Context context) {
        if (instance == null) { instance = new Player(context); }
        return instance;
    }
    
    private Player(final Context context) {
        // The listener keeps the context given to the first getInstance call and uses it for error
        // toasts.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(context);
        exoPlayer.addListener(new com.google.android.exoplayer2.Player.EventListener() {

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The message holds the error type and, when known, its cause; for example a
                // source error whose cause says "timeout" shows "Error: TYPE_SOURCE -> timeout".
                final StringBuilder message = new StringBuilder("Error: ");
                Throwable cause = null;
                switch (error.type) {
                    case ExoPlaybackException.TYPE_SOURCE:
                        message.append("TYPE_SOURCE");
                        cause = error.getSourceException();
                    break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        message.append("TYPE_RENDERER");
                        cause = error.getRendererException();
                    break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        message.append("TYPE_UNEXPECTED");
                        cause = error.getUnexpectedException();
                    break;
                    case ExoPlaybackException.TYPE_REMOTE:
                        message.append("TYPE_REMOTE");
                    break;
                    case ExoPlaybackException.TYPE_OUT_OF_MEMORY:
                        message.append("TYPE_OUT_OF_MEMORY");
                        cause = error.getOutOfMemoryError();
                    break;
                }
                if (cause != null) {
                    message.append(" -> ");
                    final String msg = cause.getMessage();
                    // A cause with no message falls back to its class name, such as "Error:
                    // TYPE_SOURCE -> IOException".
                    message.append((msg != null) ? msg : cause.getClass().getSimpleName());
                }
                Toast.makeText(context, message.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playing
                exoPlayer.setPlayWhenReady(true);
            break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // lost focus for unknown duration -> stop
                stop();
            break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // lost focus for short time -> pause
                exoPlayer.setPlayWhenReady(false);
            break;
            // Ducking is treated like a transient loss: playback pauses rather than lowering
            // volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                exoPlayer.setPlayWhenReady(false);
            break;
        }
    }

    public void stop() {
        try {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
                // Clearing the field makes a repeated stop skip abandonAudioFocus.
                audioManager = null;
            }
            exoPlayer.setPlayWhenReady(false);
        }
        catch (IllegalStateException e) {}
    }
    
    public void release() {
        stop();
        try {
            exoPlayer.release();
        }
        catch (IllegalStateException e) {}
        instance = null;
    }
    
    public boolean isPlaying() {
        try {
            return exoPlayer.isPlaying();
        }
        catch (IllegalStateException e) {
            return false;
        }
    }
    
    public void play(final Context context, final RadioStream stream) {
        // Stopping first gives up any focus held from a previous stream before the new request.
        stop();
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Without granted focus nothing is set or started, and play returns silently.
            if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                exoPlayer.setMediaItem(MediaItem.fromUri(stream.stream));
                exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_MUSIC).build());
                // Play-when-ready is set before prepare so audio starts as soon as enough is
                // buffered.
                exoPlayer.setPlayWhenReady(true);
                exoPlayer.prepare();
            }
        }
        catch (IllegalStateException | IllegalArgumentException | SecurityException e) {}
    }
}
