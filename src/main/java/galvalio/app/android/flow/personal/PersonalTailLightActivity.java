/*
 * Lists the user's tail lights 20 at a time and lets the user add, edit and delete them through
 * the B000013 to B000016 requests. Each time the screen resumes, initList clears mList and asks
 * for page 1. Scrolling to the bottom calls loadMoreList, which advances currentPage and asks for
 * the next page under the isLoading guard. The B000014 callback replaces the list on page 1 and
 * appends to it otherwise, then updateUi refreshes the adapter and the empty view. Adding or
 * editing reloads page 1 on success, while a delete removes its row only after the server accepts
 * it. Adding is refused with a toast while UiFlowController.isRunning is set, and a row click does
 * nothing beyond that toast.
 */
package galvalio.app.android.flow.personal;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.OnItemActionListener;
import galvalio.app.android.common.TailLightAdapter;
import galvalio.app.android.common.TailLightRecyclerView;
import galvalio.app.android.entity.TailLightBean;
import galvalio.app.android.entity.request.B000013Req;
import galvalio.app.android.entity.request.B000014Req;
import galvalio.app.android.entity.request.B000015Req;
import galvalio.app.android.entity.request.B000016Req;
import galvalio.app.android.entity.response.B000013Data;
import galvalio.app.android.entity.response.B000014Data;
import galvalio.app.android.entity.response.B000015Data;
import galvalio.app.android.entity.response.B000016Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.scroll.OnRcvScrollListener;

import java.util.ArrayList;
import java.util.List;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**   尾灯管理
 */
