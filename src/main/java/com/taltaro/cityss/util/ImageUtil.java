package com.taltaro.cityss.util;

import android.content.Context;

public abstract class ImageUtil {

    /**
     * The bundled drawable with the given name, or 0 when there is none.
     */
    public static int getResourceId(String name, Context context) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
