/*
 * Value holder for a listen time and a total time. The only constructor takes both, and setters
 * can change them afterwards.
 */
package com.dalvoto.fanxi.bean;

public class EventBus_Coursefinish_listen {

    long listenTime;
    long totalTime;

    public long getListenTime() {
        return listenTime;
    }

    public void setListenTime(long listenTime) {
        this.listenTime = listenTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public EventBus_Coursefinish_listen(long listenTime, long totalTime) {
        this.listenTime = listenTime;
        this.totalTime = totalTime;
    }

    /**
     * Renders both values in bracketed name=value form, e.g. [listenTime=30, totalTime=60].
     */
    @Override
    public String toString() {
        return "EventBus_Coursefinish_listen [listenTime=" + listenTime
                + ", totalTime=" + totalTime + "]";
    }

}
