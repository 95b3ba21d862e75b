/*
 * Shows the user's system messages in a swipeable list, loading them 20 at a time through the
 * S00005 request and sending each read or delete through S00006. refreshList and loadMoreList set
 * pageNum and the isLoading flag before S00005 runs. Its callbacks fill mDataList, clear the flag
 * and step the page back on failure. Row clicks, swipe deletes and the edit dialog change
 * mDataList first, refresh the adapter and then tell the server. Each change rewrites a "readAll"
 * preference, which ends up true when some message in mDataList is unread and false otherwise. A
 * push broadcast, listened for between initLayout and onDestroy, starts a fresh page-1 load.
 */
package galvalio.app.android.flow.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.LeftSwipeMenuRecyclerView;
import galvalio.app.android.common.OnItemActionListener;
import galvalio.app.android.common.RVAdapter;
import galvalio.app.android.entity.request.S00005Req;
import galvalio.app.android.entity.request.S00006Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.S00005Data;
import galvalio.app.android.entity.response.S00006Data;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.types.SystemEditMessageTypeEnum;
import galvalio.app.android.types.SystemMessageIdEnum;
import galvalio.app.android.types.SystemTypeEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.scroll.OnRcvScrollListener;

import java.util.ArrayList;
import java.util.List;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**   通知中心
 */
