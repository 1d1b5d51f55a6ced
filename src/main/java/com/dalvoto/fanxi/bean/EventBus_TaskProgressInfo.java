/*
 * Value holder for an index, a resource id and a percentage. It can be built empty or by one of
 * two argument constructors and changed through setters; the percentage has no range check.
 */
package com.dalvoto.fanxi.bean;

public class EventBus_TaskProgressInfo {

    /**
     * The field name is capitalised, so the constructors and setIndex assign it without this.
     */
    int Index;

    long resourceId;

    int percentage;

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public EventBus_TaskProgressInfo() {
        super();
    }

    /**
     * Leaves percentage at 0.
     */
    public EventBus_TaskProgressInfo(int index, long resourceId) {
        super();
        Index = index;
        this.resourceId = resourceId;
    }

    public EventBus_TaskProgressInfo(int index, long resourceId, int percentage) {
        super();
        Index = index;
        this.resourceId = resourceId;
        this.percentage = percentage;
    }

    /**
     * Prints all three fields in bracketed name=value form.
     */
    @Override
    public String toString() {
        return "EventBus_TaskProgressInfo [Index=" + Index + ", resourceId="
                + resourceId + ", percentage=" + percentage + "]";
    }

}
