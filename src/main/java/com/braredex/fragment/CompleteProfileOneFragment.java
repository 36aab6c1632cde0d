/*
 * Collects the first step of profile completion (a profile picture, an optional video, up to six
 * extra grid photos, a username and an about text) and passes them on to
 * CompleteProfileTwoFragment. Taps on the picture, video and grid views each open an
 * ImagePickerDialog wired to the shared profileImagePicker callback. That callback stores each
 * returned path in a field or in imageMap, but only when the file exists. The Next button runs
 * isValidDataEntered, and only when it passes does getProfileData pack the current state into the
 * next fragment's arguments. initializeComponent must run before any click or callback, since it
 * creates the views and imageMap.
 */
package com.braredex.fragment;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.braredex.R;
import com.braredex.dialog.ImagePickerDialog;
import com.braredex.model.CompleteProfileRequestModel;
import com.braredex.util.Constants;
import com.braredex.util.Utils;
import com.braredex.util.imageloader.ImageLoader;

import java.io.File;
import java.util.HashMap;

public class CompleteProfileOneFragment extends BaseFragment {

	private EditText etUsername, etAbout;
	private ImageView ivProfile, ivVideoThumb;
	/**
	 * profilePicPath must be set for validation to pass; videoPath stays null unless a video is
	 * picked, and is passed on as it is.
	 */
	private String profilePicPath, videoPath;

	private ImageView ivImage1, ivImage2, ivImage3, ivImage4, ivImage5, ivImage6;
	/**
	 * Keys run from "profile_pic_1" to "profile_pic_6", one per grid slot; picking again for the
	 * same slot overwrites that entry, so the map never holds more than six.
	 */
	private HashMap<String, String> imageMap;

	/**
	 * Starts at 0, so the first click is measured against zero.
	 */
	private long lastClickedTime = 0;

	/**
	 * Slot numbers are sent to the picker as BUNDLE_GRID_IMAGE_POSITION and matched again in
	 * onGridImageSelected to choose the ImageView and the map key.
	 */
	private final int IMAGE_1 = 1, IMAGE_2 = 2, IMAGE_3 = 3, IMAGE_4 = 4,
			IMAGE_5 = 5, IMAGE_6 = 6;

	@Override
	protected int defineLayoutResource() {
		return R.layout.fragment_complete_profile_one;
	}

	@Override
	protected void initializeComponent(View view) {
		etUsername = view.findViewById(R.id.fragment_complete_profile_one_etUsername);
		etAbout = view.findViewById(R.id.fragment_complete_profile_one_etAboutMe);
		ivProfile = view.findViewById(R.id.fragment_complete_profile_one_ivProfile);
		ivVideoThumb = view.findViewById(R.id.fragment_complete_profile_one_ivVideoThumb);

		view.findViewById(R.id.fragment_complete_profile_one_btnNext)
				.setOnClickListener(this);
		view.findViewById(R.id.fragment_complete_profile_one_ibProfilePic)
				.setOnClickListener(this);

		ivImage1 = view.findViewById(R.id.fragment_complete_profile_one_ivImage1);
		ivImage2 = view.findViewById(R.id.fragment_complete_profile_one_ivImage2);
		ivImage3 = view.findViewById(R.id.fragment_complete_profile_one_ivImage3);
		ivImage4 = view.findViewById(R.id.fragment_complete_profile_one_ivImage4);
		ivImage5 = view.findViewById(R.id.fragment_complete_profile_one_ivImage5);
		ivImage6 = view.findViewById(R.id.fragment_complete_profile_one_ivImage6);

		ivImage1.setOnClickListener(this);
		ivImage2.setOnClickListener(this);
		ivImage3.setOnClickListener(this);
		ivImage4.setOnClickListener(this);
		ivImage5.setOnClickListener(this);
		ivImage6.setOnClickListener(this);
		ivVideoThumb.setOnClickListener(this);

		imageMap = new HashMap<>();

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Ignore clicks that arrive within 500 ms of the previous one
		if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL) {
			return;
		}
		// Only accepted clicks move the timestamp, so during rapid tapping one click gets through
		// per interval rather than the window sliding forward with every tap.
		lastClickedTime = SystemClock.elapsedRealtime();

		switch (view.getId()) {

		case R.id.fragment_complete_profile_one_btnNext:
			// On failure the validator has already shown a snackbar, and nothing is added to the
			// container.
			if (isValidDataEntered()) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("BUNDLE_COMPLETE_PROFILE_MODEL",
						getProfileData());

				CompleteProfileTwoFragment completeProfileTwoFragment = new CompleteProfileTwoFragment();
				completeProfileTwoFragment.setArguments(bundle);
				addFragment(R.id.activity_home_flContainer, this,
						completeProfileTwoFragment, false);

			}
			break;

		case R.id.fragment_complete_profile_one_ivImage1:
			openImagePicker(IMAGE_1);
			break;

		case R.id.fragment_complete_profile_one_ivImage2:
			openImagePicker(IMAGE_2);
			break;

		case R.id.fragment_complete_profile_one_ivImage3:
			openImagePicker(IMAGE_3);
			break;

		case R.id.fragment_complete_profile_one_ivImage4:
			openImagePicker(IMAGE_4);
			break;

		case R.id.fragment_complete_profile_one_ivImage5:
			openImagePicker(IMAGE_5);
			break;

