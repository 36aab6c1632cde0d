/*
 * Builds the fixed set of walk-through pages for a ViewPager. Each page pairs a text label with a
 * static image. The first four pages also show a direction arrow, which the last two hide. Pages
 * are plain views that act as their own keys, added in instantiateItem and removed in destroyItem.
 */
package com.braredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.braredex.R;

public class WalkThroughPagerAdapter extends PagerAdapter {
    private Context context;

    public WalkThroughPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Must stay in step with the position branches in instantiateItem. A page past position
        // five matches no branch and keeps the inflated layout as it is.
        return 6;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_walk_through, null);
        ImageView ivSwipe = itemView.findViewById(R.id.row_walk_through_ivSwipe);
        TextView tvInfo = itemView.findViewById(R.id.row_walk_through_tvInfo);
        ImageView ivStatic = itemView.findViewById(R.id.row_walk_through_ivStatic);

        // Positions 0 to 3 map to the arrows up, down, left and right with labels 1 to 4, and
        // every page uses the same static image.
        if (position == 0) {
            ivSwipe.setImageResource(R.drawable.ic_walk_through_up);
            tvInfo.setText(R.string.lbl_walk_through_1);
            ivStatic.setImageResource(R.drawable.image3);
        } else if (position == 1) {
            ivSwipe.setImageResource(R.drawable.ic_walk_through_down);
            tvInfo.setText(R.string.lbl_walk_through_2);
            ivStatic.setImageResource(R.drawable.image3);
        } else if (position == 2) {
            ivSwipe.setImageResource(R.drawable.ic_walk_through_left);
            tvInfo.setText(R.string.lbl_walk_through_3);
            ivStatic.setImageResource(R.drawable.image3);
        } else if (position == 3) {
            ivSwipe.setImageResource(R.drawable.ic_walk_through_right);
            tvInfo.setText(R.string.lbl_walk_through_4);
            ivStatic.setImageResource(R.drawable.image3);
        } else if (position == 4) {
            // Each page is inflated anew, so hiding the arrow here does not carry over to any
            // other page.
            ivSwipe.setVisibility(View.GONE);
            tvInfo.setText(R.string.lbl_walk_through_5);
            ivStatic.setImageResource(R.drawable.image3);
        } else if (position == 5) {
            ivSwipe.setVisibility(View.GONE);
            tvInfo.setText(R.string.lbl_walk_through_6);
            ivStatic.setImageResource(R.drawable.image3);
        }

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager rebuild all pages whenever notifyDataSetChanged is called.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
