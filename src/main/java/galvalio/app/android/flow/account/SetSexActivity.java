/*
 * Asks a newly registered user to pick female or male and sends the choice in a U00001 request. On
 * success it stores the choice locally and opens PersonalDataActivity with "isRegister" set to
 * true. The two choice buttons act as a toggle: the chosen one is disabled and the other
 * re-enabled, and Done is enabled only once one of them is disabled. The back button is swallowed,
 * so this step cannot be left that way.
 */
package galvalio.app.android.flow.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.U00001Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.U00001Data;
import galvalio.app.android.flow.network.User;
import galvalio.app.android.flow.personal.PersonalDataActivity;
import galvalio.app.android.utils.PreferencesUtil;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class SetSexActivity extends ImiroBasicActivity implements View.OnClickListener{
    /**
     * Stays empty until a choice button is pressed; the Done branch refuses to send an empty
     * value.
     */
    public String chooseSex ="";
    private Button bt_female;
    private Button bt_male;
    private Button bt_done;


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_set_sex);

        bt_female = findViewById(R.id.bt_female);
        bt_female.setOnClickListener(this);

        bt_male =findViewById(R.id.bt_male);
        bt_male.setOnClickListener(this);

        bt_done =findViewById(R.id.bt_done);
        bt_done.setOnClickListener(this);

        // Both buttons start enabled, so changeButtonState disables Done until a choice is made.
        bt_male.setEnabled(true);
        bt_female.setEnabled(true);
        changeButtonState();

    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void prepareData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_female:
                chooseSex="female";
                bt_male.setEnabled(true);
                bt_female.setEnabled(false);
                changeButtonState();
                break;
            case R.id.bt_male:
                chooseSex="male";
                bt_male.setEnabled(false);
                bt_female.setEnabled(true);
                changeButtonState();
                break;
            case R.id.bt_done:
                if(!chooseSex.equals("")){
                    updateSex(chooseSex);
                }
                break;
        }
    }

    public void changeButtonState(){
        // Done is enabled as soon as either button is disabled. Example: tapping male disables
        // bt_male, so Done becomes enabled.
        if(bt_male.isEnabled() && bt_female.isEnabled()){
            bt_done.setEnabled(false);
        }else{
            bt_done.setEnabled(true);
        }
    }

    /**
     * The empty body ignores the back button.
     */
    @Override
    public void onBackPressed() {
    }

    private void updateSex(final String sex){
        U00001Req u00001REQ = new U00001Req();
        u00001REQ.setSex(sex);
        new User(this).U00001(u00001REQ, new ReqCallBack<Response<U00001Data>>() {
            @Override
            public void onReqSuccess(Response<U00001Data> result) {
              // The choice is saved locally only after the server accepts it, using the value
              // captured when the request was made.
              PreferencesUtil.saveUserSex(SetSexActivity.this,sex);
                Intent personalDataIntent = new Intent(SetSexActivity.this, PersonalDataActivity.class);
                personalDataIntent.putExtra("isRegister",true);
                SetSexActivity.this.startActivity(personalDataIntent);
            }

            @Override
            public void onBusinessFailed(Response<U00001Data> result) {
                SetSexActivity.this.showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                SetSexActivity.this.showTosat(errorMsg);
            }
        });

    }

}
