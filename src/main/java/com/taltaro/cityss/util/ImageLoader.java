package com.taltaro.cityss.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Draws the icons of the map and the stops from the bundled drawables.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null)
            instance = new ImageLoader();
        return instance;
    }

    /**
     * The drawable named img, tinted with color ("#RRGGBB") and labelled with line when they are
     * given; null when there is no such drawable.
     */
    public Bitmap getIcon(Context context, String img, String line, String color) {
        int resource = ImageUtil.getResourceId(img, context);
        if (resource == 0)
            return null;
        Drawable drawable = ContextCompat.getDrawable(context, resource).mutate();
        if (color != null)
            drawable.setTint(Color.parseColor(color));
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        if (line != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(height / 2f);
            canvas.drawText(line, width / 2f, height * 0.65f, paint);
        }
        return bitmap;
    }
}
