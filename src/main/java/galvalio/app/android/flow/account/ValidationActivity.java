/*
 * Runs an email verification-code screen for three flows chosen by the "type" extra: password
 * reset, password setup and email change. The intent's email and type give the purpose string,
 * which goes into every request. prepareData shows the email and requests a code (A00001); only
 * when that succeeds does canCheck let the continue button submit the entered code (A00002). After
 * A00002 succeeds, the password flows open SetPasswordActivity, while the email flow sends A00008
 * and saves the new address locally.
 */
package galvalio.app.android.flow.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.A00001Req;
import galvalio.app.android.entity.request.A00002Req;
import galvalio.app.android.entity.request.A00008Req;
import galvalio.app.android.entity.response.A00001Data;
import galvalio.app.android.entity.response.A00002Data;
import galvalio.app.android.entity.response.A00008Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.linking.FeedBackActivity;
import galvalio.app.android.flow.network.Account;
import galvalio.app.android.types.AccountPurposeEnum;
import galvalio.app.android.types.AccountTypesEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.FaceBookUtils;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.RegularUtils;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * 邮箱验证码校验（忘记密码、注册设置密码、修改邮箱）
 *
 */
public class ValidationActivity extends ImiroBasicActivity implements View.OnClickListener {

	/** 通过邮箱修改密码 */
	public static final int CHANGE_PASSWORD = 0x00000000;
	/** 通过邮箱 设置 密码 */
	public static final int SET_PASSWORD = 0x00000001;
	/** 修改邮箱验证 */
	public static final int CHANGE_EMAIL = 0x00000002;

	private String email = "";
	private TextView textView_email;
	private VerifyCodeView verifyCodeView;
	private TextView textView_error;
	private Account account;

	/**
	 * Required code length; onClick submits only when inputCode has exactly this many characters.
	 */
	private int CODE = 4;// 验证码个数
	public String inputCode;
	private Button bt_continue;
	/**
	 * One of CHANGE_PASSWORD, SET_PASSWORD or CHANGE_EMAIL; it picks both the purpose string and
	 * where A00002 success leads.
	 */
	private int mPageType; // 页面跳转的类别
	private String mPurpose;
	/**
	 * Becomes true only when the A00001 request succeeds, so the continue button does nothing
	 * before a code has been sent.
	 */
	private boolean canCheck = false;

