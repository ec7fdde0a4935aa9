// Stand-in for the page-transformer library's ABaseTransformer: the base type of its ViewPager page transformers.
package com.ToxicBakery.viewpager.transforms;

import android.support.v4.view.ViewPager;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {
}
