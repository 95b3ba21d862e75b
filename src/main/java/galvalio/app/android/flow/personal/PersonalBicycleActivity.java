/*
 * Shows one linked bicycle, passed in the "data" extra, and lets the signed-in user manage it.
 * prepareData compares the stored user id with the bicycle's owner id. A non-owner sees only the
 * owner in the grid, while the owner sees every other user plus a null add-tile at position 0. A
 * shared mode field switches between normal and edit mode: changeMode flips it, and the grid
 * adapter reads it on each redraw to show delete checkboxes and dim the add-tile. Requests through
 * the Bicycle module rename the bicycle, unlink it or remove checked users, and their callbacks
 * update the labels, trim the adapter list or close the screen.
 */
package galvalio.app.android.flow.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import galvalio.app.android.Bluetooth.BackLEDManager;
import galvalio.app.android.Bluetooth.ImiroBluetoothUtil;
import galvalio.app.android.Bluetooth.MeterManager;
import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.B000010Req;
import galvalio.app.android.entity.request.B00002Req;
import galvalio.app.android.entity.request.B00003Req;
import galvalio.app.android.entity.request.B00009Req;
import galvalio.app.android.entity.response.B000010Data;
import galvalio.app.android.entity.response.B00002Data;
import galvalio.app.android.entity.response.B00003Data;
import galvalio.app.android.entity.response.B00009Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.U00002Data;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.network.BasicModule;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.flow.personal.location.LocationActivity;
import galvalio.app.android.types.UserSexEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class PersonalBicycleActivity extends ImiroBasicActivity implements View.OnClickListener {

    private ImageView iv_edit;
    private ImageView iv_back;
    private CircleImageView iv_head;
    private TextView tv_serialNumber;
    private TextView tv_LinkingTime;
    private ConstraintLayout personal_bicycle_bg;
    private ImageView iv_del;
    private GridView gridView;
    private Button button;
    private ImageView iv_cancel;
    private ImageView iv_location;
    private TextView tv_bicycle_model_name;
    private TextView tv_bicycle_watermark_name;
    private TextView tv_user_name;
    private View v_masking;
    private TextView tv_user;
    private TextView tv_users_or_owner;

    /**
     * Null sentinel inserted at list index 0 to stand for the "new user" tile; the adapter's
     * helper methods skip null entries, so it never carries a check flag or an id.
     */
    private static final U00002Data.U00002DataUsersData IMG_ADD_TAG = null;
    private static int COMMOM_MODE = 0;
    private static int EDIT_MODE = 1;
    /**
     * Read by the adapter's getView and by the click handlers; after start-up only changeMode
     * writes it.
     */
    private int mode = COMMOM_MODE;

    /**
     * Network helper for the bicycle requests; each result comes back through the ReqCallBack
     * passed with it.
     */
    private Bicycle bicycle = new Bicycle(this);
    private GVAdapter adapter;
    private String UserId;
    /**
     * Bicycle record from the launching intent; every request on this screen sends its serial
     * number.
     */
    U00002Data.U00002DataListData data = null;

    @Override
    protected void getIntentParams() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            data = (U00002Data.U00002DataListData) extras.getSerializable("data");
        }
        // The screen finishes when no "data" extra was supplied, since every later step reads
        // fields of this record.
        if (data == null) {
            finish();
        }
    }


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personalbicycle);
        reSetSystemBarHeight();
        personal_bicycle_bg = findViewById(R.id.personal_bicycle_bg);
        gridView = findViewById(R.id.gridview);
        iv_edit = findViewById(R.id.iv_edit);
        iv_back = findViewById(R.id.iv_back);
        iv_head = findViewById(R.id.iv_head);
        iv_del = findViewById(R.id.iv_del);
        iv_cancel = findViewById(R.id.iv_cancel);
        iv_location = findViewById(R.id.iv_location);
        button = findViewById(R.id.button);
        tv_users_or_owner = findViewById(R.id.tv_users_or_owner);
        tv_LinkingTime = findViewById(R.id.tv_LinkingTime);
        tv_serialNumber = findViewById(R.id.tv_serialNumber);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user = findViewById(R.id.tv_user);
        v_masking = findViewById(R.id.v_masking);
        tv_bicycle_model_name = findViewById(R.id.tv_bicycle_model);
        tv_bicycle_watermark_name = findViewById(R.id.tv_bicycle_Model);
        // All seven listeners route to onClick, which switches on the view id.
        iv_back.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        button.setOnClickListener(this);
        iv_location.setOnClickListener(this);
        v_masking.setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        String userName = PreferencesUtil.getUserName(this);
        if (!TextUtils.isEmpty(userName)) {
            tv_user_name.setText(userName);
        }
        // The avatar falls back from the stored image URL, to a drawable chosen by the stored sex
        // value, to a neutral default when neither sex value matches.
        String userHead = PreferencesUtil.getUserHead(this);
        if (!TextUtils.isEmpty(userHead)) {
            Glide.with(this).load(userHead).into(iv_head);
        } else if (UserSexEnum.MALE.getValue().equals(PreferencesUtil.getUserSex(this))) {
            iv_head.setBackgroundResource(R.drawable.ic_headshot_male);
        } else if (UserSexEnum.FEMALE.getValue().equals(PreferencesUtil.getUserSex(this))) {
            iv_head.setBackgroundResource(R.drawable.ic_headshot_female);
        } else {
            iv_head.setImageResource(R.drawable.ic_headshot);
        }
        // A missing linking time shows a zero placeholder date rather than an empty label.
        tv_LinkingTime.setText(data.getLinkingTime() == null ? "0000/00/00" : data.getLinkingTime());
        tv_serialNumber.setText(data.getSerialNumber());

        List<U00002Data.U00002DataUsersData> list = new ArrayList<>();
        UserId = PreferencesUtil.getUserId(this);
        //是否是主使用者
        if (!UserId.equals(data.getOwnerId())) {
            // Non-owner branch: the delete icon is hidden and the grid lists only the owner, taken
            // from the first user whose id equals the owner id; if none matches, the grid stays
            // empty.
            iv_del.setVisibility(View.INVISIBLE);
            personal_bicycle_bg.setBackgroundResource(R.drawable.bg_link_seconduser);
            tv_user.setText(getString(R.string.users));
            tv_users_or_owner.setText(getString(R.string.owner));
            for (U00002Data.U00002DataUsersData usersData : data.getUsers()) {
                if (usersData.getId().equals(data.getOwnerId())) {
                    list.add(usersData);
                    break;
                }
            }

        } else {

            // Owner branch: the owner is left out, every other user keeps its server order, and
            // the add-tile sentinel is then inserted in front, so users [owner, A, B] become
            // [null, A, B].
            for (U00002Data.U00002DataUsersData usersData : data.getUsers()) {
                if (!usersData.getId().equals(data.getOwnerId()))
                    list.add(usersData);
            }
            list.add(0, IMG_ADD_TAG);

            personal_bicycle_bg.setBackgroundResource(R.drawable.bg_link_mainuser);
            tv_user.setText(getString(R.string.owner));
            tv_users_or_owner.setText(getString(R.string.users));

        }
        // Both labels show the same remark name; B00002 later overwrites both together.
        tv_bicycle_watermark_name.setText(data.getRemarkName(this));
        tv_bicycle_model_name.setText(data.getRemarkName(this));

        adapter = new GVAdapter(list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                U00002Data.U00002DataUsersData item = (U00002Data.U00002DataUsersData) adapter.getItem(position);
                //点击空头像表示要新增附属用户
                if (position == 0 && item == null && mode != EDIT_MODE) {
                    Intent intent = new Intent(PersonalBicycleActivity.this, NewUserActivity.class);
                    intent.putExtra("bicycleId", data.getSerialNumber());
                    startActivity(intent);
                }
                // Tapping the active user's tile outside edit mode opens the location screen for
                // that user; other users' tiles start nothing.
                if (item != null && mode != EDIT_MODE && item.getId().equals(data.getActiveUserId())) {
                    Intent intent = new Intent(PersonalBicycleActivity.this, LocationActivity.class);
                    intent.putExtra("userName", item.getName());
                    intent.putExtra("bicycleNum", data.getSerialNumber());
                    startActivity(intent);

                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode instead of closing, the same as the back icon in
        // onClick.
        if (mode == EDIT_MODE) {
            changeMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit:
                new DialogUtils(PersonalBicycleActivity.this);
                DialogUtils.Dialog_EditText(PersonalBicycleActivity.this,
                        getString(R.string.text_Change_Name),
                        getString(R.string.text_Name), new DialogUtils.InputCompleteListener() {
                            @Override
                            public void inputComplete(String inputText) {
                                // The typed name goes through B00002, which rejects emoji and
                                // changes the labels only once the server accepts it.
                                B00002(inputText);
                                adapter.notifyDataSetChanged();
                            }
                        });
                break;
            case R.id.iv_back:
                if (mode == EDIT_MODE) {
                    changeMode();
                } else {
                    finish();
                }
                break;
            case R.id.iv_del:
                // The delete icon only enters edit mode and the cancel icon only leaves it, so
                // repeated taps never toggle back.
                if (mode == COMMOM_MODE) {
                    changeMode();
                }
                break;
            case R.id.iv_cancel:
                if (mode == EDIT_MODE) {
                    changeMode();
                }
                break;
            case R.id.button:
                if (mode == EDIT_MODE) {
                    Log.d("删除副使用者", adapter.getCheckList().toString());
                    // The checked ids are collected before changeMode, because its initCheck
                    // clears every check flag; the grid leaves edit mode at once while the removal
                    // request is still pending.
                    B000010(adapter.getCheckList());
                    changeMode();
                } else {
                    // Outside edit mode the same button unlinks the bicycle, and only after the
                    // user confirms with the right-hand button.
                    new DialogUtils(PersonalBicycleActivity.this);
                    String title = getString(R.string.text_Cancel_Linking);
                    String content = getString(R.string.text_Press_Yes_to_cancel_linking);
                    String leftButtonText = getString(R.string.text_NO);
                    String rightButtonText = getString(R.string.text_YES);
                    //设置按钮文字
                    DialogUtils.SetLeftButtonText(leftButtonText);
                    DialogUtils.SetRightButtonText(rightButtonText);
                    DialogUtils.Dialog_Have_Title_TwoBtn(PersonalBicycleActivity.this, title, content, new DialogUtils.TwoButtonClickListener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            B00003();
                        }
                    });
                }
                break;
            case R.id.iv_location:
                // The header location icon passes an empty user name, unlike the grid tap, which
                // passes the active user's name.
                Intent intent = new Intent(PersonalBicycleActivity.this, LocationActivity.class);
                intent.putExtra("userName", "");
                intent.putExtra("bicycleNum", data.getSerialNumber());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 修改模式
     */
    private void changeMode() {
        // Leaving edit mode hides the cancel icon and the masking overlay and restores the unlink
        // label; entering does the reverse and relabels the button for deletion.
        if (mode == EDIT_MODE) {
            mode = COMMOM_MODE;
            iv_cancel.setVisibility(View.INVISIBLE);
            button.setText(getString(R.string.text_Cancel_Linking));
            v_masking.setVisibility(View.GONE);
        } else {
            mode = EDIT_MODE;
            iv_cancel.setVisibility(View.VISIBLE);
            button.setText(getString(R.string.text_delete));
            v_masking.setVisibility(View.VISIBLE);
        }
        // Check flags are reset on every switch, so a selection never carries into the next edit
        // session.
        adapter.initCheck();
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter over the list built in prepareData; it holds that list by reference, and null
     * entries stand for the add-tile.
     */
    private class GVAdapter extends BaseAdapter {
        private List<U00002Data.U00002DataUsersData> users;

        public GVAdapter(List<U00002Data.U00002DataUsersData> users) {
            this.users = users;
        }

        /**
         * Clears the delete flag on every real user, skipping the null add-tile.
         */
        public void initCheck() {
            for (U00002Data.U00002DataUsersData usersData : users) {
                if (usersData == null) continue;
                usersData.setCheck(false);
            }
        }

        /**
         * Returns the ids of users whose check flag is set, in list order; the list is empty when
         * nothing is checked.
         */
        public ArrayList<String> getCheckList() {
            ArrayList<String> uidList = new ArrayList<>();
            for (U00002Data.U00002DataUsersData usersData : users) {
                if (usersData == null) continue;
                if (usersData.isCheck())
                    uidList.add(usersData.getId());
            }
            return uidList;
        }

        /**
         * getIdList skips the null add-tile, so when that tile sits at position 0, an id's index
         * there plus one is its index in users. With users [null, A, B], removing B finds index 1
         * in [A, B] and removes users index 2. The id list is rebuilt for each id because every
         * removal shifts later positions; ids not present are ignored.
         */
        public void removeList(ArrayList<String> list) {

            for (String id : list) {
                if (getIdList().contains(id)) {
                    int n = getIdList().indexOf(id) + 1;
                    if (n > 0) {
                        users.remove(n);
                    }
                }
            }
            // One refresh after all removals redraws the grid from the trimmed list.
            adapter.notifyDataSetChanged();
        }

        /**
         * Ids of real users in list order, without the add-tile, used by removeList for index
         * lookups.
         */
        public ArrayList<String> getIdList() {
            ArrayList<String> IdList = new ArrayList<>();
            for (U00002Data.U00002DataUsersData usersData : users) {
                if (usersData == null) continue;
                IdList.add(usersData.getId());
            }
            return IdList;
        }

        @Override
        public int getCount() {
            // A null list yields an empty grid instead of an exception.
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; nothing here relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //加载布局为一个视图
            ViewHolder viewHolder = null;
            // May be null for the add-tile, so every branch below checks for it before reading
            // fields.
            final U00002Data.U00002DataUsersData usersData = users.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.view_personalbicycle_gridview_itme, parent, false);
                viewHolder.imageView = convertView.findViewById(R.id.iv_img);
                viewHolder.imageViewBack = convertView.findViewById(R.id.iv_head_back);
                viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
                viewHolder.del_checkbox = convertView.findViewById(R.id.del_checkBox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // For a real user, marks whether this is the active user, who is highlighted and never
            // gets a delete checkbox; for the add-tile, it marks whether the tile is tappable.
            boolean isEnabled = true;
            if (usersData != null) {
                if (TextUtils.isEmpty(usersData.getHead())) {
                    viewHolder.imageView.setImageResource(R.drawable.ic_headshot);
                    viewHolder.tv_name.setText(usersData.getName());
                } else {

                    // Head paths are turned into full URLs by BasicModule before loading; an empty
                    // head shows the default drawable instead.
                    Glide.with(PersonalBicycleActivity.this).load(BasicModule.getImageUrl(usersData.getHead())).into(viewHolder.imageView);
                    viewHolder.tv_name.setText(usersData.getName());
                }
                // A user with an empty id is never treated as active, even if the active id is
                // also empty.
                isEnabled = !TextUtils.isEmpty(usersData.getId()) && usersData.getId().equals(data.getActiveUserId());
                if (isEnabled) {
                    viewHolder.imageViewBack.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imageViewBack.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.imageView.setImageResource(R.drawable.btn_add_user);
                viewHolder.tv_name.setText(getString(R.string.new_user));
                viewHolder.imageViewBack.setVisibility(View.INVISIBLE);
                // The add-tile is disabled in edit mode, so adding a user cannot start while
                // deletions are being chosen.
                isEnabled = mode != EDIT_MODE;
                convertView.setEnabled(isEnabled);
            }
            // A fresh listener is set on every bind, before setChecked below, so a recycled
            // checkbox writes to the item now shown rather than the one it showed earlier; on the
            // add-tile the listener does nothing.
            viewHolder.del_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (usersData != null) {
                        usersData.setCheck(isChecked);
                    }
                }
            });

            // In edit mode the add-tile is dimmed to 30% opacity, and checkboxes appear only on
            // non-active users, each restored from its stored flag.
            if (mode == EDIT_MODE) {
                if (usersData == null) {
                    convertView.setAlpha(0.3f);
                } else {
                    convertView.setAlpha(1f);
                }
                if (usersData != null&&!isEnabled) {
                    viewHolder.del_checkbox.setVisibility(View.VISIBLE);
                    viewHolder.del_checkbox.setChecked(usersData.isCheck());
                } else {
                    viewHolder.del_checkbox.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.del_checkbox.setVisibility(View.INVISIBLE);
                convertView.setAlpha(1f);
            }
            return convertView;
        }

        /**
         * Caches the row's child views in the row tag, so recycled rows skip repeated findViewById
         * calls.
         */
        private class ViewHolder {//用来解决效率问题
            CircleImageView imageView;
            CircleImageView imageViewBack;
            AppCompatTextView tv_name;
            CheckBox del_checkbox;
        }
    }

    private void B00009() {
        B00009Req req = new B00009Req();
        req.setSerialNumber(data.getSerialNumber());
        bicycle.B00009(req, new ReqCallBack<Response<B00009Data>>() {
            @Override
            public void onReqSuccess(Response<B00009Data> result) {
                showTosat(result.getStatus() + "B00009");
            }

            @Override
            public void onBusinessFailed(Response<B00009Data> result) {
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    /**
     * 设置备注名
     */
    private void B00002(final String inputText) {
        // A name containing emoji is rejected with a toast before any request is sent.
        if (StringUtils.emojiStr(inputText)) {
            showTosat(R.string.no_allowed_emoji);
            return;
        }
        String serialNumber = data.getSerialNumber();
        B00002Req req = new B00002Req();
        req.setSerialNumber(serialNumber);
        req.setRemarkName(inputText);
        bicycle.B00002(req, new ReqCallBack<Response<B00002Data>>() {
            @Override
            public void onReqSuccess(Response<B00002Data> result) {
                // The labels change only after the server accepts the name; a failure shows the
                // server message or the request error instead.
                tv_bicycle_model_name.setText(inputText);
                tv_bicycle_watermark_name.setText(inputText);
            }

            @Override
            public void onBusinessFailed(Response<B00002Data> result) {
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    /**
     * 解绑
     */
    private void B00003() {
        // Unlinking is refused with a toast while UiFlowController reports a running flow.
        if (UiFlowController.isRunning) {
            showTosat(getString(R.string.In_use));
            return;
        }
        String serialNumber = data.getSerialNumber();
        B00003Req req = new B00003Req();
        req.setSerialNumber(serialNumber);
        bicycle.B00003(req, new ReqCallBack<Response<B00003Data>>() {
            @Override
            public void onReqSuccess(Response<B00003Data> result) {
                // On success the screen closes and shows the server message. If checkMeterConnect
                // or checkBatteryConnect reports a connection, that device is disconnected through
                // MeterManager or BackLEDManager.
                finish();
                showTosat(result.getMsg());
                if (ImiroBluetoothUtil.checkMeterConnect(PersonalBicycleActivity.this)) {
                    MeterManager.getInstance(PersonalBicycleActivity.this).disconnectDevice();
                }
                if (ImiroBluetoothUtil.checkBatteryConnect(PersonalBicycleActivity.this)) {
                    BackLEDManager.getInstance(PersonalBicycleActivity.this).disconnectDevice();
                }
            }

            @Override
            public void onBusinessFailed(Response<B00003Data> result) {
                // Business failures show the status followed by the message, joined by a colon.
                showTosat(result.getStatus() + ":" + result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    /**
     * 删除副使用者
     */
    private void B000010(final ArrayList<String> DelUserIdList) {
        // Every checked id goes in one request.
        B000010Req req = new B000010Req();
        req.setUserIds(DelUserIdList);
        bicycle.B000010(req, new ReqCallBack<Response<B000010Data>>() {
            @Override
            public void onReqSuccess(Response<B000010Data> result) {
                // The local list is trimmed only on success, so after a failed request the users
                // stay in the grid.
                adapter.removeList(DelUserIdList);
                Log.d("删除副使用者", result.getStatus() + "-----" + DelUserIdList.toString());
            }

            @Override
            public void onBusinessFailed(Response<B000010Data> result) {
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }
}
