package com.taltaro.cityss.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the city's links in whatever app views them.
 */
public class ShareHelper {

    public void openLink(String link, Activity activity) {
        if (activity == null || link == null || link.isEmpty())
            return;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
