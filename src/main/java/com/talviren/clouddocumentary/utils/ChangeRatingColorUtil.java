/*
 * Restyles a RatingBar with star bitmaps chosen by the rating value, then shows that rating. A
 * shader tiles each of the three bitmaps into a rounded rectangle. The two progress layers are
 * wrapped in left-anchored clip drawables and stacked with the background in a LayerDrawable. The
 * layers are tagged with the ids RatingBar looks up, so the bar reveals filled stars from the left
 * according to its progress level.
 */
package com.talviren.clouddocumentary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.widget.RatingBar;

import com.talviren.clouddocumentary.R;

public class ChangeRatingColorUtil {
    public static void applyRatingStyle(float rating, Context context, RatingBar ratingBar) {

        int[] id = new int[]{android.R.id.background,
                android.R.id.secondaryProgress,
                android.R.id.progress};
        Bitmap[] bmp = new Bitmap[3];
        // The threshold is inclusive: 3.0 uses the high bitmap for both progress layers and 2.9
        // the normal one, while the background layer is the same either way.
        if (rating >= 3.0f) {
            bmp[0] = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.mipmap.ic_rating_background)).getBitmap();
            bmp[1] = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.mipmap.ic_rating_high)).getBitmap();
            bmp[2] = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.mipmap.ic_rating_high)).getBitmap();
        } else {
            bmp[0] = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.mipmap.ic_rating_background)).getBitmap();
            bmp[1] = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.mipmap.ic_rating_normal)).getBitmap();
            bmp[2] = ((BitmapDrawable) context.getResources()
                    .getDrawable(R.mipmap.ic_rating_normal)).getBitmap();
        }

        float pt = 5.0f;
        // Eight radii are x and y pairs for the four corners, each 5 pixels.
        float[] roundedCorners = new float[]{pt, pt, pt, pt, pt, pt, pt, pt};
        Drawable[] drawables = new Drawable[3];
        for (int i = 0; i < 3; i++) {
            ShapeDrawable rectShapeDrawable = new ShapeDrawable(
                    new RoundRectShape(roundedCorners, null, null));
            // REPEAT tiles the star image side by side across the bar's width; CLAMP stretches its
            // edge pixels vertically if the bar is taller.
            BitmapShader shader = new BitmapShader(bmp[i],
                    Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            rectShapeDrawable.getPaint().setShader(shader);
            ClipDrawable d = new ClipDrawable(rectShapeDrawable,
                    Gravity.LEFT, ClipDrawable.HORIZONTAL);
            // The background stays unclipped so the empty stars always show in full; the progress
            // layers are clipped, where a level of 5000 out of 10000 reveals the left half.
            if (i == 0) {
                drawables[i] = rectShapeDrawable;
            } else {
                drawables[i] = d;
            }
        }
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        for (int i = 0; i < 3; i++) {
            // setId works by layer index, so id[i] must line up with drawables[i].
            layerDrawable.setId(i, id[i]);
        }
        // sets progressdrawable to ratingbar
        ratingBar.setProgressDrawable(layerDrawable);

        // Sets rating to the ratingBar
        ratingBar.setRating(rating);
    }
}
