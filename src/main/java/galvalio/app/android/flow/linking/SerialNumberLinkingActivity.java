/*
 * Lets the user bind a bicycle by a serial number typed into a field or read from a QR scan. Both
 * paths end in bindBySerialNumber, which resolves the raw text through QrResolver, posts it with
 * Bicycle.B00001 and, on a success that carries data, closes ChooseLinkingModeActivity, opens
 * MainUserLinkingSuccessfulActivity with the resolved number and finishes. The isScan flag, set
 * just before each bind, decides whether a failure shows the scan-failed dialog or a toast.
 * Scanning needs the camera permission; when it is missing, the scanner is started later from
 * onRequestPermissionsResult.
 */
package galvalio.app.android.flow.linking;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.QrResultBean;
import galvalio.app.android.entity.request.B00001Req;
import galvalio.app.android.entity.response.B00001Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.FaceBookUtils;
import galvalio.app.android.utils.QrResolver;

import jh.app.android.basiclibrary.application.AppManager;
import jh.app.android.basiclibrary.network.ReqCallBack;
import jh.app.android.basiclibrary.utils.PermissionsGetter;

/**
 * 绑定序列号
 * */
public class SerialNumberLinkingActivity extends ImiroBasicActivity implements View.OnClickListener {
	private Button bt_scan_qr_code;
	private Button bt_done;
	private EditText et_serial_number;//序列号
	private TextView tv_context;//二维码的提示語
	private TextInputLayout til_serial_number;
	private TextView tv_help;//需要帮助
	private TextView tv_skip;

	/*************聯網********/
	private Bicycle bicycle = new Bicycle(this);
	/**
	 * True only when the current bind came from a QR result; the network callbacks read it when
	 * they fire, so it must be set before bindBySerialNumber is called.
	 */
	private boolean isScan = false;
	/*************聯網********/
	@Override protected void getIntentParams() {
	}

	/**
	 * Binds the views and click listeners; the watcher re-evaluates the Done button on all three
	 * edit phases, and since afterTextChanged runs last, the final state matches the new text.
	 */
	@Override protected void initLayout() {
		setContentView(R.layout.activity_serial_number_linking);
		bt_scan_qr_code = findViewById(R.id.bt_scan_qr_code);
		bt_done = findViewById(R.id.bt_done);
		tv_context = findViewById(R.id.tv_context);
		til_serial_number = findViewById(R.id.til_serial_Number);
		tv_help = findViewById(R.id.tv_help);
		tv_skip = findViewById(R.id.tv_skip);
		tv_skip.setOnClickListener(this);
		tv_help.setOnClickListener(this);
		bt_scan_qr_code.setOnClickListener(this);
		bt_done.setOnClickListener(this);
		et_serial_number = findViewById(R.id.et_input_serial_number);
		et_serial_number.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				changeButtonState();
			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				changeButtonState();
			}

