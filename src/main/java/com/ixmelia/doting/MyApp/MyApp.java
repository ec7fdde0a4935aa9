package com.ixmelia.doting.MyApp;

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
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }

    public void setHashMap(HashMap<String, Object> hashMap) {
        this.hashMap = hashMap;
    }
}
