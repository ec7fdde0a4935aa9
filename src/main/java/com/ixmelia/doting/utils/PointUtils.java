/*
 * Turns finger-drawn screen positions into map coordinates through the map's current projection,
 * giving one LatLng per position in the same order.
 */
package com.ixmelia.doting.utils;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.ixmelia.doting.activity.FingerView;

import java.util.ArrayList;

public class PointUtils {

    public static ArrayList<LatLng> changePoint(AMap aMap, ArrayList<FingerView.Position> mPosArray){
        //将转换后的坐标点放在集合中
        ArrayList<LatLng> point = new ArrayList<>();
        //循环将画下的坐标点向地图上的经纬度进行转换
        for (int i = 0; i < mPosArray.size(); i++) {
            //屏幕向地图的转换，调用高德地图API方法。获取绘制的点的x,y坐标
            double x = mPosArray.get(i).x;
            double y = mPosArray.get(i).y;
            //新建point类型的点，传遍对点赋值
            Point p = new Point();
            // The casts drop the fraction, so a position of 120.9 maps from pixel 120. The result
            // depends on the map's view at call time.
            p.x = (int) x;
            p.y = (int) y;
            point.add(aMap.getProjection().fromScreenLocation(p));
        }
        //返回包含转换点的集合
        return point;
    }
}
