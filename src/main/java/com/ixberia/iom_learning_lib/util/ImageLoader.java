/*
 * Decodes a media file into a view on the calling thread; a file that can't be decoded yields
 * null, which clears the view.
 */
package com.ixberia.iom_learning_lib.util;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ixberia.iom_learning_lib.model.training.Media;

public class ImageLoader {

    /**
     * Decodes the media's file into the view.
     */
    public static void loadImage(Media media, ImageView imageView) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(media.getFilePath()));
    }
}
