/*
 * Uses the share tab's view and changes only the text, so it shows "no likes".
 */
package com.ixmelia.doting.fragment;

/**
 * 详情页的"喜欢"标签
 */
public class Fragment_DetailLike extends Fragment_DetailShare {

	@Override
	protected String emptyText() {
		return "暂无喜欢";
	}
}
