/*
 * Runs the main music screen. A content fragment fills the main area, and a sliding-up panel holds
 * a mini player bar that expands into the full player fragment. Overlay pages such as the
 * equalizer and the song list are added on top by tag. Setup waits for storage access, then runs
 * loadSongList, setupFragments, initPlayerViews and setupPlayerFragment in that order, followed by
 * the ad and home-key setup. The activity registers itself as a music listener, and playback
 * callbacks update the title, artist, cover, play/pause level and a seek bar refreshed every
 * second. NavigationState.currentTag records which page is on top and drives the back, equalizer
 * and home-restore decisions.
 */
package com.alrivan.appmusic.musicplayer.screen;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AdBannerHelper;
import app.ads.AppOpenAdManager;
import app.ads.HomeKeyWatcher;
import app.ads.InterstitialAds;
import app.ads.config.AdConfigManager;
import app.callback.ContentHost;
import app.callback.HostActivity;
import app.callback.PlaylistHost;
import app.callback.RateAppCallback;
import app.callback.SongActionListener;
import app.detail.AllTracksFragment;
import app.detail.DetailFragment;
import app.detail.EqualizerFragment;
import app.detail.MainFragment;
import app.detail.PlayingFragment;
import app.listener.MusicListenerRegistry;
import app.listener.NavigationState;
import app.music.dialog.PlaylistCreateDialog;
import app.music.dialog.RateAppDialog;
import app.music.loader.PlaylistSongLoader;
import app.music.util.AudioUtils;
import app.music.util.BitmapBlur;
import app.music.util.ClickThrottle;
import app.music.util.PermissionUtils;
import app.music.util.PreferencesHelper;
import app.playlist.PlaylistUtils;
import app.ui.animation.AnimationLoader;
import app.ui.base.BaseActivity;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.iap_sub.RemoveAdDialog;
import com.alrivan.appmusic.musicplayer.models.AlbumMusicMusicStruct;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;
import com.alrivan.appmusic.musicplayer.popup.ExitAppDialog;
import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.alrivan.appmusic.musicplayer.support.PlaylistPlayingView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Implements the callback interfaces of its fragments, dialogs and the music listener registry, so
 * most public methods below are invoked from those components rather than from this class.
 */
