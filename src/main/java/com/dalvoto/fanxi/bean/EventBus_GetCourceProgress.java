/*
 * Holds one int field named statu, 0 until set through its setter.
 */
package com.dalvoto.fanxi.bean;

public class EventBus_GetCourceProgress {
    int statu;

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

}
