/*
 * Holds two flags for the answered line, whether it is completed and whether it has a correct
 * answer, both fixed at construction.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Learn progress of the answered line.
 */
public class EcLearnStatusUpdateEvent {
    private boolean lineCompleted;
    private boolean hasCorrectAnswer;

    public EcLearnStatusUpdateEvent(boolean lineCompleted, boolean hasCorrectAnswer) {
        this.lineCompleted = lineCompleted;
        this.hasCorrectAnswer = hasCorrectAnswer;
    }
}
