/*
 * Collects a new email address. When RegularUtils.Email accepts it, the page opens
 * ValidationActivity in CHANGE_EMAIL mode and passes the address along. Otherwise it shows an
 * error on the input layout, and the text watcher hides that error again on the next edit. The
 * back icon closes the page.
 */
package galvalio.app.android.flow.personal;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.flow.account.ValidationActivity;
import galvalio.app.android.utils.RegularUtils;

/**
 * 更改信箱页面
 */

public class PersonalChangEmailActivity extends ImiroBasicActivity implements View.OnClickListener {

    private EditText et_changeemail;
    /**
     * Wraps the email field and owns the error message shown under it; the watcher and the send
     * button are the only places that toggle it.
     */
    private TextInputLayout text_input_layout;

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personalchangeemail);
        et_changeemail = findViewById(R.id.et_input_changeemail);
        text_input_layout = findViewById(R.id.text_input_layout);
        // The input text is forced to white regardless of the layout's styling.
        et_changeemail.setTextColor(getResources().getColor(R.color.white));

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_sendverificationcode).setOnClickListener(this);
        //监听文字的改变
        et_changeemail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //如果文字改变就设置输入框出错信息不显示
                text_input_layout.setErrorEnabled(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.bt_sendverificationcode:
                // The text is read as typed without trimming, so leading or trailing spaces reach
                // RegularUtils.Email and the next page unchanged.
                String email = et_changeemail.getText().toString();
                // ValidationActivity is opened only for an address that passes RegularUtils.Email.
                // It receives the address and the CHANGE_EMAIL page type.
                if (RegularUtils.Email(email)) {
                    Intent intent = new Intent(PersonalChangEmailActivity.this, ValidationActivity.class);
                    intent.putExtra("type", ValidationActivity.CHANGE_EMAIL);
                    intent.putExtra("email",email);
                    startActivity(intent);
                } else {
                    // Error display is enabled before the message is set, mirroring the watcher,
                    // which disables it on the next edit.
                    text_input_layout.setErrorEnabled(true);
                    text_input_layout.setError(getString(R.string.email_error));
                }

                break;
        }

    }
}
