/*
 * A lazily created singleton that exposes named getters and setters over PreferencesUtils keys.
 * Each pair shares one key string, and the getter supplies a default when nothing is stored. The
 * class holds no state besides the instance, so any caller sees values written by any other. Flags
 * such as "agreenowifi" and "agreecollect" are stored as strings and compared against "1", "0" or
 * "-1" rather than kept as booleans.
 */
package com.dalvoto.fanxi.util;

public class PreferencesDB {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private volatile static PreferencesDB instance = null;

    private PreferencesDB() {
    }

    public static PreferencesDB getInstance() {
        // The unsynchronized first check avoids locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PreferencesDB.class) {
                if (instance == null) {
                    instance = new PreferencesDB();
                }
            }
        }
        return instance;
    }

    public void setAgreeTip(String agreetip) {
        PreferencesUtils.putString("agreeNew", agreetip);
    }

    public String getAgreeTip() {
        return PreferencesUtils.getString("agreeNew", "0");
    }

    /**
     * 非wifi环境继续
     * @param agreetip
     */
    public void setAgreeNotWifi(String agreetip) {
        PreferencesUtils.putString("agreenowifi", agreetip);
    }


    public String getAgreeNotWifi() {
        // Play_SDK treats only "1" as consent, so the default "0" means the no-Wi-Fi prompt is
        // shown.
        return PreferencesUtils.getString("agreenowifi", "0");
    }

    /**
     * 是否同意协议
     *
     * @return
     */
    public boolean getAgreeValue() {
        // Returns true when the stored value is "1" or still the default "-1", meaning never
        // asked; only an explicit "0" gives false. For example, a fresh install returns true.
        return getAgreeCollect().equals("1") || getAgreeCollect().equals("-1");
    }

    /**
     * 默认-1:没有弹框,需要弹
     *
     * @return
     */
    public String getAgreeCollect() {
        // The -1 default separates "not yet asked" from an explicit 1 or 0 answer.
        return PreferencesUtils.getString("agreecollect", "-1");
    }

    /**
     * 1:表示选择同意，0表示选择不同意
     *
     * @param agreetip
     */
    public void setAgreeCollect(String agreetip) {
        PreferencesUtils.putString("agreecollect", agreetip);
    }


    public void setFirstService(int value) {
        PreferencesUtils.putInt("firstservice", value);
    }

    public Integer getFirstService() {
        // The int lookup, with default 0, is returned boxed as an Integer.
        return PreferencesUtils.getInt("firstservice", 0);
    }


    /**
     * 设置点击的书架标题
     *
     * @param title
     */
    public void setClickBookShelfTitle(String title) {
        PreferencesUtils.putString("bookSherl_title", title);
    }

    public String getClickBookShelfTitle() {
        return PreferencesUtils.getString("bookSherl_title", "");
    }


    /**
     * 登录
     */
    public void setLogin(boolean Login) {
        PreferencesUtils.putBoolean("login", Login);
    }
    public boolean  getLogin() {
        // This uses the one-argument getBoolean overload, so the default comes from
        // PreferencesUtils, not from this class; getVideoHelp does the same.
        return PreferencesUtils.getBoolean("login");
    }

    /**
     * 最新的版本是否被忽略
     * @param show
     */
    public void setUpdata(boolean show){
        PreferencesUtils.putBoolean("updata_show", show);
    }
    public boolean getUpdata() {
        return PreferencesUtils.getBoolean("updata_show", false);
    }

    /**
     * 设置新的版本号码
     *
     * @param newVersionCode
     */
    public void setNewVersionCode(int newVersionCode) {
        PreferencesUtils.putInt("newVersionCode", newVersionCode);
    }
    public Integer getNewVersionCode() {
        return PreferencesUtils.getInt("newVersionCode", 0);
    }

    public String getNewVersionName() {
        return PreferencesUtils.getString("NewVersionName", "");
    }

    public void setNewVersionName(String NewVersionName) {
        PreferencesUtils.putString("NewVersionName", NewVersionName);
    }

    public long getNewVersionSize() {
        // Sizes and times are stored as longs, and 0 stands for "never set".
        return PreferencesUtils.getLong("NewVersionSize", 0);
    }

    public void setNewVersionSize(long NewVersionSize) {
        PreferencesUtils.putLong("NewVersionSize", NewVersionSize);
    }

    public long getCheckTime() {
        return PreferencesUtils.getLong("checkTime", 0);
    }

    public void setCheckTime(long checkTime) {
        PreferencesUtils.putLong("checkTime", checkTime);
    }

    public long getCheckNotifyTime() {
        return PreferencesUtils.getLong("notifyTime", 0);
    }

    public void setCheckNotifyTime(long notifyTime) {
        PreferencesUtils.putLong("notifyTime", notifyTime);
    }

    public String getNewVersionDescreption() {
        return PreferencesUtils.getString("NewVersionDescreption", "");
    }

    public void setNewVersionDescreption(String NewVersionDescreption) {
        PreferencesUtils.putString("NewVersionDescreption", NewVersionDescreption);
    }

    public void setIsForceUpdate(boolean isForceUpdate) {
        PreferencesUtils.putBoolean("isForceUpdate", isForceUpdate);
    }

    public boolean getIsForceUpdate() {
        return PreferencesUtils.getBoolean("isForceUpdate", false);
    }

    public void setIsNewVersionViewed(boolean newVersionViewed) {
        PreferencesUtils.putBoolean("newVersionViewed", newVersionViewed);
    }

    public boolean getIsNewVersionViewed() {
        return PreferencesUtils.getBoolean("newVersionViewed", false);
    }

    public void setIsNewUPgradeInfoFromServer(boolean NewUPgradeInfoFromServer) {
        PreferencesUtils.putBoolean("NewUPgradeInfoFromServer", NewUPgradeInfoFromServer);
    }
    public boolean getIsNewUPgradeInfoFromServer() {
        return PreferencesUtils.getBoolean("NewUPgradeInfoFromServer", false);
    }

    public String getNewVersionId(){
        return  PreferencesUtils.getString("newVersionID","");
    }

    public void setNewVersionId(String newVersionID) {
        PreferencesUtils.putString("newVersionID", newVersionID);
    }


    /**
     * 查询存储的路径
     * @return
     */
    public String getStoragePath() {
        return PreferencesUtils.getString("storagePath", "");
    }
    /**
     * 设置存储的路径
     *
     * @param storagePath
     */
    public void setStoragePath(String storagePath) {
        PreferencesUtils.putString("storagePath", storagePath);
    }

    public void setVideoHelp(boolean videoHelp) {
        PreferencesUtils.putBoolean("video_help", videoHelp);
    }

    public boolean getVideoHelp() {
        return PreferencesUtils.getBoolean("video_help");
    }
}
