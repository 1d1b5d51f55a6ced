/*
 * Holds one int status, 0 until set; only the default constructor exists.
 */
package com.dalvoto.fanxi.bean;

public class EventBus_WatchStart {

    int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
