/*
 * Lets the user enter a note (clock name) for a clock and returns it to the caller as the
 * "clockName" result extra. Names the current user entered before are read from the database
 * through LitePal, listed below the text field, and copied into the field when tapped. Confirming
 * saves the name to that history: while fewer than five entries were loaded at startup a new row
 * is added; at exactly five, the row with the oldest creation time is overwritten instead.
 * bubbleSort supplies that oldest time.
 */
package com.ixmelia.doting.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;
import com.ixmelia.doting.bean.db.HistoryClockNameDB;
import com.ixmelia.doting.utils.SharePreferenceUtils;
import com.ixmelia.doting.view.ClockRepeatItemChoiceView;
import com.ixmelia.doting.view.svfade.SVProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ClockNameActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView tvHistory;

    private EditText etClockName;

    private Button butCommint;

    private ListView listView;

    private View head;
    private ImageView iv_back;
    private TextView tvTitle;

    /**
     * This is loaded once in onCreate and never reloaded, so the five-entry check in
     * upDateClockNameDB and the oldest time from bubbleSort both reflect the history as it was
     * when the screen opened.
     */
    List<HistoryClockNameDB> clockNameDB;

    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clockname);
        initViews();
        initEvents();
        userId = SharePreferenceUtils.getInstance(this).readString("userId");

        // The query filters by the stored userId string, so only this user's past names are
        // loaded.
        clockNameDB = DataSupport.where("userid =?", userId).find(HistoryClockNameDB.class);

        // With no history, the "history" heading is hidden. The list is made visible only in
        // showListView.
        if (clockNameDB == null || clockNameDB.size() == 0) {
            tvHistory.setVisibility(View.GONE);
        } else {
            showListView(clockNameDB);
        }
        Intent intentName = getIntent();
        if (intentName != null) {
            // An incoming "clockName" pre-fills the field. If the extra is absent, getStringExtra
            // yields null and the field is left empty.
            etClockName.setText(intentName.getStringExtra("clockName"));
        }
    }

    /**
     * The rows are built in the same order as clockNameDB, so a row position also indexes
     * clockNameDB in onItemClick.
     */
    private void showListView(List<HistoryClockNameDB> clockNameDB) {
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < clockNameDB.size(); i++) {
            data.add(clockNameDB.get(i).getClockName());
        }
        // Each row uses ClockRepeatItemChoiceView, the same view as the repeat screen. Views are
        // reused when convertView is not null.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.listview_repeat_item_single_choice, data) {
            private ClockRepeatItemChoiceView view;

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                if (convertView == null) {
                    view = new ClockRepeatItemChoiceView(
                            ClockNameActivity.this);
                } else {
                    view = (ClockRepeatItemChoiceView) convertView;
                }

                view.setText(getItem(position));
                view.setEnableButton();

                return view;
            }
        };

        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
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
        head = findViewById(R.id.clock_name);
        iv_back = (ImageView) head.findViewById(R.id.img_back);
        tvTitle = (TextView) head.findViewById(R.id.txt_title);
        tvTitle.setText("备注");
        tvHistory = (TextView) findViewById(R.id.tv_history);
        etClockName = (EditText) findViewById(R.id.et_clock_name);
        butCommint = (Button) findViewById(R.id.ok);
        listView = (ListView) findViewById(R.id.listview_history_name);
    }


    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(this);
        iv_back.setOnClickListener(this);
        butCommint.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No rows are shown when the history is empty, so this guard returns before any index is
        // looked up.
        if (clockNameDB == null || clockNameDB.size() == 0) {
            return;
        }
        etClockName.setText(clockNameDB.get(position).getClockName());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // The text is trimmed, so an input of only spaces counts as empty and is rejected
                // with the info HUD.
                String clockName = etClockName.getText().toString().trim();
                if (TextUtils.isEmpty(clockName)) {
                    SVProgressHUD.showInfoWithStatus(this, "备注不能为空..", SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                    return;
                } else {
                    upDateClockNameDB(clockName);
                }
                break;
            case R.id.img_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void upDateClockNameDB(String clockName) {
        // At exactly five loaded entries, the row whose creattime equals the oldest time gets the
        // new name and the current time. Fewer entries add a new row instead.
        if (clockNameDB != null && clockNameDB.size() == 5) {
            ContentValues values = new ContentValues();
            values.put("clockname", clockName);
            values.put("creattime", System.currentTimeMillis());
            // updateAll takes the time as a string argument, hence the empty-string concatenation.
            DataSupport.updateAll(HistoryClockNameDB.class, values, "creattime =? ", "" + bubbleSort());
        } else {
            HistoryClockNameDB nameDB = new HistoryClockNameDB();
            nameDB.setClockName(clockName);
            nameDB.setCreatTime(System.currentTimeMillis());
            // Integer.parseInt throws NumberFormatException if the stored userId is not a decimal
            // integer.
            nameDB.setUserId(Integer.parseInt(userId));
            nameDB.save();
        }

        // 返回结果
        Intent intent = new Intent();
        // The entered name is returned even when the history update matched no row.
        intent.putExtra("clockName", clockName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the smallest creation time in clockNameDB, or 0 if it is null or empty. It sorts a
     * copy of the times in ascending order and takes the first element, so the entries themselves
     * are not reordered.
     */
    public long bubbleSort() {
        long result = 0;
        if (clockNameDB != null && clockNameDB.size() != 0) {
            // 得到所有的时间
            long allTime[] = new long[clockNameDB.size()];
            for (int i = 0; i < allTime.length; i++) {
                allTime[i] = clockNameDB.get(i).getCreatTime();
            }
            // 从小到大
            for (int i = 0; i < allTime.length - 1; i++) {
                // Each pass moves the largest remaining time to the end: times 300, 100, 200
                // become 100, 200, 300.
                for (int j = 0; j < allTime.length - 1 - i; j++) {
                    if (allTime[j] > allTime[j + 1]) {
                        long temp = allTime[j];
                        allTime[j] = allTime[j + 1];
                        allTime[j + 1] = temp;
                    }
                }
            }
            // Index 0 holds the minimum after sorting, so 100 is returned in the example above.
            result = allTime[0];
        }
        return result;
    }
}
