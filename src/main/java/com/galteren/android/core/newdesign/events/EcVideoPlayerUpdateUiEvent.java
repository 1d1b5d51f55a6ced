package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.Map;

/**
 * The player loaded a dialog for an activity. The fragments set themselves up from it and answer
 * with a ready event stamped dialogLoadTimestamp. Only the progress map of the event's activity is
 * set.
 */
public class EcVideoPlayerUpdateUiEvent {
    private EcDialog ecDialog;
    private EcConstants.ActivityType activityType;
    private long dialogLoadTimestamp;
    private long courseId;
    /**
     * Whether playback starts as soon as the player is ready; no caller changes it.
     */
    private boolean playOnLoad = true;
    private Map<EcLine, EcWatchedLine> watchProgressMap;
    private Map<EcLine, EcLearnedLine> learnProgressMap;
    private Map<EcLine, EcSpokenLine> spokenProgressMap;

    public EcVideoPlayerUpdateUiEvent(EcDialog ecDialog, EcConstants.ActivityType activityType, long dialogLoadTimestamp, long courseId) {
        this.ecDialog = ecDialog;
        this.activityType = activityType;
        this.dialogLoadTimestamp = dialogLoadTimestamp;
        this.courseId = courseId;
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }

    public long getDialogLoadTimestamp() {
        return dialogLoadTimestamp;
    }

    public long getCourseId() {
        return courseId;
    }

    public boolean isPlayOnLoad() {
        return playOnLoad;
    }

    public void setWatchProgressMap(Map<EcLine, EcWatchedLine> watchProgressMap) {
        this.watchProgressMap = watchProgressMap;
    }

    public void setLearnProgressMap(Map<EcLine, EcLearnedLine> learnProgressMap) {
        this.learnProgressMap = learnProgressMap;
    }

    public void setSpokenProgressMap(Map<EcLine, EcSpokenLine> spokenProgressMap) {
        this.spokenProgressMap = spokenProgressMap;
    }
}
