package de.selnoro.metropolfm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import de.selnoro.server.Address;

/**
 * One of the station's channels: its stream, its images, an optional banner ad unit, and the song
 * now playing on it, which getSong keeps current until stop.
 */
public class RadioStream implements Parcelable {

    /**
     * The station's host, for the now-playing addresses and the upload.
     */
    static final String STATION = "www.radio-station.example";
    private static final String STREAM_HOST = "http://stream.radio-station.example/";
    /**
     * Seconds between two asks for the song now playing.
     */
    private static final int UPDATE_SECONDS = 10;

    public static final RadioStream[] STREAMS = {
            new RadioStream("live", R.drawable.thumb_live, R.drawable.cover_live, "/00000000/BANNER_AD_UNIT_ID"),
            new RadioStream("pop", R.drawable.thumb_pop, R.drawable.cover_pop, null),
            new RadioStream("slow", R.drawable.thumb_slow, R.drawable.cover_slow, null)
    };

    /**
     * One thread asks for the songs of all channels; shutdown ends it and the next getSong makes
     * a new one.
     */
    private static ScheduledExecutorService updater;

    private final String channel;
    private final Address nowPlaying;
    public final String stream;
    public final int thumb;
    public final int cover;
    public final String banner;
    private Future<?> updates;
    private volatile Song.Listener listener;

    private RadioStream(String channel, int thumb, int cover, String banner) {
        this.channel = channel;
        this.nowPlaying = new Address("http", STATION, -1, "/nowplaying/" + channel);
        this.stream = STREAM_HOST + channel + ".mp3";
        this.thumb = thumb;
        this.cover = cover;
        this.banner = banner;
    }

    /**
     * Hands the song now playing to the listener at once and every UPDATE_SECONDS after, until
     * stop or the next getSong, whose listener takes this one's place.
     */
    public synchronized void getSong(final Song.Listener listener) {
        stop();
        this.listener = listener;
        updates = updater().scheduleWithFixedDelay(() -> nowPlaying.getString((name, id) -> {
            // A song that arrives after stop or after another getSong is dropped.
            if ((name != null) && !name.isEmpty() && (this.listener == listener)) {
                listener.onSong(new Song(name));
            }
        }, 0), 0, UPDATE_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        listener = null;
        if (updates != null) {
            updates.cancel(false);
            updates = null;
        }
    }

    public static void shutdown() {
        for (RadioStream stream : STREAMS) {
            stream.stop();
        }
        synchronized (RadioStream.class) {
            if (updater != null) {
                updater.shutdownNow();
                updater = null;
            }
        }
    }

    private static synchronized ScheduledExecutorService updater() {
        if (updater == null) {
            updater = Executors.newSingleThreadScheduledExecutor();
        }
        return updater;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
    }

    /**
     * Only the channel is parcelled, so a recreated fragment gets the same STREAMS entry back.
     */
    public static final Creator<RadioStream> CREATOR = new Creator<RadioStream>() {
        @Override
        public RadioStream createFromParcel(Parcel source) {
            String channel = source.readString();
            for (RadioStream stream : STREAMS) {
                if (stream.channel.equals(channel)) {
                    return stream;
                }
            }
            return null;
        }

        @Override
        public RadioStream[] newArray(int size) {
            return new RadioStream[size];
        }
    };
}
