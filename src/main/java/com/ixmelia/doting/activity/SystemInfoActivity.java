/*
 * Shows a list of fifteen generated notices and a bottom popup menu whose first item empties that
 * list. onCreate runs in a fixed order: initData fills infoList, initViews hands infoList to the
 * adapter and looks up the header views, and initEvents attaches listeners to the back and menu
 * icons that initViews found. Opening the popup dims the whole window to 0.6 alpha. hidePopWindow
 * restores full alpha and dismisses it, and both menu items and the back key call it.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.SystemInfoAdapter;
import com.ixmelia.doting.bean.NormalData;
import com.ixmelia.doting.bean.SystemInfoFunction;
import com.ixmelia.doting.view.CustomPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统信息
 *
 */
public class SystemInfoActivity extends BaseActivity implements View.OnClickListener, CustomPopWindow.mOnItemClickListner {
	private final String TAG = "SystemInfoActivity";
	private ListView listView;
	private SystemInfoAdapter<SystemInfoFunction> infoAdapter;
	private List<SystemInfoFunction> infoList;
	private ImageView back, rightMenu;
	private View content;
	CustomPopWindow window;
	private List<NormalData> menudata = new ArrayList<NormalData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_info);
		initData();
		initViews();
		initEvents();
	}
	/**
	 * Builds entries with ids 0 to 14: even ids use the constructor that takes the image array and
	 * odd ids use the one without it, so id 4 carries three images and id 5 none.
	 */
	private void initData() {
		infoList = new ArrayList<SystemInfoFunction>();
		for (int i = 0; i < 15; i++) {
			String[] s = { "http://pic6.nipic.com/20100330/1295091_132706146506_2.jpg",
					"http://pic8.nipic.com/20100727/4982229_100553852477_2.jpg",
					"http://pic28.nipic.com/20130421/10869772_165159239147_2.jpg" };
			if (i % 2 == 0) {
				infoList.add(new SystemInfoFunction(i, "消息" + i, "2015-01-01", "  " + getString(R.string.test_string), s));
			} else {
				infoList.add(new SystemInfoFunction(i, "消息" + i, "2015-10-01", "  " + getString(R.string.test_string)));
			}
		}
	}
	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.list_system_info);
		infoAdapter = new SystemInfoAdapter<SystemInfoFunction>(this);
		listView.setAdapter(infoAdapter);
		// The adapter keeps this same list object, so clearing infoList later and passing it again
		// empties the screen.
		infoAdapter.setmList(infoList);
		getHeadView(R.id.head_system_info);
		back = showBackImg();
		showTitle("系统通知");
		// The view this returns is the one onClick matches as R.id.img_right.
		rightMenu = showRightIconWithRes(R.drawable.right_menu);
		content = findViewById(R.id.system_info);
		window = new CustomPopWindow(this);
		window.setItemClickListner(this);
	}
	@Override
	protected void initEvents() {
		back.setOnClickListener(this);
		rightMenu.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_right:
			showCPopuWindow(window);
			break;
		default:
			break;
		}
	}
	private void showCPopuWindow(CustomPopWindow mPopWindow) {
		// The menu entries are rebuilt from R.array.menu_info on every opening, and the clear
		// stops entries piling up across openings.
		String[] names = getResources().getStringArray(R.array.menu_info);
		menudata.clear();
		for (int i = 0; i < names.length; i++) {
			NormalData object = new NormalData(names[i]);
			menudata.add(object);
		}

		mPopWindow.setColor(getResources().getColor(R.color.main_style_color));
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// This dims the activity behind the popup; hidePopWindow must run to undo it, or the page
		// stays dim.
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
		
		mPopWindow.setmData(menudata);
		// The popup is as wide as the content view and anchored to its bottom edge.
		mPopWindow.setWidth(content.getWidth());
		mPopWindow.showAtLocation(content, Gravity.BOTTOM, 0, 0);
	}
	private void hidePopWindow(CustomPopWindow mPopWindow) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Setting alpha back to 1 undoes the 0.6 dimming set in showCPopuWindow.
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		mPopWindow.dismiss();
	}
	@Override
	public void mOnitemClick(int id) {
		switch (id) {
		case R.id.item_popupwindows_first:
			// This clears the list the adapter already holds and passes it again, so the screen
			// empties.
			infoList.clear();
			infoAdapter.setmList(infoList);
			hidePopWindow(window);
			break;
		case R.id.item_popupwindows_second:
			hidePopWindow(window);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Alpha is restored and dismiss is called on every back press, even when the popup is not
		// showing, before the normal back handling finishes the page.
		hidePopWindow(window);
		super.onBackPressed();
	}
}
