/*
 * Detector contract: feeds touch events in and reports gestures to a listener.
 */
package com.ixmelia.doting.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