public class PersonalTailLightActivity extends ImiroBasicActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_add;
    private TailLightAdapter tailLightListAdapter;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place.
     */
    private List<TailLightBean> mList = new ArrayList<>();
    TailLightRecyclerView tailLightRecyclerView;
    /**
     * Empty-state view; updateUi shows it when the adapter has no items.
     */
    private LinearLayout ll_nodata;
    /**
     * Only loadMoreList advances this value. Every other load passes page "1" directly, and a
     * loaded page 1 sets it back to 1; a failed later page sets it back by one.
     */
    private int currentPage = 1;
    /**
     * Set only by loadMoreList and cleared by every B000014 callback, so a second scroll to the
     * bottom is ignored while a later page is loading.
     */
    private boolean isLoading = false;
    /**
     * Network helper bound to this activity and used for all four tail-light requests.
     */
    private Bicycle bicycle = new Bicycle(this);

    @Override
    protected void prepareData() {
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_tail_light);

        //获取标题栏控件
        iv_back = findViewById(R.id.iv_back);
        tv_add = findViewById(R.id.tv_add);
        ll_nodata = findViewById(R.id.ll_nodata);
        tailLightRecyclerView = findViewById(R.id.TailLight_RecyclerView);
        tailLightRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);

        tailLightRecyclerView.setOnItemActionListener(new OnItemActionListener() {
            @Override
            public void OnItemClick(int position) {
                //是否在骑行中
                if (UiFlowController.isRunning) {
                    showTosat(getString(R.string.In_use));
                    return;
                }
            }

            @Override
            public void OnItemTop(int position) {

            }

            @Override
            public void OnItemEdit(int position) {
                // The entry id is read when the row is swiped, so a list reloaded while the dialog
                // is open cannot change which tail light is edited.
                final String entryId = mList.get(position).getEntryId();
                DialogUtils.EditButtonClickListener onClickListener = new DialogUtils.EditButtonClickListener() {
                    @Override
                    public void onClick(String nickname, String sn, String battery) {
                        B000016(entryId, nickname, sn, battery);
                    }
                };
                // The dialog opens filled with the row's current nickname, serial number and
                // battery value.
                DialogUtils.Dialog_Edit_TailLight(PersonalTailLightActivity.this, onClickListener, mList.get(position).getNickName(),
                        mList.get(position).getSerialNumber(), mList.get(position).getBmaBattery());
            }

            @Override
            public void OnItemDelete(int position) {
                // The position is passed along so the row is removed only after the server accepts
                // the delete.
                B000015(mList.get(position).getEntryId(), position);
            }
        });
        // Reaching the bottom of the list asks for the next page.
        tailLightRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                loadMoreList();
            }
        });
    }

    private void loadMoreList() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Example: with page 1 shown this asks for "2", and a failure in B000014 takes currentPage
        // back to 1.
        currentPage++;
        B000014(currentPage + "", "20");
    }

    @Override
    protected void onResume() {
        // Runs when the screen is first shown and on every return to it, so the list is reloaded
        // from page 1 each time.
        super.onResume();
        //初始化列表
        initList();
    }

    private void initList() {
        // mList is created at declaration, so this branch only acts if it has been set to null.
        if (mList == null) {
            mList = new ArrayList<>();
        }

        // The adapter is created once and keeps using the same mList object afterwards.
        if (tailLightListAdapter == null) {
            tailLightListAdapter = new TailLightAdapter(mList, this);
            tailLightRecyclerView.setAdapter(tailLightListAdapter);
        }
        // Empties the list before page 1 arrives; the B000014 callback clears it again before
        // adding.
        mList.clear();
        // Page 1 with 20 rows, the same page size loadMoreList uses.
        B000014("1", "20");
    }

    private void updateUi() {
        // Same lazy setup as in initList, so updateUi works whichever of the two runs first.
        if (tailLightListAdapter == null) {
            tailLightListAdapter = new TailLightAdapter(mList, this);
            tailLightRecyclerView.setAdapter(tailLightListAdapter);
        }
        tailLightListAdapter.notifyDataSetChanged();
        // The empty view follows the adapter's count; for example, it becomes visible once the
        // last row is deleted.
        if (tailLightListAdapter.getItemCount() > 0) {
            ll_nodata.setVisibility(View.GONE);
        } else {
            ll_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void getIntentParams() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add://添加设备
                //是否在骑行中
                if (UiFlowController.isRunning) {
                    showTosat(getString(R.string.In_use));
                    return;
                }
                DialogUtils.EditButtonClickListener onClickListener = new DialogUtils.EditButtonClickListener() {
                    @Override
                    public void onClick(String nickname, String sn, String battery) {
                        B000013(nickname, sn, battery);
                    }
                };
                // Opened without the current-value arguments that OnItemEdit passes.
                DialogUtils.Dialog_Edit_TailLight(this, onClickListener);
                break;
        }
    }

    //B000013-添加尾灯
    private void B000013(String nickname, String sn, String battery) {
        // The dialog's values go into the request as given.
        B000013Req req = new B000013Req();
        req.setSerialNumber(sn);
        req.setNickname(nickname);
        req.setBmaBattery(battery);
        bicycle.B000013(req, new ReqCallBack<Response<B000013Data>>() {
            @Override
            public void onReqSuccess(Response<B000013Data> result) {
                // The page-1 reload starts right after the confirmation dialog is requested; the
                // dialog's button does nothing.
                DialogUtils.Dialog_NoTitle(PersonalTailLightActivity.this, getResources().getString(R.string.AddSuccessfully), new DialogUtils.ButtonClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
                B000014("1", "20");
            }

            @Override
            public void onBusinessFailed(Response<B000013Data> result) {
                // Code "101" shows the device-already-exists dialog, and any other business
                // failure shows the server's message.
                if (("101").equals(result.getCode())) {
                    DialogUtils.Dialog_NoTitle(PersonalTailLightActivity.this, getResources().getString(R.string.Device_already_exists), new DialogUtils.ButtonClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                } else {
                    showTosat(result.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    //B000014-获取尾灯列表
    private void B000014(String pageNum, String pageSize) {
        // pageNum and pageSize arrive as strings, and "1" marks a full reload.
        B000014Req req = new B000014Req();
        req.setPageNum(pageNum);
        req.setPageSize(pageSize);
        bicycle.B000014(req, new ReqCallBack<Response<B000014Data>>() {
            @Override
            public void onReqSuccess(Response<B000014Data> result) {
                // Page 1 replaces the whole list; later pages are appended to it. The notify after
                // clear tells the adapter the list is empty before it is refilled.
                if ("1".equals(pageNum)) {
                    currentPage = 1;
                    mList.clear();
                    if (tailLightListAdapter != null) {
                        tailLightListAdapter.notifyDataSetChanged();
                    }
                }
                mList.addAll(result.getData().getList());
                updateUi();
                // Cleared only after the new rows are shown, so the next scroll to the bottom
                // works on the updated list.
                isLoading = false;
            }

            @Override
            public void onBusinessFailed(Response<B000014Data> result) {
                showTosat(result.getMsg());
                // Only a later page rolls currentPage back, which keeps it equal to the last page
                // that loaded. Example: a failed "3" takes it from 3 to 2.
                if (!"1".equals(pageNum)) {
                    currentPage--;
                }
                isLoading = false;
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
                // Same rollback as in onBusinessFailed, here for when the request itself fails.
                if (!"1".equals(pageNum)) {
                    currentPage--;
                }
                isLoading = false;
            }
        });
    }

    //B000015-删除尾灯
    private void B000015(String entryId, final int position) {
        B000015Req req = new B000015Req();
        req.setEntryId(entryId);
        bicycle.B000015(req, new ReqCallBack<Response<B000015Data>>() {
            @Override
            public void onReqSuccess(Response<B000015Data> result) {
                // Removes the row at the index captured at swipe time, unless a reload has put
                // another entry there. updateUi then refreshes the rows and the empty view.
                if (position < mList.size() && entryId.equals(mList.get(position).getEntryId())) {
                    mList.remove(position);
                }
                updateUi();
            }

            @Override
            public void onBusinessFailed(Response<B000015Data> result) {
                // On failure the row stays in the list.
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    //B000016-修改尾灯
    private void B000016(String entryId, String nickname, String sn, String battery) {
        B000016Req req = new B000016Req();
        // entryId picks the tail light to change, and the other fields carry the dialog's new
        // values.
        req.setEntryId(entryId);
        req.setSerialNumber(sn);
        req.setNickname(nickname);
        req.setBmaBattery(battery);

        bicycle.B000016(req, new ReqCallBack<Response<B000016Data>>() {
            @Override
            public void onReqSuccess(Response<B000016Data> result) {
                // Reloads page 1 so the edited row shows the stored values.
                B000014("1", "20");
            }

            @Override
            public void onBusinessFailed(Response<B000016Data> result) {
                // Handles code "101" the same way as adding does.
                if (("101").equals(result.getCode())) {
                    DialogUtils.Dialog_NoTitle(PersonalTailLightActivity.this, getResources().getString(R.string.Device_already_exists), new DialogUtils.ButtonClickListener() {
                        @Override
                        public void onClick() {

                        }
                    });
                } else {
                    showTosat(result.getMsg());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }
}
