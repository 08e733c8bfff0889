/*
 * Starts the city download with the configured city id and acts on its result. When opened by the
 * launcher action, it passes force as false; any other action passes true. On success, it reloads
 * the shared state and opens the main screen, finishing itself so back doesn't return here. On
 * error, it shows a dialog whose only button retries.
 */
package com.taltaro.cityss.actividades.ciudad;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;
import com.taltaro.cityss.actividades.main.ActivityMain;

import base.BaseCityActivity;
import download.CityDataDownloader;

/**
 * The launcher: gets the configured city, from the store or the city API, then opens the main
 * screen. Opened any other way (change of mode) it downloads the city again.
 */
public class ActivityCiudad extends BaseCityActivity {
    private final CityDataDownloader downloader = new CityDataDownloader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        download();
    }

    private void download() {
        // true for any action other than ACTION_MAIN, including a null action, because equals is
        // called on the constant.
        boolean force = !Intent.ACTION_MAIN.equals(getIntent().getAction());
        downloader.start(getString(R.string.city_id), this, this, new CityDataDownloader.DownloadListener() {
            @Override
            public void onResult(CityDataDownloader.DownloadResult result) {
                // Any result other than Error counts as success.
                if (result == CityDataDownloader.DownloadResult.Error) {
                    // The dialog can't be cancelled, so the only way on is to retry, which works
                    // out force again from the same intent.
                    new AlertDialog.Builder(ActivityCiudad.this)
                            .setMessage(R.string.ciudad_Descarga_error)
                            .setCancelable(false)
                            .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    download();
                                }
                            })
                            .show();
                } else {
                    // Reloads before opening ActivityMain so that it reads the city just saved,
                    // not the one loaded at start.
                    MyApplication.appState.reload(getApplication());
                    startActivity(new Intent(ActivityCiudad.this, ActivityMain.class));
                    finish();
                }
            }
        }, force);
    }
}
