/*
 * Callback reporting progress as a current value against a maximum.
 */
package com.ixmelia.doting.interfacer;

/**
 * 进度条接口
 *
 */
public interface OnProgressBarListener {
    public void onProgressChange(int current, int max);
}
