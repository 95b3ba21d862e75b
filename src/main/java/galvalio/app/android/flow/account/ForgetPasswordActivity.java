/*
 * Starts a password reset by email. The address field is prefilled from the launching intent, and
 * the send button validates it before opening ValidationActivity in CHANGE_PASSWORD mode, while
 * the back button only finishes this screen.
 */
package galvalio.app.android.flow.account;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.utils.RegularUtils;

/**
 * 忘记密码、设置密码
 */
public class ForgetPasswordActivity extends ImiroBasicActivity implements View.OnClickListener  {

    private TextInputLayout textInputLayout;//TextInputLayout
    private ImageView iv_back;//返回键
    private Button bt_send_ver_code;//发送验证码
    private EditText et_email;//邮箱Et
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_forget_password);
        textInputLayout=findViewById(R.id.til_password);
        iv_back=findViewById(R.id.iv_back);
        bt_send_ver_code=findViewById(R.id.bt_send);
        et_email=findViewById(R.id.et_input);
        Intent intent=getIntent();
        // The "email" extra is read here in initLayout, since getIntentParams is left empty.
        et_email.setText(intent.getStringExtra("email"));
        iv_back.setOnClickListener(this);
        bt_send_ver_code.setOnClickListener(this);
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void prepareData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back://返回键
                this.finish();
                break;
            case R.id.bt_send://发送验证码
                String email=et_email.getText().toString();
                // Only an address accepted by RegularUtils moves on to ValidationActivity with
                // type CHANGE_PASSWORD; otherwise the error is shown on the input layout. This screen stays
                // open, and UiFlowController.onChangePwdOver finishes it.
                if (RegularUtils.Email(email)){
                    Intent intent=new Intent(this,ValidationActivity.class);
                    intent.putExtra("email",email);
                    intent.putExtra("type",ValidationActivity.CHANGE_PASSWORD);
                    startActivity(intent);
                }else {
                    // Nothing in this class clears the error once it is shown; a later valid entry
                    // simply moves on to ValidationActivity.
                    textInputLayout.setErrorEnabled(true);
                    textInputLayout.setError(getString(R.string.text_Invalid_Input));
                }
                break;
        }
    }
}
