/*
 * Recovers the login email of an account by scanning a bicycle's QR code. The scan button launches
 * CaptureActivity once the camera permission is held, and requests the permission first otherwise.
 * The scan comes back in onActivityResult under REQ_QR, and its first code is sent through
 * Account.A00004 in queryAccountsByBicycleCode. When the server returns an accounts list, it is
 * handed to the caller as the "serialNumberList" extra with RESULT_OK and this screen finishes;
 * otherwise a dialog or toast is shown and the user stays here.
 */
package galvalio.app.android.flow.account;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.QrResultBean;
import galvalio.app.android.entity.request.A00004Req;
import galvalio.app.android.entity.response.A00004Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.network.Account;
import galvalio.app.android.utils.DialogUtils;

import java.util.ArrayList;

import jh.app.android.basiclibrary.network.ReqCallBack;
import jh.app.android.basiclibrary.utils.PermissionsGetter;

/**
 * 忘記登入信箱
 */
public class ForgetEmailActivity extends ImiroBasicActivity implements View.OnClickListener {
    private Account account;
    /**
     * Request code that ties the CaptureActivity result back to onActivityResult; both the button
     * path and the permission-grant path launch with it.
     */
    private final int REQ_QR=5342;
    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_forget_email);
        account = new Account(this);
        findViewById(R.id.bt_scan_QR_code).setOnClickListener(this);//扫码找回
        findViewById(R.id.iv_back).setOnClickListener(this);//返回键
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void prepareData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_scan_QR_code://跳转扫码界面

                // Without the permission the scanner is not started here. The toast explains why
                // nothing opened, and onRequestPermissionsResult opens the scanner if the user
                // grants access.
                if (PermissionsGetter.checkPermissions(this, new String[]{"android.permission.CAMERA"})) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), REQ_QR);
                } else {
                    String[] per = {"android.permission.CAMERA"};
                    PermissionsGetter.reqPermissions(this, per);
                    showTosat(getString(R.string.PleaseallowtheAPPtousethecamera));
                }


                break;
            case R.id.iv_back://返回键

                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The scanner's "result" extra is parsed as JSON, and only a code of 0
        // with a non-empty data list continues; the first entry is used as the bicycle code. Any
        // parse or access error is swallowed and the screen stays as it is.
        if (resultCode==RESULT_OK&&requestCode==REQ_QR){//若是扫码结果
            if (data!=null){
                try {
                    String result=data.getStringExtra("result");
                    QrResultBean qrResultBean=new Gson().fromJson(result,QrResultBean.class);
                    if (qrResultBean.getCode()==0&&qrResultBean.getData()!=null&&qrResultBean.getData().size()>0){
                        queryAccountsByBicycleCode(qrResultBean.getData().get(0));
                    }
                }catch (Exception e){}
            }
        }
    }

    //如果用户授予权限也要弹出扫码界面
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every returned permission is checked, whatever the requestCode, and the scanner starts
        // for a granted CAMERA entry; permissions and grantResults are read at the same index.
        for (int i=0;i<permissions.length;i++){
            if (permissions[i].equals("android.permission.CAMERA")&&grantResults[i]==PackageManager.PERMISSION_GRANTED){//若是用户允许权限
                startActivityForResult(new Intent(this, CaptureActivity.class), REQ_QR);
            }
        }

    }

    /**
     * Sends the scanned code as the bicycle code of an A00004 request; the three callbacks split
     * success, business failure and transport failure.
     */
    private void queryAccountsByBicycleCode(String bicycleCode) {
        A00004Req req = new A00004Req();
        req.setBicycleCode(bicycleCode);
        account.A00004(req, new ReqCallBack<Response<A00004Data>>() {
            @Override
            public void onReqSuccess(Response<A00004Data> result) {
                // Only a null accounts list counts as no result; an empty list is still returned
                // to the caller with RESULT_OK.
                if (result.getData().getAccounts() != null) {
                    ArrayList<String> serialNumberList = result.getData().getAccounts();
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("serialNumberList", serialNumberList);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {//没有Accounts

                    new DialogUtils(ForgetEmailActivity.this);
                    // The dialog's button listener is empty, so pressing it triggers no further
                    // action here and this screen stays open.
                    DialogUtils.Dialog_Have_Title(ForgetEmailActivity.this, getString(R.string.NoEmailinformationisavailable), getString(R.string.ifyouarenotlinkedtoiMiroGOpleaseregisteragain), new DialogUtils.ButtonClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                }
            }

            @Override
            public void onBusinessFailed(Response<A00004Data> result) {
                // A business failure shows the server message as a toast and also the same
                // no-email dialog as a null account list.
                showTosat(result.getMsg());
                new DialogUtils(ForgetEmailActivity.this);
                DialogUtils.Dialog_Have_Title(ForgetEmailActivity.this, getString(R.string.NoEmailinformationisavailable), getString(R.string.ifyouarenotlinkedtoiMiroGOpleaseregisteragain), new DialogUtils.ButtonClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Transport failures only toast the error message; no dialog is shown.
                showTosat(errorMsg);
            }
        });
    }

}
