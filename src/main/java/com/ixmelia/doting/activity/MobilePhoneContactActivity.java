/*
 * Lists the phone's contacts by querying the contacts provider for the display name and number of
 * each phone entry, sorted by name, and shows them in a two-line list. When there are none, the
 * empty view is shown instead.
 */
package com.ixmelia.doting.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 手机联系人：列出本机通讯录的姓名和号码
 */
public class MobilePhoneContactActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contact);
        initViews();
        initEvents();
        loadContacts();
    }

    @Override
    protected void initViews() {
        getHeadView(R.id.head_phone_contact);
        ivBack = showBackImg();
        showTitle("手机联系人");
        listView = (ListView) findViewById(R.id.listview_phone_contact);
        // Set before the adapter so that an empty result shows the empty-state text.
        listView.setEmptyView(findViewById(R.id.txt_contact_empty));
    }

    @Override
    protected void initEvents() {
        ivBack.setOnClickListener(this);
    }

    private void loadContacts() {
        ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
        // The provider returns one phone row per number, so a contact with two numbers gives two
        // list rows.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // A null cursor leaves the list empty, which shows the empty view.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> contact = new HashMap<String, String>();
                // Column indexes follow the projection order: 0 is the name and 1 is the number.
                contact.put("name", cursor.getString(0));
                contact.put("number", cursor.getString(1));
                contacts.add(contact);
            }
            cursor.close();
        }
        // The keys name and number map to the two text lines of the platform's two-line item.
        listView.setAdapter(new SimpleAdapter(this, contacts, android.R.layout.simple_list_item_2,
                new String[]{"name", "number"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
