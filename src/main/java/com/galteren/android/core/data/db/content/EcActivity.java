/*
 * Plain row object for EC_ACTIVITY, read and written by EcActivityDao, with no session or
 * relations.
 */
package com.galteren.android.core.data.db.content;

/**
 * One activity of a dialog (watch, learn or speak), as the server numbers it.
 */
public class EcActivity {

    /**
     * Primitive key, so the no-argument constructor leaves it 0; the other fields are boxed so
     * that null can stand for a NULL column.
     */
    private long activityId;
    private Integer typeId;
    private Long dialogId;
    private String name;

    public EcActivity() {
    }

    public EcActivity(long activityId) {
        this.activityId = activityId;
    }

    /**
     * Argument order follows the column order that EcActivityDao's readEntity passes.
     */
    public EcActivity(long activityId, Integer typeId, Long dialogId, String name) {
        this.activityId = activityId;
        this.typeId = typeId;
        this.dialogId = dialogId;
        this.name = name;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public Long getDialogId() {
        return dialogId;
    }

    public void setDialogId(Long dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
