package com.galteren.android.core.newdesign.activity;

import android.app.ActionBar;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import com.galteren.android.core.data.EcSessionManager;

/**
 * Base of the core's screens: a support-library activity that closes itself when the session
 * token becomes invalid.
 */
public class EcBaseTokenValidationActivity extends FragmentActivity {

    private final EcSessionManager.TokenStateChangeListener invalidTokenListener = new EcSessionManager.TokenStateChangeListener() {
        @Override
        public void tokenStateChanged(EcSessionManager.TOKEN_STATE tokenState) {
            if (tokenState == EcSessionManager.TOKEN_STATE.INVALID) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishOnInvalidToken();
                    }
                });
            }
        }
    };

    /**
     * The screens use only calls that the framework action bar has, so the theme's action bar
     * serves them.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    /**
     * Layouts hold support-library fragments, which the platform's own fragment inflation does not
     * know; fragment tags are handed to FragmentActivity.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return onCreateView(name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EcSessionManager.getInstance().registerTokenStateChangeListener(invalidTokenListener);
        if (EcSessionManager.getInstance().getTokenState() == EcSessionManager.TOKEN_STATE.INVALID) {
            finishOnInvalidToken();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EcSessionManager.getInstance().unregisterTokenStateChangeListener(invalidTokenListener);
    }

    /**
     * Called when the token is invalid; the screen can no longer load anything for the user, so it
     * closes.
     */
    protected void finishOnInvalidToken() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
