/*
 * Plays one RadioStream passed in the fragment arguments and shows its current song, cover art, a
 * blurred copy of the cover as background, a volume slider and, if the stream has one, a banner
 * ad. onCreate needs the activity stored by onAttach in order to get the AudioManager.
 * onCreateView reads the stream, starts the shared Player, wires the controls and creates the
 * RenderScript context. onResume asks the stream for its song; when the song changes it updates
 * the text, then looks up the album and artwork and blurs the artwork. onPause stops the stream,
 * and onDetach puts back the default channel logo.
 */
package de.selnoro.metropolfm.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.selnoro.metropolfm.MainActivity;
import de.selnoro.metropolfm.Player;
import de.selnoro.metropolfm.R;
import de.selnoro.metropolfm.RadioStream;
import de.selnoro.metropolfm.Song;

public class PlayStreamFragment extends Fragment
{
	/**
	 * Bundle key under which newInstance stores the stream and onCreateView reads it back.
	 */
	private static final String STREAM = "STREAM";
	private MainActivity activity;
	private RadioStream radioStream;
	private ImageView backgroundImage;
	private TextView album;
	private TextView songName;
	private TextView artist;
	private ImageView cover;
	private ImageButton play;
	private AudioManager manager;
	private RenderScript renderScript;
	/**
	 * Last song shown; it is compared by songName so that repeat callbacks for the same song don't
	 * redraw everything.
	 */
	private Song currentSong;

	static public PlayStreamFragment newInstance(RadioStream stream)
	{
		PlayStreamFragment fragment = new PlayStreamFragment();

		Bundle args = new Bundle();
		args.putParcelable(STREAM, stream);

		fragment.setArguments(args);
		return fragment;
	}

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
		// This must run before activity is set to null, because it is the last use of the
		// activity.
		activity.showChannel(R.drawable.logo_metropolfm_neu_2011_2);
		activity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onAttach runs before onCreate, so activity is already set here.
		manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_play_stream, container, false);

		radioStream = getArguments().getParcelable(STREAM);
		if(radioStream != null) {
			activity.showChannel(radioStream.thumb);
		}

		backgroundImage = layout.findViewById(R.id.background_image);

		album = layout.findViewById(R.id.album_tv);
		songName = layout.findViewById(R.id.song_name_tv);
		artist = layout.findViewById(R.id.artist_tv);

		cover = layout.findViewById(R.id.cover_image);
		cover.setImageResource(radioStream.cover);

		play = layout.findViewById(R.id.player_btn);
		play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The player comes from the application context, so it is shared across screens,
				// and the button toggles it by asking isPlaying.
				Player player = Player.getInstance(activity.getApplicationContext());
				if(player.isPlaying()) {
					player.stop();
					play.setImageResource(R.drawable.play_btn);
				} else {
					player.play(activity, radioStream);
					play.setImageResource(R.drawable.pause_btn);
				}
			}
		});

		// The ad view is built in code only when the stream has an ad unit id; otherwise the frame
		// stays empty.
		if(radioStream.banner != null) {
			FrameLayout frame = layout.findViewById(R.id.layout_ad);

			PublisherAdView banner = new PublisherAdView(container.getContext());
			banner.setAdSizes(AdSize.BANNER);
			banner.setAdUnitId(radioStream.banner);
			banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			frame.addView(banner);

			banner.loadAd(new PublisherAdRequest.Builder().build());
		}

		// Playback starts as soon as the view is built, which is why the button starts out as
		// pause.
		Player player = Player.getInstance(activity.getApplicationContext());
		player.play(activity, radioStream);
		play.setImageResource(R.drawable.pause_btn);

		SeekBar volume = layout.findViewById(R.id.volume_skb);
		// The slider range equals the music stream's volume steps, so progress maps straight to a
		// volume index: with a maximum of 15, progress 7 sets index 7.
		volume.setMax(manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volume.setProgress(manager.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// setProgress above also fires this callback, but with fromUser false, so it
				// doesn't write the volume back.
				if(fromUser) {
					manager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		renderScript = RenderScript.create(activity);

		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Held here, so lookups that end after onDetach still reach the activity.
		final MainActivity activity = this.activity;

		radioStream.getSong(currentSong -> {
			// The first song is always taken, because currentSong is null until then.
			if((this.currentSong == null) || !this.currentSong.songName.equals(currentSong.songName))
			{
				this.currentSong = currentSong;

				// Resets the album, the cover to the stream's default and the background to a flat
				// colour until artwork arrives.
				activity.runOnUiThread(() -> {
					songName.setText(currentSong.trackName);
					artist.setText(currentSong.artistName);
					album.setText("");
					cover.setImageResource(radioStream.cover);
					backgroundImage.setImageDrawable(new ColorDrawable(Color.parseColor("#262C3C")));
				});

				// The lookup needs both names, so a song with an empty artist or title keeps the
				// defaults.
				if(!currentSong.trackName.isEmpty() && !currentSong.artistName.isEmpty()) {
					currentSong.readItunes(song -> {
						activity.runOnUiThread(() -> {
							album.setText(song.collectionName);
						});

						song.getBitmap((bitmap, size) -> {
							if(bitmap != null) {
								activity.runOnUiThread(() -> {
									cover.setImageBitmap(bitmap);
								});

								// Blurred copy of the cover serves as background
								final Allocation in = Allocation.createFromBitmap(renderScript, bitmap,
										Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
								final Allocation out = Allocation.createTyped(renderScript, in.getType());
								// U8_4 is four 8-bit channels per pixel, so the element matches an
								// ARGB_8888 bitmap; the blur radius must be in (0, 25].
								final ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
								blur.setRadius(10.0f);
								blur.setInput(in);
								blur.forEach(out);

								// The result bitmap has the same size and config as the source so
								// the blurred pixels can be copied into it.
								Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
										bitmap.getHeight(), bitmap.getConfig());
								out.copyTo(result);
								// The allocations and the script are freed after each blur, so
								// repeated song changes don't pile them up.
								in.destroy();
								out.destroy();
								blur.destroy();

								activity.runOnUiThread(() -> {
									backgroundImage.setImageBitmap(result);
								});
							}
						});
					});
				}
			}
		});
	}

	@Override
	public void onPause()
	{
		radioStream.stop();
		super.onPause();
	}
}
