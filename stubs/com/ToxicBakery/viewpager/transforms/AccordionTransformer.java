// Stand-in for the page-transformer library's AccordionTransformer: pages fold in and out horizontally
// from their outer edge as they scroll. Loaded by name, so it keeps the public no-arg constructor.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

public class AccordionTransformer extends ABaseTransformer {
	@Override
	public void transformPage(View page, float position) {
		page.setPivotX(position < 0 ? 0 : page.getWidth());
		page.setScaleX(Math.max(0f, 1f - Math.abs(position)));
	}
}
