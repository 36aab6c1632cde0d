/*
 * Lets the user pick an image or a video from the device gallery for a chat message, or cancel. A
 * click first passes a shared debounce. imageTask or videoTask then checks the storage read
 * permission and either opens a GET_CONTENT picker with its own request code or asks for the
 * permission, after which EasyPermissions calls the same task again. The picker's reply arrives in
 * onActivityResult, which turns the returned URI into a file path through FileUtils. That path
 * goes, tagged TYPE_IMAGE or TYPE_VIDEO, to the ImageSelector the caller set before showing the
 * dialog.
 */
package com.braredex.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.braredex.R;
import com.braredex.util.Constants;
import com.braredex.util.FileUtils;
import com.braredex.util.Utils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Dialog to pick an image or a video from the Gallery for a chat attachment.
 * Runtime permission handled if required and the file path passed to the caller using ImageSelector interface
 */
public class ChatAttachmentPickerDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Passed as the action to onImageSelected so the caller can tell an image path from a video path.
     */
    public static final String TYPE_IMAGE = "TYPE_IMAGE";
    public static final String TYPE_VIDEO = "TYPE_VIDEO";

    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; clicks dropped by the
     * debounce do not update it.
     */
    private long lastClickedTime;
    /**
     * Receives the chosen path; with none set, a resolved path is dropped and the dialog stays
     * open.
     */
    private ImageSelector imageSelector;

    private final int REQ_IMAGE_PERMISSION = 300;
    private final int REQ_VIDEO_PERMISSION = 400;
    private final String PERMISSION_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    // request codes for the image and video gallery
    private final int REQ_CHOOSE_IMAGE = 600;
    /**
     * onActivityResult tells the two picker replies apart only by these codes, so they must differ
     * from each other and from the permission codes.
     */
    private final int REQ_CHOOSE_VIDEO = 700;

    /**
     * An interface to notify caller when user has selected an image or a video from gallery
     */
    public interface ImageSelector {
        void onImageSelected(String filePath, String selectedAction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar; the 0 keeps the default theme for that
        // style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        return inflater.inflate(R.layout.dialog_chat_attachment_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_chat_attachment_picker_btn_image).setOnClickListener(this);
        view.findViewById(R.id.dialog_chat_attachment_picker_btn_video).setOnClickListener(this);
        view.findViewById(R.id.dialog_chat_attachment_picker_btn_cancel).setOnClickListener(this);
    }

    public void setImageSelector(ImageSelector imageSelector) {
        this.imageSelector = imageSelector;
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap arriving within Constants.MAX_CLICK_INTERVAL ms of the last accepted one;
        // were the interval 500, a tap at 1200 after one accepted at 1000 gives 200 and is
        // dropped.
        if (SystemClock.elapsedRealtime() - lastClickedTime < Constants.MAX_CLICK_INTERVAL)
            return;
        lastClickedTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.dialog_chat_attachment_picker_btn_image:
                imageTask();
                break;
            case R.id.dialog_chat_attachment_picker_btn_video:
                videoTask();
                break;
            case R.id.dialog_chat_attachment_picker_btn_cancel:
                getDialog().dismiss();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            if (requestCode == REQ_CHOOSE_IMAGE) {
                setFileSelected(data.getData(), TYPE_IMAGE);
            } else if (requestCode == REQ_CHOOSE_VIDEO) {
                setFileSelected(data.getData(), TYPE_VIDEO);
            }
        }
    }

    @AfterPermissionGranted(REQ_IMAGE_PERMISSION)
    private void imageTask() {
        // With the permission already held the picker opens at once; otherwise the rationale goes
        // with the request, and on grant EasyPermissions calls this method again through the
        // annotation, which then takes this first branch.
        if (EasyPermissions.hasPermissions(getActivity(), PERMISSION_STORAGE)) {
            startActivityForResult(getOpenGalleryIntent(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQ_CHOOSE_IMAGE);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_gallery), REQ_IMAGE_PERMISSION, PERMISSION_STORAGE);
        }
    }

    @AfterPermissionGranted(REQ_VIDEO_PERMISSION)
    private void videoTask() {
        if (EasyPermissions.hasPermissions(getActivity(), PERMISSION_STORAGE)) {
            startActivityForResult(getOpenGalleryIntent(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*"), REQ_CHOOSE_VIDEO);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_gallery), REQ_VIDEO_PERMISSION, PERMISSION_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions re-run the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @NonNull
    private Intent getOpenGalleryIntent(Uri contentUri, String type) {
        // Limits the picker to openable files of the given type stored on the device.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, contentUri);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        return intent;
    }

    private void setFileSelected(Uri uri, String selectedAction) {
        // FileUtils maps the content URI the picker returned to a path; TextUtils.isEmpty treats
        // both null and an empty string as a failed lookup, which shows the image or video error
        // chosen by selectedAction.
        String filePath = FileUtils.getPath(getActivity(), uri);
        if (!TextUtils.isEmpty(filePath)) {
            if (imageSelector != null) {
                imageSelector.onImageSelected(filePath, selectedAction);
                // The dialog closes only after the selector has received the path.
                getDialog().dismiss();
            }
        } else {
            Utils.showSnackBar(getActivity(), getView(), true, getString(TYPE_IMAGE.equals(selectedAction)
                    ? R.string.alert_error_selecting_image : R.string.alert_error_selecting_video));
        }
    }
}