		case R.id.fragment_complete_profile_one_ivImage6:
			openImagePicker(IMAGE_6);
			break;
		// Unlike the profile picture case, this sets the video flag in the dialog's arguments;
		// results come back through the same callback and are told apart by their type string.
		case R.id.fragment_complete_profile_one_ivVideoThumb:
			Bundle bundle = new Bundle();
			bundle.putBoolean("BUNDLE_OPEN_VIDEO_CAMERA", true);
			ImagePickerDialog imagePickerDialog = new ImagePickerDialog();
			imagePickerDialog.setImageSelector(profileImagePicker);
			imagePickerDialog.setArguments(bundle);
			// With no fragment manager the dialog is skipped, yet the click still counted toward
			// the debounce.
			if (getFragmentManager() != null)
				imagePickerDialog.show(getFragmentManager(),
						ImagePickerDialog.class.getSimpleName());
			break;

		case R.id.fragment_complete_profile_one_ibProfilePic:
			ImagePickerDialog dialog = new ImagePickerDialog();
			dialog.setImageSelector(profileImagePicker);
			if (getFragmentManager() != null)
				dialog.show(getFragmentManager(),
						ImagePickerDialog.class.getSimpleName());
			break;
		}
	}

	/**
	 * One instance serves every dialog this fragment opens. Empty paths or paths to missing files
	 * are dropped, so the earlier selection and its preview stay as they were.
	 */
	final ImagePickerDialog.ImageSelector profileImagePicker = new ImagePickerDialog.ImageSelector() {
		@Override
		public void onImageSelected(String path, String type) {
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				// A type other than these two strings changes nothing.
				if (type.equals("TYPE_IMAGE")) {
					profilePicPath = path;
					ImageLoader.loadRoundedImage(getActivity(), ivProfile,
							path, R.drawable.ic_user_placeholder);
				} else if (type.equals("TYPE_VIDEO")) {
					videoPath = path;
					// The platform returns null when it cannot read a frame, and that null is
					// handed to loadImage unchanged.
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
							videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
					ImageLoader.loadImage(getActivity(), ivVideoThumb, thumb,
							R.drawable.ic_video);
				}
			}
		}

		@Override
		public void onGridImageSelected(String path, int position) {
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				// A position outside 1 to 6 matches no branch and the pick is discarded.
				if (position == IMAGE_1) {
					ImageLoader.loadImageWithRoundCorner(getActivity(),
							ivImage1, path, R.drawable.bg_round_corner_image);
					imageMap.put("profile_pic_1", path);
				} else if (position == IMAGE_2) {
					ImageLoader.loadImageWithRoundCorner(getActivity(),
							ivImage2, path, R.drawable.bg_round_corner_image);
					imageMap.put("profile_pic_2", path);
				} else if (position == IMAGE_3) {
					ImageLoader.loadImageWithRoundCorner(getActivity(),
							ivImage3, path, R.drawable.bg_round_corner_image);
					imageMap.put("profile_pic_3", path);
				} else if (position == IMAGE_4) {
					ImageLoader.loadImageWithRoundCorner(getActivity(),
							ivImage4, path, R.drawable.bg_round_corner_image);
					imageMap.put("profile_pic_4", path);
				} else if (position == IMAGE_5) {
					ImageLoader.loadImageWithRoundCorner(getActivity(),
							ivImage5, path, R.drawable.bg_round_corner_image);
					imageMap.put("profile_pic_5", path);
				} else if (position == IMAGE_6) {
					ImageLoader.loadImageWithRoundCorner(getActivity(),
							ivImage6, path, R.drawable.bg_round_corner_image);
					imageMap.put("profile_pic_6", path);
				}
			}
		}
	};

	/**
	 * Checks the profile picture, then the username, then the about text, and stops at the first
	 * failure with a single snackbar. Text is trimmed, so whitespace alone counts as empty; the
	 * video and grid photos are never required.
	 */
	private boolean isValidDataEntered() {
		if (TextUtils.isEmpty(profilePicPath)) {
			Utils.showSnackBar(getActivity(), getView(), true,
					getString(R.string.alert_upload_profile_pic));
			return false;
		} else if (TextUtils.isEmpty(etUsername.getText().toString().trim())) {
			etUsername.requestFocus();
			Utils.showSnackBar(getActivity(), getView(), true,
					getString(R.string.alert_enter_user_name));
			return false;
		} else if (TextUtils.isEmpty(etAbout.getText().toString().trim())) {
			etAbout.requestFocus();
			Utils.showSnackBar(getActivity(), getView(), true,
					getString(R.string.alert_enter_about));
			return false;
		}
		return true;
	}

	/**
	 * Called only after validation passes, so the username, about text and picture path are
	 * non-empty here, while videoPath may be null and imageMap may be empty.
	 */
	private CompleteProfileRequestModel getProfileData() {
		CompleteProfileRequestModel requestModel = new CompleteProfileRequestModel();
		requestModel.setUserName(etUsername.getText().toString().trim());
		requestModel.setAbout(etAbout.getText().toString().trim());
		requestModel.setProfilePicPath(profilePicPath);
		requestModel.setVideoPath(videoPath);
		requestModel.setOtherImageMap(imageMap);
		return requestModel;

	}

	/**
	 * A fresh dialog is created per tap; the slot number in its arguments is the position the
	 * callback receives back.
	 */
	private void openImagePicker(int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("BUNDLE_GRID_IMAGE_POSITION", position);
		ImagePickerDialog imagePickerDialog = new ImagePickerDialog();
		imagePickerDialog.setImageSelector(profileImagePicker);
		imagePickerDialog.setArguments(bundle);
		if (getFragmentManager() != null)
			imagePickerDialog.show(getFragmentManager(),
					ImagePickerDialog.class.getSimpleName());
	}

}
