package de.selnoro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

import de.selnoro.metropolfm.MainActivity;
import de.selnoro.metropolfm.R;
import de.selnoro.metropolfm.RadioStream;

/**
 * The app's start on this machine, where Robolectric is the host: launches MainActivity as Android
 * would, with the station stand-in running, and prints the stream list once it has filled.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Launches MainActivity; the host's media player is told of each channel's stream first, as a
     * device would find it on the network.
     */
    public static ActivityController<MainActivity> launch() {
        // Robolectric's media player rejects a data source it has no MediaInfo for, where a device
        // would just open the URL.
        for (RadioStream stream : RadioStream.STREAMS) {
            // One hour (3,600,000 ms) of media with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream.stream),
                    new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        }
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /**
     * Idles the main looper until the condition holds, for at most the given time; returns
     * whether it held.
     */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until every row of the stream list shows a title; returns the list.
     */
    public static ListView awaitSongs(MainActivity activity, long millis) throws InterruptedException {
        ListView list = activity.findViewById(R.id.stream_lv);
        await(() -> {
            int filled = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                filled += text(list.getChildAt(i), R.id.song_name_tv).isEmpty() ? 0 : 1;
            }
            return filled == RadioStream.STREAMS.length;
        }, millis);
        return list;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        StationServer station = new StationServer(new File("stubs/station"), new File("target/uploads")).start();
        try {
            ActivityController<MainActivity> app = launch();
            ListView list = awaitSongs(app.get(), 10_000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println(text(row, R.id.artist_tv) + " - " + text(row, R.id.song_name_tv));
            }
            app.pause().stop().destroy();
        } finally {
            station.stop();
        }
    }
}
