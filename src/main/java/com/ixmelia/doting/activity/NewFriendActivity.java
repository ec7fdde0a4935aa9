/*
 * Shows the new-friends screen: a header with back and add buttons, a row that leads to phone
 * contacts, and a SwipeMenuListView of six sample NewFriend entries. onCreate finds the views and
 * creates the adapter, wires the click listeners, and then calls init. init fills a local list,
 * gives it to the adapter and attaches a one-item swipe menu; tapping that item removes the row
 * from the local list and resets the adapter data. Header and contacts clicks open
 * AddFriendActivity or MobilePhoneContactActivity, or close the screen.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.adapter.NewFriendAdapter;
import com.ixmelia.doting.bean.NewFriend;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenu;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuCreator;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuItem;
import com.ixmelia.doting.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

/**
 * Desc: 新的朋友 界面
 */
public class NewFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private String TAG = "NewFriendActivity";
    private ImageView img_left;
    private TextView title;
    private ImageView img_right;
    private View head;
    private SwipeMenuListView listView;
    private NewFriendAdapter adapter;
    private LinearLayout add_phone_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newfriend);

        // initViews must run first, because it creates listView, adapter and the header views that
        // initEvents and init use.
        initViews();
        initEvents();
        init();
    }

    /**
     * init data
     */
    private void init() {
        ArrayList<NewFriend> list = new ArrayList<NewFriend>();
        // Six entries are built; only index 3 passes true as the last constructor argument.
        for (int i = 0; i < 6; i++) {
            NewFriend n;
            if (i == 3) {
                n = new NewFriend("http://img2.imgtn.bdimg.com/it/u=3398283901,4114316699&fm=21&gp=0.jpg", "女王", "叫我女王大人", true);
            } else {
                n = new NewFriend("http://img2.imgtn.bdimg.com/it/u=3398283901,4114316699&fm=21&gp=0.jpg", "女王", "叫我女王大人", false);
            }

            list.add(n);
        }

        // The adapter is attached before its data is set, so the list shows the six entries once
        // setData runs.
        listView.setAdapter(adapter);
        adapter.setData(list);


        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Each menu built here holds a single delete item, so clicks on it arrive with
                // index 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                // Red background made from RGB components 0xF9, 0x3F and 0x25.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        listView.setMenuCreator(creator);


        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // delete
                        list.remove(position);
                        adapter.setData(list);
                        break;
                }
                return false;
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initViews() {
        head = findViewById(R.id.head_newfriend);
        img_left = (ImageView) head.findViewById(R.id.img_back);
        title = (TextView) head.findViewById(R.id.txt_title);
        img_right = (ImageView) head.findViewById(R.id.img_right);
        title.setText("新的朋友");
        img_right.setBackgroundResource(R.drawable.main_add);
        img_right.setVisibility(View.VISIBLE);

        listView = (SwipeMenuListView) findViewById(R.id.listview_newfriend);
        add_phone_ll = (LinearLayout) findViewById(R.id.add_phone_ll);
        adapter = new NewFriendAdapter(this);

    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(this);
        img_left.setOnClickListener(this);
        img_right.setOnClickListener(this);
        add_phone_ll.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_right:
                // Opens the add-friend screen and closes this one, so going back from there skips
                // this screen. The contacts row keeps this screen on the stack.
                Intent intent = new Intent(this, AddFriendActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.add_phone_ll:
                Intent intentToMPC = new Intent(this, MobilePhoneContactActivity.class);
                startActivity(intentToMPC);
                break;
        }
    }


    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density, and the int cast truncates the
        // result. For example, 90 dp at a density of 2.625 gives 236.25, which becomes 236 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
