/*
 * Drives a reset-password form in which the send-code button starts a 30-second countdown shown on
 * the button itself. The change-password button opens the login screen and closes this one. The
 * countdown is a single reusable CountDownTimer whose callbacks restyle the button while it runs
 * and again when it ends. The timer is cancelled when the activity is destroyed.
 */
package com.ixmelia.doting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelia.doting.R;
import com.ixmelia.doting.activity.base.BaseActivity;

/***************	 验证后修改密码 **********/
public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = "ForgetPassWordActivity";
	private ImageView iv_back;
	private MyCount mc;
	private TextView tv_title;
	private Button fg1_send_code_btn,fg1_btn;  // 发送验证码按钮、修改密码按钮
	private EditText fg1_et_code,fp1_et_pwd,fp1_et_pwd1;   // 验证码输入框、密码输入框

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword1);
		initViews();
		initEvents();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from touching the button after the screen is gone; mc
		// stays null if a code was never requested.
		if (mc != null) mc.cancel();
	}
	@Override
	protected void initViews() {
		getHeadView(R.id.fg1_hand);
		iv_back = showBackImg();
		tv_title = showTitle(getString(R.string.fp_title));
		fg1_et_code = (EditText) findViewById(R.id.fg1_et_code);
		fp1_et_pwd = (EditText) findViewById(R.id.fp1_et_pwd);
		fp1_et_pwd1 = (EditText)findViewById(R.id.fp1_et_pwd1);
		fg1_send_code_btn = (Button) findViewById(R.id.fg1_send_code_btn);
		fg1_btn = (Button)findViewById(R.id.fg1_btn);
	}

	@Override
	protected void initEvents() {
		fg1_send_code_btn.setOnClickListener(this);
		fg1_btn.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
			case R.id.fg1_send_code_btn: // 发送验证码
				// The timer is created once and reused. Each start() restarts the 30 s countdown
				// with 1 s ticks.
				if(mc == null){
					mc = new MyCount(30000,1000);
				}
				mc.start();
				break;
			case R.id.fg1_btn:    // 修改密码
				// Finishing after starting the login screen means back from login does not return
				// to this form.
				Intent intent = new Intent(ForgetPassWordActivity.this,LoginMainActivity.class);
				startActivity(intent);
				finish();
				break;
		default:
			break;
		}
	}

	/**
	 * While counting, the send button shows the countdown style and remaining seconds. onFinish
	 * switches it to the resend style.
	 */
	private class MyCount extends CountDownTimer{
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// After the 30 s run out, the button shows the resend label and style, and pressing it
			// again calls start() on the same timer.
			fg1_send_code_btn.setBackgroundResource(R.drawable.code_right_send);
			fg1_send_code_btn.setTextColor(0xffffecdf);
			fg1_send_code_btn.setText("重发验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick, about once a second, reapplies the counting style and shows the whole
			// seconds remaining.
			fg1_send_code_btn.setBackgroundResource(R.drawable.code_right_send_count);
			fg1_send_code_btn.setTextColor(0xfffb7000);
			// Integer division truncates, so 29500 ms shows "(29)秒".
			fg1_send_code_btn.setText("(" + millisUntilFinished / 1000 + ")秒");

		}
	}
}
