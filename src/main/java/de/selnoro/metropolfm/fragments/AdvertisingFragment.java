/*
 * Shows a banner ad with a ten-second countdown on a button, and only after the countdown lets the
 * user move on to the stream list. onCreate makes a single-thread scheduler. onCreateView loads
 * the banner and keeps the button. Each onResume starts a task that ticks once per second, hands
 * every tick to the UI thread and, at zero, cancels itself and sets the click listener. onDestroy
 * shuts the scheduler down.
 */
package de.selnoro.metropolfm.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.selnoro.metropolfm.MainActivity;
import de.selnoro.metropolfm.R;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdvertisingFragment extends Fragment
{
	private MainActivity activity;
	private ScheduledExecutorService executor;
	private Button next;
	/**
	 * Handle of the running countdown; it is cleared when the count reaches zero, and a later
	 * onResume cancels it before starting a new one.
	 */
	private Future<?> timer;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (MainActivity)activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		activity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		executor = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public void onDestroy()
	{
		if(executor != null) {
			// With the scheduler's default policy, shutdown also drops the periodic countdown
			// task, so no tick runs after the fragment is destroyed.
			executor.shutdown();
			executor = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_advertising, container, false);

		PublisherAdView banner = layout.findViewById(R.id.adView);
		banner.loadAd(new PublisherAdRequest.Builder().build());

		next = layout.findViewById(R.id.next_btn);

		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		next.setText("10");

		// Cancelling first keeps two countdowns from running together when onResume comes again
		// before the old one has finished.
		if(timer != null) {
			timer.cancel(false);
		}

		// Count down once per second; at zero the button leads on to the stream list
		timer = executor.scheduleAtFixedRate(new Runnable()
		{
			// There is one counter per countdown, changed only on the UI thread. The first tick
			// comes after one second, so 10 becomes 9, and after ten ticks it reaches 0.
			private int n = 10;

			@Override
			public void run()
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						n--;
						if(n > 0) {
							next.setText(Integer.toString(n));
						} else if(n == 0) {
							if(timer != null) {
								timer.cancel(false);
								timer = null;
							}
							next.setText(R.string.next);
							next.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									// The click can come after onDetach has cleared the activity,
									// so in that case nothing is loaded.
									if(activity != null) {
										activity.loadFragment(new MusicStreamFragment());
										activity.showFraming();
									}
								}
							});
						}
					}
				});
			}
		}, 1, 1, TimeUnit.SECONDS);
	}
}