	@Override
	protected void getIntentParams() {
		Intent intent = getIntent();
		email = intent.getStringExtra("email");
		mPageType = intent.getIntExtra("type", -1);
		// finish() only asks for the activity to close and does not return, so the switch below
		// still runs for a negative type and falls to default.
		if (mPageType < 0) {
			finish();
		}
		switch (mPageType) {
		case CHANGE_PASSWORD:
			mPurpose = AccountPurposeEnum.FORGET.getValue();
			break;
		case SET_PASSWORD:
			mPurpose = AccountPurposeEnum.REGISTER.getValue();
			break;
		case CHANGE_EMAIL:
			mPurpose = AccountPurposeEnum.CHANGE_EMAIL.getValue();
			break;

		default:
			finish();
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				bt_continue.setEnabled(true);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_validation);

		account = new Account(this);
		verifyCodeView = findViewById(R.id.verify_code_view);
		verifyCodeView.setHandler(mHandler);
		textView_error = findViewById(R.id.validation_error);
		textView_email = findViewById(R.id.tv_register_email);
		bt_continue = findViewById(R.id.bt_continue);

		findViewById(R.id.validation_Did_not_receive).setOnClickListener(this);
		findViewById(R.id.tv_edit_email).setOnClickListener(this);
		bt_continue.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
			@Override
			public void inputComplete() {
				getInputVal();
				// The error view is enabled when RegularUtils.VerificationCode rejects the code
				// and disabled when it accepts it.
				textView_error.setEnabled(!RegularUtils.VerificationCode(String.valueOf(inputCode)));
			}

			@Override
			public void invalidContent() {
				getInputVal();
			}
		});
	}

	@Override
	protected void prepareData() {
		textView_email.setText(email);
		getVerificationCode();
	}

	private void getInputVal() {
		inputCode = verifyCodeView.getEditContent();
		// Normalises a null view result to "", so the length check in onClick works on a string.
		inputCode = inputCode == null ? "" : inputCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_continue:
			if (!canCheck) {
				return;
			}
			// Example: with CODE 4, input "12" shows the incomplete-code toast, while "1234" sends
			// A00002.
			if (inputCode.length() == CODE) {
				A00002();
			} else {
				showTosat(R.string.Input_verification_code_complete);
			}
			break;
		case R.id.validation_Did_not_receive:
			DialogUtils.Dialog_Help(ValidationActivity.this, new DialogUtils.Eventlistener() {

				@Override
				public void success(boolean isSuccess) {
					if (isSuccess) {
						Intent intent = new Intent(ValidationActivity.this, FeedBackActivity.class);
						intent.putExtra("state", 2);
						startActivity(intent);
					}
				}

				@Override
				public void facebook_feedback() {
					FaceBookUtils.feedbackOnFacebook(ValidationActivity.this);
				}
			});
			break;
		// Editing the email means closing this screen and going back to the previous one.
		case R.id.tv_edit_email:
			finish();
			break;

		default:
			break;
		}
	}

	public void A00002() {
		A00002Req req = new A00002Req();
		req.setAccount(email);
		req.setType(AccountTypesEnum.EMAIL.getValue());
		req.setPurpose(mPurpose);
		req.setVerificationCode(inputCode);
		account.A00002(req, new ReqCallBack<Response<A00002Data>>() {

			@Override
			public void onReqSuccess(Response<A00002Data> result) {
				// Password flows pass email and type on to SetPasswordActivity and close this
				// screen; the email flow stays open while changeEmail runs.
				switch (mPageType) {
				case CHANGE_PASSWORD:
				case SET_PASSWORD:
					Intent intent = new Intent(ValidationActivity.this, SetPasswordActivity.class);
					intent.putExtra("email", email);
					intent.putExtra("type", mPageType);
					startActivity(intent);
					finish();
					break;

				case CHANGE_EMAIL:
					changeEmail();
					break;
				default:
					break;
				}

			}

			@Override
			public void onBusinessFailed(Response<A00002Data> result) {
				showTosat(result.getMsg());
			}

			@Override
			public void onReqFailed(String errorMsg) {
				showTosat(errorMsg);
			}
		});
	}

	private void getVerificationCode() {
		A00001Req req = new A00001Req();
		req.setAccount(email);
		req.setType(AccountTypesEnum.EMAIL.getValue());
		req.setPurpose(mPurpose);

		account.A00001(req, new ReqCallBack<Response<A00001Data>>() {
			@Override
			public void onReqSuccess(Response<A00001Data> result) {

				showTosat(getString(R.string.Verification_code_sent_successfully));
				canCheck = true;
			}

			@Override
			public void onBusinessFailed(Response<A00001Data> result) {
				showTosat(result.getMsg());
				finish();
			}

			@Override
			public void onReqFailed(String errorMsg) {
				showTosat(errorMsg);
				finish();
			}

		});
	}

	private void changeEmail() {

		A00008Req req = new A00008Req();
		// The email extra is the new address to set; it has already been checked by A00002 with
		// the CHANGE_EMAIL purpose.
		req.setNewEmail(email);

		account.A00008(req, new ReqCallBack<Response<A00008Data>>() {

			@Override
			public void onReqSuccess(Response<A00008Data> result) {
				// 更新用户的邮箱
				UiFlowController.onChangeEmailOver();
				showTosat(getString(R.string.Email_Changed_Successfully));
				// The new email is saved locally only after the server accepts it, and this screen
				// does not close itself here.
				PreferencesUtil.saveUserEmail(ValidationActivity.this, email);
			}

			@Override
			public void onBusinessFailed(Response<A00008Data> result) {
				showTosat(result.getMsg());
			}

			@Override
			public void onReqFailed(String errorMsg) {
				showTosat(errorMsg);
			}
		});

	}

}
