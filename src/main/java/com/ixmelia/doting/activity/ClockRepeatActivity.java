/*
 * Lets the user pick one of four repeat options for a clock and returns the chosen position as the
 * int extra "repeat". The incoming "repeat" extra preselects a row; a tap updates the stored
 * choice, and the confirm button sends it back with RESULT_OK. The back button finishes without
 * setting a result.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.utils.LogUtils;
import com.ixmelia.doting.view.ClockRepeatItemChoiceView;

import java.util.ArrayList;
import java.util.List;

public class ClockRepeatActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = "ClockRepeatActivity";
    ListView listView;
    List<String> data;
    ListAdapter adapter;
    private Button butCommint;

    private View head;
    private ImageView iv_back;
    private TextView tvTitle;

    int repeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clockrepeat);
        initViews();
        initEvents();

        // The row order fixes the codes: 0 is 每天, 1 is 当天, 2 is 工作日, 3 is 周末. The position is what
        // is passed in and returned.
        data = new ArrayList<String>();
        data.add("每天");
        data.add("当天");
        data.add("工作日");
        data.add("周末");
        // Single-choice mode lets setItemChecked mark just one row as selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter = new ArrayAdapter<String>(this,
                R.layout.listview_repeat_item_single_choice, data) {
            private ClockRepeatItemChoiceView view;

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                if (convertView == null) {
                    view = new ClockRepeatItemChoiceView(ClockRepeatActivity.this);
                } else {
                    view = (ClockRepeatItemChoiceView) convertView;
                }
                view.setText(getItem(position));
                return view;
            }
        };
        listView.setAdapter(adapter);

        Intent intent = getIntent();
        if (intent == null) {
            listView.setItemChecked(0, true);
        } else {
            // A missing extra defaults to 0, so the first row is checked and 0 is returned if the
            // user confirms without tapping a row.
            repeat = intent.getIntExtra("repeat", 0);
            listView.setItemChecked(repeat, true);
        }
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
    protected void initViews() {
        head = findViewById(R.id.clock_repeat);
        iv_back = (ImageView) head.findViewById(R.id.img_back);
        tvTitle = (TextView) head.findViewById(R.id.txt_title);
        tvTitle.setText("重复");

        listView = (ListView) findViewById(R.id.listview_repeat);
        butCommint = (Button) findViewById(R.id.ok);
    }

    @Override
    protected void initEvents() {
        butCommint.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                LogUtils.e(TAG, "确定 ");
                Intent intent = new Intent();
                // The value returned is the last tapped position, or else the value received in
                // the intent.
                intent.putExtra("repeat", repeat);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.img_back:
                LogUtils.e(TAG, "返回哈哈哈 ");
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row position is kept. The checked row itself is marked by the list's
        // single-choice mode.
        repeat = position;
    }
}
