/*
 * Shows a post's detail: the post rendered through an AlbumAdapter list, and a share / comment /
 * like tab strip below it. All three tab fragments are added to one container at start-up and
 * switched by hiding and showing them, so each keeps its state while hidden. currentTabIndex
 * records the visible fragment and must stay in step with the shown fragment and the highlighted
 * tab background.
 */
package com.ixmelia.doting.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseFragmentActivity;
import com.ixmelia.doting.adapter.AlbumAdapter;
import com.ixmelia.doting.bean.Album;
import com.ixmelia.doting.fragment.Fragment_DetailComment;
import com.ixmelia.doting.fragment.Fragment_DetailLike;
import com.ixmelia.doting.fragment.Fragment_DetailShare;

import java.util.ArrayList;
import java.util.List;

public class CommunityDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private View head;
	private ImageView imgLeft,imgRight;
	private TextView title;
	private ListView mlistview;
	private AlbumAdapter<Album> adapter;
	private List<Album> abList;
	
	private RelativeLayout reShare,reComment,reLike;
	/**
	 * Ordered share, comment, like. onTabClicked's indices 0 to 2 index into this array.
	 */
	private Fragment[] fragments;
	/**
	 * Starts at 0, matching initViews showing the share fragment first.
	 */
	private int currentTabIndex;
	private int index;
	
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are not restored from the saved state: initViews adds them afresh.
		super.onCreate(null);
		setContentView(R.layout.activity_communitydetails);
		initViews();
		initEvents();
		initData();
	}
	
	protected void initViews() {
		head = findViewById(R.id.layout_communitydetail_header);
		imgLeft = (ImageView) head.findViewById(R.id.img_back);
		imgRight = (ImageView) findViewById(R.id.img_right);
		title = (TextView)findViewById(R.id.txt_title);
		title.setText("详情");
		
		reShare = (RelativeLayout)findViewById(R.id.re_share);
		reComment = (RelativeLayout)findViewById(R.id.re_comment);
		reLike = (RelativeLayout)findViewById(R.id.re_like);
		
		mlistview = (ListView)findViewById(R.id.listview);
		adapter = new AlbumAdapter<Album>(CommunityDetailsActivity.this);
		mlistview.setAdapter(adapter);
		
		Fragment_DetailShare fragmentShare = new Fragment_DetailShare();
        Fragment_DetailComment fragmentComment = new Fragment_DetailComment();
        Fragment_DetailLike fragmentLike = new Fragment_DetailLike();
        fragments = new Fragment[]{fragmentShare, fragmentComment, fragmentLike};
        // All three fragments share R.id.fragment_container. Hiding two and showing the first
        // leaves one visible and keeps the others alive for fast switching.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentShare).add(R.id.fragment_container,fragmentComment)
                .add(R.id.fragment_container,fragmentLike).hide(fragmentComment).hide(fragmentLike).show(fragmentShare).commit();
        
        // The selected tab is white and the others get the light grey 0xFFFCFAFB. onTabClicked
        // repeats this pattern for each index.
        reShare.setBackgroundColor(android.graphics.Color.WHITE);
        reComment.setBackgroundColor(0xFFFCFAFB);
        reLike.setBackgroundColor(0xFFFCFAFB);
	}
	
	protected void initEvents() {
		imgLeft.setOnClickListener(this);
	}
	
	/**
	 * Builds one Album locally with six image URLs and text fields, and hands the list to the
	 * adapter. No network request is made.
	 */
	private void initData() {
		abList = new ArrayList<Album>();
		String[] s = {"http://img4.imgtn.bdimg.com/it/u=1519979105,1747027397&fm=23&gp=0.jpg","http://pic19.nipic.com/20120218/3096297_185129192000_2.jpg",
				"http://www.dabaoku.com/sucai/dongwulei/dongwuhj1/0055.jpg","http://www.dabaoku.com/sucai/dongwulei/dongwuhj1/0092.jpg",
				"http://img1.3lian.com/img2008/02/001/DOG_0180.jpg","http://pic51.nipic.com/file/20141103/18962734_104655435000_2.jpg"};
		abList.add(new Album(0,"xxx","",s,"2015-01-05","13:15","0","0","0","天气很好很不错！"));
		adapter.setmList(abList);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			 case R.id.img_back:
				finish();
		        break;
					
			 default:
		     	 break;
		}
	}
	

	/**
	 * Maps the tapped view's id to a tab index. An unmatched id leaves index at its last value, so
	 * nothing changes. A transaction runs only when the tab actually changes: it hides the current
	 * fragment, adds the target if it is not yet attached, and shows it. Clicking comment from
	 * share, for example, hides fragments[0] and shows fragments[1].
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
        case R.id.re_share:
            index = 0;
            break;
        case R.id.re_comment:
            index = 1;
            break;
        case R.id.re_like:
            index = 2;
            break;
		}
		if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        // Updated even when no transaction ran, so the background refresh below always reflects
        // the tapped tab.
        currentTabIndex = index;
        if(currentTabIndex == 0){
        	reShare.setBackgroundColor(android.graphics.Color.WHITE);
            reComment.setBackgroundColor(0xFFFCFAFB);
            reLike.setBackgroundColor(0xFFFCFAFB);
        }else if(currentTabIndex == 1){
        	reShare.setBackgroundColor(0xFFFCFAFB);
            reComment.setBackgroundColor(android.graphics.Color.WHITE);
            reLike.setBackgroundColor(0xFFFCFAFB);
        }else if (currentTabIndex == 2){
        	reShare.setBackgroundColor(0xFFFCFAFB);
            reComment.setBackgroundColor(0xFFFCFAFB);
            reLike.setBackgroundColor(android.graphics.Color.WHITE);
        }
     
	}
    
}
