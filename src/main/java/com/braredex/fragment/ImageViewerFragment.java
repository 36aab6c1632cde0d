/*
 * Shows the image list passed in the arguments under "BUNDLE_IMAGE_LIST" as swipeable full-size
 * pages. When that key is missing, the pager is hidden and the empty view is shown instead.
 */
package com.braredex.fragment;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.braredex.R;
import com.braredex.adapter.FullImagePagerAdapter;

import java.util.ArrayList;

/**
 * Fragment for showing images in a pager
 */

public class ImageViewerFragment extends BaseFragment {


    private ViewPager vpImages;

    //======================
    // BASE METHODS
    //======================

    @Override
    protected int defineLayoutResource() {
        return R.layout.fragment_image_viewer;
    }

    @Override
    protected void initializeComponent(View view) {
        vpImages = view.findViewById(R.id.fragment_image_viewer_vpImages);

        // When the key is present but the list is null or empty, the pager stays visible with no
        // adapter and the empty view stays hidden.
        if (getArguments() != null && getArguments().containsKey("BUNDLE_IMAGE_LIST")) {
            vpImages.setVisibility(View.VISIBLE);
            setEmptyView(false);
            ArrayList<String> imageList = getArguments().getStringArrayList("BUNDLE_IMAGE_LIST");

            if (imageList != null && imageList.size() > 0) {
                vpImages.setAdapter(new FullImagePagerAdapter(getActivity(), imageList));
            }
        } else {
            vpImages.setVisibility(View.GONE);
            setEmptyView(true);
        }
    }

}
