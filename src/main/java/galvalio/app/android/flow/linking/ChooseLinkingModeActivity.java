/*
 * Screen where the user picks how to link a bicycle: skip to the console, open a help dialog, scan
 * a QR code, or enter a serial number on another screen. Scanning first checks the camera
 * permission. If the permission is missing, it asks for it, and onRequestPermissionsResult starts
 * the scanner once it is granted. The scanner's JSON result is parsed in onActivityResult, and its
 * first data entry goes to bindBySerialNumber. That method sends a B00001 request through the
 * Bicycle helper and, on success, opens the success screen with the resolved serial number and
 * closes this one.
 */
package galvalio.app.android.flow.linking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.QrResultBean;
import galvalio.app.android.entity.request.B00001Req;
import galvalio.app.android.entity.response.B00001Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.FaceBookUtils;
import galvalio.app.android.utils.QrResolver;

import jh.app.android.basiclibrary.network.ReqCallBack;
import jh.app.android.basiclibrary.utils.PermissionsGetter;

public class ChooseLinkingModeActivity extends ImiroBasicActivity implements View.OnClickListener {
    private Button bt_scan_qr_code;
    private Button bt_serial_number;
    private TextView tv_help;
    private TextView tv_skip;

    /**
     * Request code that ties the scanner's result back to onActivityResult; any other code there
     * is ignored.
     */
    private final int REQ_QR = 5342;
    private Bicycle bicycle;

    /**
     * The Bicycle helper gets this activity at construction, before any lifecycle callback has
     * run, and is reused for every bind request.
     */
    public ChooseLinkingModeActivity() {
        bicycle = new Bicycle(this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_choose_linking_mode);

        bt_scan_qr_code = findViewById(R.id.bt_scan_qr_code);
        bt_serial_number = findViewById(R.id.bt_serial_number);
        tv_help = findViewById(R.id.tv_help);
        tv_skip = findViewById(R.id.tv_skip);

        tv_skip.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        bt_scan_qr_code.setOnClickListener(this);
        bt_serial_number.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Finishing after starting the console keeps Back from returning to this choice
            // screen.
            case R.id.tv_skip:
                startActivity(new Intent(ChooseLinkingModeActivity.this, ConsoleActivity.class));
                finish();
                break;
            case R.id.tv_help:
                DialogUtils.Dialog_Help(ChooseLinkingModeActivity.this, new DialogUtils.Eventlistener() {
                    @Override
                    public void success(boolean isChooseItem) {
                        // The feedback screen opens only when the help dialog reports that an item
                        // was chosen; any other outcome does nothing here.
                        if (isChooseItem == true) {
                            startActivity(new Intent(ChooseLinkingModeActivity.this, FeedBackActivity.class));
                        }

                    }

                    @Override
                    public void facebook_feedback() {
                        FaceBookUtils.feedbackOnFacebook(ChooseLinkingModeActivity.this);

                    }

                });
                break;

            case R.id.bt_scan_qr_code:
                // When the permission is missing, the scanner is not started here; it starts from
                // onRequestPermissionsResult once the user grants the camera.
                if (PermissionsGetter.checkPermissions(this, new String[]{Manifest.permission.CAMERA})) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), REQ_QR);
                } else {
                    PermissionsGetter.reqPermissions(this, new String[]{Manifest.permission.CAMERA});
                    showTosat(getString(R.string.PleaseallowtheAPPtousethecamera));
                }
                break;

            case R.id.bt_serial_number:
                Intent intent = new Intent(this, SerialNumberLinkingActivity.class);
                startActivity(intent);
                break;

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan, a foreign request code or a null Intent all fall through silently,
        // with no dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_QR && null!= data ){
            // 如果調用相機完成，則檢查結果，獲取序列號並綁定車
            try{
                // A missing "result" extra or malformed JSON ends in the catch, which shows the
                // "scan failed" dialog; nothing is bound.
                QrResultBean bean = new Gson().fromJson(data.getStringExtra("result"), QrResultBean.class);
                // Only a result with code 0 and a non-empty data list is bound, and only its first
                // entry is used; any other code is ignored without feedback.
                if (bean.getCode() == 0 && bean.getData() != null && bean.getData().size() > 0 )
                    bindBySerialNumber(bean.getData().get(0));
            }catch (Exception e){
                DialogUtils.Dialog_NoTitle(this, getString(R.string.text_Scan_failed), new DialogUtils.ButtonClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, so the scanner opens once for each CAMERA entry
        // reported as granted; denied entries do nothing.
        for (int index = 0; index < permissions.length; index++) {
            if (permissions[index].equals(Manifest.permission.CAMERA)
                    && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CaptureActivity.class), REQ_QR);
            }
        }
    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void getIntentParams() {

    }

    /**
     *  根據序列號註冊
     * @param serialNumber 掃描得到的二維碼內容
     */
    private void bindBySerialNumber(String serialNumber) {
        // QrResolver turns the raw scanned content into the serial number that is sent; it is
        // final so the callbacks below can capture it.
        final String serialNumberReal = QrResolver.getSerialNumber(serialNumber);

        B00001Req req = new B00001Req();
        req.setSerialNumber(serialNumberReal);

        bicycle.B00001(req, new ReqCallBack<Response<B00001Data>>() {
            @Override
            public void onReqSuccess(Response<B00001Data> result) {
                // The success screen receives the resolved serial number, not the raw QR content,
                // under the "serialNumber" key; finishing removes this screen from the back stack.
                Bundle bundle = new Bundle();
                bundle.putString("serialNumber", serialNumberReal);
                Intent intent = new Intent(ChooseLinkingModeActivity.this, MainUserLinkingSuccessfulActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();

            }

            @Override
            public void onBusinessFailed(Response<B00001Data> response) {
                // A business failure shows the server message and also the scan-failed dialog; the
                // user stays here and can scan again.
                showTosat(response.getMsg());
                DialogUtils.Dialog_NoTitle(ChooseLinkingModeActivity.this, getString(R.string.text_Scan_failed), new DialogUtils.ButtonClickListener() {
                    @Override
                    public void onClick() {

                    }
                });

            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Transport failures only show the error text, without the dialog used for
                // business failures.
                showTosat(errorMsg);

            }
        });

    }
}
