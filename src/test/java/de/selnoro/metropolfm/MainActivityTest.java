package de.selnoro.metropolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.selnoro.metropolfm.fragments.AdvertisingFragment;
import de.selnoro.stubs.AppStart;
import de.selnoro.stubs.ShadowGoogleApiAvailability;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final ActivityController<MainActivity> app = AppStart.launch();
    private final MainActivity activity = app.get();

    @After
    public void destroy() {
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SUCCESS);
        if (!activity.isDestroyed()) {
            app.pause().stop().destroy();
        }
    }

    private boolean tinted(int id) {
        return ((ImageButton) activity.findViewById(id)).getColorFilter() != null;
    }

    @Test
    public void startShowsStreamListAndBarsOnceTheAdFails() {
        assertTrue(tinted(R.id.stream_btn));
        assertFalse(tinted(R.id.news_btn) || tinted(R.id.istekler_btn) || tinted(R.id.record_btn));
        assertNotNull(activity.findViewById(R.id.stream_lv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_layout).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void activityFinishesWhenPlayServicesCannotBeMadeAvailable() throws Exception {
        ShadowGoogleApiAvailability.setAvailability(ConnectionResult.SERVICE_INVALID);
        app.pause().resume();
        AppStart.await(activity::isFinishing, 2_000);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void newsAndRequestTabsTintTheirButtonAndLoadTheirPage() {
        activity.findViewById(R.id.news_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(R.id.view_wv);
        assertTrue(tinted(R.id.news_btn));
        assertFalse(tinted(R.id.stream_btn) || tinted(R.id.istekler_btn));
        assertEquals("http://www.radio-station.example/alben/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        activity.findViewById(R.id.istekler_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.findViewById(R.id.view_wv);
        assertTrue(tinted(R.id.istekler_btn));
        assertFalse(tinted(R.id.news_btn));
        assertEquals("http://www.radio-station.example/istekler/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backGoesHomeAndPlaysOnWhileDestroyReleasesThePlayer() {
        RadioStream stream = RadioStream.STREAMS[0];
        Player player = Player.getInstance(activity.getApplicationContext());
        player.play(activity, stream);
        shadowOf(Looper.getMainLooper()).idle();

        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
        assertTrue(player.isPlaying());

        app.pause().stop().destroy();
        assertFalse(player.isPlaying());
        assertNotSame(player, Player.getInstance(activity.getApplicationContext()));
    }

    @Test
    public void advertisingCountsDownThenNextOpensTheStreamList() throws Exception {
        activity.findViewById(R.id.control_layout).setVisibility(View.GONE);
        activity.loadFragment(new AdvertisingFragment());
        shadowOf(Looper.getMainLooper()).idle();
        Button next = activity.findViewById(R.id.next_btn);
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals("10", next.getText().toString());
        assertTrue(AppStart.await(() -> next.getText().toString().equals("9"), 2_000));

        assertTrue(AppStart.await(() -> next.getText().toString().equals(activity.getString(R.string.next)), 11_000));
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.stream_lv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_layout).getVisibility());
    }
}
