/*
 * Lists the streams in RadioStream.STREAMS, each with its thumbnail and the song it is playing
 * now, and opens a PlayStreamFragment for the stream that is tapped. The adapter is set in
 * onResume and removed in onPause. On pause every stream is stopped except the one just opened,
 * which the click handler records in openStream right before it swaps the fragment. The adapter
 * fills in artist and title later, as each stream's getSong callback arrives.
 */
package de.selnoro.metropolfm.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.selnoro.metropolfm.MainActivity;
import de.selnoro.metropolfm.R;
import de.selnoro.metropolfm.RadioStream;

public class MusicStreamFragment extends Fragment
{
	private MainActivity activity;
	private ListView streams;
	/**
	 * Holds the tapped stream only between the click and the onPause that follows, so that one
	 * stream keeps playing.
	 */
	private RadioStream openStream;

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_music_stream, container, false);

		streams = layout.findViewById(R.id.stream_lv);
		streams.setOnItemClickListener((parent, view, position, id) -> {
			if(activity != null) {
				// This is stored before loadFragment so the onPause that the fragment swap
				// triggers spares this stream.
				openStream = (RadioStream)parent.getItemAtPosition(position);
				activity.loadFragment(PlayStreamFragment.newInstance(openStream));
			}
		});

		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// A new adapter each time means every row asks its stream for the current song again as it
		// is bound.
		streams.setAdapter(new MusicStreamAdapter(getActivity(),
			android.R.layout.simple_list_item_1, RadioStream.STREAMS));
	}

	@Override
	public void onPause()
	{
		streams.setAdapter(null);
		for(RadioStream item : RadioStream.STREAMS) {
			if(!item.equals(openStream)) {
				item.stop();
			}
		}
		// After the reset, a later pause with no tap stops every stream.
		openStream = null;
		super.onPause();
	}

	private static class MusicStreamAdapter extends ArrayAdapter<RadioStream>
	{
		MusicStreamAdapter(Context context, int layout, RadioStream[] streams)
		{
			super(context, layout, streams);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Only a new row is inflated; a recycled row keeps its views, and the fields below
			// overwrite them.
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.musicstream_listitem, parent, false);
			}

			RadioStream item = getItem(position);
			if(item != null) {
				ImageView thumbView = convertView.findViewById(R.id.stream_thumb_iv);
				thumbView.setImageResource(item.thumb);
				// The tag marks which stream the row shows now; the song callbacks compare against
				// it.
				thumbView.setTag(item);

				TextView artistView = convertView.findViewById(R.id.artist_tv);
				// The artist and title are blanked so a recycled row doesn't show the previous
				// stream's song while the lookup is still running.
				artistView.setText("");

				TextView songView = convertView.findViewById(R.id.song_name_tv);
				songView.setText("");

				// The tag check skips updates once the row has been recycled for another stream
				item.getSong(song -> {
					// post puts the update on the UI thread, whatever thread getSong calls back
					// on.
					artistView.post(() -> {
						if(thumbView.getTag() == item) {
							artistView.setText(song.artistName);
						}
					});

					songView.post(() -> {
						if(thumbView.getTag() == item) {
							songView.setText(song.trackName);
						}
					});
				});
			}

			return convertView;
		}
	}
}
