/*
 * Shows the account email passed in the "email" extra in a read-only field and offers a button
 * that opens PersonalChangEmailActivity. When there is no email, the button is relabelled to the
 * set-email text, but it opens the same screen.
 */
package galvalio.app.android.flow.personal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;

public class PersonalAccountPasswordActivity extends ImiroBasicActivity implements View.OnClickListener {


    private String mEmail;
    private Button bt_changeEmail;

    @Override
    protected void getIntentParams() {
        // Must run before initLayout, which writes mEmail into the field.
        mEmail = getIntent().getStringExtra("email");
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personalaccountpassword);
        EditText et_input_email = findViewById(R.id.et_input_email);
        findViewById(R.id.iv_back).setOnClickListener(this);
        bt_changeEmail = findViewById(R.id.bt_changeEmail);
        bt_changeEmail.setOnClickListener(this);
        et_input_email.setText(mEmail);
        et_input_email.setTextColor(getResources().getColor(R.color.white));
        // Not focusable and disabled, so the email can be changed only through the button.
        et_input_email.setFocusable(false);
        et_input_email.setEnabled(false);
    }

    @Override
    protected void prepareData() {
        // Both null and "" count as empty.
        if (TextUtils.isEmpty(mEmail)) {
            bt_changeEmail.setText(getResources().getString(R.string.set_Email));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_changeEmail:
                // No extras are passed, so the change screen does not receive the current email.
                Intent intent = new Intent(PersonalAccountPasswordActivity.this, PersonalChangEmailActivity.class);
                startActivity(intent);

                break;
        }
    }
}
