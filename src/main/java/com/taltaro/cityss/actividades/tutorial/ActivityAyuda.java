/*
 * Shows the help layout; its close button stores the help-shown flag and finishes.
 */
package com.taltaro.cityss.actividades.tutorial;

import android.os.Bundle;
import android.view.View;

import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.R;

import base.BaseCityActivity;

/**
 * The help screen; closing it records that help was seen.
 */
public class ActivityAyuda extends BaseCityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        findViewById(R.id.ayuda_cerrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set only here, so leaving the screen by back records nothing.
                MyApplication.appState.preferences.setHelpShown();
                finish();
            }
        });
    }
}
