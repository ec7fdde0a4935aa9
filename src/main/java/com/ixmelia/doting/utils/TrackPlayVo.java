/*
 * Holds track playback state on an AMap map in public fields with no logic: projection, screen
 * size, line, marker, speed and playback position.
 */
package com.ixmelia.doting.utils;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;

public class TrackPlayVo {
    public Projection projection;
    public boolean playStatus=false;
    public int screenWidth,screenHeight;
    public int drawPointSleep;
    public int playPosition;//上次播放到哪个点
    public PolylineOptions normalLine;//线对象，
    public Marker playMarker;
    public int playSpeed;
}
