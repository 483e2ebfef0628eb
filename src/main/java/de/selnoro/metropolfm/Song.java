package de.selnoro.metropolfm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;

import de.selnoro.server.Address;
import de.selnoro.server.URLAddress;
import de.selnoro.server.processors.BitmapProcessor;

/**
 * One song as the station names it, "Artist - Title"; readItunes adds the album and the artwork
 * address that the iTunes search gives for it.
 */
public class Song {

    public final String songName;
    public final String artistName;
    public final String trackName;
    public final String collectionName;
    private final String artworkUrl;

    public Song(String songName) {
        this(songName, null, null);
    }

    private Song(String songName, String collectionName, String artworkUrl) {
        this.songName = songName;
        // Without " - " the station gives no artist, and the whole name is the title.
        int dash = songName.indexOf(" - ");
        this.artistName = (dash < 0) ? "" : songName.substring(0, dash).trim();
        this.trackName = ((dash < 0) ? songName : songName.substring(dash + 3)).trim();
        this.collectionName = collectionName;
        this.artworkUrl = artworkUrl;
    }

    /**
     * Looks the song up by artist and title; the listener gets the song with its album and
     * artwork only when the search finds it.
     */
    public void readItunes(final Listener listener) {
        Address search = new Address("http", "itunes.apple.com", -1, "/search");
        search.put("term", artistName + " " + trackName);
        search.put("entity", "song");
        search.put("limit", "1");
        search.getJSON((json, id) -> {
            JSONArray results = (json != null) ? json.optJSONArray("results") : null;
            JSONObject result = (results != null) ? results.optJSONObject(0) : null;
            if (result != null) {
                listener.onSong(new Song(songName, result.optString("collectionName"),
                        result.optString("artworkUrl100", null)));
            }
        }, 0);
    }

    /**
     * Loads the artwork; the processor gets null when there is none or it can't be loaded.
     */
    public void getBitmap(BitmapProcessor processor) {
        try {
            if (artworkUrl != null) {
                new URLAddress(artworkUrl).getBitmap(processor, 0);
                return;
            }
        } catch (MalformedURLException e) {
            // handed on as no artwork
        }
        processor.processBitmap(null, 0);
    }

    public interface Listener {
        void onSong(Song song);
    }
}
