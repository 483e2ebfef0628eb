package com.google.android.exoplayer2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for ExoPlayer's SimpleExoPlayer: plays one media item through android.media.MediaPlayer. */
public final class SimpleExoPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private AudioAttributes audioAttributes;
    private boolean playWhenReady;
    private boolean prepared;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenReady) {
                mp.start();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // The MediaPlayer is now in its error state; only reset or release may follow.
            prepared = false;
            // Every MediaPlayer failure is reported as a source error here, unlike ExoPlayer,
            // which also reports renderer and unexpected errors.
            reportError(new IOException("MediaPlayer error what=" + what + ", extra=" + extra));
            return true;
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void setAudioAttributes(AudioAttributes audioAttributes) {
        this.audioAttributes = audioAttributes;
    }

    public void prepare() {
        prepared = false;
        mediaPlayer.reset();
        if (mediaItem == null) {
            return;
        }
        try {
            mediaPlayer.setDataSource(mediaItem.uri);
        } catch (IOException e) {
            // Reported later on the main looper, as the real player reports errors asynchronously.
            mainHandler.post(() -> reportError(e));
            return;
        }
        if (audioAttributes != null) {
            mediaPlayer.setAudioAttributes(toPlatform(audioAttributes));
        }
        mediaPlayer.prepareAsync();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (!prepared) {
            return;
        }
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    private void reportError(IOException cause) {
        ExoPlaybackException error = ExoPlaybackException.createForSource(cause);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private static android.media.AudioAttributes toPlatform(AudioAttributes attributes) {
        // Content types other than music become unknown here, unlike ExoPlayer, which hands its
        // content type to the platform unchanged.
        int contentType = attributes.contentType == C.CONTENT_TYPE_MUSIC
                ? android.media.AudioAttributes.CONTENT_TYPE_MUSIC
                : android.media.AudioAttributes.CONTENT_TYPE_UNKNOWN;
        return new android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                .setContentType(contentType)
                .build();
    }
}
