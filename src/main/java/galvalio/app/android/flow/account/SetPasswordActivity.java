/*
 * Lets the user enter a password for the email passed in, either to finish a new registration or
 * to change an existing password, depending on the "type" extra (SET_PASSWORD or CHANGE_PASSWORD
 * from ValidationActivity). One text watcher clears the field error on every edit; a second one,
 * added in prepareData, keeps the button enabled only while the field has text. Pressing the
 * button checks the password with RegularUtils.EnglishNumbers and then sends an A00003 request to
 * set it or an A00005 request to change it. Success leads to UiFlowController.onRegisterOver or
 * onChangePwdOver.
 */
package galvalio.app.android.flow.account;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.Firebase.BindDevice;
import galvalio.app.android.entity.request.A00003Req;
import galvalio.app.android.entity.request.A00005Req;
import galvalio.app.android.entity.response.A00003Data;
import galvalio.app.android.entity.response.A00005Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.network.Account;
import galvalio.app.android.types.AccountTypesEnum;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.RegularUtils;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class SetPasswordActivity extends ImiroBasicActivity implements View.OnClickListener{

    private Button bt_set_password;
    private Account account;
    /**
     * Holds -1 when the extra is absent, which ends the activity.
     */
    private int mPageType;
    /**
     * Becomes null if the launching intent carries no "email" extra, since getStringExtra returns
     * null for a missing key.
     */
    public String mEmail="";
    public EditText et_input_password;
    private TextInputLayout textInputLayout;

    private TextView tv_password_rule;

    @Override
    protected void getIntentParams() {
        mEmail = getIntent().getStringExtra("email");
        // The default of -1 marks a missing type, and any negative value closes the page.
        mPageType = getIntent().getIntExtra("type",-1);
        // 有问题 销毁页面
        if (mPageType<0){
            finish();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_set_password);
        account = new Account(this);
        textInputLayout=findViewById(R.id.til_password);
        et_input_password = findViewById(R.id.et_input_password);
        bt_set_password = findViewById(R.id.bt_set_password);
        bt_set_password.setOnClickListener(this);
        TextView tv_title =findViewById(R.id.tv_title);

        tv_password_rule =findViewById(R.id.set_password_text_view);

        findViewById(R.id.iv_back).setOnClickListener(this);
        // Runs once at start so the button begins disabled while the field is empty.
        changeButtonState();
        // Any other type, including an unknown non-negative one, also finishes the activity.
        switch (mPageType){
            case ValidationActivity.CHANGE_PASSWORD:
                tv_title.setText(getString(R.string.text_new_password));
                break;
            case ValidationActivity.SET_PASSWORD:
                tv_title.setText(getString(R.string.text_set_your_password));
                break;
            default:
               finish();
               break;
        }

        // Focus changes and edits both clear the error, so a failed-check message disappears as
        // soon as the user touches the field again.
        et_input_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                reSetBottomView();
            }
        });

        et_input_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                reSetBottomView();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                reSetBottomView();

            }

            @Override
            public void afterTextChanged(Editable s) {
                reSetBottomView();

            }
        });

    }

    private void reSetBottomView(){
        textInputLayout.setErrorEnabled(false);
    }


    @Override
    protected void prepareData() {
        // This is a second watcher on the same field; both run on each change, one clearing the
        // error and this one updating the button.
        et_input_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                changeButtonState();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeButtonState();
            }
        });
    }

    public void changeButtonState(){
        // The text is not trimmed here, so a field holding only spaces enables the button; onClick
        // trims before checking.
        if(et_input_password.getText().toString().equals("")){
            bt_set_password.setEnabled(false);
        }else{
            bt_set_password.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_set_password:
                // Only one message shows at a time: on a pass the rule text is shown and the error
                // cleared, and on a failure the rule text is hidden and the error set.
                String mPassword = et_input_password.getText().toString().trim();
                if(RegularUtils.EnglishNumbers(mPassword)){
                    tv_password_rule.setVisibility(View.VISIBLE);
                    textInputLayout.setErrorEnabled(false);
                    // There is no default branch; other types were already made to finish in
                    // initLayout.
                    switch (mPageType){
                        case ValidationActivity.CHANGE_PASSWORD:
                            changePassword(mPassword);
                            break;
                        case ValidationActivity.SET_PASSWORD:
                            this.A00003(mPassword);
                            break;
                    }
                }else{
                    tv_password_rule.setVisibility(View.GONE);
                    textInputLayout.setError(getString(R.string.password_is_a_mixture_of_English_Numbers));
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    public void A00003(final String mPassword){
        A00003Req a00003REQ = new A00003Req();
        a00003REQ.setAccount(mEmail);
        a00003REQ.setType(AccountTypesEnum.EMAIL.getValue());
        a00003REQ.setPassword(mPassword);
        account.A00003(a00003REQ, new ReqCallBack<Response<A00003Data>>() {
            @Override
            public void onReqSuccess(Response<A00003Data> result) {
                // A successful token save gates the toast, the push token update and the move to
                // the next step, which is delayed by 1000 ms. The view's postDelayed runs the
                // Runnable on the main thread, where runOnUiThread then calls onRegisterOver at
                // once.
                if (PreferencesUtil.saveUserToken(SetPasswordActivity.this, result.getData().getToken())) {
                    SetPasswordActivity.this.showTosat(result.getMsg());
                    BindDevice.updatePushToken(SetPasswordActivity.this);
                    tv_password_rule.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        SetPasswordActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiFlowController.onRegisterOver();
                            }
                        });
                        }
                    },1000);
                }
                // The user id, email and temporary password are stored whether or not the token
                // save succeeded. They are written synchronously, before the delayed step runs.
                PreferencesUtil.saveUserId(SetPasswordActivity.this, result.getData().getUserId());
                PreferencesUtil.saveUserEmail(SetPasswordActivity.this, mEmail);
                PreferencesUtil.saveTempPwd(SetPasswordActivity.this, mPassword);
            }

            @Override
            public void onBusinessFailed(Response<A00003Data> result) {
                SetPasswordActivity.this.showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                SetPasswordActivity.this.showTosat(errorMsg);
            }
        });
    }


    private void changePassword(String mPassword) {
        A00005Req a00005REQ = new A00005Req();
        a00005REQ.setAccount(mEmail);
        a00005REQ.setType(AccountTypesEnum.EMAIL.getValue());
        a00005REQ.setPassword(mPassword);
        // A change request stores nothing locally; success only shows the server message and ends
        // the change-password flow.
        account.A00005(a00005REQ, new ReqCallBack<Response<A00005Data>>() {
            @Override
            public void onReqSuccess(Response<A00005Data> result) {
                SetPasswordActivity.this.showTosat(result.getMsg());
                UiFlowController.onChangePwdOver();
            }

            @Override
            public void onBusinessFailed(Response<A00005Data> result) {
                SetPasswordActivity.this.showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                SetPasswordActivity.this.showTosat(errorMsg);
            }
        });
    }

}
