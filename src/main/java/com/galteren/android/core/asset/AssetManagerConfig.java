package com.galteren.android.core.asset;

import android.content.Context;

import com.galteren.android.core.util.Config;

/**
 * Limits of the asset cache, from the core's settings: how long a downloaded file is kept and
 * how many bytes the cache may hold.
 */
public class AssetManagerConfig {

    private final long cacheMaxKeepAliveSec;
    private final long cacheSize;

    public AssetManagerConfig(Context context) {
        cacheMaxKeepAliveSec = Config.getAssetCacheKeepAliveSec(context);
        cacheSize = Config.getAssetCacheSize(context);
    }

    public long getCacheMaxKeepAliveSec() {
        return cacheMaxKeepAliveSec;
    }

    public long getCacheSize() {
        return cacheSize;
    }
}
