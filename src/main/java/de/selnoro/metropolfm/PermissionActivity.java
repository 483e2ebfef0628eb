package de.selnoro.metropolfm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity, die das Erfragen von Permissions sowie
 * <pre>
 * <code>startActivityForResult</code>
 * </pre>
 * über Listener vereinfacht. Sie kann durch Subklassierung angepasst oder direkt genutzt werden via
 * <pre>
 * <code>requestPermission</code>
 * </pre>
 * und
 * <pre>
 * <code>performAction</code>
 * </pre>
 * <p>
 * Die Ergebnisse von Permission requests für registrierte Permissions werden in den
 * SharedPreferences gesichert.
 */
public class PermissionActivity<SubActivity extends PermissionActivity<SubActivity>>
        extends AppCompatActivity {

    /**
     * Name der SharedPreferences-Datei, in der die Permissions gespeichert werden.
     */
    private static final String PREFERENCE_FILE = "DE_GNM_PERMISSIONACTIVITY";
    /**
     * Code 0 is reserved for the onResume re-request and never gets a listener; requestCounter
     * starts at 1 so it never takes this code.
     */
    private static final int REQUEST_STANDARD = 0;

    /**
     * Welche Rechte werden von der PermissionActivity verwaltet?
     */
    private final List<String> permissions = new ArrayList<>();

    /**
     * Hierin wird nach einem <i>Permission request</i> gesichert, ob der Nutzer ein Recht
     * genehmigt hat.
     */
    private SharedPreferences preferences;

    /**
     * Fortlaufender Zähler, der alle <i>request</i>- und <i>action</i>-Kommunikation zählt und als
     * ID verwendet.
     */
    private int requestCounter = 1;
    /**
     * Pending permission requests keyed by request code, removed once their result arrives.
     */
    private final SparseArray<Request<SubActivity>> requests = new SparseArray<>();

    /**
     * Pending activity results keyed by request code; requests and actions take codes from the
     * same counter, so they never collide.
     */
    private final SparseArray<ActionListener<SubActivity>> actions = new SparseArray<>();

    /**
     * Aktuell angezeigter Fortschrittsdialog.
     */
    protected ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(PREFERENCE_FILE, MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Registrierte Permissions, die einmal genehmigt wurden, aber aktuell nicht erteilt sind,
           werden erneut angefragt. */
        List<String> requestList = new ArrayList<>();

        // Only permissions that were granted before and are now revoked are asked for again; ones
        // never granted or refused are not.
        for (String permission : permissions) {
            if (preferences.getBoolean(permission, false)
                    && ContextCompat.checkSelfPermission(this, permission) != PackageManager
                    .PERMISSION_GRANTED) {
                requestList.add(permission);
            }
        }

        if (!requestList.isEmpty()) {
            /* Zu REQUEST_STANDARD gibt es keinen Listener; im Ergebnis werden nur die Preferences
               aktualisiert. */
            ActivityCompat.requestPermissions(this, requestList.toArray(new String[requestList
                    .size()]), REQUEST_STANDARD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes without a listener, including those from performAction with a null listener, are
        // ignored here.
        ActionListener<SubActivity> listener = actions.get(requestCode);
        if (listener != null) {
            actions.remove(requestCode);
            listener.onResult((SubActivity) this, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The entry is removed before the loop, so each listener is called at most once even if
        // the result is delivered again.
        Request<SubActivity> request = (requestCode != REQUEST_STANDARD) ? requests.get(requestCode) : null;
        if (request != null) {
            requests.remove(requestCode);
        }

        SharedPreferences.Editor editor = preferences.edit();
        boolean available = true;

        for (int i = 0; i < permissions.length; i++) {
            boolean granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            // Only registered permissions are saved; others in the same result are left out of the
            // preferences.
            if (this.permissions.contains(permissions[i])) {
                editor.putBoolean(permissions[i], granted);
            }
            if ((request != null) && (request.permissions.contains(permissions[i]))) {
                available &= granted;
            }
        }

        editor.apply();

        if ((request != null) && (request.listener != null)) {
            // The result can be empty if the request was cancelled, so all requested permissions
            // must also appear in it for true to be sent.
            request.listener.onPermission((SubActivity) this, available && Arrays.asList(permissions)
                    .containsAll(request.permissions));
        }
    }

    /**
     * Registrieren derjenigen Permissions, deren Genehmigung in den Preferences gesichert und bei
     * Bedarf in {@code onResume} erneut angefragt wird.
     *
     * @param newPermissions eine oder mehrere Permissions
     * @see android.Manifest.permission
     */
    protected void addPermissions(String... newPermissions) {
        // Duplicates are kept; contains checks are unaffected.
        permissions.addAll(Arrays.asList(newPermissions));
    }

    /**
     * Prüfen, ob eine oder mehrere Permissions in den Preferences als genehmigt gespeichert sind.
     * <p>
     * Achtung: Das sagt nicht aus, ob eine Permission aktuell wirklich erteilt ist, d.h.,
     * {@link ContextCompat#checkSelfPermission(Context, String)} {@code PERMISSION_GRANTED}
     * liefert.
     *
     * @param permissions eine oder mehrere Permissions
     * @return true wenn alle als genehmigt gespeichert sind oder keine angegeben wurden.
     * @see android.Manifest.permission
     */
    protected boolean checkPermissions(String... permissions) {
        boolean available = true;

        for (String permission : permissions) {
            // A permission never saved reads as false; with no arguments the result is true.
            available &= preferences.getBoolean(permission, false);
        }

        return available;
    }

    /**
     * Speichern einer Permission.
     *
     * @param permission Permission.
     * @param value      ob die Permission genehmigt ist
     * @see android.Manifest.permission
     */
    protected void savePermission(String permission, boolean value) {
        preferences.edit().putBoolean(permission, value).apply();
    }

    /**
     * Anfordern der Erlaubnis für eine oder mehrere Permissions. Angefragt werden nur die, die
     * aktuell nicht erteilt sind.
     * <p>
     * Sind bereits alle erteilt, erhält der {@link PermissionListener} sofort {@code true}.
     * Andernfalls erhält er nach der Anfrage {@code true}, wenn alle angefragten Rechte
     * genehmigt wurden.
     *
     * @param newPermissions eine oder mehrere Permissions
     * @param listener       PermissionListener, darf null sein
     * @see android.Manifest.permission
     */
    protected void requestPermissions(String[] newPermissions, PermissionListener<SubActivity>
            listener) {
        // Already granted permissions are dropped so only missing ones are requested and checked
        // in the result.
        List<String> permissions = new ArrayList<>();
        for (String permission : newPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager
                    .PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        
        if (!permissions.isEmpty()) {
            /* Protokollieren dieses <i>requests</i> sowie Vordenken einer neuen ID. */
            requests.put(requestCounter, new Request<>(permissions, listener));
            // The entry is stored under the current counter before the request so a result
            // delivered right away finds it.
            ActivityCompat.requestPermissions(this, permissions.toArray(
                    new String[permissions.size()]), requestCounter);
            ++requestCounter;
        }
        else {
            if (listener != null) {
                listener.onPermission((SubActivity) this, true);
            }
        }
    }
    
    /**
     * Siehe Beschreibung bei {@link #requestPermissions(String[], PermissionListener)}.
     */
    protected void requestPermission(String permission, PermissionListener<SubActivity>
            listener) {
        requestPermissions(new String[]{permission}, listener);
    }

    /**
     * Startet eine Activity; das Ergebnis wird an den ActionListener geliefert.
     *
     * @param action      Intent
     * @param actListener ActionListener
     */
    protected void performAction(final Intent action, final ActionListener<SubActivity>
            actListener) {
        if (actListener != null) {
            actions.put(requestCounter, actListener);
        }
        // The code is used up even with no listener, so later codes stay unique.
        startActivityForResult(action, requestCounter);
        ++requestCounter;
    }

    /**
     * Startet eine Activity per Action-String; das Ergebnis wird an den ActionListener geliefert.
     *
     * @param action      Intent-Action
     * @param actListener ActionListener
     */
    protected void performAction(final String action, final ActionListener<SubActivity> actListener) {
        performAction(new Intent(action), actListener);
    }

    /**
     * Short-time display of a message.
     *
     * @param id message ID
     */
    public void showToast(final int id) {
        showToast(id, Toast.LENGTH_SHORT);
    }

    /**
     * Show message by duration.
     *
     * @param id  message ID
     * @param dur Toast.LENGTH_*
     */
    public void showToast(final int id, final int dur) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PermissionActivity.this, id, dur).show();
            }
        });
    }

    /**
     * Show message by duration.
     *
     * @param msg message
     * @param dur Toast.LENGTH_*
     */
    public void showToast(final String msg, final int dur) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PermissionActivity.this, msg, dur).show();
            }
        });
    }

    protected void showProgress(final String title, final String msg, final boolean indeterminate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((progress != null) && (progress.isShowing())) {
                    progress.dismiss();
                }
                // Any dialog still showing is dismissed first so a replacement does not leave the
                // old one open.
                progress = ProgressDialog.show(PermissionActivity.this, title, msg, indeterminate);
            }
        });
    }

    protected void showProgress(final int title, final int msg, final boolean indeterminate) {
        showProgress(getString(title), getString(msg), indeterminate);
    }

    protected void showProgress(final String title, final String msg) {
        showProgress(title, msg, true);
    }

    public void showProgress(final int title, final int msg) {
        showProgress(title, msg, true);
    }

    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((progress != null) && (progress.isShowing())) {
                    progress.dismiss();
                    // Progress becomes null only when a showing dialog is dismissed.
                    progress = null;
                }
            }
        });
    }

    public interface ActionListener<SubActivity> {
        void onResult(SubActivity activity, int resultCode, Intent data);
    }

    public interface PermissionListener<SubActivity> {
        void onPermission(SubActivity activity, boolean available);
    }

    private static class Request<SubActivity> {

        final List<String> permissions;
        final PermissionListener<SubActivity> listener;

        Request(List<String> permissions, PermissionListener<SubActivity> listener) {
            this.permissions = permissions;
            this.listener = listener;
        }
    }
}
