/*
 * Shows a web page in a WebView. newInstance stores the URL in the arguments under "url", and
 * onCreateView reads it and loads it once, when the view is built.
 */
package de.selnoro.metropolfm.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.selnoro.metropolfm.R;

public class WebViewFragment extends Fragment
{
	public static WebViewFragment newInstance(String url)
	{
		WebViewFragment fragment = new WebViewFragment();

		Bundle args = new Bundle();
		args.putString("url", url);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_web_view, container, false);

		Bundle arguments = getArguments();
		// A fragment made with the plain constructor has no arguments, so its WebView stays blank.
		if(arguments != null) {
			WebView view = layout.findViewById(R.id.view_wv);
			view.getSettings().setJavaScriptEnabled(true);
			// Scrollbars are drawn outside the content and stay visible instead of fading.
			view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
			view.setScrollbarFadingEnabled(false);
			// A plain WebViewClient keeps link navigation inside this WebView rather than handing
			// it to another app.
			view.setWebViewClient(new WebViewClient());
			view.loadUrl(arguments.getString("url"));
		}

		return layout;
	}
}
