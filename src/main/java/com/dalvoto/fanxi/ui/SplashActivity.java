/*
 * Opens NewMain at once and finishes itself, so this screen does not stay on the back stack.
 */
package com.dalvoto.fanxi.ui;

import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ECApplication.getInstance().addActivity(this);
        Intent intent = new Intent(this, NewMain.class);
        startActivity(intent);
        finish();
        
    }
}
