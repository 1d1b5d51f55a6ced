/*
 * Lazily created shared holder that builds its configuration and a WebAssetCache rooted in the app
 * cache directory, then passes cache lookups and removals on to it. The static helpers build
 * per-dialog cache ids, which the cache turns into file names.
 */
package com.galteren.android.core.asset;

import android.content.Context;

import com.galteren.android.core.data.db.content.EcDialog;

public class AssetManager {

    private static AssetManager instance;
    private WebAssetCache cache;
    private AssetManagerConfig config;

    AssetManager(){
    }

    public static AssetManager getInstance() {
        if (instance == null) {
            instance = new AssetManager();
        }
        return instance;
    }

    /**
     * Must run before getConfig, getOrCreateCache or removeCache, because config and cache stay
     * null until it does; calling it again replaces both.
     */
    public void init(Context context) {

        config = new AssetManagerConfig(context);

        cache = new WebAssetCache(context, context.getCacheDir().getAbsolutePath(), config.getCacheMaxKeepAliveSec(), config.getCacheSize());
    }

    public AssetManagerConfig getConfig() {
        return config;
    }

    /*
    获取或者创建指定URL的缓存
     */
    public String getOrCreateCache(String cacheId, String url) {
        //使用内部的cache来创建指定URL的缓存
        return cache.getOrCreateCache(cacheId, url);
    }

    public boolean removeCache(String cacheId, String url) {
        return cache.removeCache(cacheId, url);
    }

    /**
     * For dialog id 42 this gives "42-video"; the cache appends the URL's extension, so a .mp4 URL
     * is stored as 42-video.mp4.
     */
    public static String createCacheIdForVideo(EcDialog dialog) {
        return dialog.getDialogId() + "-video";
    }

    public static String createCacheIdForSlowSpeak(EcDialog dialog) {
        return dialog.getDialogId() + "-slow_speak";
    }

    public static String createCacheIdForDemoPicture(EcDialog dialog) {
        return dialog.getDialogId() + "-demo_picture";
    }

}
