/*
 * Shows a static splash layout; the fragment holds no state and does nothing but inflate its view.
 */
package de.selnoro.metropolfm.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.selnoro.metropolfm.R;

public class SplashFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_splash, group, false);
	}
}
