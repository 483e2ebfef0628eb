/*
 * Robolectric tests of the recording screen, driven through button clicks and checked by button
 * labels, toasts, the progress dialog and the bytes that arrive at a local station. Before each
 * test a station server is started that stores what it receives in a fresh temporary folder, and
 * the activity is built. After each test both are torn down, the activity first. Microphone
 * permission is answered by replaying the activity's own last request code into its result
 * callback. The main test follows the whole path: the main screen's record tab opens this screen,
 * then the recording is made, played back and sent.
 */
package de.selnoro.metropolfm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import de.selnoro.stubs.AppStart;
import de.selnoro.stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class UploadRecordingActivityTest {

    /**
     * The one permission the record button asks for; it is used both to check the request and to
     * answer it, so the permissions array and the single result in answerPermission line up.
     */
    private static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    /**
     * Each test gets a new directory that is deleted afterwards, so the empty-folder check in
     * sendWithNothingRecorded cannot see another test's upload.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File uploads;
    private StationServer station;
    private ActivityController<UploadRecordingActivity> controller;
    private UploadRecordingActivity activity;

    @Before
    public void startStation() throws Exception {
        uploads = folder.newFolder("uploads");
        // The station reads from the stubs/station directory and writes received uploads into
        // uploads; start() returns the same server, which is kept so stop() can be called on it.
        station = new StationServer(new File("stubs/station"), uploads).start();
        // setup() takes the activity through create, start and resume, so its buttons can be
        // clicked straight away.
        controller = Robolectric.buildActivity(UploadRecordingActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        station.stop();
    }

    /**
     * The cast means the id must name a Button; any other view type fails with ClassCastException.
     */
    private String label(int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    /**
     * Needs a permission request to have been made first, because the request code is taken from
     * it; reusing that code lets the activity match the answer to its own request.
     */
    private void answerPermission(int result) {
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                MICROPHONE, new int[] {result});
    }

    @Test
    public void recordTabOpensRecorderThatRecordsPlaysAndSendsToStation() throws Exception {
        ActivityController<MainActivity> main = AppStart.launch();
        main.get().findViewById(R.id.record_btn).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UploadRecordingActivity.class.getName(), opened.getComponent().getClassName());
        // After switching tabs, the stream button must carry a colour filter.
        assertNotNull(((ImageButton) main.get().findViewById(R.id.stream_btn)).getColorFilter());
        // The main screen is closed here; the recorder checked below is the activity built in
        // startStation, not the one the intent names.
        main.pause().stop().destroy();

        activity.findViewById(R.id.record_btn).performClick();
        assertArrayEquals(MICROPHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting changes what later permission checks report; answerPermission alone only
        // delivers the callback.
        shadowOf(activity).grantPermissions(MICROPHONE);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("Stop", label(R.id.record_btn));
        // The device's part: the host's recorder writes no file.
        File recording = new File(activity.getFilesDir(), "recording.m4a");
        // "voice message bytes" is 19 bytes long, the size the station's toast must report below.
        byte[] voice = "voice message bytes".getBytes();
        Files.write(recording.toPath(), voice);
        activity.findViewById(R.id.record_btn).performClick();
        assertEquals("Record", label(R.id.record_btn));

        // Gives the media player shadow a 5000 ms duration and no preparation delay for this path;
        // without registered media info it has nothing to play for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(5_000, 0));
        activity.findViewById(R.id.play_btn).performClick();
        assertEquals("Stop", label(R.id.play_btn));
        activity.findViewById(R.id.play_btn).performClick();
        assertEquals("Play", label(R.id.play_btn));

        activity.findViewById(R.id.send_btn).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The upload completes off the main thread, so the toast is polled for up to 5000 ms;
        // String.valueOf turns a missing toast (null) into "null", so startsWith cannot throw.
        assertTrue(AppStart.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Received"), 5_000));
        assertEquals("Received recording.m4a (19 bytes)", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be dismissed once the reply has arrived.
        assertTrue(!progress.isShowing());
        assertArrayEquals(voice, Files.readAllBytes(new File(uploads, "recording.m4a").toPath()));
    }

    @Test
    public void refusedPermissionToastsAndRecordsNothing() {
        activity.findViewById(R.id.record_btn).performClick();
        // Only the callback is answered, with no grant, so the activity sees a refusal.
        answerPermission(PackageManager.PERMISSION_DENIED);

        assertEquals(activity.getString(R.string.permission_refused), ShadowToast.getTextOfLatestToast());
        assertEquals("Record", label(R.id.record_btn));
    }

    @Test
    public void sendWithNothingRecordedToastsAndSendsNothing() throws Exception {
        activity.findViewById(R.id.send_btn).performClick();
        // The condition never holds, so this just waits out the 500 ms, giving any send started in
        // the background time to reach the station.
        AppStart.await(() -> false, 500);

        assertEquals(activity.getString(R.string.nothing_recorded), ShadowToast.getTextOfLatestToast());
        assertEquals(0, uploads.list().length);
    }
}
