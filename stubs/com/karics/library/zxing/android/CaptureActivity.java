// Stand-in for the QR scanner library's CaptureActivity: there is no camera here, so the user types the code
// and confirms; it comes back as the extra "result" with RESULT_OK (back leaves RESULT_CANCELED).
package com.karics.library.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(this);
		code.setHint("请输入设备IMEI号");
		Button confirm = new Button(this);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString().trim()));
				finish();
			}
		});
		layout.addView(code);
		layout.addView(confirm);
		setContentView(layout);
	}
}
