/*
 * Collects a phone number and uploads it, with the postcard image path kept in
 * PostcardFinalActivity, on a background thread, then reports the result back on the main thread
 * through a Handler. Send checks the field, and the worker thread builds a PostcardPayload and
 * posts MSG_UPLOAD_OK or MSG_UPLOAD_FAILED. On success, a dialog that cannot be dismissed offers
 * to share the image to the WX circle or to close. Either button finishes the activity. The wxApi
 * registered in onCreate is the instance later passed to WxCircleShare.
 */
package com.lenovo.calendar.postcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lenovo.calendar.R;
import com.lenovo.calendar.share.WxCircleShare;
import com.lenovo.calendar.main.Analytics;
import com.lenovo.calendar.postcard.model.PostcardPayload;
import com.lenovo.calendar.postcard.net.PostcardUploader;
import com.lenovo.calendar.theme.CalendarThemeActivity;
import com.lenovo.calendar.util.DialogHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class GatherInfoActivity extends CalendarThemeActivity {

	private EditText phoneEditText;

	private Button backButton, sendButton;

	private IWXAPI wxApi;

	/**
	 * Message codes the worker thread sends to handler; handleMessage acts only on these two
	 * values.
	 */
	private final int MSG_UPLOAD_OK = 1;
	private final int MSG_UPLOAD_FAILED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gather_info);
		super.initToolbar();
		initViews();
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// 将该app注册到微信
		wxApi.registerApp("YOUR_WX_APP_ID");

	}

	private void initViews() {
		phoneEditText = (EditText) findViewById(R.id.gatherInfo_tophone);
		backButton = (Button) findViewById(R.id.gatherInfo_Back);
		sendButton = (Button) findViewById(R.id.gatherInfo_Send);
		sendButton.setOnClickListener(new SendClickListener());
		backButton.setOnClickListener(new BackClickListener());
	}

	/**
	 * 校验输入的内容
	 */
	private boolean isInputValid(String str) {
		// Only an empty string is rejected: input such as " " passes, and no phone format is
		// checked.
		if (str.isEmpty()) {
			return false;
		}

		return true;
	}

	class SendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			String strPhone = phoneEditText.getText().toString();
			if (isInputValid(strPhone) == false) {
				Toast.makeText(GatherInfoActivity.this,
						R.string.check_edittext_alert, Toast.LENGTH_SHORT)
						.show();
			} else {
				// The upload runs off the main thread, and its outcome comes back only as a
				// message to handler, so all UI work happens in handleMessage.
				Thread thread = new Thread() {
					@Override
					public void run() {
						PostcardPayload postcard = new PostcardPayload();
						// Only the phone is filled in; name, email, address and remark are sent as
						// empty strings.
						postcard.setName("");
						postcard.setEmail("");
						postcard.setPhone(phoneEditText.getText().toString());
						postcard.setAddress("");
						postcard.setRemark("");
						// The image path is read from the static field
						// PostcardFinalActivity.imagePath, so that activity must have set it
						// before Send is pressed here.
						postcard.setImagePath(PostcardFinalActivity.imagePath);

						if (PostcardUploader.upload(GatherInfoActivity.this,
								postcard)) {
							handler.sendEmptyMessage(MSG_UPLOAD_OK);
						} else {
							handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
						}
					}
				};
				thread.start();
			}
		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			GatherInfoActivity.this.finish();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPLOAD_OK:
				// The upload can finish after the user has left this screen; the success message
				// is then dropped instead of opening a dialog on a finishing or destroyed
				// activity.
				if (isFinishing() || isDestroyed()) {
					break;
				}
				// setCancelable(false) keeps the user from dismissing the dialog, so they must
				// pick share or close, and both finish the activity.
				AlertDialog dialog = new AlertDialog.Builder(
						GatherInfoActivity.this)
						.setTitle(R.string.postcard_activity_upload_ok)
						.setMessage(R.string.postcard_activity_upload_ok_msg)
						.setPositiveButton(R.string.start_WX,
								new ShareDialogListener())
						.setNegativeButton(
								R.string.postcard_dialog_download_negative,
								new DialogCancelListener()).setCancelable(false)
						.create();
				dialog.show();
				DialogHelper.styleDialog(dialog);
				break;
			case MSG_UPLOAD_FAILED:
				Toast.makeText(GatherInfoActivity.this,
						R.string.postcard_activity_upload_failed,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	class ShareDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// The static pendingShare flag in PostcardFinalActivity is cleared before sharing.
			PostcardFinalActivity.pendingShare = false;
			// BitmapFactory.decodeFile returns null if the file at imagePath cannot be decoded,
			// and that null would be what is passed to shareToCircle.
			Bitmap showimage = BitmapFactory
					.decodeFile(PostcardFinalActivity.imagePath);

			WxCircleShare wxShare = new WxCircleShare(GatherInfoActivity.this,
					wxApi);
			wxShare.shareToCircle(showimage, "http://calendar.example/activity/",
					getResources().getString(R.string.share_wxcircle_url_title),
					"");
			// The activity closes right after the share request is handed off, whatever the share
			// result.
			GatherInfoActivity.this.finish();
		}

	}

	class DialogCancelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			GatherInfoActivity.this.finish();
		}
	}

	@Override
	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}

	@Override
	protected void onResume() {
		// Analytics hooks run before the superclass calls in both onResume and onPause.
		Analytics.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
