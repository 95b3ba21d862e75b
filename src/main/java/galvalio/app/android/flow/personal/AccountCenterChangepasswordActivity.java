/*
 * Lets the user change the account password by entering the current password, a new one and a
 * confirmation. The Save handler checks the input locally in order: all fields empty, then the
 * current password against the one kept by PreferencesUtil, then RegularUtils.EnglishNumbers on
 * both new entries, then equality. Only after all checks pass does it call changePassword, which
 * sends the old and new passwords through the account module. On success the new password replaces
 * the stored one and the screen closes; failures only show a toast.
 */
package galvalio.app.android.flow.personal;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.A00009Req;
import galvalio.app.android.entity.response.A00009Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.network.Account;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.RegularUtils;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * 文件描述:个人中心 - 修改密码界面
 */

public class AccountCenterChangepasswordActivity extends ImiroBasicActivity implements TextWatcher {
    private EditText et_Change_password, et_New_Password, et_Confirm_New_Password;
    private ImageView iv_back;
    private Button bt_Save;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_accountcenterchangepassword);
        //控件定义
        et_Change_password = findViewById(R.id.et_Change_password);
        // All three fields share this activity as TextWatcher. Only afterTextChanged does
        // anything, enabling Save after any edit in any field.
        et_Change_password.addTextChangedListener(this);
        et_New_Password = findViewById(R.id.et_New_Password);
        et_New_Password.addTextChangedListener(this);
        et_Confirm_New_Password = findViewById(R.id.et_Confirm_New_Password);
        et_Confirm_New_Password.addTextChangedListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_Save = findViewById(R.id.bt_save);
        bt_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 检查输入框都为空
                if (et_Change_password.getText().toString().equals("") && et_Confirm_New_Password.getText().toString().equals("") && et_New_Password.getText().toString().equals("")) {
                    return;
                }

                String oldPwd = PreferencesUtil.getTempPwd(AccountCenterChangepasswordActivity.this);
                String changePwd = et_Change_password.getText().toString();
                String newPasswrod = et_New_Password.getText().toString();
                String confirmPassrod = et_Confirm_New_Password.getText().toString();

                // 密码输入错误，提示
                if (!TextUtils.isEmpty(oldPwd) && !changePwd.equals(oldPwd)) {
                    showTosat(getString(R.string.lod_Password_Error));
                    return;
                }

                // An empty new password ends the handler with no message. For example, a filled
                // current field with empty new and confirm fields does nothing.
                if (!TextUtils.isEmpty(newPasswrod)) {
                    boolean isEnglishPwd = RegularUtils.EnglishNumbers(newPasswrod);
                    boolean isEnglishPwdConfirm = RegularUtils.EnglishNumbers(confirmPassrod);
                    if (isEnglishPwd && isEnglishPwdConfirm) {
                        if (newPasswrod.equals(confirmPassrod)) {
                            // confirmPassrod is sent as the new password; it equals newPasswrod at
                            // this point.
                            changePassword(changePwd, confirmPassrod);
                        } else {
                            showTosat(getString(R.string.different_Passwords));
                        }
                    } else {
                        showTosat(getString(R.string.password_is_a_mixture_of_English_Numbers));
                    }
                }
            }
        });
    }

    @Override
    protected void prepareData() {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        bt_Save.setEnabled(true);
    }

    @Override
    protected void getIntentParams() {

    }

    private void changePassword(final String oldPassword, final String newPassword) {
        A00009Req a00009Req = new A00009Req();
        a00009Req.setOldPassword(oldPassword);
        a00009Req.setNewPassword(newPassword);
        new Account(AccountCenterChangepasswordActivity.this).A00009(a00009Req, new ReqCallBack<Response<A00009Data>>() {
            @Override
            public void onReqSuccess(Response<A00009Data> result) {
                showTosat(getString(R.string.passwordModifySuccess));
                // Storing the new value means the next change on this device is checked against it
                // at the current-password step.
                PreferencesUtil.saveTempPwd(AccountCenterChangepasswordActivity.this, newPassword);
                finish();
            }

            @Override
            public void onBusinessFailed(Response<A00009Data> result) {
                // A server rejection keeps the screen open with the entered values so the user can
                // correct them.
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }
}
