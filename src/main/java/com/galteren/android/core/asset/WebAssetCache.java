package com.galteren.android.core.asset;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

public class WebAssetCache {

    private Context context;
    private long maxCacheByteSize;
    private long cacheKeepAliveSec;
    private String basePath;

    // Temp files last written before this class was loaded belong to no download in this process.
    private static final long LOAD_TIME_MILLIS = System.currentTimeMillis();




    public WebAssetCache(Context context, String basePath, long cacheKeepAliveSec, long maxCacheByteSize) {
        this.context = context;
        this.basePath = basePath;
        this.cacheKeepAliveSec = cacheKeepAliveSec;
        this.maxCacheByteSize = maxCacheByteSize;
    }

    /*
    获取或者创建指定的文件缓存
     */
    public String getOrCreateCache(String uniqueId, String url) {

        Log.i(WebAssetCache.class.getSimpleName(), "getOrCreateCache()");
        String cacheUrl = url;

        String cachedFileName = createCacheIdWithExt(uniqueId, url);
        if(isCached(cachedFileName)) {
            cacheUrl = "file://";
            cacheUrl += getCacheBasePath() + File.separator + cachedFileName;
            Log.i(WebAssetCache.class.getSimpleName(), "Returning cached file for : " + url + " -->> " + cacheUrl);
        } else {
            //如果对应的缓存文件不存在，创建一个本地文件缓存
            String cachePath = getCacheBasePath() + File.separator + cachedFileName;
            createCache(cachePath, url);
        }
        startCleanUp();
        return cacheUrl;
    }

    /**
     * DownLoadService uses the same name for the file it is still writing.
     */
    public static String createTempFilename(String currentFileName) {
        return currentFileName + ".temp";
    }

    private String createCacheIdWithExt(String uniqueId, String url) {
        // The extension is taken from the last dot in the url, so the url must contain a dot. For
        // example, "42-video" and ".../clip.mp4" give "42-video.mp4".
        return uniqueId + url.substring(url.lastIndexOf("."));
    }

    /*
    验证指定的文件是否已经在本地缓存
     */
    private boolean isCached(String cacheIdWithExt) {
        File file = new File(getCacheBasePath() + "/" + cacheIdWithExt);
        // A file that exists but cannot be written is treated as not cached.
        return file.exists() && file.canWrite();
    }

    /*
    返回当前缓存的基础目录，目录不存在时会先创建
    被 getOrCreateCache调用
     */
    private String getCacheBasePath() {
        String cacheBasePath = basePath;

        createFolderIfDoesNotExist(cacheBasePath);
        return cacheBasePath;
    }

    /*
    If the path does not exist, create it
     */
    private void createFolderIfDoesNotExist(String path) {
        File cacheDir = new File(path);
        cacheDir.mkdirs();
    }

    private void createCache(String cachePath, String url) {
        if(!isAlreadyDownloading(cachePath)) {
            Intent intent = new Intent(context, DownLoadService.class); //开启服务也需要一个上下文
            intent.putExtra("cachePath",cachePath);  //参数一：key,参数2：value
            intent.putExtra("httpUrl",url);
            context.startService(intent); //开启服务
            Log.i(WebAssetCache.class.getSimpleName(), "Caching : " + url);
        }
    }

    /**
     * An existing temp file last written before this process loaded the class is deleted before
     * the check. The result is therefore true when a download in this process is still writing it,
     * or when that name is still taken afterwards, for example by a directory or when the delete failed.
     */
    private boolean isAlreadyDownloading(String cachePath) {
        File tmpFile = new File(createTempFilename(cachePath));
        if(tmpFile.exists()) {
            if( tmpFile.isFile() && tmpFile.lastModified() < LOAD_TIME_MILLIS ) {
                tmpFile.delete();
            }
        }
        return tmpFile.exists();
    }

    private void startCleanUp() {
        // Uses the keep-alive and byte limits given to the constructor.
        SizeCheckerThread sizeCheckerT = new SizeCheckerThread(getCacheBasePath(), cacheKeepAliveSec, maxCacheByteSize);
        sizeCheckerT.start();
    }

    public boolean removeCache(String cacheId, String url) {
        String cacheIdWithExt = createCacheIdWithExt(cacheId, url);
        File file = new File(getCacheBasePath() + File.separator + cacheIdWithExt);
        // Returns false when there was no such file.
        return file.delete();
    }

}
