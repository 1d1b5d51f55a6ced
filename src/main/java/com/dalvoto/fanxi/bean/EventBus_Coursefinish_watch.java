/*
 * Holds one watch time, supplied to the only constructor and changeable through its setter.
 */
package com.dalvoto.fanxi.bean;

public class EventBus_Coursefinish_watch {

    long watchTime;

    public long getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(long watchTime) {
        this.watchTime = watchTime;
    }

    public EventBus_Coursefinish_watch(long watchTime) {
        super();
        this.watchTime = watchTime;
    }

    /**
     * Prints the time in bracketed name=value form.
     */
    @Override
    public String toString() {
        return "EventBus_Coursefinish_watch [watchTime=" + watchTime + "]";
    }

}
