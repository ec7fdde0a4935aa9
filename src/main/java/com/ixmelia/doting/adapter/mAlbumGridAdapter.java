/*
 * Shows an array of image URLs as a grid of square image cells; each cell is built in code and
 * reused when the grid passes it back.
 */
package com.ixmelia.doting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;

/**
 * The pictures of one album post, one 80dp square cell per URL.
 */
public class mAlbumGridAdapter extends mBaseAdapter<String> {
    private final Context context;

    /**
     * Arrays.asList wraps the array instead of copying it, so the list is fixed-size; a null array
     * throws here.
     */
    public mAlbumGridAdapter(Context context, String[] urls) {
        this.context = context;
        setmList(Arrays.asList(urls));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // Converts 80dp to pixels; for example, at density 2.0 each cell is 160 by 160 pixels.
            int size = (int) (80 * context.getResources().getDisplayMetrics().density);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoader.getInstance().displayImage((String) getItem(position), imageView);
        return imageView;
    }
}
