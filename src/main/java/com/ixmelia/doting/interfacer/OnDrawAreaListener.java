/*
 * Callbacks for drawing an area: start, cancel, or end with the traced positions.
 */
package com.ixmelia.doting.interfacer;

import com.ixmelia.doting.activity.FingerView;

import java.util.ArrayList;

public interface OnDrawAreaListener {

    void onDrawCancel();//绘制区域取消
    void onDrawEnd(ArrayList<FingerView.Position> positionList);//绘制区域结束
    void onDrawStart();//绘制开始
}
