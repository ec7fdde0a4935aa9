/*
 * Starts the app's database layer through LitePalApplication, configures the shared image loader
 * once, and holds one map that screens use to pass objects such as handlers or point lists to each
 * other.
 */
package com.ixmelia.doting.MyApp;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePalApplication;

import java.util.HashMap;

/**
 * 应用入口：初始化数据库（LitePalApplication）和图片加载器，并保存界面之间共享的数据
 */
public class MyApp extends LitePalApplication {

    /**
     * 界面之间传递的数据，如 "geoPointList"、"handler"。setHashMap 整个替换
     */
    private HashMap<String, Object> hashMap = new HashMap<>();

    @Override
    public void onCreate() {
        // Runs the LitePalApplication setup before the image loader is configured.
        super.onCreate();
        // 默认选项和界面自己的选项一样缓存到内存和磁盘：地图标记从缓存里立即取到头像
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // The loader is configured here, before any screen calls displayImage, because the
        // singleton must be initialised before it is used.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
    }

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, Object> hashMap) {
        this.hashMap = hashMap;
    }
}
