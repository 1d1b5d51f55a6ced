package com.galteren.android.core.newdesign.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galteren.android.core.R;

/**
 * How the three modes work, shown once before the first video. Closing it returns to the detail
 * screen, which then starts the chosen mode.
 */
public class EcVideoHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_video_help_activity);
        findViewById(R.id.ecVideoHelpClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
