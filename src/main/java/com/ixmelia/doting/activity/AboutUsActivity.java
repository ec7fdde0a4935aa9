package com.ixmelia.doting.activity;

/**
 * 旧设置页（SettingActivity）的"关于我们"，与 AboutUsMainActivity 是同一个页面
 */
public class AboutUsActivity extends AboutUsMainActivity {
}
