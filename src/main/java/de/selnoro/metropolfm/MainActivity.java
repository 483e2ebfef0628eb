/*
 * Hosts the app's single screen: a splash fragment fills the main area while an interstitial ad
 * loads, and each ad outcome (failure, close or leaving the app) switches to the stream tab and
 * reveals the top and control bars. The stream, news and istekler handlers each tint their own
 * button, clear the others and replace the fragment, the last two with web pages. The paused flag,
 * set in onPause and cleared in onResume, keeps a freshly loaded ad from showing in the
 * background; onResume shows it instead. Destroying the activity releases the shared Player and
 * shuts down RadioStream.
 */
package de.selnoro.metropolfm;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.selnoro.metropolfm.fragments.MusicStreamFragment;
import de.selnoro.metropolfm.fragments.SplashFragment;
import de.selnoro.metropolfm.fragments.WebViewFragment;

public class MainActivity extends Activity {

    static {System.loadLibrary("chilkat");}

    /**
     * Blue tint for the selected tab; SRC_ATOP paints only where the icon is opaque, so its shape
     * stays visible.
     */
    private static final ColorFilter SELECTED_FILTER = new PorterDuffColorFilter(Color.rgb(55, 155, 255), PorterDuff.Mode.SRC_ATOP);
    private PublisherInterstitialAd interstitial;
    private ImageButton stream, news, istekler, recorder;
    private LinearLayout topLayout, controlLayout;
    private ImageView channelImage;
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        checkPlayServices();

        controlLayout = findViewById(R.id.control_layout);
        topLayout = findViewById(R.id.top_layout);
        channelImage = findViewById(R.id.top_image);
        stream = findViewById(R.id.stream_btn);
        news = findViewById(R.id.news_btn);
        istekler = findViewById(R.id.istekler_btn);
        recorder = findViewById(R.id.record_btn);

        interstitial = new PublisherInterstitialAd(this);
        interstitial.setAdUnitId("/00000000/INTERSTITIAL_AD_UNIT_ID");
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // An ad that loads while the activity is in the background waits for onResume to
                // show it.
                if (!paused) { interstitial.show(); }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The same two steps run for a failed load, a close and leaving the app, so the
                // main UI appears however the ad ends.
                onStream(null);
                showFraming();
            }

            @Override
            public void onAdLeftApplication() {
                onStream(null);
                showFraming();
            }

            @Override
            public void onAdClosed() {
                onStream(null);
                showFraming();
            }
        });

        interstitial.loadAd(new PublisherAdRequest.Builder().build());

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.add(R.id.main_layout, new SplashFragment(), "SplashFragment");
        // Allowing state loss avoids an exception if the state was already saved, at the risk of
        // this transaction being lost.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Player.getInstance(getApplicationContext()).release();
        RadioStream.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        checkPlayServices();
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing the activity, so onDestroy does not run
        // and the player is not released here.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Asks the system to install or enable Play services and finishes the activity if that
            // attempt fails.
            apiAvailability.makeGooglePlayServicesAvailable(this).addOnFailureListener(this, e -> finish());
        }
    }

    /**
     * The view argument is unused, which lets the ad listener pass null.
     */
    public void onStream(View v) {
        stream.setColorFilter(SELECTED_FILTER);
        news.clearColorFilter();
        istekler.clearColorFilter();
        recorder.clearColorFilter();
        loadFragment(new MusicStreamFragment());
    }

    public void onNews(View v) {
        stream.clearColorFilter();
        news.setColorFilter(SELECTED_FILTER);
        istekler.clearColorFilter();
        recorder.clearColorFilter();
        loadFragment(WebViewFragment.newInstance("http://www.radio-station.example/alben/"));
    }
    
    public void onIstekler(View v) {
        stream.clearColorFilter();
        news.clearColorFilter();
        istekler.setColorFilter(SELECTED_FILTER);
        recorder.clearColorFilter();
        loadFragment(WebViewFragment.newInstance("http://www.radio-station.example/istekler/"));
    }

    public void onRecord(View v) {
        // Stops playback first, then shows the stream tab with its button tinted, and finally
        // starts UploadRecordingActivity on top.
        Player.getInstance(getApplicationContext()).stop();
        stream.setColorFilter(SELECTED_FILTER);
        news.clearColorFilter();
        istekler.clearColorFilter();
        recorder.clearColorFilter();
        loadFragment(new MusicStreamFragment());
        startActivity(new Intent (this, UploadRecordingActivity.class));
    }

    public void loadFragment(Fragment f) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Replace removes whatever fragment is in main_layout, including the splash one.
        ft.replace(R.id.main_layout, f);
        ft.commitAllowingStateLoss();
    }

    public void showFraming() {
        controlLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);
    }

    public void showChannel(int resource) {
        channelImage.setImageResource(resource);
    }
}