			@Override public void afterTextChanged(Editable s) {
				changeButtonState();
			}
		});
	}
	/**
	 * 改变按钮的状态 输入框输入内容的时候为true 否则不能点击
	 * */
	public void changeButtonState() {
		// Any non-empty text enables the button, so a single space counts as input; every edit
		// also clears the error shown on the input layout.
		if (!et_serial_number.getText().toString().equals("")) {
			bt_done.setEnabled(true);
		} else {
			bt_done.setEnabled(false);
		}
		til_serial_number.setErrorEnabled(false);
	}
	@Override protected void prepareData() {
		//創建初始化时判断系列号是否输入
		changeButtonState();
	}
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_help://需要帮助
				DialogUtils.Dialog_Help(this, new DialogUtils.Eventlistener() {
					@Override public void success(boolean success) {
						if (success)
							startActivity(new Intent(SerialNumberLinkingActivity.this, FeedBackActivity.class));
					}

					@Override public void facebook_feedback() {
						FaceBookUtils.feedbackOnFacebook(SerialNumberLinkingActivity.this);//用FB反馈意见
					}
				});
				break;
			case R.id.tv_skip:
				finish();
				break;
			case R.id.bt_done:
				// The text is checked again here, so an empty field gives a prompt toast instead
				// of a request.
				if (!et_serial_number.getText().toString().equals("")) {
					String serialNumber = et_serial_number.getText().toString();
					tv_context.setVisibility(View.VISIBLE);
					// Typed input, so a failure shows the server message or error text as a toast
					// rather than the scan dialog.
					isScan = false;
					bindBySerialNumber(serialNumber);
				} else {
					showTosat(getString(R.string.Please_enter_the_bicycle_number));
				}
				break;
			case R.id.bt_scan_qr_code:
				// Without the camera permission the app asks for it and shows a hint; the scanner
				// then starts from onRequestPermissionsResult once the user grants it.
				if (PermissionsGetter.checkPermissions(this, new String[]{"android.permission.CAMERA"})) {
					startActivityForResult(new Intent(SerialNumberLinkingActivity.this, CaptureActivity.class), REQ_QR);
				} else {
					PermissionsGetter.reqPermissions(this, new String[]{"android.permission.CAMERA"});
					showTosat(getString(R.string.PleaseallowtheAPPtousethecamera));//请允许APP使用相机
				}
				break;
		}
	}
	
	/**
	 * Request code that both launches CaptureActivity and identifies its result in
	 * onActivityResult.
	 */
	private final int REQ_QR = 5342;

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// A cancelled scan, another request code or a missing intent is ignored with no message.
		if (resultCode==RESULT_OK&&requestCode==REQ_QR&&data!=null){
			try {
				// The "result" extra is parsed as JSON; malformed JSON, or a missing extra (Gson
				// returns null and getCode then throws), lands in the catch and shows the
				// scan-failed dialog.
				QrResultBean bean = new Gson().fromJson(data.getStringExtra("result"), QrResultBean.class);
				// Only code 0 with a non-empty data list leads to a bind, using the first entry;
				// any other parsed result is dropped without a message.
				if (bean.getCode() == 0 && bean.getData() != null && bean.getData().size() > 0) {
					//开始通过序列号绑定
					String serialNumber = bean.getData().get(0);
					isScan = true;
					bindBySerialNumber(serialNumber);
				}
			} catch (Exception e) {
				scanFailDialog();
			}
		}
	}
	
	private void scanFailDialog(){
		// The button listener is empty, so the dialog only informs the user.
		DialogUtils.Dialog_NoTitle(SerialNumberLinkingActivity.this, getString(R.string.text_Scan_failed), new DialogUtils.ButtonClickListener() {
			@Override public void onClick() {
			}
		});
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Walks every requested permission and starts the scanner when CAMERA was granted, without
		// looking at requestCode.
		for (int i = 0; i < permissions.length; i++) {
			if (permissions[i].equals("android.permission.CAMERA") && grantResults[i] == PackageManager.PERMISSION_GRANTED)
				startActivityForResult(new Intent(SerialNumberLinkingActivity.this, CaptureActivity.class), REQ_QR);
		}
	}

	/*****************************REG*****************************/

	private void bindBySerialNumber(final String serialNumber) {
		// The raw typed or scanned text is resolved first; the resolved value is what gets sent
		// and what is passed on to the success screen.
		final String serialNumberReal = QrResolver.getSerialNumber(serialNumber);
		B00001Req req = new B00001Req();
		req.setSerialNumber(serialNumberReal);
		bicycle.B00001(req, new ReqCallBack<Response<B00001Data>>() {
			@Override public void onReqSuccess(Response<B00001Data> result) {
				// A success response without data leaves the user on this screen with no feedback.
				if (result.getData() != null) {
					AppManager.getAppManager().finishActivity(ChooseLinkingModeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("serialNumber", serialNumberReal);
					Intent intent = new Intent(SerialNumberLinkingActivity.this, MainUserLinkingSuccessfulActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
			}

			// Reached for any non-success status, including 401 and 403, after which BasicModule
			// also logs the user out.
			@Override public void onBusinessFailed(Response<B00001Data> result) {
				if (isScan)
					scanFailDialog();
				else
					showTosat(result.getMsg());
			}

			// Transport failures and unparseable replies from BasicModule arrive here with their
			// error text.
			@Override public void onReqFailed(String errorMsg) {
				if (isScan)
					scanFailDialog();
				else
					showTosat(errorMsg);
			}
		});
	}
	/*****************************REG*****************************/
}
