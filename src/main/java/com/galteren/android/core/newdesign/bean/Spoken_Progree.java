package com.galteren.android.core.newdesign.bean;

/**
 * The colour of one line's segment in the speak screen's progress strip.
 */
public class Spoken_Progree {

    private int color;

    public Spoken_Progree(int color) {
        this.color = color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
