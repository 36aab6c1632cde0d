/*
 * Plays one video, whose URL comes from the fragment's argument bundle, and lets an upward swipe
 * leave the screen. initializeComponent reads the parcelable stored under "BUNDLE_DISCOVER_MODEL"
 * and takes a URL from either of two model types. It then either starts playback or shows the
 * message view. initializeVideoPlayer builds the ExoPlayer, attaches it to the PlayerView,
 * prepares a progressive source and registers listeners. MediaPlayEventListener then hides the
 * spinner or shows the message as the playback state changes. The player field is shared by these
 * steps and by onDestroyView, which releases it when the view goes away.
 */
package com.braredex.fragment;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.braredex.R;
import com.braredex.model.DiscoverModel;
import com.braredex.model.UserDetailModel;
import com.braredex.util.Constants;
import com.braredex.util.listners.OnSwipeTouchListener;

public class VideoFragment extends BaseFragment {

    /**
     * Root layout of the screen; it is the view that receives the swipe gestures.
     */
    private FrameLayout flParent;
    private PlayerView playerView;
    /**
     * Created only when a non-empty URL is found, so it stays null on the message paths; the state
     * listener and onDestroyView check for null before using it.
     */
    private SimpleExoPlayer simpleExoVideoPlayer;
    private MediaPlayEventListener mediaPlayEventListener;
    private TextView tvMessage;
    /**
     * Time of the last accepted click, taken from SystemClock.elapsedRealtime. It is compared
     * against Constants.MAX_CLICK_INTERVAL to drop repeated taps.
     */
    private long lastClickedTime = 0;

    /**
     * An upward swipe on flParent closes this screen through the activity's normal back handling.
     */
    final OnSwipeTouchListener swipeTouchListener = new OnSwipeTouchListener(getActivity()) {
        @Override
        public void onSwipeUp() {
            super.onSwipeUp();
            getActivity().onBackPressed();
        }

    };

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initializeComponent(View view) {
        flParent = view.findViewById(R.id.fragment_video_flParent);
        playerView = view.findViewById(R.id.fragment_video_vvVideoPlayer);
        tvMessage = view.findViewById(R.id.fragment_video_tvMessage);
        flParent.setOnTouchListener(swipeTouchListener);
        // Both model types arrive under the same key, so the parcelable is tested by its type. Any
        // other type leaves videoUrl empty and ends in the message branch.
        if (getArguments() != null && getArguments().containsKey("BUNDLE_DISCOVER_MODEL")) {
            String videoUrl = "";
            if (getArguments().getParcelable("BUNDLE_DISCOVER_MODEL") instanceof DiscoverModel)
                videoUrl = ((DiscoverModel) getArguments().getParcelable("BUNDLE_DISCOVER_MODEL")).getVideoUrl();
            else if (getArguments().getParcelable("BUNDLE_DISCOVER_MODEL") instanceof UserDetailModel)
                videoUrl = ((UserDetailModel) getArguments().getParcelable("BUNDLE_DISCOVER_MODEL")).getVideoUrl();

            if (!TextUtils.isEmpty(videoUrl)) {
                // The spinner stays up until the state listener reports READY or IDLE.
                setProgressBarVisible(true);
                tvMessage.setVisibility(View.GONE);
                initializeVideoPlayer(videoUrl);
            } else {
                // A null or empty URL means there is nothing to play, so the message takes the
                // place of the spinner.
                setProgressBarVisible(false);
                tvMessage.setVisibility(View.VISIBLE);
            }


        } else {
            // With no arguments, or no model under the key, the screen shows the same message as
            // for an empty URL.
            setProgressBarVisible(false);
            tvMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Example: if the last accepted click was at 10000 ms, a click at 10000 +
        // MAX_CLICK_INTERVAL - 1 is ignored and the stored time is not moved. The window is
        // therefore always measured from the last accepted click.
        if ((SystemClock.elapsedRealtime() - lastClickedTime) < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
    }

    /*------------------------>VideoPlayerViews<-------------------------------------------------------*/

    private void initializeVideoPlayer(String videoUrl) {
        // Any exception while the player is built or prepared is only printed; the views stay as
        // initializeComponent left them.
        try {
            simpleExoVideoPlayer = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(
                    new DefaultTrackSelector()).build();
            // The source, playback and listeners are set up only when the layout supplied the
            // PlayerView.
            if (playerView != null) {
                mediaPlayEventListener = new MediaPlayEventListener();
                playerView.setPlayer(simpleExoVideoPlayer);

                MediaSource mediaSource = initVideoMediaSource(videoUrl);
                simpleExoVideoPlayer.prepare(mediaSource);
                // prepare starts loading the media; playWhenReady set to true makes playback begin
                // as soon as the player reaches READY.
                simpleExoVideoPlayer.setPlayWhenReady(true);
                simpleExoVideoPlayer.addVideoListener(new VideoListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                    }

                    @Override
                    public void onRenderedFirstFrame() {

                    }
                });
                // Errors are only printed here; the visible reaction comes from the state listener
                // registered next.
                simpleExoVideoPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                    }
                });
                // This listener drives the spinner and message views. It is kept in a field so the
                // same instance can be removed later.
                simpleExoVideoPlayer.addListener(mediaPlayEventListener);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a source for the parsed URI. The data source factory sends a user agent built from
     * the app name string.
     */
    private MediaSource initVideoMediaSource(String videoUrl) {
        Uri videoUri = Uri.parse(videoUrl);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), getString(R.string.app_name)));
        // ProgressiveMediaSource reads a single progressive file, not an adaptive stream manifest.
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri);
    }

    /**
     * Maps playback states onto the spinner and the message TextView.
     */
    private class MediaPlayEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.e(TAG, "State=" + playbackState);
            // BUFFERING leaves the views as they are; IDLE, where the player goes after an error,
            // takes the default branch and shows the message.
            switch (playbackState) {
                case Player.STATE_READY:
                    setProgressBarVisible(false);
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_ENDED:
                    Log.e(TAG, "changed state to ExoPlayer.STATE_ENDED playWhenReady: " + playWhenReady);
                    // Once playback ends, the listener detaches itself, so later state changes no
                    // longer touch the views.
                    if (simpleExoVideoPlayer != null)
                        simpleExoVideoPlayer.removeListener(mediaPlayEventListener);
                    break;
                default:
                    setProgressBarVisible(false);
                    tvMessage.setVisibility(View.VISIBLE);
                    Log.e(TAG, "changed state to UNKNOWN_STATE playWhenReady: " + playWhenReady);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // release frees the player's resources. The field is not cleared, so nothing may use the
        // player after this.
        super.onDestroyView();
        //release video player object
        if (simpleExoVideoPlayer != null)
            simpleExoVideoPlayer.release();
    }
}
