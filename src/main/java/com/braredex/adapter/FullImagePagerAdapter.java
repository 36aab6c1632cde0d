/*
 * Shows a list of image URLs full screen, one page per URL, and hands each image to ImageLoader
 * with a placeholder. Each page is its own key: instantiateItem adds the view and returns it,
 * isViewFromObject compares by identity, and destroyItem removes it.
 */
package com.braredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.braredex.R;
import com.braredex.util.imageloader.ImageLoader;

import java.util.ArrayList;

public class FullImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> images;

    public FullImagePagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With a null root, the layout's own root layout_ attributes are not applied. The
        // container gives the view default params in addView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_fullscreen_image, null);
        ImageView ivImage = itemView.findViewById(R.id.row_fullscreen_image_ivImage);

        ImageLoader.loadImage(context, ivImage, images.get(position), R.drawable.ic_placeholder);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // changes to the held URL list show up.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