public class PersonalNotificationCenterActivity extends ImiroBasicActivity implements View.OnClickListener {
    /**
     * Network helper bound to this activity; it sends both the S00005 and the S00006 requests.
     */
    private galvalio.app.android.flow.network.System system = new galvalio.app.android.flow.network.System(this);
    /**
     * Static, so every instance of the activity shares this value and it outlives any one screen.
     * refreshList resets it to 1 and loadMoreList advances it before each request.
     */
    public static int pageNum = 1;
    /**
     * Sent as the page size of every S00005 request.
     */
    public static final int pageSize = 20;
    public LeftSwipeMenuRecyclerView mSideslipControls;
    public RVAdapter adapter;
    /**
     * The adapter holds this same list object, so it is changed in place and each change is
     * followed by notifyDataSetChanged.
     */
    private List<S00005Data.S00005DataList> mDataList = new ArrayList<>();
    /**
     * Holds the last response that carried at least one message.
     */
    private S00005Data s5Data;
    /**
     * Texts for the edit dialog in the order read all, delete all, cancel; prepareData fills it.
     */
    private List<String> mDialogList = new ArrayList<>();
    /**
     * Reloads page 1 whenever a broadcast with UiFlowController.PUSH_BR_ACTION arrives. If a load
     * is already in flight, refreshList returns without doing anything.
     */
    BroadcastReceiver pushBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };
    private ImageView iv_edit;
    /**
     * Set by refreshList and loadMoreList and cleared by every S00005 callback, so at most one
     * message request is in flight.
     */
    private boolean isLoading = false;

    @Override
    protected void getIntentParams() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personalnotificationcenter);
        mSideslipControls = findViewById(R.id.rv);
        iv_edit = findViewById(R.id.iv_edit);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        mSideslipControls.setLayoutManager(new LinearLayoutManager(this));
        // The adapter and the activity read the same mDataList object.
        adapter = new RVAdapter(this, mDataList);
        mSideslipControls.setAdapter(adapter);
        mSideslipControls.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void OnItemTop(int position) {

            }

            @Override
            public void OnItemClick(int position) {
                S00005Data.S00005DataList mBean = mDataList.get(position);
                // The read is sent to the server and shown at once, without waiting for a reply.
                S00006(SystemEditMessageTypeEnum.READ.getValuse(), mBean.getId());
                mDataList.get(position).setIsRead(1);
                adapter.notifyDataSetChanged();
                // The message type decides what a click does. Types whose branch is empty are only
                // marked read.
                if (SystemTypeEnum.BIKEAUTH.getValue().equals(mBean.getType())) {
                    doAuth(mBean);
                } else if (SystemTypeEnum.BLUETOOTHCONNECTION.getValue().equals(mBean.getType())) {

                } else if (SystemTypeEnum.NOR.getValue().equals(mBean.getType())) {
                    String mUrl = mBean.getExt().getNor().getUrl();
                    // Only addresses starting with "http" are opened, which lets both http and
                    // https through. A null or any other value does nothing.
                    if (mUrl != null && mUrl.startsWith("http")) {
                        Uri uri = Uri.parse(mUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                } else if (SystemTypeEnum.TROUBLE.getValue().equals(mBean.getType())) {

                }
                // The loop writes true and returns at the first unread item; if every item is
                // read, its last write leaves false. Example: items that are read, unread, read
                // give false, then true, then the method returns.
                for (S00005Data.S00005DataList md : mDataList) {
                    if (md.getIsRead() != 1) {
                        PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", true);
                        return;
                    } else if (md.getIsRead() == 1) {
                        PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", false);
                    }
                }

            }

            @Override
            public void OnItemEdit(int position) {

            }

            @Override
            public void OnItemDelete(int position) {
                // The id is read before the row is removed, because removal shifts every later
                // position down by one.
                String msgId = mDataList.get(position).getId();
                S00006(SystemEditMessageTypeEnum.DELETE.getValuse(), msgId);
                mDataList.remove(position);
                adapter.notifyDataSetChanged();
                // Same "readAll" rule as in OnItemClick. Deleting the last item writes false.
                PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", false);
                for (S00005Data.S00005DataList md : mDataList) {
                    if (md.getIsRead() != 1) {
                        PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", true);
                        return;
                    } else if (md.getIsRead() == 1) {
                        PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", false);
                    }
                }
            }
        });
        // Reaching the bottom of the list asks for the next page.
        mSideslipControls.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                loadMoreList();
            }
        });
        // The first load runs before the receiver is registered. onDestroy unregisters the
        // receiver registered here.
        refreshList();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UiFlowController.PUSH_BR_ACTION);
        registerReceiver(pushBroadcastReceiver,filter);
    }

    private void refreshList() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Page 1 makes the S00005 success callback clear the list before adding.
        pageNum = 1;
        S00005();
    }

    private void loadMoreList() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Example: with page 2 shown this sends 3, and if that request fails pageNum goes back to
        // 2.
        pageNum++;
        S00005();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initLayout.
        unregisterReceiver(pushBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void prepareData() {
        mDialogList.add(getResources().getString(R.string.readAll));
        mDialogList.add(getResources().getString(R.string.deleteAll));
        mDialogList.add(getResources().getString(R.string.text_Cancel));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_edit:
                // With no messages the dialog is not shown at all.
                if (mDataList == null || mDataList.size() == 0) {
                    return;
                }
                // MakePhoto marks every message read and SelectPhotos removes every message. Each
                // sends a single S00006 call with the ALL id rather than one call per message.
                DialogUtils.Dialog_Buttom(PersonalNotificationCenterActivity.this, mDialogList, new DialogUtils.PhotoeventsListener() {

                    @Override
                    public void MakePhoto(boolean btn) {
                        //全部已读
                        for (S00005Data.S00005DataList md : mDataList) {
                            md.setIsRead(1);
                        }
                        adapter.notifyDataSetChanged();
                        S00006(SystemEditMessageTypeEnum.READ.getValuse(), SystemMessageIdEnum.ALL.getValuse());
                        showTosat(getString(R.string.readAll));
                        // No unread message remains, so the readAll rule gives false.
                        PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", false);
                    }

                    @Override
                    public void SelectPhotos(boolean btn) {
                        //全部删除
                        mDataList.clear();
                        adapter.notifyDataSetChanged();
                        S00006(SystemEditMessageTypeEnum.DELETE.getValuse(), SystemMessageIdEnum.ALL.getValuse());
                        showTosat(getString(R.string.removeSuccess));
                        PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", false);
                    }
                });
                break;
        }
    }

    //消息中心查询
    private void S00005() {
        // Builds the request from the shared pageNum and pageSize, both sent as strings, e.g. "2"
        // and "20" for the second page.
        S00005Req req = new S00005Req();
        req.setPageSize(String.valueOf(pageSize));
        req.setPageNum(String.valueOf(pageNum));
        system.S00005(req, new ReqCallBack<Response<S00005Data>>() {
            @Override
            public void onReqSuccess(Response<S00005Data> result) {
                // A missing body, a missing list or an empty list counts as no data. In that case
                // mDataList stays as it was, even for page 1, and only isLoading is cleared.
                boolean hasData = result.getData() != null &&
                        result.getData().getList() != null &&
                        result.getData().getList().size() > 0;
                if (hasData) {
                    // Page 1 replaces the list; later pages are appended after the rows already
                    // shown.
                    if (pageNum == 1) {
                        mDataList.clear();
                    }
                    mDataList.addAll(result.getData().getList());
                    s5Data = result.getData();
                    adapter.notifyDataSetChanged();
                    // false is written first and the loop writes true for any unread item, so
                    // "readAll" follows the loaded items.
                    PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", false);
                    for (S00005Data.S00005DataList md : mDataList) {
                        if (md.getIsRead() != 1) {
                            PreferencesUtil.putBoolean(PersonalNotificationCenterActivity.this, "readAll", true);
                        }
                    }
                }
                isLoading = false;
            }

            @Override
            public void onBusinessFailed(Response<S00005Data> result) {
                // A failed later page is asked for again at the next scroll to the bottom.
                if (pageNum > 1) {
                    pageNum--;
                }
                isLoading = false;
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Same rollback as in onBusinessFailed, here for when the request itself fails.
                if (pageNum > 1) {
                    pageNum--;
                }
                isLoading = false;
            }
        });
    }

    //消息编辑接口
    private void S00006(String type, String msgId) {
        // type is a SystemEditMessageTypeEnum value. msgId is either one message id or the ALL id.
        // The results of this request are not used.
        S00006Req req = new S00006Req();
        // type selects read or delete, and msg names the target message.
        req.setType(type);
        req.setMsg(msgId);
        system.S00006(req, new ReqCallBack<Response<S00006Data>>() {
            @Override
            public void onReqSuccess(Response<S00006Data> result) {

            }

            @Override
            public void onBusinessFailed(Response<S00006Data> result) {
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
    }
}
