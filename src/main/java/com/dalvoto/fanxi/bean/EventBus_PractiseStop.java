/*
 * Holds one int statu, set by the one-argument constructor or the setter; the no-argument
 * constructor leaves it 0.
 */
package com.dalvoto.fanxi.bean;

public class EventBus_PractiseStop {
    int statu;

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public EventBus_PractiseStop() {
        super();
    }

    public EventBus_PractiseStop(int statu) {
        super();
        this.statu = statu;
    }

}
