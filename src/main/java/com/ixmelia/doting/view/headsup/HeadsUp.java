package com.ixmelia.doting.view.headsup;

import android.content.Context;
import android.view.View;

/**
 * One banner for HeadsUpManager: the view it shows over the screen.
 */
public class HeadsUp {
    private View customView;

    private HeadsUp() {
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public HeadsUp buildHeadUp() {
            return new HeadsUp();
        }
    }
}
