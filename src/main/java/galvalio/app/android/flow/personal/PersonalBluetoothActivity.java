/*
 * Shows the user's registered bikes, marks the ones whose meter or back light is connected right
 * now, and lets the user open, unlink or add a bike. Each onResume redraws from the list already
 * held and then reloads it through U00002; a successful reload replaces mList and redraws. Tapping
 * a row checks the bike's binding through B00006 before opening the linking-success page. Deleting
 * a row asks for confirmation, sends B00003, disconnects both Bluetooth managers and drops the row
 * locally. Opening, unlinking and adding are refused while UiFlowController.isRunning is set.
 */
package galvalio.app.android.flow.personal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import galvalio.app.android.Bluetooth.BackLEDManager;
import galvalio.app.android.Bluetooth.MeterManager;
import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.BluetoothListAdapter;
import galvalio.app.android.common.BluetoothRecyclerView;
import galvalio.app.android.common.OnItemActionListener;
import galvalio.app.android.entity.BicycleStatusType;
import galvalio.app.android.entity.BmaBatteryBean;
import galvalio.app.android.entity.request.B00003Req;
import galvalio.app.android.entity.request.B00006Req;
import galvalio.app.android.entity.request.U00002Req;
import galvalio.app.android.entity.response.B00003Data;
import galvalio.app.android.entity.response.B00006Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.U00002Data;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.flow.linking.MainUserLinkingSuccessfulActivity;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.flow.network.User;
import galvalio.app.android.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * 个人蓝牙设备链接列表页面
 */

