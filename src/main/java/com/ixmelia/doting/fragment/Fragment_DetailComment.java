/*
 * Uses the share tab's view and changes only the text, so it shows "no comments".
 */
package com.ixmelia.doting.fragment;

/**
 * 详情页的"评论"标签
 */
public class Fragment_DetailComment extends Fragment_DetailShare {

	@Override
	protected String emptyText() {
		return "暂无评论";
	}
}
