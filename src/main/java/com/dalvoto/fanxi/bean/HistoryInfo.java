/*
 * Serializable record of one study session: the dialog id, the play time, the BookShelf item
 * played, a message, the owner's user id and a level. All fields are public and are also reachable
 * through accessors, which store and return references such as the Date and the BookShelf without
 * copying.
 */
package com.dalvoto.fanxi.bean;

import java.util.Date;

/**
 * 学习记录历史
 */
public class HistoryInfo implements EcBaseBean {

    public int dialogId;// 对话Id
    public Date timePlay;
    /**
     * Serializing this record also serializes the referenced BookShelf, since both types are
     * Serializable.
     */
    public BookShelf curItem;
    public String msginfo;
    public int userId;// 标记是谁的学习记录
    public String level;

    /**
     * Assigns every field as given and accepts a null date or item.
     */
    public HistoryInfo(int dialogId, Date timePlay, BookShelf curItem,
                       String msginfo, int userId, String level) {
        super();
        this.dialogId = dialogId;
        this.timePlay = timePlay;
        this.curItem = curItem;
        this.msginfo = msginfo;
        this.userId = userId;
        this.level = level;
    }

    public HistoryInfo() {
        super();
    }

    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public Date getTimePlay() {
        return timePlay;
    }

    public void setTimePlay(Date timePlay) {
        this.timePlay = timePlay;
    }

    public BookShelf getCurItem() {
        return curItem;
    }

    public void setCurItem(BookShelf curItem) {
        this.curItem = curItem;
    }

    public String getMsginfo() {
        return msginfo;
    }

    public void setMsginfo(String msginfo) {
        this.msginfo = msginfo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

}