public class PersonalBluetoothActivity extends ImiroBasicActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_add;
    private LinearLayout ll_nodata;
    private TextView tv_list_title;
    BluetoothRecyclerView bluetoothRecyclerView;
    private BluetoothListAdapter bluetoothListAdapter;

    /**
     * Shared by the adapter and every callback below; it stays null until the first updateUi and
     * is replaced as a whole by each successful U00002 response, so a position captured earlier
     * can point into a newer list.
     */
    private List<U00002Data.U00002DataListData> mList;

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personalbluetooth);
        iv_back = findViewById(R.id.iv_back);
        tv_add = findViewById(R.id.tv_add);
        ll_nodata = findViewById(R.id.ll_nodata);
        tv_list_title = findViewById(R.id.tv_list_title);
        bluetoothRecyclerView = findViewById(R.id.bluetooth_recyclerview);
        //设置item样式
        bluetoothRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //单击事件
        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);

        //列表中的按鈕事件
        bluetoothRecyclerView.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void OnItemEdit(int position) {
            }

            @Override
            public void OnItemTop(int position) {
            }

            @Override
            public void OnItemDelete(final int position) {
                // Unlinking is blocked while a flow is running, the same guard used by row taps
                // and the add button.
                if (UiFlowController.isRunning) {
                    showTosat(getString(R.string.In_use));
                    return;
                }
                // The serial is read at tap time, before the dialog opens, so the confirm button
                // acts on that bike even if a reload changes the list while the dialog is up.
                final String serialNumber = mList.get(position).getSerialNumber();
                new DialogUtils(PersonalBluetoothActivity.this);
                String title = getString(R.string.text_Cancel_Linking);
                String text = getString(R.string.text_Press_Yes_to_cancel_linking);
                String cancelText = getString(R.string.text_NO);
                String oKText = getString(R.string.text_YES);
                // The labels are passed through static setters on DialogUtils before
                // Dialog_Have_Title_TwoBtn shows the dialog, giving NO on the left and YES on the
                // right.
                DialogUtils.SetLeftButtonText(cancelText);
                DialogUtils.SetRightButtonText(oKText);
                DialogUtils.TwoButtonClickListener listener = new DialogUtils.TwoButtonClickListener() {
                    @Override
                    public void onRightClick() {
                        // Only the right (YES) button unlinks; the left button just closes the
                        // dialog with no request sent.
                        unBind(serialNumber, position);
                    }

                    @Override
                    public void onLeftClick() {

                    }
                };
                DialogUtils.Dialog_Have_Title_TwoBtn(PersonalBluetoothActivity.this, title, text, listener);

            }

            @Override
            public void OnItemClick(int position) {
                Log.d("TAG", "連接列表ItemClick點擊 = " + position);
                if (UiFlowController.isRunning) {
                    showTosat(getString(R.string.In_use));
                    return;
                }

                String serialNumber = mList.get(position).getSerialNumber();
                Log.d("TAG", "連接列表ItemClick點擊___A = " + serialNumber);
                // The serial may be empty here; checkBicycleBinding handles that without making a
                // request.
                checkBicycleBinding(serialNumber);

            }
        });
    }

    //进入链接成功页面
    private void goLinking(String serialNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("serialNumber", serialNumber);
        UiFlowController.openActivity(PersonalBluetoothActivity.this, MainUserLinkingSuccessfulActivity.class, bundle);
    }

    //查询是否已绑定
    private void checkBicycleBinding(final String serialNumber) {
        // A null or empty serial shows the same "unlink" message as an unbound bike and sends no
        // request.
        if (TextUtils.isEmpty(serialNumber)) {
            showTosat(R.string.unlink);
            return;
        }
        B00006Req req = new B00006Req();
        req.setSerialNumber(serialNumber);
        Bicycle bicycle = new Bicycle(PersonalBluetoothActivity.this);
        bicycle.B00006(req, new ReqCallBack<Response<B00006Data>>() {
            @Override
            public void onReqSuccess(Response<B00006Data> result) {
                Log.d("TAG", "U00006__校驗綁定關西結果 = " + new Gson().toJson(result));
                String status = "";
                // An empty status counts as UNBINDED, so only a main-user or secondary-user
                // binding opens the linking page. For example, status "" becomes UNBINDED and
                // shows the unlink toast; a business or network failure shows that same toast.
                if (TextUtils.isEmpty(result.getData().getStatus())) {
                    status = BicycleStatusType.UNBINDED.getValue();
                } else {
                    status = result.getData().getStatus();
                }
                if (BicycleStatusType.MAINUSERBINDED.getValue().equals(status) || BicycleStatusType.SECONDARYUSERBINDED.getValue().equals(status)) {
                    goLinking(serialNumber);
                } else {
                    //未被綁定
                    showTosat(R.string.unlink);
                }
            }

            @Override
            public void onBusinessFailed(Response<B00006Data> result) {
                //未被綁定
                showTosat(R.string.unlink);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                //未被綁定
                showTosat(R.string.unlink);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // updateUi runs first so the list already held (empty on first entry, which also creates
        // the adapter) is shown and its connection marks refreshed before the reload answers.
        updateUi();
        loadBindBicycleList();
    }

    /**
     * 解除绑定
     */
    private void unBind(final String serialNumber, final int position) {
        // An empty serial returns silently, with no dialog feedback and no request.
        if (TextUtils.isEmpty(serialNumber)) {
            return;
        }
        final B00003Req req = new B00003Req();
        final Bicycle bicycle = new Bicycle(PersonalBluetoothActivity.this);
        req.setSerialNumber(serialNumber);
        bicycle.B00003(req, new ReqCallBack<Response<B00003Data>>() {
            @Override
            public void onReqSuccess(Response<B00003Data> result) {
                Log.e("TAG", "B00003Data: " + result.getStatus());
                //断开链接
                MeterManager.getInstance(PersonalBluetoothActivity.this).disconnectDevice();
                BackLEDManager.getInstance(PersonalBluetoothActivity.this).disconnectDevice();
                // Removes the row by the position captured at tap time, unless a reload has put
                // another bike there, then redraws so the connection marks are recomputed.
                if (position < mList.size() && serialNumber.equals(mList.get(position).getSerialNumber())) {
                    mList.remove(position);
                }
                updateUi();
            }

            @Override
            public void onBusinessFailed(Response<B00003Data> result) {
                // On either failure only a toast is shown and the list stays as it was.
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    /**
     * Recomputes connection marks, then pushes mList to the adapter. The adapter is created once,
     * but setData runs on every call because a reload swaps in a new list object that the adapter
     * would not otherwise see.
     */
    private void updateUi() {
        if(mList == null){
            mList = new ArrayList<>();
        }
        changeLinking();
        if (bluetoothListAdapter == null) {
            bluetoothListAdapter = new BluetoothListAdapter(mList, PersonalBluetoothActivity.this);
            bluetoothRecyclerView.setAdapter(bluetoothListAdapter);
        }
        bluetoothListAdapter.setData(mList);
        if (mList.size() > 0) {
            tv_list_title.setVisibility(View.VISIBLE);
            ll_nodata.setVisibility(View.GONE);
        } else {
            // With no rows, the no-data view appears and the title is made INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            ll_nodata.setVisibility(View.VISIBLE);
            tv_list_title.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Sets each row's check mark by comparing it with the devices currently connected; an empty or
     * null list is left untouched.
     */
    private void changeLinking() {
        if(mList == null || mList.size() == 0){
            return;
        }
        //正在連線車子
        String meterName = null;
        MeterManager meterManager = MeterManager.getInstance(PersonalBluetoothActivity.this);
        if(meterManager.isConnect() && meterManager.targetDevice != null){
            String name = meterManager.targetDevice.getName();
            // Keeps the text after the first underscore and strips colons, e.g. "M_AA:BB" gives
            // "AABB"; with no underscore indexOf returns -1, so substring(0) keeps the whole name.
            meterName = name.substring(name.indexOf("_")+1,name.length()).replace(":","");
        }
        String backLight = null;
        BackLEDManager backLEDManager = BackLEDManager.getInstance(PersonalBluetoothActivity.this);
        if(backLEDManager.isConnect() && backLEDManager.targetDevice != null){
            // The back-light name loses "iMiroLED" and its colons, e.g. "iMiroLEDCC:DD" gives
            // "CCDD", which is then looked up among the row's battery IDs.
            backLight = backLEDManager.targetDevice.getName().replace("iMiroLED","").replace(":","");
        }

        //比較device和車子的List是否有同樣
        for (int i = 0; i < mList.size(); i++) {
            // Collects this row's battery IDs so the back-light name can be matched against any of
            // them.
            List<String> backLightList = new ArrayList<>();
            for (BmaBatteryBean bmaBatteryBean : mList.get(i).getBmaBatterys()) {
                backLightList.add(bmaBatteryBean.getBmaBattery());
            }
            // && binds tighter than ||, so a row is checked when the meter name equals its
            // BmaMeter, or the back-light name is in its battery list; every other row is
            // explicitly unchecked, which clears stale marks.
            if (!TextUtils.isEmpty(meterName) && meterName.equals(mList.get(i).getBmaMeter()) || !TextUtils.isEmpty(backLight) && backLightList.contains(backLight)) {//是否連接
                mList.get(i).setCheck(true);
            } else {
                mList.get(i).setCheck(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_add:
                if (UiFlowController.isRunning) {
                    showTosat(getString(R.string.In_use));
                    return;
                }
                UiFlowController.openActivity(PersonalBluetoothActivity.this, ChooseLinkingModeActivity.class);
                break;
        }
    }

    /**
     * 取回登记装置列表
     */
    private void loadBindBicycleList() {
        final U00002Req req = new U00002Req();
        final User user = new User(PersonalBluetoothActivity.this);
        user.U00002(req, new ReqCallBack<Response<U00002Data>>() {
            @Override
            public void onReqSuccess(Response<U00002Data> result) {
                Log.d("TAG", "U00002__取得已登記裝置列表 = " + new Gson().toJson(result));
                // The response list replaces the old one entirely, and updateUi then recomputes
                // the marks for it.
                mList = result.getData().getList();
                updateUi();
            }

            @Override
            public void onBusinessFailed(Response<U00002Data> result) {
                Log.d("TAG", "U00002__取得已登記裝置列表__BusinessFailed = ");
                // On either failure the previous list stays on screen and only a toast is shown.
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.d("TAG", "U00002__取得已登記裝置列表___ReqFailed = ");
                showTosat(errorMsg);
            }

        });
    }


}
