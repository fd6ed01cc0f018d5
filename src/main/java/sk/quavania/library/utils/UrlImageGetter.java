/*
 * Supplies Html's image callback for a TextView. Each image source gets an empty drawable returned
 * at once, while the library's ImageLoader fetches the bitmap. When a bitmap arrives, it is put
 * into that drawable and the view's text is set again so the view lays out with the image's size.
 */
package sk.quavania.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import sk.quavania.library.ImageLoader;

/**
 * Loads the images of an HTML text. Each starts empty and the text is laid out again once its
 * image has arrived.
 */
public class UrlImageGetter implements Html.ImageGetter {
    private final TextView view;
    private final Context context;

    public UrlImageGetter(TextView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        // A new Drawable has zero bounds, so the image takes no space in the text until it is
        // loaded.
        final UrlDrawable placeholder = new UrlDrawable();
        ImageLoader.getInstance(context).getLoader().loadImage(source, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View imageView, Bitmap bitmap) {
                Drawable image = new BitmapDrawable(context.getResources(), bitmap);
                image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                placeholder.image = image;
                // The placeholder takes the bitmap's size. Setting the same text again makes the
                // view measure its spans anew, with the new bounds.
                placeholder.setBounds(image.getBounds());
                view.setText(view.getText());
            }
        });
        return placeholder;
    }

    private static class UrlDrawable extends BitmapDrawable {
        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            // Only onLoadingComplete sets the image. Until then, and for a load that never
            // completes, nothing is drawn.
            if (image != null)
                image.draw(canvas);
        }
    }
}
