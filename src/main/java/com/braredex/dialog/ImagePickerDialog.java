package com.braredex.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.braredex.R;
import com.braredex.util.Constants;
import com.braredex.util.FileUtils;
import com.braredex.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Dialog to pick image from Gallery or take picture from Camera.
 * Runtime permission handled if required and result passed to the caller using ImageSelector interface
 */

public class ImagePickerDialog extends DialogFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Passed as the type to onImageSelected so the caller can tell a photo path from a video path.
     */
    public static final String TYPE_IMAGE = "TYPE_IMAGE";
    public static final String TYPE_VIDEO = "TYPE_VIDEO";

    private long lastClickedTime;
    private ImageSelector imageSelector;
    private String photoPath;
    private ProgressDialog progressDialog;
    private final int IMAGE_COMPRESSED_QUALITY = 75;

    // request code for camera & gallery
    private final int REQ_CAMERA_URI_PERMISSION = 200;
    private final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private final int REQ_GALLERY_PERMISSION = 300;
    private final int REQ_VIDEO_CAPTURE_PERMISSION = 400;
    private final String PERMISSION_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Camera and video capture ask for CAMERA plus WRITE_EXTERNAL_STORAGE. The gallery asks only
     * for READ_EXTERNAL_STORAGE.
     */
    private final String[] PERMISSION_CAMERA_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * These activity request codes are what onActivityResult uses to tell camera, gallery and
     * video results apart. They must not clash with each other.
     */
    private final int REQ_TAKE_PHOTO_URI = 500;
    private final int REQ_CHOOSE_GALLERY = 600;

    private final int REQ_TAKE_VIDEO = 700;

    // log tag
    private String TAG = getClass().getSimpleName();
    /**
     * -1 means no grid slot. Any other value sends image results through onGridImageSelected
     * instead of onImageSelected.
     */
    private int gridImagePosition = -1;

    /**
     * An interface to notify caller when user has selected the image from gallery or taken photo from camera
     */
    public interface ImageSelector {
        void onImageSelected(String imagePath, String type);
        void onGridImageSelected(String imagePath, int gridImagePosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_image_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeComponent(view);
    }

    /**
     * Set ImageSelector interface to communicate with caller fragment when user has selected any image
     *
     * @param imageSelector
     */
    public void setImageSelector(ImageSelector imageSelector) {
        this.imageSelector = imageSelector;
    }

    /**
     * Initializing all views and setting listeners
     *
     * @param view
     */
    private void initializeComponent(View view) {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.colorBgDialog);
        RelativeLayout rlParent = view.findViewById(R.id.dialog_image_picker_rl_parent);
        TextView tvGallery = view.findViewById(R.id.dialog_image_picker_tv_gallery);
        TextView tvCamera = view.findViewById(R.id.dialog_image_picker_tv_camera);
        TextView tvVideo = view.findViewById(R.id.dialog_image_picker_tv_video);
        TextView tvCancel = view.findViewById(R.id.dialog_image_picker_tv_cancel);

        LinearLayout llAnimatedLayout = view.findViewById(R.id.dialog_image_picker_ll_animetlayout);
        llAnimatedLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_in));
        llAnimatedLayout.setVisibility(View.VISIBLE);

        rlParent.setOnClickListener(this);
        tvGallery.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        if (getArguments() != null) {
            // In video mode, the gallery and photo options are hidden and capture starts at once.
            // Any grid position is ignored in this mode.
            if (getArguments().containsKey("BUNDLE_OPEN_VIDEO_CAMERA")
                    && getArguments().getBoolean("BUNDLE_OPEN_VIDEO_CAMERA", false)) {
                tvGallery.setVisibility(View.GONE);
                tvCamera.setVisibility(View.GONE);
                tvVideo.setVisibility(View.VISIBLE);
                // Goes through onClick and its debounce. lastClickedTime is still 0 here, so the
                // click is accepted.
                tvVideo.performClick();
            } else if(getArguments().containsKey("BUNDLE_GRID_IMAGE_POSITION")) {
                gridImagePosition = getArguments().getInt("BUNDLE_GRID_IMAGE_POSITION");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL)
            return;
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.dialog_image_picker_tv_gallery:
                galleryTask();
                break;
            case R.id.dialog_image_picker_tv_camera:
                cameraUriTask();
                break;
            case R.id.dialog_image_picker_tv_video:
                videoTask();
                break;
            case R.id.dialog_image_picker_tv_cancel:
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, except the return from the app settings screen.
        if (resultCode == Activity.RESULT_OK) {
            // if coming back from camera
            if (requestCode == REQ_TAKE_PHOTO_URI) {
                // The camera wrote into the file created before launch, so photoPath is already
                // set (null if that file could not be made) and the returned intent isn't needed.
                setImageSelected();
            }
            // if coming back from Gallery
            else if (requestCode == REQ_CHOOSE_GALLERY && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // If the URI resolves to an empty or null path, setImageSelected shows the
                    // error instead of notifying the caller.
                    photoPath = FileUtils.getPath(getActivity(), uri);
                    setImageSelected();
                }
            }

            // if coming back from video camera
            else if (requestCode == REQ_TAKE_VIDEO) {
                // photoPath was set by createVideoFile before the recorder started (null if it
                // failed).
                setVideoSelected();
            }
        } else if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // Tells the user whether camera permission is held after returning from settings.
            String yes = getString(R.string.yes);
            String no = getString(R.string.no);
            // Do something after user returned from app settings screen, like showing a Toast.
            Toast.makeText(getActivity(), getString(R.string.returned_from_app_settings_to_activity, !hasCameraPermission() ? no : yes), Toast.LENGTH_LONG).show();
        }
    }


    /*
     * Methods performs  task for camera image capturing using URI schema
     * (Runtime permission code added)
     */
    @AfterPermissionGranted(REQ_CAMERA_URI_PERMISSION)
    private void cameraUriTask() {
        if (hasCameraAndStoragePermission()) {
            dispatchTakePictureIntent();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), REQ_CAMERA_URI_PERMISSION, PERMISSION_CAMERA_STORAGE);
        }
    }

    @AfterPermissionGranted(REQ_GALLERY_PERMISSION)
    private void galleryTask() {
        if (hasStoragePermission()) {
            dispatchGalleryIntent();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_gallery), REQ_GALLERY_PERMISSION, PERMISSION_STORAGE);
        }
    }

    @AfterPermissionGranted(REQ_VIDEO_CAPTURE_PERMISSION)
    private void videoTask() {
        if (hasCameraAndStoragePermission()) {
            dispatchVideoIntent();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_video), REQ_VIDEO_CAPTURE_PERMISSION, PERMISSION_CAMERA_STORAGE);
        }
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(getActivity(), PERMISSION_CAMERA);
    }

    private boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(getActivity(), PERMISSION_STORAGE);
    }

    private boolean hasCameraAndStoragePermission() {
        return EasyPermissions.hasPermissions(getActivity(), PERMISSION_CAMERA_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call the granted/denied callbacks and re-run
        // the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Asking again would not show the system prompt, so the user is sent to the app settings
        // screen instead. The return arrives as DEFAULT_SETTINGS_REQ_CODE in onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /*
     * Utility methods for capture image using URI schema
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = getOpenCameraIntent();
        // Started only when a camera app can handle it; without one, the picker stays open.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQ_TAKE_PHOTO_URI);
        }
    }

    private void dispatchGalleryIntent() {
        Intent chooseGalleryIntent = getOpenGalleryIntent();
        startActivityForResult(chooseGalleryIntent, REQ_CHOOSE_GALLERY);
    }

    @NonNull
    private Intent getOpenGalleryIntent() {
        // Limits the picker to openable images stored on the device.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        return intent;
    }

    @NonNull
    private Intent getOpenCameraIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File: no earlier path is reported for the
                // capture, which then ends in the error message.
                photoPath = null;
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = getAuthorizedUri(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
        }
        return takePictureIntent;
    }

    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix looks like "JPEG_yyyyMMdd_HHmmss_". createTempFile appends extra characters,
        // so two captures in the same second get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Recorded before the camera runs, because the camera result carries no path of its own.
        photoPath = image.getAbsolutePath();
        return image;
    }

    @SuppressLint("SimpleDateFormat")
    private File createVideoFile() throws IOException {
        // Create a video file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoFileName = "VIDEO_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        File video = File.createTempFile(videoFileName, ".mp4", storageDir);
        // Shares the photoPath field. Whichever file was created last is the one reported.
        photoPath = video.getAbsolutePath();
        return video;
    }

    private void dispatchVideoIntent() {
        Intent takeVideoIntent = getOpenVideoIntent();
        // Started only when a recorder app can handle it; without one, the picker stays open.
        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQ_TAKE_VIDEO);
        }
    }

    @NonNull
    private Intent getOpenVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the video should go
            File videoFile = null;
            try {
                videoFile = createVideoFile();
            } catch (IOException ex) {
                // Error occurred while creating the File: no earlier path is reported for the
                // recording, which then ends in the error message.
                photoPath = null;
            }
            // Continue only if the File was successfully created
            if (videoFile != null) {
                Uri videoURI = getAuthorizedUri(videoFile);
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI);
                // The recording is limited to 15 seconds.
                takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Constants.EXTRA_DURATION_LIMIT);
            }
        }
        return takeVideoIntent;
    }

    private Uri getAuthorizedUri(File file) {
        // The authority must match a FileProvider that covers this directory. Otherwise
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(getActivity(), "com.braredex.fileprovider", file);
    }

    private void setImageSelected() {
        if (!TextUtils.isEmpty(photoPath)) {
            if (imageSelector != null) {
                if(gridImagePosition != -1) {
                    imageSelector.onGridImageSelected(photoPath, gridImagePosition);
                } else {
                    imageSelector.onImageSelected(photoPath, TYPE_IMAGE);
                }
                // Closes only after the caller was notified. With no selector, the dialog stays
                // open.
                getDialog().dismiss();
            }
        } else {
            Utils.showSnackBar(getActivity(), getView(), true ,getString(R.string.alert_error_selecting_image));
        }
    }

    private void setVideoSelected() {
        if (!TextUtils.isEmpty(photoPath)) {
            if (imageSelector != null) {
                imageSelector.onImageSelected(photoPath, TYPE_VIDEO);
                getDialog().dismiss();
            }
        } else {
            Utils.showSnackBar(getActivity(), getView(), true ,getString(R.string.alert_error_selecting_video));
        }
    }
}
