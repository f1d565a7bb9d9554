/*
 * Serves as the settings menu. Rows open the account and security, notification and about screens,
 * the back button closes this screen, and the quit button starts logout through logoutToLogin.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.ui.manager.ActivityStack;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		setContentView(R.layout.activity_main_tab_main_setting);
		initViews();
		bindClickListeners();
	}

	private void initViews() {
		//标题名称
		((TextView) findViewById(R.id.common_title_bar_title_name_tv)).setText("设置");
		quitButton = (Button) findViewById(R.id.bt_quit);
		backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
		backButton.setVisibility(View.VISIBLE);
		accountSafeLayout = (RelativeLayout) findViewById(R.id.mine_seting_accountandsafe);
		aboutLayout = (RelativeLayout) findViewById(R.id.mine_settings_aboutcube);
		// The notification row gets its listener here rather than in bindClickListeners. It has no
		// field because onClick only needs its id.
		findViewById(R.id.mine_settings_rl).setOnClickListener(this);
	}

	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		accountSafeLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case matches a view given this listener in initViews or bindClickListeners. Any
		// other id does nothing.
		switch (v.getId()) {
		case R.id.mine_seting_accountandsafe:
			startActivity(new Intent(this, AccountSafeActivity.class));
			break;
		case R.id.mine_settings_rl:
			startActivity(new Intent(this, NewsNotifyActivity.class));
			break;
		case R.id.mine_settings_aboutcube:
			//关于时信
			startActivity(new Intent(this, AboutRalverelActivity.class));
			break;
		case R.id.bt_quit:

			// The quit button hands off to logoutToLogin instead of simply finishing this screen.
			logoutToLogin();
			break;
		case R.id.common_title_bar_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private TextView backButton;
	private RelativeLayout accountSafeLayout;
	private RelativeLayout aboutLayout;
	private Button quitButton;

}
