/*
 * A ViewPager whose touch handling is switched by the static mLoginPageLock, which every instance
 * shares. When unlocked, it intercepts all touches so child views never receive them. When locked,
 * it asks its parents not to intercept and falls back to normal ViewPager interception.
 */
package com.ixmelia.doting.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LoginParentViewPager extends ViewPager {

    public static boolean mLoginPageLock = false;

    public LoginParentViewPager(Context context) {
        this(context, null);
    }

    public LoginParentViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLoginPageLock) {
            //告诉你家，我们不要拦截事件
            requestDisallowInterceptTouchEvent(true);
            return  super.onInterceptTouchEvent(ev);
        }else {
            //拦截事件
            return true;
        }
    }

    /**
     * Both branches return true, so every touch that reaches this pager is consumed without
     * running ViewPager's own touch handling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentItem() != 1 && mLoginPageLock){
            return true;
        }else {
            return true;
        }

    }
}
