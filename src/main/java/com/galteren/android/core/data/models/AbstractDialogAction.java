package com.galteren.android.core.data.models;

import android.app.Activity;

/**
 * What starting an activity of a dialog does, and the player mode it starts in.
 */
public abstract class AbstractDialogAction {

    public abstract String getPlayerMode();

    public abstract void run(Activity activity);
}
