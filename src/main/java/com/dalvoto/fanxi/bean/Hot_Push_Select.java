/*
 * Pairs an int id with a boolean flag is_ok. The no-argument constructor leaves them at 0 and
 * false, the other constructor sets both, and setters can change either afterwards.
 */
package com.dalvoto.fanxi.bean;

public class Hot_Push_Select {

    private int id;

    private boolean is_ok;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIs_ok() {
        return is_ok;
    }

    public void setIs_ok(boolean is_ok) {
        this.is_ok = is_ok;
    }

    public Hot_Push_Select() {

    }

    public Hot_Push_Select(int id, boolean is_ok) {
        super();
        this.id = id;
        this.is_ok = is_ok;
    }

}
