/*
 * Requests page 1 of the messages, 20 entries, from S00005 and checks them against the serial
 * number saved in preferences. hasFault looks for a message of the trouble type whose extension
 * names that serial number. A match sets the fault text and opens the fault dialog; no match sets
 * the no-fault text. A request or business failure only shows a toast and leaves the status text
 * as it was laid out.
 */
package galvalio.app.android.flow.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.S00005Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.S00005Data;
import galvalio.app.android.flow.network.System;
import galvalio.app.android.types.SystemTypeEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.PreferencesUtil;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * Looks through the first page of messages (S00005) for a trouble report about the linked
 * bicycle: one found opens the fault dialog, otherwise the no-fault text is shown.
 */
public class PersonalFaultDetectionActivity extends ImiroBasicActivity implements View.OnClickListener {

    private TextView tv_fault_state;

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_fault_detection);
        tv_fault_state = findViewById(R.id.tv_fault_state);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        S00005Req req = new S00005Req();
        // Paging values are sent as strings, and only these first 20 messages are searched, so an
        // older trouble report is not found.
        req.setPageNum("1");
        req.setPageSize("20");
        new System(this).S00005(req, new ReqCallBack<Response<S00005Data>>() {
            @Override
            public void onReqSuccess(Response<S00005Data> result) {
                if (hasFault(result.getData())) {
                    tv_fault_state.setText(R.string.fault_title);
                    new DialogUtils(PersonalFaultDetectionActivity.this);
                    DialogUtils.Dialog_Fault(PersonalFaultDetectionActivity.this, new DialogUtils.ButtonClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                } else {
                    tv_fault_state.setText(R.string.no_fault);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }

            @Override
            public void onBusinessFailed(Response<S00005Data> result) {
                showTosat(result.getMsg());
            }
        });
    }

    /**
     * True when a "trouble" message names the stored serial number. Without a linked bicycle
     * there is nothing to match.
     */
    private boolean hasFault(S00005Data data) {
        String serialNumber = PreferencesUtil.getSerialNumber(this);
        // A null page, a null list or an empty saved serial number all mean no fault.
        if (data == null || data.getList() == null || TextUtils.isEmpty(serialNumber)) {
            return false;
        }
        for (S00005Data.S00005DataList message : data.getList()) {
            // Calling equals on the constant tolerates a null message type, and each nested getter
            // is null-checked before the serial numbers are compared.
            if (SystemTypeEnum.TROUBLE.getValue().equals(message.getType()) && message.getExt() != null
                    && message.getExt().getTrouble() != null
                    && serialNumber.equals(message.getExt().getTrouble().getSerialNumber())) {
                // Stops at the first match; later messages are not examined.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
