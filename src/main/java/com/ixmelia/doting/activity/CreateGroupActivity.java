/*
 * Shows a selectable contact list for starting a group chat, with an A–Z SideBar beside it for
 * jumping through the list. The SideBar's letter popup is a TextView added straight to the
 * WindowManager as its own overlay window, so it is created in initViews and must be removed in
 * onDestroy. Rows are checked by toggling the checkbox in each row's ViewHolder. The confirm
 * button reads the adapter's check map, and the contact list is built locally with 16 users.
 */
package com.ixmelia.doting.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.CreateGroupAdapter;
import com.ixmelia.doting.bean.User;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.utils.Utils;
import com.ixmelia.doting.view.SideBar;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ImageView img_left, img_right;
    private ListView listView;
    private TextView title;
    private View head;
    private SideBar indexBar;
    /**
     * Holds the popup overlay window. The same instance must remove mDialogText in onDestroy,
     * otherwise the window outlives the activity.
     */
    private WindowManager mWindowManager;
    private TextView mDialogText;
    private CreateGroupAdapter adapter;
    private View list_layout_head;
    private String TAG = "CreateGroupActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creategroup);

        initViews();
        initEvents();
        init();
    }

    /**
     * Runs after initViews, so the invisible header is already attached when setAdapter is called.
     * Users 3 and 8 get different name prefixes from the rest, giving the SideBar more than one
     * group.
     */
    private void init() {
        ArrayList<User> list = new ArrayList<User>();
        for (int i = 0; i < 16; i++) {
            User n = new User();
            if (i == 3) {
                n.setHeadUrl("http://img2.imgtn.bdimg.com/it/u=3398283901,4114316699&fm=21&gp=0.jpg");
                n.setUserName("女王" + i);
            } else if (i == 8) {
                n.setHeadUrl("http://img2.imgtn.bdimg.com/it/u=3398283901,4114316699&fm=21&gp=0.jpg");
                n.setUserName("M王" + i);
            } else {
                n.setHeadUrl("http://img2.imgtn.bdimg.com/it/u=3398283901,4114316699&fm=21&gp=0.jpg");
                n.setUserName("C王" + i);
            }
            list.add(n);
        }

        listView.setAdapter(adapter);
        adapter.setData(list);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay added in initSidebarViews. Without this, the window would leak when
        // the activity is destroyed.
        mWindowManager.removeView(mDialogText);
    }

    @Override
    protected void initViews() {
        head = findViewById(R.id.head_creategroup);
        img_left = (ImageView) head.findViewById(R.id.img_back);
        title = (TextView) head.findViewById(R.id.txt_title);
        img_right = (ImageView) head.findViewById(R.id.img_right);
        title.setText("发起群聊");
        img_right.setBackgroundResource(R.drawable.create_group_finish);
        img_right.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listview_creategroup);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        initSidebarViews();
        // The adapter is created after the SideBar setup, but it is attached to the list only
        // later, in init.
        adapter = new CreateGroupAdapter(this);
    }

    private void initSidebarViews() {
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        indexBar.setListView(listView);
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) indexBar.getLayoutParams();
        // Height is 27 rows of 15 dp plus 10 px. For example, if dipToPixel returns 30 px, that is
        // 30 × 27 + 10 = 820 px. Width is a fixed 45 px.
        linearParams.height = Utils.dipToPixel(this, 15) * 27 + 10;
        linearParams.width = 45;
        indexBar.setLayoutParams(linearParams);

        // The overlay is neither touchable nor focusable, so touches and key focus still go to the
        // list underneath while the popup is shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        mWindowManager.addView(mDialogText, lp);
        // The SideBar gets the popup view to show the letter being touched. It starts invisible.
        indexBar.setTextView(mDialogText);
        list_layout_head = getLayoutInflater().inflate(R.layout.head_transparent, null);
        list_layout_head.setVisibility(View.GONE);
        // The header is added before setAdapter in init. On older platform versions, addHeaderView
        // throws if called after an adapter is set. Because the header is GONE, it takes no space
        // but still counts as list position 0.
        listView.addHeaderView(list_layout_head);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(this);
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View itemLayout, int position, long id) {
        // Goes by the row's tag rather than the position, so the header offset does not matter.
        // Any view whose tag is not a ViewHolder, such as the header, is ignored.
        if (itemLayout.getTag() instanceof CreateGroupAdapter.ViewHolder) {
            CreateGroupAdapter.ViewHolder holder = (CreateGroupAdapter.ViewHolder) itemLayout.getTag();
            holder.cbCheck.toggle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_back:
            finish();
            break;
        case R.id.img_right:
            // Reads the adapter's check map and logs the value for keys 0 to size−1. A key missing
            // in that range logs "null".
            HashMap<Integer, Boolean> map = (HashMap<Integer, Boolean>) adapter.getCheckMap();
            for (int i = 0; i < map.size(); i++) {
                LogUtils.e(TAG, "i========" + String.valueOf(map.get(i)));
            }
            break;
        }
    }

}
