/*
 * Detail-page tab that inflates a layout whose root is a TextView and fills it with emptyText().
 * Subclasses override only that method to change the message.
 */
package com.ixmelia.doting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmelia.doting.R;

/**
 * 详情页的"分享"标签。示例动态的分享、评论、喜欢次数都是 0，三个标签都只显示"暂无"
 */
public class Fragment_DetailShare extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires fragment_detail_tab's root to be a TextView. attachToRoot is false
		// because the fragment manager attaches the returned view.
		TextView text = (TextView) inflater.inflate(R.layout.fragment_detail_tab, container, false);
		text.setText(emptyText());
		return text;
	}

	protected String emptyText() {
		return "暂无分享";
	}
}
