package com.galteren.android.core.newdesign.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galteren.android.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomProgressDialogTest {

    @Test
    public void showsMessageAndAnimatesTheVoiceFrames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomProgressDialog dialog = CustomProgressDialog.createDialog(activity);
        dialog.setMessage("loading");
        dialog.show();
        dialog.onWindowFocusChanged(true);

        assertTrue(dialog.isShowing());
        assertEquals("loading", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) dialog.findViewById(R.id.progress)).getDrawable();
        assertEquals(4, frames.getNumberOfFrames());
        assertEquals(1200, frames.getDuration(0) * 4);
    }
}
