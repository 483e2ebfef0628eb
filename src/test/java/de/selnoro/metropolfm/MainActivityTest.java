package de.selnoro.metropolfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.selnoro.stubs.AppStart;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsStreamListAndBarsOnceTheAdFails() {
        MainActivity activity = AppStart.launch().get();

        assertNotNull(((ImageButton) activity.findViewById(R.id.stream_btn)).getColorFilter());
        assertNull(((ImageButton) activity.findViewById(R.id.news_btn)).getColorFilter());
        assertNotNull(activity.findViewById(R.id.stream_lv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_layout).getVisibility());
        assertTrue(!activity.isFinishing());
    }
}
