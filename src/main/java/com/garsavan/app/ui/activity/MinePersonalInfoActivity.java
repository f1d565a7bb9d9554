/*
 * Shows the signed-in user's profile and sends taps on the avatar and name rows to their edit
 * screens. Sex is edited here instead. showUserInfo reads every field from
 * RalveRelApplication.currentUser and runs in onCreate, on every onResume, and when uiHandler
 * receives message 11. Choosing a sex in the dialog sends a request. On success the returned user
 * is merged into currentUser and saved to preferences, and then message 11 is sent after 500 ms to
 * redraw the fields.
 */
package com.garsavan.app.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.garsavan.app.AppPreferences;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.api.request.LogoutRequest;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.manager.ActivityStack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the current user's profile from RalveRelApplication.currentUser. Sex is changed here through
 * a dialog, while name and avatar are changed in their own activities.
 */
public class MinePersonalInfoActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().addActivity(this);
		setContentView(R.layout.activity_mine_personalinfo);
		initViews();
		bindClickListeners();
		showUserInfo();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clears the delayed message 11, so no redraw runs after the activity is gone.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Calling this on every resume shows edits made in the name or avatar screens when the
		// user returns.
		showUserInfo();
	}

	private void initViews() {
		//标题名称
		((TextView) findViewById(R.id.common_title_bar_title_name_tv)).setText("个人信息");

		backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);

		avatarView = (SimpleDraweeView) findViewById(R.id.mine_persional_iconicon);
		nameText = (TextView) findViewById(R.id.mine_persionalinfo_nametext);
		cubeNumberText = (TextView) findViewById(R.id.mine_persionalinfo_cubenumbertext);
		sexText = (TextView) findViewById(R.id.mine_personalinfo_sex);
		groupNameText = (TextView) findViewById(R.id.mine_persionalinfo_groupname);
		iconLayout = (RelativeLayout) findViewById(R.id.mine_persional_info_icon_rl);

		backButton.setVisibility(View.VISIBLE);
		nameLayout = (RelativeLayout) findViewById(R.id.mine_persional_info_name_rl);
		sexLayout = (RelativeLayout) findViewById(R.id.mine_personalinfo_sex_rl);
	}

	private void bindClickListeners() {

		backButton.setOnClickListener(this);
		iconLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
	}

	/**
	 * Only code 11 is handled, and it redraws the profile from currentUser. Any other what is
	 * ignored.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 11:
					showUserInfo();
					break;
			}
		}
	};

	final void showUserInfo(){
		cubeNumberText.setText(RalveRelApplication.currentUser.email);
		nameText.setText(RalveRelApplication.currentUser.name);
		// A sex of 1 shows the first label. Any other value, including 0, shows the second.
		sexText.setText(RalveRelApplication.currentUser.sex==1?"男":"女");

		// When face is null, the avatar view keeps whatever it showed before.
		if (RalveRelApplication.currentUser.face!=null) {
			// 设置头像
			Uri uri = Uri.parse(RalveRelApplication.currentUser.face);
			avatarView.setImageURI(uri);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_persional_info_name_rl:
			startActivity(new Intent(this, ModifyNameActivity.class));
			break;
		case R.id.mine_persional_info_icon_rl:
			//修改头像
			startActivity(new Intent(this, ModifyHeadIconActivity.class));
			break;
		case R.id.mine_personalinfo_sex_rl:
			showSexDialog();
			break;
		case R.id.common_title_bar_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private AlertDialog sexDialog;

	private void showSexDialog(){
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		CharSequence sexs[] = new CharSequence[]{"男","女"};
		// The checked item is sex minus 1. Sex 1 checks index 0 and sex 2 checks index 1, while
		// sex 0 gives -1, which leaves no item checked.
		bld.setTitle("选择性别").setSingleChoiceItems(sexs, RalveRelApplication.currentUser.getSex()-1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The mapping is reversed here: index 0 sends 1 and index 1 sends 2, so a
						// new value is always 1 or 2.
						if(which==0){
							updateSex(1);
						}else if(which==1){
							updateSex(2);
						}
					}
				}).setCancelable(true);
		sexDialog = bld.create();
		// Because the dialog is cancelable, the back key still closes it, but a tap outside it
		// does not.
		sexDialog.setCanceledOnTouchOutside(false);
		sexDialog.show();
	}

	private void updateSex(final int sex){
		// The dialog closes before the request is sent, so the old sex stays on screen until the
		// delayed redraw.
		if(sexDialog!=null && sexDialog.isShowing()){
			sexDialog.dismiss();
		}
		LogoutRequest logoutRequest = new LogoutRequest();
		logoutRequest.updateSex(RalveRelApplication.currentUser.id + "", sex + "",
				new ResponseCallback() {
					@Override
					public void onResponse(Object response) {
						Result result = (Result) response;
						handleResult(result);
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}

					public void handleResult(Result result) {
						// Only an OK state changes anything. Any other state leaves currentUser
						// and the screen as they were.
						if (Result.OK == result.state) {
							Gson gson = new Gson();
							try {
								// result.data is turned into a string and parsed again, and only
								// its "tenant" object is read into a User.
								JSONObject obj = new JSONObject(result.data.toString());
								String tenantJSONstr = obj.getJSONObject("tenant").toString();
								User user = gson.fromJson(tenantJSONstr, User.class);
								RalveRelApplication.mergeUser(user);
								// The whole merged currentUser is saved under "user_json", not
								// just the fields the server returned.
								AppPreferences.putString("user_json", gson.toJson(RalveRelApplication.currentUser));

								Message message = new Message();
								message.what = 11;
								// Posting through uiHandler makes showUserInfo run on the main
								// thread after a 500 ms delay.
								uiHandler.sendMessageDelayed(message, 500);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private TextView backButton;

	private RelativeLayout nameLayout;
	private RelativeLayout sexLayout;

	private SimpleDraweeView avatarView;

	private TextView nameText;
	private TextView cubeNumberText;
	private TextView sexText;
	private TextView groupNameText;
	private RelativeLayout iconLayout;
}