public class MainActivity extends BaseActivity implements
		PlaylistHost,
		View.OnClickListener,
		ContentHost,
		HostActivity,
		MainFragment.MainListener,
		AllTracksFragment.AllTracksListener,
		SongActionListener,
		MainFragment.MediaCallback {

	/**
	 * Last song reported by onSongStarted, onSongCompleted or onSongPrevious; the play button
	 * falls back to it when the service has no playlist.
	 */
	private SongsMusicStruct currentSong;
	private SongsMusicStruct previousSong;
	private RelativeLayout miniContent;
	private RelativeLayout bigContent;
	private ImageView playPauseImage;
	private SlidingUpPanelLayout slidingPanel;
	private TextView songNameText;
	private HomeKeyWatcher homeKeyWatcher;
	private TextView artistNameText;
	private ImageView backgroundSong;
	private ImageView background1;
	private ImageView background2;
	/**
	 * Static handle set in loadSongList and cleared in onDestroy, so getInstance returns null
	 * before storage access is granted and after destruction.
	 */
	private static MainActivity instance;
	public static boolean isActive;
	private SeekBar progressBar;
	/**
	 * Songs of the favourites playlist; stays an empty list when no favourite playlist id is
	 * stored (-1).
	 */
	private ArrayList<SongsMusicStruct> songList;
	/**
	 * The back/rate count at which the rate dialog appears. A value of -1 would turn the dialog
	 * off.
	 */
	private long rateDialogCount = 10L;
	/**
	 * Time the store listing was opened from a four- or five-star rating; onResume compares it
	 * with the current time to decide whether to mark the app as rated.
	 */
	private long lastResumeTime = 0;
	/**
	 * Detail page currently shown, set through onSubPageChanged and cleared on home restore;
	 * closing the equalizer uses it to decide which tag becomes current.
	 */
	public DetailFragment detailFragment = null;
	private MainFragment contentFragment;
	private PlayingFragment playerFragment;
	private AllTracksFragment playlistFragment;
	private TextView onlyTopText;
	/**
	 * Selects which of the two background views receives the next image: 1 means background1, 2
	 * means background2.
	 */
	private int backgroundToggle = 1;
	private EqualizerFragment equalizerFragment = null;
	private Handler progressHandler = new Handler();
	private boolean isStarted = false;
	/**
	 * Last blurred background produced by updateBackground; null until the first blur finishes.
	 */
	private Bitmap currentBitmap;
	private AnimationSet fadeInAnimation;
	private AnimationSet fadeOutAnimation;

	/**
	 * Both the home key and the recent-apps key are handled the same way: the home click is
	 * recorded in the ad config and the home ad is preloaded. The receiver is unregistered in
	 * onDestroy.
	 */
	private void setupHomeKeyWatcher() {

		homeKeyWatcher = new HomeKeyWatcher(this);
		homeKeyWatcher.setListener(new HomeKeyWatcher.HomeKeyListener() {

			@Override
			public void onRecentAppsPressed() {

				AdConfigManager.setHomeClicked(MainActivity.this, true);
				AppOpenAdManager.preloadHomeAd(MainActivity.this);
			}

			@Override
			public void onHomeKeyPressed() {

				AdConfigManager.setHomeClicked(MainActivity.this, true);
				AppOpenAdManager.preloadHomeAd(MainActivity.this);
			}
		});
		homeKeyWatcher.registerReceiver();
	}

	/**
	 * Loads the banner and builds the interstitial helper whose listener maps each finished ad
	 * event key to a follow-up action on the content or player fragment.
	 */
	private void setupEventListener() {

		AdBannerHelper.loadBanner(this);

		new InterstitialAds(this, new InterstitialAds.InterstitialListener() {

			@Override
			public void onAdFinished(String eventKey) {

				// Only these event keys lead to an action once an interstitial finishes. Any
				// other key is ignored.
				switch (eventKey) {
					case "VALUE_SEARCH_MUSIC":
						if (contentFragment != null) {
							contentFragment.resetBottomBar();
						}

						break;

					case "VALUE_SHOW_EQUALIZER":
						if (playerFragment != null) {
							playerFragment.closeListener();
						}

						break;

					case "VALUE_OPEN_DETAIL":
						if (contentFragment != null) {
							contentFragment.openRequestedDetail();
						}

						break;

					default:
						break;
				}
			}
		});
	}

	/**
	 * Finds the mini-player views and wires their clicks to onClick. It runs from setupFragments,
	 * after progressBar has been found.
	 */
	private void initPlayerViews() {
		onlyTopText = findViewById(R.id.tv_frg_main__only_top);

		// Consumes clicks so they don't reach the views underneath
		onlyTopText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// The overlay starts hidden. The sliding panel listener shows it while the panel moves and
		// hides it again when the panel settles.
		onlyTopText.setVisibility(View.GONE);

		songNameText = findViewById(R.id.tv_activity_main__name_song);
		// The selected state is what lets a marquee-ellipsized title scroll.
		songNameText.setSelected(true);
		artistNameText = findViewById(R.id.tv_activity_main__name_artist);
		playPauseImage = findViewById(R.id.iv_activity_main__play_pause_song);

		// Level 1 of the play/pause drawable is the playing state, matching onSongStarted and
		// onSongPlaying; level 0 is used on pause and stop.
		if (MusicService.getInstance() != null && MusicService.getInstance().isPlaying()) {
			playPauseImage.setImageLevel(1);
		}

		ImageView nextBtn = findViewById(R.id.iv_activity_main__next_song);
		ImageView previousBtn = findViewById(R.id.iv_activity_main__back_song);
		backgroundSong = findViewById(R.id.imv_activity_main__bgk_song);
		LinearLayout bottomLinear = findViewById(R.id.lnl_activity_main__bottom);

		// The sliding panel is found here, before setupPlayerFragment, whose touch callback uses
		// slidingPanel.
		initSlidingPanel();
		previousBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		playPauseImage.setOnClickListener(this);
		bottomLinear.setOnClickListener(this);
		background1 = findViewById(R.id.img_main_activity__background_01);
		background2 = findViewById(R.id.img_main_activity__background_02);
		background1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		background2.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// If playback has already started, the bar is synced to the media player position and the
		// one-second updater starts. Otherwise only the maximum is set from the current song, with
		// progress at 0.
		if (NavigationState.playbackStarted){
			startProgressUpdates();
		}
		else{
			updateProgressMax();
		}
	}

	private void loadSongList() {
		// progressBar and instance must be set before setupFragments. setupFragments calls
		// initPlayerViews, which may already write progress to the bar.
		progressBar = findViewById(R.id.seek_activity_main__progress);
		instance = MainActivity.this;
		NavigationState.initialized = true;
		songList = new ArrayList<>();
		long favoritePlaylistId = PreferencesHelper.getFavoritePlaylistId(this);

		// -1 marks that no favourite playlist id is stored, in which case songList stays empty.
		if (favoritePlaylistId != -1) {
			songList = PlaylistSongLoader.loadPlaylistSongs(this, favoritePlaylistId);
		}
		// the main fragment takes the favourites loaded above
		setupFragments();
	}

	/**
	 * Wires the player fragment's callbacks to this activity, then puts the fragment into the big
	 * panel container.
	 */
	private void setupPlayerFragment() {
		playerFragment.setPlaybackListener(new PlayingFragment.PlaybackListener() {

			@Override
			public void onTouchChanged(boolean isTouching) {
				// While the player reports a touch, panel dragging is turned off so the gesture
				// stays inside the player; it is turned back on when the touch ends.
				slidingPanel.setTouchEnabled(!isTouching);
			}

			@Override
			public void onBackgroundReady(Bitmap bitmap) {
				updateBackground(bitmap);
			}

			@Override
			public void onSkipFallback() {
				// When the player falls back after a skip, the content fragment reloads its
				// tracks.
				contentFragment.refreshTracks();
			}

			@Override
			public void onCloseRequested() {
				// The player's close request opens the equalizer page.
				showEqualizer();
			}
		});

		Bundle args = new Bundle();
		// previousSong goes to the player under the key "SONG_BEFORE".
		args.putParcelable("SONG_BEFORE", previousSong);
		playerFragment.setArguments(args);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.sliding_layout_content__big, playerFragment, "FRG_PLAY_SONG");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commit();
	}

	/**
	 * Crossfades the mini bar and the full player as the panel slides and tidies up when the panel
	 * settles.
	 */
	private void initSlidingPanel() {
		slidingPanel = findViewById(R.id.sliding_layout);
		miniContent = findViewById(R.id.sliding_layout_content__mini);
		bigContent = findViewById(R.id.sliding_layout_content__big);
		slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Any playlist overlay shown by the player is hidden as soon as the panel starts
				// to move.
				if (PlaylistPlayingView.getInstance() != null && PlaylistPlayingView.getInstance().isShowing()) {
					playerFragment.hidePlaylist();
				}

				// The offset is clamped to the 0..1 range before being used as alpha. For example,
				// an offset of 0.25 gives the big content alpha 0.25 and the mini bar alpha 0.75.
				if (slideOffset > 1) {
					slideOffset = 1;
				}

				if (slideOffset < 0) {
					slideOffset = 0;
				}

				miniContent.setVisibility(View.VISIBLE);
				bigContent.setAlpha(slideOffset);
				miniContent.setAlpha(1 - slideOffset);
				// While sliding, the empty-click overlay is shown so taps during the drag don't
				// reach the views underneath.
				onlyTopText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
					SlidingUpPanelLayout.PanelState newState) {
				// Only COLLAPSED and EXPANDED hide the overlay again. Any other state returns
				// early and leaves it visible.
				if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
					playerFragment.hidePlaylist();

				} else if (newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
					miniContent.setVisibility(View.GONE);

				} else {
					return;
				}

				onlyTopText.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The casts require both animation resources to be defined as sets. They are loaded before
	 * initPlayerViews so updateBackground has them ready.
	 */
	private void loadAnimations() {
		fadeInAnimation = (AnimationSet) AnimationLoader.loadAnimation(this, R.anim.anim_alpha_in);
		fadeOutAnimation = (AnimationSet) AnimationLoader.loadAnimation(this, R.anim.anim_alpha_out);
	}

	/**
	 * Ratings of four and five stars record the time and open the store listing; ratings of one to
	 * three open a feedback email instead.
	 */
	private void showRateDialog() {

		final RateAppDialog dialog = new RateAppDialog(this, new RateAppCallback() {

			@Override
			public void onRateFive() {
				lastResumeTime = System.currentTimeMillis();
				openStoreListing();
			}

			@Override
			public void onRateFour() {
				lastResumeTime = System.currentTimeMillis();
				openStoreListing();
			}

			@Override
			public void onRateOne() {
				sendFeedbackEmail();
			}

			@Override
			public void onRateTwo() {
				sendFeedbackEmail();
			}

			@Override
			public void onRateThree() {
				sendFeedbackEmail();
			}
		}, R.drawable.ic_launcher_512);

		dialog.show();
		// The count is incremented after the dialog is shown, which moves it past rateDialogCount
		// (10 becomes 11), so the equality checks elsewhere never match again and the dialog does
		// not reappear.
		PreferencesHelper.incrementBackRateCount(this);
	}

	/**
	 * Creates the three fragments, shows the content fragment and then sets up the player views
	 * and the player fragment. The order of these steps is explained in the comment below.
	 */
	private void setupFragments() {
		contentFragment = new MainFragment(songList);
		playerFragment = new PlayingFragment(slidingPanel);
		equalizerFragment = new EqualizerFragment();
		// The activity becomes a music listener here; onDestroy clears the registry.
		MusicListenerRegistry.addListener(this);

		contentFragment.setMainListener(this);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.main_content, contentFragment, "FRG_CONTENT");
		ft.show(contentFragment);
		ft.commit();
		// The tag is set right after commit, even though the transaction itself is applied
		// asynchronously.
		NavigationState.currentTag = "FRG_CONTENT";
		loadAnimations();
		initPlayerViews();
		// The player fragment is set up last, after initPlayerViews has found the panel and background
		// views that its callbacks use.
		setupPlayerFragment();
	}

	/**
	 * The message/rfc822 type limits the chooser to mail apps; if no app can handle it, a toast is
	 * shown instead.
	 */
	private void sendFeedbackEmail() {

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"@demo@mail.example"});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[RateDialog] Music Player & Mp3 player - Musical for Galaxy S9");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Version Name: ");

		try {
			startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.send_mail)));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this, getResources().getString(R.string.not_mail), Toast.LENGTH_SHORT).show();
		}
	}

	public static MainActivity getInstance() {
		return instance;
	}

	public ArrayList<SongsMusicStruct> getSongList() {
		return songList;
	}

	/**
	 * Tries the store app's market URI first. If no activity handles it, a web URL for the same
	 * package is tried. If that also fails, a toast is shown.
	 */
	public void openStoreListing() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(goToMarket);

		} catch (ActivityNotFoundException e) {

			try {
			Intent storeActiveIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
				storeActiveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(storeActiveIntent);

			} catch (Exception ex) {
				Toast.makeText(this, getResources().getString(R.string.app_not_found), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Blurs the cover bitmap off the UI thread and crossfades it into whichever of the two
	 * background views is next.
	 */
	public void updateBackground(final Bitmap bitmap) {
		// The call is ignored before initPlayerViews has found the background views, and when no
		// bitmap is given.
		if (background1 == null || background2 == null || bitmap == null) return;

		new AsyncTask<Object, Object, Object>() {
			private Bitmap blurredBitmap;

			@Override
			protected Object doInBackground(Object... params) {
				// The blur runs in doInBackground with a downscale factor of 3. The result is
				// applied in onPostExecute, which runs on the UI thread.
				blurredBitmap = BitmapBlur.blurDownscaled(bitmap, 3);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				currentBitmap = blurredBitmap;

				// Clearing running animations first keeps a previous crossfade from fighting the
				// new one when covers change quickly.
				background1.clearAnimation();
				background2.clearAnimation();

				// With the toggle at 1, background1 gets the new image and fades in while
				// background2 fades out, and the toggle flips to 2. The next call does the
				// reverse.
				if (backgroundToggle == 1) {
					background1.setImageBitmap(blurredBitmap);
					background1.startAnimation(fadeInAnimation);
					background2.startAnimation(fadeOutAnimation);
					backgroundToggle = 2;

				} else {
					background2.setImageBitmap(blurredBitmap);
					background2.startAnimation(fadeInAnimation);
					background1.startAnimation(fadeOutAnimation);
					backgroundToggle = 1;
				}

				// A visible detail page gets the same blurred bitmap so its background matches.
				if (detailFragment != null && detailFragment.isVisible()) {
					detailFragment.crossfadeBackground(currentBitmap);
				}
			}
		}.execute();
	}

	/**
	 * Sets the bar's maximum to the current song's duration, cast to int, and resets progress to
	 * 0. The duration stays 0 when the service or its current song is missing.
	 */
	public void updateProgressMax() {
		long duration = 0;

		if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentSong() != null) {
			duration = MusicService.getInstance().getCurrentSong().getDurationSong();
		}

		// Any exception from the bar, such as a bar not yet found, is logged instead of thrown.
		try {
			progressBar.setMax((int) duration);
			progressBar.setProgress(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Syncs the bar to the media player's duration and position, then schedules the updater one
	 * second later.
	 */
	public void startProgressUpdates() {
		if(MusicService.getInstance() != null){
			int duration = MusicService.getInstance().mediaPlayer.getDuration();
			int position = MusicService.getInstance().mediaPlayer.getCurrentPosition();

			try {
				progressBar.setMax(duration);
				progressBar.setProgress(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Removing pending callbacks first means repeated calls restart a single loop instead
			// of stacking several parallel loops.
			progressHandler.removeCallbacks(progressUpdater);
			progressHandler.postDelayed(progressUpdater, 1000);
		}
	}

	private Runnable progressUpdater = new Runnable() {
		public void run() {
			if (MusicService.getInstance() != null && MusicService.getInstance().mediaPlayer != null) {
				// The updater reschedules itself every 1000 ms only while playback runs. Once
				// paused it stops, and it restarts when startProgressUpdates is called again, from
				// onSongStarted or onSongPlaying.
				if (MusicService.getInstance().isPlaying()) {
					long position = MusicService.getInstance().mediaPlayer.getCurrentPosition();
					try {
						progressBar.setProgress((int) position);
						// The reschedule is inside the try, so if setting progress throws, the
						// loop stops until startProgressUpdates is called again.
						progressHandler.postDelayed(this, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Removes the fragment tagged oldTag, then shows newFragment if it is already added or adds it
	 * under newTag otherwise. The transaction can optionally go on the back stack under newTag.
	 */
	public void replaceFragment(final Context context, final int layoutId, final Fragment newFragment, String newTag, String oldTag, boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.in_from_right_style1, R.anim.out_to_left);

		if (oldTag != null) {
			Fragment old = fm.findFragmentByTag(oldTag);

			if (old != null) {
				ft.remove(old);
			}
		}

		if (newFragment.isAdded()) {
			ft.show(newFragment);

		} else {
			if (!newFragment.isAdded()) {
				ft.add(layoutId, newFragment, newTag).setBreadCrumbShortTitle(newTag);
				ft.show(newFragment);
			}
		}

		if (addToBackStack) {
			ft.addToBackStack(newTag);
		}

		// currentTag is updated before the commit is applied, so code that checks the tag right
		// away sees the new page.
		NavigationState.currentTag = newTag;
		ft.commit();
	}

	/**
	 * Adds the equalizer over the main view and marks it as current. If the device lacks equalizer
	 * support, it only shows a toast.
	 */
	public void showEqualizer() {
		if (AudioUtils.isEqualizerSupported()) {
			// Nothing happens when the equalizer is already the current page.
			if (!NavigationState.currentTag.equals("FRG_EQUALIZER")) {
				// The back listener repeats the equalizer branch of onBackPressed: it removes the
				// page, restores the previous tag and advances the rate counter.
				equalizerFragment.setBackListener(new EqualizerFragment.BackListener() {
					@Override
					public void onBack() {
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.setCustomAnimations(R.anim.in_from_right_style1, R.anim.out_to_left);
						Fragment eqFrag = fm.findFragmentByTag("FRG_EQUALIZER");

						if (eqFrag != null) {
							ft.remove(eqFrag);
						}

						NavigationState.currentTag = (detailFragment == null) ? "FRG_CONTENT" : "FRG_DETAIL_ITEM";
						ft.commit();

						if (!PreferencesHelper.isRated(MainActivity.this)) {
							if (rateDialogCount != -1 && PreferencesHelper.getBackRateCount(MainActivity.this) == rateDialogCount) {
								showRateDialog();

							} else {
								PreferencesHelper.incrementBackRateCount(MainActivity.this);
							}
						}
					}
				});

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right_style1);

				if (!equalizerFragment.isAdded()) {
					// The equalizer goes into main_view, on top of the content, rather than
					// replacing main_content.
					ft.add(R.id.main_view, equalizerFragment, "FRG_EQUALIZER");
				}

				ft.show(equalizerFragment);
				ft.commit();
				NavigationState.currentTag = "FRG_EQUALIZER";
			}

		} else {
			Toast.makeText(this, getResources().getString(R.string.equalizer_not_supported), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a new song list page for the given playlist and puts it over the content. Any
	 * existing song list and detail page are removed first.
	 */
	public void showSongListFragment(boolean andClearStack, long playlistId) {
		playlistFragment = new AllTracksFragment(andClearStack, playlistId);
		playlistFragment.setListener(this);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right_style1);
		Fragment oldSongList = fm.findFragmentByTag("FRG_AllSONG");

		if (oldSongList != null) {
			ft.remove(oldSongList);
		}

		Fragment oldSubpage = fm.findFragmentByTag("FRG_DETAIL_ITEM");

		if (oldSubpage != null) {
			ft.remove(oldSubpage);
		}

		if (!playlistFragment.isAdded()) {
			ft.add(R.id.main_view, playlistFragment, "FRG_AllSONG");
		}

		// The home fragment is hidden rather than removed, so its state survives while the song
		// list is on top.
		Fragment home = fm.findFragmentByTag("FRG_CONTENT");

		if (home != null) {
			ft.hide(home);
		}

		ft.show(playlistFragment);
		ft.commit();
		NavigationState.currentTag = "FRG_AllSONG";
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_main;
	}

	/**
	 * The layout flags and transparent status bar let the content draw behind the status bar.
	 */
	@Override
	public void initViews() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		// Songs, ads and the home-key watcher are set up once storage access is granted: here when
		// it already is, else in the result callbacks below.
		if (PermissionUtils.requestStorageAccess(this)) {
			loadSongList();
			setupEventListener();
			setupHomeKeyWatcher();
		}
	}

	@Override
	public void onSubPageChanged(DetailFragment newSubpage) {
		detailFragment = newSubpage;
	}

	@Override
	public void onSearchUpdated() {
		// The page the tab asked for opens once the interstitial step is done.
		InterstitialAds.showInterstitial(this, "VALUE_OPEN_DETAIL");
	}

	/**
	 * Returns to the home page first, then adds the picked tracks to the target playlist by id.
	 * For example, three tracks produce a three-element id array. Null tracks only trigger the
	 * home restore.
	 */
	@Override
	public void onTracksSelected(ArrayList<SongsMusicStruct> tracks, long targetPlaylistId) {
		onHomeRestored();

		if (tracks != null) {
			long[] songIds = new long[tracks.size()];

			for (int i = 0; i < tracks.size(); i++) {
				songIds[i] = tracks.get(i).getIdSong();
			}

			PlaylistUtils.addTracksToPlaylist(this, songIds, targetPlaylistId);

			if (tracks.size() >= 0) {
				contentFragment.reloadPlaylists();
			}
		}
	}

	@Override
	public void onSongStopped(SongsMusicStruct song) {
		// Level 0 shows the stopped/paused state of the play button.
		playPauseImage.setImageLevel(0);
	}

	@Override
	public void onSongDeleted(SongsMusicStruct song) {

	}

	/**
	 * Refreshes playlists, shows the new song's title, artist and cover, switches the button to
	 * playing and starts the progress loop.
	 */
	@Override
	public void onSongStarted(SongsMusicStruct song) {
		contentFragment.refreshPlaylists();
		currentSong = song;
		songNameText.setText(song.getNameSong());
		artistNameText.setText(currentSong.getNameArtist());

		// The cover load is skipped while the activity is finishing.
		if (!isFinishing()) {
			Glide.with(this).load(currentSong.getUriAvataAlbum())
					.placeholder(R.drawable.img_item_song).thumbnail(0.3f).into(backgroundSong);
		}

		playPauseImage.setImageLevel(1);
		startProgressUpdates();

		if (!PreferencesHelper.isRated(this)) {
			// The rate dialog opens only when the stored back/rate count equals rateDialogCount
			// (10). Any other count is incremented, so 9 becomes 10 and the next check shows the
			// dialog.
			if (rateDialogCount != -1 && PreferencesHelper.getBackRateCount(this) == rateDialogCount) {
				showRateDialog();

			} else {
				PreferencesHelper.incrementBackRateCount(this);
			}
		}
	}

	/**
	 * If the panel is expanded, it is only collapsed, so a second call is needed to change the
	 * page. If the panel is already collapsed and another page is on top, the content fragment
	 * replaces that page and the step goes on the back stack.
	 */
	@Override
	public void onHomeRestored() {
		if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			if (!NavigationState.currentTag.equals("FRG_CONTENT")) {
				replaceFragment(this, R.id.main_content, contentFragment, "FRG_CONTENT", NavigationState.currentTag, true);
				slidingPanel.setVisibility(View.VISIBLE);
			}

			if (detailFragment != null) {
				detailFragment = null;
			}
		} else {
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	@Override
	public void onPlaylistsChanged() {
		// Forwards the playlist change to the content fragment.
		contentFragment.onPlaylistsRefreshed();
	}

	/**
	 * Updates the title, artist and cover for the song given with the completion. Unlike
	 * onSongStarted, it uses an error image rather than a placeholder and does not touch the
	 * button or the rate counter.
	 */
	@Override
	public void onSongCompleted(SongsMusicStruct song) {
		currentSong = song;
		songNameText.setText(song.getNameSong());
		artistNameText.setText(currentSong.getNameArtist());

		if (!isFinishing()) {
			Glide.with(this).load(currentSong.getUriAvataAlbum())
					.error(R.drawable.img_item_song).thumbnail(0.3f).into(backgroundSong);
		}
	}

	@Override
	public void onSongPlaying(SongsMusicStruct song) {
		// The progress loop stops on its own when playback pauses, so it is restarted here when
		// playback resumes.
		playPauseImage.setImageLevel(1);
		startProgressUpdates();
	}

	@Override
	public void onBottomBarReset() {
		// The bottom-bar reset opens the all-songs page with no playlist (-1), clearing the stack.
		showSongListFragment(true, -1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Forward the result to the in-app purchase helper
		RemoveAdDialog.handleActivityResult(requestCode, resultCode, data);

		// Request code 273 is shared with the permission request. On Android 11 and later it comes
		// back from the all-files access screen, which answers RESULT_CANCELED whatever the user
		// chose, so access is checked again there, and asked for again while it is refused.
		if (requestCode == 273 &&
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

			if (Environment.isExternalStorageManager()) {
				loadSongList();
				setupEventListener();
				setupHomeKeyWatcher();

			} else {
				PermissionUtils.requestStorageAccess(this);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks in order: the equalizer closes first. An open panel then hides its playlist overlay
	 * or collapses. A non-home page returns home. Only on the home page does it show the exit or
	 * rate dialog.
	 */
	@Override
	public void onBackPressed() {
		if (!NavigationState.currentTag.equals("FRG_EQUALIZER")) {
			if (slidingPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
				if (PlaylistPlayingView.getInstance() != null && PlaylistPlayingView.getInstance().isShowing()) {
					playerFragment.hidePlaylist();
				}
				else
				{
					slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}
			} else {
				if (!contentFragment.isVisible()) {
					onHomeRestored();

				} else {
					if (PreferencesHelper.isRated(this)) {
						new ExitAppDialog(this).show();

					} else {
						// For an unrated app with a count of 10, the rate dialog replaces the exit
						// dialog. With a count of 5, the count becomes 6 and the exit dialog
						// shows.
						if (rateDialogCount != -1 && PreferencesHelper.getBackRateCount(this) == rateDialogCount) {
							showRateDialog();

						} else {
							PreferencesHelper.incrementBackRateCount(this);
							new ExitAppDialog(this).show();
						}
					}
				}
			}

		} else {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.in_from_right_style1, R.anim.out_to_left);
			Fragment eqFrag = fm.findFragmentByTag("FRG_EQUALIZER");

			if (eqFrag != null) {
				ft.remove(eqFrag);
			}

			// Like the equalizer's back listener, this returns to the detail page when one exists
			// and to the content page otherwise.
			NavigationState.currentTag = (detailFragment == null) ? "FRG_CONTENT" : "FRG_DETAIL_ITEM";
			ft.commit();

			if (!PreferencesHelper.isRated(MainActivity.this)) {
				if (rateDialogCount != -1 && PreferencesHelper.getBackRateCount(MainActivity.this) == rateDialogCount) {
					showRateDialog();

				} else {
					PreferencesHelper.incrementBackRateCount(MainActivity.this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// ClickThrottle gates every button, so rapid repeated taps are dropped before the switch.
		if (ClickThrottle.allowClick()) {
			switch (v.getId()) {
				case R.id.lnl_activity_main__bottom:
					slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
					break;

				case R.id.iv_activity_main__play_pause_song:
					// Playback goes through the service only when it exists, has a non-empty
					// playlist and is granted audio focus. A refused focus request leaves the
					// state unchanged.
					if (MusicService.getInstance() != null && MusicService.getInstance().getPlaylist() != null && MusicService.getInstance().getPlaylist().size() > 0) {
						if (!MusicService.getInstance().requestAudioFocus()) {
							return;
						}

						MusicService.getInstance().play();


					} else {

						// Without a service playlist, the content fragment is asked to start from
						// the last known song, or to reload its tracks when there is none.
						if (currentSong != null) {
							contentFragment.updateTrack(currentSong);

						} else {
							contentFragment.refreshTracks();
						}
					}

					break;

				case R.id.iv_activity_main__next_song:
					if(MusicService.getInstance() != null){
						MusicService.getInstance().playNext();
					}

					break;

				case R.id.iv_activity_main__back_song:
					if(MusicService.getInstance() != null){
						MusicService.getInstance().playPrevious();
					}

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Releases billing, unregisters the home-key receiver, clears the music listeners and stops
	 * the progress loop.
	 */
	@Override
	protected void onDestroy() {

		RemoveAdDialog.releaseBilling();

		if (homeKeyWatcher != null) {
			homeKeyWatcher.unregisterReceiver();
		}

		MusicListenerRegistry.clearListeners();
		progressHandler.removeCallbacks(progressUpdater);
		NavigationState.initialized = false;

		if (PlaylistPlayingView.getInstance() != null) {
			PlaylistPlayingView.getInstance().reset();
		}

		// Clearing the static handle makes getInstance return null once the activity is gone.
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 273:
				if (grantResults.length > 0) {
					// Only the first requested permission is examined. A denial immediately
					// requests write access again with the same code, 273.
					if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

						if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
							loadSongList();
							setupEventListener();
							setupHomeKeyWatcher();

						} else {
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									273);
						}
					}
				}
				break;

			default:
				break;
		}

		// The result is passed on to the base class after handling.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {

		// If the user comes back more than 15000 ms after opening the store, the app is marked as
		// rated. For example, returning 20000 ms later marks it. Returning after 5000 ms does not,
		// and lastResumeTime is kept, so a later resume can still mark it.
		if (lastResumeTime > 0) {
			if (System.currentTimeMillis() - lastResumeTime > 15000) {
				PreferencesHelper.setRated(this, true);
			}
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// isActive is cleared here once the activity is no longer visible.
		isActive = false;
	}

	/**
	 * Called when a page attaches; it tells the content fragment that the banner is shown.
	 */
	@Override
	public void onFragmentAttached() {

		try {
			// Any exception from the fragment is caught and logged, so a page attaching
			// before the fragment is ready does not crash.
			contentFragment.onBannerShown();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the title, artist and cover of the previous song, with the same finishing guard as the
	 * other song callbacks.
	 */
	@Override
	public void onSongPrevious(SongsMusicStruct song) {
		currentSong = song;
		songNameText.setText(song.getNameSong());
		artistNameText.setText(currentSong.getNameArtist());

		if (!isFinishing()) {
			Glide.with(this).load(currentSong.getUriAvataAlbum())
					.placeholder(R.drawable.img_item_song).thumbnail(0.3f).into(backgroundSong);
		}
	}

	@Override
	public void onAlbumSelected(AlbumMusicMusicStruct album) {
		// Selecting an album only asks the content fragment to refresh its songs.
		contentFragment.onSongsRefreshed();
	}

	@Override
	public void onSongPaused(SongsMusicStruct song) {
		// Pausing sets level 0 without stopping the updater directly; the updater stops on its
		// next tick because isPlaying is false.
		playPauseImage.setImageLevel(0);

	}

	@Override
	public void prepareDetail() {
		// Preparing a detail page refreshes the favourites in the content fragment.
		contentFragment.onFavoritesRefreshed();
	}

	/**
	 * Opens the create-playlist dialog. A new playlist opens the song list page for it without
	 * clearing the stack. A returned id of -1 shows a toast and leaves the dialog open.
	 */
	@Override
	public void onPlayerRequested() {
		final PlaylistCreateDialog dialog = new PlaylistCreateDialog(this);

		dialog.setListener(new PlaylistCreateDialog.PlaylistCreateListener() {

			@Override
			public void onCancel() {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(String playlistName) {
				PlaylistUtils.createPlaylist(MainActivity.this, playlistName, new PlaylistUtils.PlaylistIdCallback() {

					@Override
					public void onPlaylistCreated(long playlistId) {
						if (playlistId != -1) {
							dialog.dismiss();
							showSongListFragment(false, playlistId);

						} else {
							Toast.makeText(MainActivity.this,
									MainActivity.this.getResources().getString(R.string.un_created_playlist),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

		});
		dialog.show();

		// Wait until Dialog show to showSoftInput
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any exception while focusing the input or showing the keyboard is logged, so a
				// dialog dismissed within the 200 ms delay does not crash the activity.
				try {
					dialog.getNameInput().setFocusableInTouchMode(true);
					dialog.getNameInput().setFocusable(true);
					dialog.getNameInput().requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this.getSystemService(INPUT_METHOD_SERVICE);

					if (inputMethodManager != null) {
						inputMethodManager.showSoftInput(dialog.getNameInput(), InputMethodManager.SHOW_IMPLICIT);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200);
	}

	/**
	 * Ignores a null song or a song without id, and a song already in the favourites list,
	 * compared by id.
	 */
	public void addToFavorites(final SongsMusicStruct song) {
		if (song == null || song.getIdSong() == null) return;

		for (int i = 0; i < songList.size(); i++) {
			if (song.getIdSong().equals(songList.get(i).getIdSong())) {
				return;
			}
		}

		// A playlist named after the favourites string is requested on every add. A valid id is
		// stored as the favourites playlist id; when the callback reports -1, the id already
		// stored is used instead.
		PlaylistUtils.createPlaylist(this, getResources().getString(R.string.favorites), new PlaylistUtils.PlaylistIdCallback() {

			@Override
			public void onPlaylistCreated(long playlistId) {
				if (playlistId != -1) {
					PreferencesHelper.setFavoritePlaylistId(MainActivity.this, playlistId);
					// The playlists page reloads so its favourites card holds the new playlist.
					contentFragment.reloadPlaylists();

				} else {
					playlistId = PreferencesHelper.getFavoritePlaylistId(MainActivity.this);
				}

				// After adding the song, the favourites list is reloaded from the playlist and
				// pushed to the content fragment, so songList and the shown lists stay in step.
				long[] idSong = {song.getIdSong()};
				PlaylistUtils.addTracksToPlaylist(MainActivity.this, idSong, playlistId);
				songList = PlaylistSongLoader.loadPlaylistSongs(MainActivity.this, playlistId);
				contentFragment.updateLists(songList);
			}
		});
	}

	@Override
	public void onClosed(boolean andClearStack) {
		// Closing the song list page returns to home through the same path as back navigation.
		onHomeRestored();
	}

	/**
	 * Removes the song from the stored favourites playlist and reloads the list. Without a stored
	 * id (-1), the current list is pushed to the content fragment unchanged.
	 */
	public void removeFromPlaylist(SongsMusicStruct song) {
		if (song != null) {
			long playlistId = PreferencesHelper.getFavoritePlaylistId(this);

			if (playlistId != -1) {
				PlaylistUtils.removeTrackFromPlaylist(this, song.getIdSong(), playlistId);
				songList = PlaylistSongLoader.loadPlaylistSongs(MainActivity.this, playlistId);
			}

			contentFragment.updateLists(songList);
		}
	}

	/**
	 * Lets other components reuse the last blurred background; null until the first blur has
	 * finished.
	 */
	public Bitmap getCurrentBitmap() {
		return currentBitmap;
	}
}
