/*
 * Shows the signed-in user's own profile: setup binds the views, shows the stored avatar and asks
 * the web service for the profile using the stored access token and user id. The Retrofit callback
 * parses a "settings" block and a "data" block with Gson, fills the text fields, the video
 * thumbnail and a row of up to six photos, then manageViewsAfterAPICall shows either the content
 * or the empty view. onClick routes taps on the edit button, any photo and the play button to the
 * edit, image viewer or video fragments, and repeated taps are dropped by a shared timestamp.
 * Because the edit fragment gets this fragment as its target with REQUEST_REFRESH, an OK result
 * reloads the avatar, the profile and the home drawer. Separate helpers build an ExoPlayer with a
 * progressive media source and a listener that logs its state.
 */
package com.braredex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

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
import com.google.gson.Gson;
import com.braredex.R;
import com.braredex.activity.HomeActivity;
import com.braredex.model.SettingsModel;
import com.braredex.model.UserDetailModel;
import com.braredex.util.Constants;
import com.braredex.util.DateUtils;
import com.braredex.util.NetworkUtils;
import com.braredex.util.Preference;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;
import com.braredex.webservice.WSConstants;
import com.braredex.webservice.WSUtils;

import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileFragment extends BaseFragment {

    private TextView tvName,tvDisplayName,tvAbout,tvWantChildren,tvSmoke,tvEducation,tvHaveChildren,tvDrink,tvBirthYear,tvAge;
    private AppCompatImageView ivProfile;
    private LinearLayout llPhotos,llPhotosMainView,llVideoMainView;
    private ScrollView svData;
    /**
     * Last profile parsed from a successful response; it is handed to the edit and video fragments
     * and decides in manageViewsAfterAPICall whether content is shown. A failed request does not
     * clear it, so earlier data stays on screen.
     */
    private UserDetailModel userDetail;
    /**
     * Non-empty photo URLs of the current profile, rebuilt on each response whose first photo slot
     * is filled; every photo tap passes the whole list to the viewer.
     */
    private ArrayList<String> imageList;

    private ImageView ivVideoThumbImage;
    private ImageButton ibtPlayVideo;
    private PlayerView playerView;
    private SimpleExoPlayer simpleExoVideoPlayer;
    private MediaPlayEventListener mediaPlayEventListener;
    /**
     * Taken from the profile only when its video URL is non-null, so a response without one leaves
     * the previous value in place.
     */
    private String videoUrl;


    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_user_profile;
    }

    @Override
    protected void initializeComponent(View rootView) {

        setTitle(R.string.title_profile);
        rootView.findViewById(R.id.toolbar_ibFilter).setVisibility(View.GONE);
        rootView.findViewById(R.id.toolbar_ibBack).setVisibility(View.GONE);
        // Left INVISIBLE rather than GONE so the toolbar keeps its layout, and an invisible view
        // gets no taps; it becomes visible only after a successful response, when userDetail
        // exists to pass on.
        rootView.findViewById(R.id.toolbar_ibEdit).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toolbar_ibEdit).setOnClickListener(this);


        llPhotos = rootView.findViewById(R.id.fragment_user_profile_llPhotos);
        tvName = rootView.findViewById(R.id.fragment_user_profile_tvName);
        tvAge = rootView.findViewById(R.id.fragment_user_profile_tvAge);
        tvDisplayName = rootView.findViewById(R.id.fragment_user_profile_tvDisplayName);
        tvAbout = rootView.findViewById(R.id.fragment_user_profile_tvAbout);
        tvWantChildren = rootView.findViewById(R.id.fragment_user_profile_tvWantChildren);
        tvSmoke = rootView.findViewById(R.id.fragment_user_profile_tvSmoke);
        tvEducation = rootView.findViewById(R.id.fragment_user_profile_tvEducation);
        tvHaveChildren = rootView.findViewById(R.id.fragment_user_profile_tvHaveChildren);
        tvDrink = rootView.findViewById(R.id.fragment_user_profile_tvDrink);
        tvBirthYear = rootView.findViewById(R.id.fragment_user_profile_tvBirthYear);
        ivProfile = rootView.findViewById(R.id.fragment_user_profile_ivProfile);
        ibtPlayVideo = rootView.findViewById(R.id.fragment_user_profile_ibtPlayVideo);
        playerView = rootView.findViewById(R.id.fragment_user_profile_vvVideoPlayer);
        ivVideoThumbImage = rootView.findViewById(R.id.fragment_user_profile_ivVideoThumbImage);
        svData = rootView.findViewById(R.id.fragment_user__profile_svData);

        llPhotosMainView = rootView.findViewById(R.id.fragment_user_profile_llPhotosMainView);
        llVideoMainView = rootView.findViewById(R.id.fragment_user_profile_llVideoMainView);


        ibtPlayVideo.setOnClickListener(this);

        // The avatar comes from stored preferences, not from the response, so it shows before the
        // request finishes.
        ImageLoader.loadRoundedImage(getActivity(),ivProfile,Preference.getInstance().getUserProfileUrl(),R.drawable.ic_user_placeholder);

        loadData();

    }

    /**
     * Puts the screen into its loading state with the content hidden; when the network check fails
     * no request is sent and only the empty view remains.
     */
    private void loadData() {
        setProgressBarVisible(true);
        setEmptyView(false);
        svData.setVisibility(View.GONE);
        if (NetworkUtils.isOnline(getActivity(), true, true)) {
            getUserDetail();
        } else {
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    /**
     * Runs the base class's reload first and then the same loading sequence as the first setup.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        loadData();
    }

    /**
     * Retrofit delivers both callbacks on the main thread, so they may touch views directly once
     * the isAdded check passes.
     */
    private void getUserDetail(){
        WSUtils.getClient().getUserProfile(Preference.getInstance().getAccessToken(),Preference.getInstance().getUserId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // After the fragment is detached getView() and getString() can no longer be used,
                // so a late response is dropped.
                if (!isAdded()) return;
                final JSONObject jObj = WSUtils.getResponseJSON(response);
                if (jObj != null) {
                    // Success is judged by the status inside "settings", not by the HTTP code; any
                    // other status shows the server's message from that block.
                    SettingsModel objSettings = new Gson().fromJson(jObj.optJSONObject("settings").toString(),SettingsModel.class);
                    if (objSettings != null && objSettings.getStatus() == WSConstants.WS_STATUS_SUCCESS) {
                        getView().findViewById(R.id.toolbar_ibEdit).setVisibility(View.VISIBLE);
                        JSONObject jData = jObj.optJSONObject("data");
                        userDetail = new Gson().fromJson(jData.toString(),UserDetailModel.class);
                        if (userDetail != null){
                            tvName.setText(userDetail.getFullName().toString());
                            tvDisplayName.setText("@"+userDetail.getUsername().toString());
                            tvAge.setText(userDetail.getAge().toString());
                            tvAbout.setText(userDetail.getAboutMe().toString());
                            try {
                                // Cuts the ISO birthday down to its year, e.g.
                                // "1990-05-14T00:00:00.000Z" becomes "1990"; on a ParseException
                                // the field keeps its previous text.
                                tvBirthYear.setText(DateUtils.formatDateFromDateString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                                        "yyyy", userDetail.getBirthday()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // A non-empty thumbnail URL reveals the video section; an empty one
                            // leaves the section as it was before.
                            if (!userDetail.getVideoUrlThumb().equals("")) {
                                llVideoMainView.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(getActivity(),ivVideoThumbImage,userDetail.getVideoUrlThumb(),R.drawable.video_placeholder);
                            }

                            // Each boolean preference is shown as a literal "Yes" or "No".
                            if (userDetail.getHaveChild())
                                tvHaveChildren.setText("Yes");
                            else
                                tvHaveChildren.setText("No");

                            if (userDetail.getWantChild())
                                tvWantChildren.setText("Yes");
                            else
                                tvWantChildren.setText("No");

                            if (userDetail.getISmoke())
                                tvSmoke.setText("Yes");
                            else
                                tvSmoke.setText("No");

                            if (userDetail.getIDrink())
                                tvDrink.setText("Yes");
                            else
                                tvDrink.setText("No");

                            if (userDetail.getVideoUrl() != null) {
                                videoUrl = userDetail.getVideoUrl().toString();
                            }

                            // A missing education value shows "---" so the row is not blank.
                            if (userDetail.getEducation() != null ) {
                                tvEducation.setText(userDetail.getEducation().toString().trim());
                            } else {
                                tvEducation.setText("---");
                            }


                            // Old photo rows are removed first, so a refresh after editing does
                            // not add the same pictures twice.
                            if(llPhotos.getChildCount()>0){
                                llPhotos.removeAllViewsInLayout();
                            }
                            // The gallery appears only when the first slot is filled; the later
                            // slots are each checked and empty ones skipped, e.g. slots 1, 3 and 6
                            // filled give a list of three and three rows.
                            if(!TextUtils.isEmpty(userDetail.getProfilePic1())){


                                llPhotosMainView.setVisibility(View.VISIBLE);

                                imageList = new ArrayList<>();

                                if(!TextUtils.isEmpty(userDetail.getProfilePic1()))
                                    imageList.add(userDetail.getProfilePic1());
                                if(!TextUtils.isEmpty(userDetail.getProfilePic2()))
                                    imageList.add(userDetail.getProfilePic2());
                                if(!TextUtils.isEmpty(userDetail.getProfilePic3()))
                                    imageList.add(userDetail.getProfilePic3());
                                if(!TextUtils.isEmpty(userDetail.getProfilePic4()))
                                    imageList.add(userDetail.getProfilePic4());
                                if(!TextUtils.isEmpty(userDetail.getProfilePic5()))
                                    imageList.add(userDetail.getProfilePic5());
                                if(!TextUtils.isEmpty(userDetail.getProfilePic6()))
                                    imageList.add(userDetail.getProfilePic6());

                                int i = 0;
                                while (i < imageList.size()){

                                    View view =  LayoutInflater.from(getActivity()).inflate(R.layout.row_user_photos,null);
                                    ImageView imageView = view.findViewById(R.id.row_user_profile_fragment_ivImage);
                                    ImageLoader.loadImageWithRoundCorner(getActivity(),imageView,imageList.get(i),R.drawable.ic_user_placeholder);
                                    // Every row shares the same image id, so onClick handles all
                                    // photos in one case and opens the viewer with the full list,
                                    // not the tapped position.
                                    imageView.setOnClickListener(UserProfileFragment.this);
                                    llPhotos.addView(view);

                                    i++;
                                }
                            }
                        }


                    } else {
                        Utils.showSnackBar(getActivity(), getView(), true, objSettings != null ? objSettings.getMessage() : getString(R.string.alert_common_error));
                    }
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
                }

                // Runs after the success and both error branches, so the progress bar is always
                // hidden once a response arrives.
                manageViewsAfterAPICall();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isAdded()) return;
                // A network or parsing failure ends loading the same way, then reports a generic
                // error.
                manageViewsAfterAPICall();
                Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_common_error));
            }
        });
    }

    /**
     * Content counts as loaded only when a profile with a non-empty id exists; otherwise the
     * scroll view is hidden and the empty view shown.
     */
    private void manageViewsAfterAPICall(){
        if(userDetail != null && !TextUtils.isEmpty(userDetail.getId())){
            svData.setVisibility(View.VISIBLE);
            setProgressBarVisible(false);
            setEmptyView(false);
        }else{
            svData.setVisibility(View.GONE);
            setProgressBarVisible(false);
            setEmptyView(true);
        }
    }

    /**
     * Starts at 0 and is compared with elapsedRealtime (time since boot), so the first tap
     * normally passes.
     */
    private long lastClickedTime = 0;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ignore clicks that follow the previous one within 500 ms
        if ((SystemClock.elapsedRealtime() - lastClickedTime) < Constants.MAX_CLICK_INTERVAL) {
            return;
        }
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {

            case R.id.toolbar_ibEdit:

                Bundle bundle = new Bundle();
                // The parsed profile travels as a Parcelable so the edit screen starts with the
                // current values.
                bundle.putParcelable("BUNDLE_USER_PROFILE_MODEL",userDetail);
                EditUserProfileFragment fragment = new EditUserProfileFragment();
                fragment.setArguments(bundle);
                // Setting the target with REQUEST_REFRESH is what lets the edit screen trigger the
                // refresh in onActivityResult.
                fragment.setTargetFragment(this, Constants.REQUEST_REFRESH);
                addFragment(R.id.activity_home_flContainer, this, fragment, false);

                break;

            case R.id.row_user_profile_fragment_ivImage:

                Bundle imagesBundle = new Bundle();
                imagesBundle.putStringArrayList("BUNDLE_IMAGE_LIST", imageList);
                ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
                imageViewerFragment.setArguments(imagesBundle);
                addFragment(R.id.activity_home_flContainer, this, imageViewerFragment, false);

                break;

            case R.id.fragment_user_profile_ibtPlayVideo:

                // The model's URL is checked here rather than the videoUrl field; a profile with
                // no video gets a snackbar instead of the player screen.
                if (userDetail != null && !TextUtils.isEmpty(userDetail.getVideoUrl())) {

                    Bundle videoBundle = new Bundle();
                    videoBundle.putParcelable("BUNDLE_DISCOVER_MODEL", userDetail);
                    VideoFragment videoFragment = new VideoFragment();
                    videoFragment.setArguments(videoBundle);
                    // The video screen slides in from the top and slides out the same way when
                    // popped, while this fragment stays still.
                    addFragment(R.id.activity_home_flContainer, getFragmentManager(), this, videoFragment, R.anim.slide_top_in,
                            R.anim.slide_no_anim, R.anim.slide_no_anim, R.anim.slide_top_out, false);
                } else {
                    Utils.showSnackBar(getActivity(), getView(), true, getString(R.string.alert_no_profile_video));
                }

                break;
        }

    }

    /**
     * Builds a player, attaches it only when the PlayerView exists, prepares the source and starts
     * playback as soon as it is ready, then attaches the listeners. Any exception during setup is
     * printed and leaves simpleExoVideoPlayer as far as it was built.
     */
    private void initializeVideoPlayer(String videoUrl) {
        try {
            simpleExoVideoPlayer = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(new DefaultTrackSelector()).build();
            if (playerView != null) {
                playerView.setPlayer(simpleExoVideoPlayer);
                mediaPlayEventListener = new MediaPlayEventListener();

                MediaSource mediaSource = initVideoMediaSource(videoUrl);

                simpleExoVideoPlayer.prepare(mediaSource);
                simpleExoVideoPlayer.setPlayWhenReady(true);
                simpleExoVideoPlayer.addVideoListener(new VideoListener() {
                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    }

                    @Override
                    public void onRenderedFirstFrame() {
                    }
                });

                simpleExoVideoPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        error.printStackTrace();
                    }
                });

                simpleExoVideoPlayer.addListener(mediaPlayEventListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A progressive source plays a single media file from the URI, not an adaptive stream;
     * requests carry a user agent built from the app name.
     */
    private MediaSource initVideoMediaSource(String videoUrl) {

        Uri videoUri = Uri.parse(videoUrl);
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), getString(R.string.app_name)));
        return new ProgressiveMediaSource.Factory(factory).createMediaSource(videoUri);
    }

    /**
     * Only an OK result with REQUEST_REFRESH does anything. It calls getUserDetail directly, not
     * loadData, so the current content stays on screen while the new profile loads. The cast
     * assumes the host activity is HomeActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case Constants.REQUEST_REFRESH:

                        ImageLoader.loadRoundedImage(getActivity(),ivProfile,Preference.getInstance().getUserProfileUrl(),R.drawable.ic_user_placeholder);
                        getUserDetail();
                        ((HomeActivity)getActivity()).updateDrawer();

                        break;

                }
                break;
        }
    }

    /**
     * Logs each playback state change. On STATE_ENDED it removes itself from the player, so later
     * transitions are no longer logged.
     */
    private class MediaPlayEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.e(TAG, "State=" + playbackState);
            switch (playbackState) {
                case Player.STATE_READY:
                    break;
                case Player.STATE_ENDED:

                    Log.e(TAG, "changed state to ExoPlayer.STATE_ENDED playWhenReady: " + playWhenReady);

                    if (simpleExoVideoPlayer != null) {
                        simpleExoVideoPlayer.removeListener(mediaPlayEventListener);
                    }

                    break;
                default:
                    Log.e(TAG, "changed state to UNKNOWN_STATE playWhenReady: " + playWhenReady);
                    break;

            }

        }


    }
}
