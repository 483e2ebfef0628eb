package de.selnoro.metropolfm;

import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private static final String MIC = Manifest.permission.RECORD_AUDIO;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final ActivityController<UploadRecordingActivity> controller =
            Robolectric.buildActivity(UploadRecordingActivity.class).setup();
    private final UploadRecordingActivity activity = controller.get();
    private final ShadowActivity shadow = shadowOf(activity);
    private final List<Object> answers = new ArrayList<>();

    private void request(String... permissions) {
        activity.requestPermissions(permissions, (a, available) -> answers.add(available));
    }

    // Answers as the system does; null names: cancelled.
    private void answer(String[] names, int... results) {
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 0, (names == null)
                ? null : new Intent().putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void savesRegisteredResultsAndAnswersTrueIfAllGranted() {
        request(MIC, CAMERA);
        answer(new String[]{MIC, CAMERA}, PERMISSION_GRANTED, PERMISSION_GRANTED);
        assertTrue(activity.checkPermissions(MIC));
        assertFalse(activity.checkPermissions(CAMERA));
        request(MIC, CAMERA);
        answer(new String[]{MIC, CAMERA}, PERMISSION_DENIED, PERMISSION_GRANTED);
        assertFalse(activity.checkPermissions(MIC));
        request(MIC);
        answer(null);
        shadow.grantPermissions(MIC);
        request(MIC);
        request(MIC, CAMERA);
        answer(new String[]{CAMERA}, PERMISSION_GRANTED);
        assertEquals(List.of(true, false, false, true, true), answers);
    }

    @Test
    public void resumeAsksAgainOnlyForGrantedThenRevoked() {
        activity.savePermission(MIC, true);
        shadow.grantPermissions(MIC);
        controller.pause().resume();
        assertNull(shadow.getLastRequestedPermission());
        shadow.denyPermissions(MIC);
        controller.pause().resume();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(0, asked.requestCode);
        answer(new String[]{MIC}, PERMISSION_DENIED);
        controller.pause().resume();
        assertSame(asked, shadow.getLastRequestedPermission());
    }

    @Test
    public void actionResultReachesItsListenerOnce() {
        activity.performAction(Intent.ACTION_PICK, null);
        activity.performAction(Intent.ACTION_SEND,
                (a, code, data) -> answers.add(code + data.getAction()));
        // The latest started comes first.
        Intent second = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 1, null);
        shadow.receiveResult(second, 2, new Intent("b"));
        shadow.receiveResult(second, 3, null);
        assertEquals(List.of("2b"), answers);
    }

    @Test
    public void progressDialogIsReplacedAndDismissed() {
        activity.showProgress(R.string.send, R.string.sending);
        Dialog first = ShadowDialog.getLatestDialog();
        activity.showProgress("Send", "Retry");
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.dismissProgress();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
