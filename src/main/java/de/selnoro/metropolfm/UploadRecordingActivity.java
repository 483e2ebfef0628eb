package de.selnoro.metropolfm;

import android.Manifest;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import de.selnoro.media.AudioRecorder;
import de.selnoro.server.Address;

/**
 * Records a voice message to one file in the app's storage, plays it back, and sends it to the
 * station.
 */
public class UploadRecordingActivity extends PermissionActivity<UploadRecordingActivity> {

    private File recording;
    private AudioRecorder recorder;
    private Button record, play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_recording);
        // Registered, so a granted microphone that is later revoked is asked for again on resume.
        addPermissions(Manifest.permission.RECORD_AUDIO);

        recording = new File(getFilesDir(), "recording.m4a");
        recorder = new AudioRecorder(recording.getPath());

        record = findViewById(R.id.record_btn);
        play = findViewById(R.id.play_btn);
        record.setOnClickListener(v -> onRecord());
        play.setOnClickListener(v -> onPlay());
        findViewById(R.id.send_btn).setOnClickListener(v -> onSend());
    }

    @Override
    protected void onDestroy() {
        recorder.release();
        super.onDestroy();
    }

    private void onRecord() {
        if (recorder.isRecording()) {
            recorder.stopRecording();
            showLabels();
        } else {
            // Recording waits for the permission; a refusal only toasts.
            requestPermission(Manifest.permission.RECORD_AUDIO, (activity, available) -> {
                if (!available) {
                    showToast(R.string.permission_refused);
                    return;
                }
                try {
                    recorder.startRecording();
                } catch (IOException e) {
                    showToast(R.string.recorder_failed);
                }
                showLabels();
            });
        }
    }

    private void onPlay() {
        if (recorder.isPlaying()) {
            recorder.stopPlaying();
        } else if (recording.length() > 0) {
            try {
                recorder.startPlaying();
            } catch (IOException e) {
                showToast(R.string.recorder_failed);
            }
        }
        showLabels();
    }

    private void onSend() {
        recorder.stopRecording();
        showLabels();
        if (recording.length() == 0) {
            showToast(R.string.nothing_recorded);
            return;
        }
        Address upload = new Address("http", RadioStream.STATION, -1, "/upload/");
        upload.put("file", recording);
        showProgress(R.string.send, R.string.sending);
        upload.postGetString((answer, id) -> {
            dismissProgress();
            if ((answer != null) && !answer.isEmpty()) {
                showToast(answer, Toast.LENGTH_LONG);
            } else {
                showToast(R.string.send_failed);
            }
        }, 0);
    }

    /**
     * The recorder ignores a start while the other mode runs, so the labels follow its state.
     */
    private void showLabels() {
        record.setText(recorder.isRecording() ? R.string.stop : R.string.record);
        play.setText(recorder.isPlaying() ? R.string.stop : R.string.play);
    }
}
