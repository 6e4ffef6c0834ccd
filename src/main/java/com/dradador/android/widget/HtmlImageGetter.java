/*
 * Supplies Html with drawables for img tags by fetching each source URL through the app's image
 * module. getDrawable returns a placeholder LevelListDrawable at once; when the download completes
 * the bitmap is added as a second level and the container TextView's text is set again so it is
 * laid out with the real image.
 */
package com.dradador.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dradador.R;
import com.dradador.module.App;
import com.dradador.module.im.chat.util.RFTUtils;

public class HtmlImageGetter implements Html.ImageGetter {

    private Context context;
    private View container;

    /**
     * container must be a TextView, since the load callback casts it to one.
     */
    public HtmlImageGetter(View container, Context context) {
        this.context = context;
        this.container = container;
    }

    @Override
    public Drawable getDrawable(String url) {
        return getRomoteEmoji(url);
    }

    /**
     * Reads the number between the last slash and the last ".gif", so ".../12.gif" gives 12, and
     * looks it up in RFTUtils.emojiList; any parse or lookup exception, or a null bitmap, falls
     * back to entry 1. Bounds are shifted by one pixel on each side.
     */
    private Drawable getLocalEmoji(String url) {
        Bitmap bitmap = null;
        try {
            String emojiId = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".gif"));
            bitmap = RFTUtils.emojiList.get(Integer.parseInt(emojiId)).Bitmap;
        } catch (Exception e) {
        }

        if (bitmap == null) {
            bitmap = RFTUtils.emojiList.get(1).Bitmap;
        }

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(1, 1, bitmap.getWidth() + 1, bitmap.getHeight() + 1);
        return drawable;
    }

    private Drawable getRomoteEmoji(String url) {
        // Level 0 holds the placeholder shape at fixed 30 by 30 bounds, which Html uses for layout
        // until the real bitmap arrives.
        final LevelListDrawable result = new LevelListDrawable();
        Drawable emptyDrawable = context.getResources().getDrawable(R.drawable.shape_border);
        result.addLevel(0, 0, emptyDrawable);
        result.setBounds(0, 0, 30, 30);

        App.getImageModule().loadImage(url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            // On failure or cancellation the drawable simply stays at the placeholder level.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                Drawable drawable = new BitmapDrawable(context.getResources(), loadedImage);
                // The loaded bitmap becomes level 1 and is resized to its own size. The text is set
                // again because Html has already laid it out using the placeholder's size.
                result.addLevel(1, 1, drawable);
                result.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                result.setLevel(1);
                ((TextView) container).setText(((TextView) container).getText());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        return result;
    }

}
