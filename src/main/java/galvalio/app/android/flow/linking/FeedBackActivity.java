/*
 * Feedback form that collects text, a contact field and up to five photos shown in a grid. list
 * holds the photo file paths in grid order, with the IMG_ADD_TAG marker as the last tile for
 * adding more. The camera or gallery returns through onActivityResult, which swaps the marker for
 * a compressed copy's path and appends the marker again until the list is full. On submit,
 * existing files are uploaded through S00001 and their returned URLs are sent with the text
 * through S00002; with no photos, S00002 is sent directly. The submit button is enabled only while
 * both text fields are non-empty.
 */
package galvalio.app.android.flow.linking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.ImageTool;
import galvalio.app.android.entity.request.S00001Req;
import galvalio.app.android.entity.request.S00002Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.S00001Data;
import galvalio.app.android.entity.response.S00002Data;
import galvalio.app.android.types.FileTypeEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.OpenCameraUtils;
import galvalio.app.android.utils.StringUtils;
import galvalio.app.android.utils.ZipFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jh.app.android.basiclibrary.network.ReqCallBack;
import jh.app.android.basiclibrary.utils.PermissionsGetter;

public class FeedBackActivity extends ImiroBasicActivity implements View.OnClickListener, TextWatcher {
    private EditText edt_text;
    private EditText edt_email;
    private Button bt_submit;
    private ImageView iv_back;
    private ImageView tv_close;
    private TextView tv_number;
    private TextView tv_title;
    private GridView gridView;
    private GVAdapter adapter;
    /**
     * Photo counter shown as "n/5"; it goes up on each returned photo and down on each delete.
     */
    private int number = 0;
    /**
     * Labels for the add-photo dialog, in the order take photo, select photos, cancel.
     */
    private List<String> Choose_photos = new ArrayList<>();
    /**
     * Labels for the dialog on an existing photo, in the order review, delete, cancel; the same
     * listener methods map to review and delete.
     */
    private List<String> Check_the_delete = new ArrayList<>();
    /**
     * Read from the "state" extra, default 2; it picks the title text and whether the close button
     * shows.
     */
    private int state;
    /**
     * Grid contents: photo paths followed by IMG_ADD_TAG, so the marker is the last entry and the
     * add tile.
     */
    private List<String> list;
    /**
     * Marker entry that GVAdapter draws as the add button instead of a thumbnail.
     */
    private static final String IMG_ADD_TAG = "a";
    /**
     * Counts the add tile too, so six entries means five photos, which matches the "/5" counter
     * and the maximum-five message.
     */
    private static final int IMG_COUNT = 6;
    private galvalio.app.android.flow.network.System system = new galvalio.app.android.flow.network.System(this);
    private List<File> photofiles = new ArrayList<>();
    /**
     * Image URLs returned by the upload; it is cleared at the start of every submit and sent with
     * the feedback.
     */
    private List<String> images = new ArrayList<>();
    public String path;
    private String contact;
    private String detailed;
    private boolean hasPermission = false; //判斷是否有拍照權限


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_feedback);
        // Sets hasPermission from the camera and storage permissions; grid taps are refused while
        // it is false.
        checkPermissions();
        gridView = findViewById(R.id.gridview);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_close = findViewById(R.id.tv_close);
        tv_close.setOnClickListener(this);
        edt_text = findViewById(R.id.edt_text);
        edt_text.setOnClickListener(this);
        edt_text.addTextChangedListener(this);
        edt_email = findViewById(R.id.edt_Email);
        edt_email.setOnClickListener(this);
        edt_email.addTextChangedListener(this);
        tv_number = findViewById(R.id.tv_number);
        bt_submit = findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);

        // Values other than 0, 1 or 2 keep the layout's default title and close-button visibility.
        state = getIntent().getIntExtra("state", 2);
        if (state == 0) {
            tv_close.setVisibility(View.VISIBLE);
            tv_title.setText(getString(R.string.text_enter_your_code));
        } else if (state == 1) {
            tv_title.setText(getString(R.string.SubmitFeedback));

            tv_close.setVisibility(View.GONE);
        } else if (state == 2) {
            tv_title.setText(getString(R.string.Feedback_Help));
            tv_close.setVisibility(View.VISIBLE);
        }
        initData();
        // Sets the first enabled state of the submit button from whatever the two fields hold at
        // this point.
        changeButtonState();

    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void getIntentParams() {

    }

    /**
     * Any non-empty text counts, so a field holding only spaces still enables the button.
     */
    public void changeButtonState() {
        if (!(edt_text.getText().toString()).equals("") && !(edt_email.getText().toString()).equals("")) {
            bt_submit.setEnabled(true);
        } else {
            bt_submit.setEnabled(false);
        }
    }

    /**
     * 選擇上傳圖片初始化陣列數據
     */
    private void initData() {
        Choose_photos.add(getString(R.string.text_make_photo));
        Choose_photos.add(getString(R.string.text_select_photos));
        Choose_photos.add(getString(R.string.text_Cancel));
        Check_the_delete.add(getString(R.string.text_review));
        Check_the_delete.add(getString(R.string.text_delete));
        Check_the_delete.add(getString(R.string.text_Cancel));
        // Starts the grid with the marker alone, so the first view is a single add tile.
        if (list == null) {
            list = new ArrayList<>();
            list.add(IMG_ADD_TAG);
        }
        adapter = new GVAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Without permission, the tap only shows a message and re-reads the permission
                // state; no dialog opens.
                if (!hasPermission) {
                    showTosat(getResources().getString(R.string.lack_permissions));
                    checkPermissions();
                    return;
                }
                // The last position is the marker tile. With six entries (five photos plus the
                // marker) it only shows the maximum-five message.
                if ((list.size() - 1) == position) {
                    if (list.size() >= IMG_COUNT) {
                        showTosat(R.string.Shoot_or_select_a_maximum_of_5);
                    } else
                        DialogUtils.Dialog_Buttom(FeedBackActivity.this, Choose_photos, new DialogUtils.PhotoeventsListener() {
                            @Override
                            public void MakePhoto(boolean isChooseItem) {
                                if (list.size() < IMG_COUNT) {
                                    OpenCameraUtils.openCamera(FeedBackActivity.this);
                                } else {
                                    showTosat(R.string.Shoot_or_select_a_maximum_of_5);
                                }
                            }

                            @Override
                            public void SelectPhotos(boolean isChooseItem) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 0 marks a gallery pick for onActivityResult.
                                startActivityForResult(intent, 0);
                            }
                        });
                } else {
                    DialogUtils.Dialog_Buttom(FeedBackActivity.this, Check_the_delete, new DialogUtils.PhotoeventsListener() {
                        @Override
                        public void MakePhoto(boolean isChooseItem) {
                            // Review opens the viewer with this entry's file path as the "uri"
                            // extra.
                            Intent intent = new Intent(FeedBackActivity.this, PictureBrowseActivity.class);
                            intent.putExtra("uri", list.get(position));
                            startActivity(intent);
                        }

                        @Override
                        public void SelectPhotos(boolean isChooseItem) {
                            // Delete drops the entry at the tapped position; the marker stays
                            // last, so the add tile remains at the end.
                            removeItem(position);
                            number = number - 1;
                            tv_number.setText(String.valueOf(number + "/5"));
                            refreshAdapter();
                        }
                    });

                }
            }
        });
        refreshAdapter();
    }

    /**
     * 整理 图片数据以放入 图片列表
     */
    private void refreshAdapter() {
        // Guards against a null list or adapter before the grid is notified to redraw from list.
        if (list == null) {
            list = new ArrayList<>();
        }
        if (adapter == null) {
            adapter = new GVAdapter();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_close:
                finish();
                break;
            case R.id.bt_submit:
                contact = edt_email.getText().toString();
                detailed = edt_text.getText().toString();
                // photofiles is rebuilt and images cleared on each submit, so a repeated tap does
                // not carry over earlier files or URLs. Only entries naming an existing file are
                // collected.
                photofiles = new ArrayList<>();
                images.clear();
                for (int i = 0; i < list.size(); i++) {
                    File file = new File(list.get(i));
                    if (file.exists())
                        photofiles.add(file);
                }
                // With photos, the feedback is sent from the upload callback so images already
                // holds the returned URLs. Without photos, images goes out empty.
                if (photofiles.size() > 0) {
                    uploadPhotos();
                } else
                    submitFeedback(detailed, contact);
                break;

        }
    }

    /**
     * Uploads every collected file in one request tagged with the feedback file type. The feedback
     * itself is sent only from the success callback, so an upload failure leaves it unsent.
     */
    private void uploadPhotos() {

        S00001Req filesReq = new S00001Req();

        filesReq.setFiles(photofiles);
        filesReq.setType(FileTypeEnum.FEEDBACK.getValue());
        system.S00001(filesReq, new ReqCallBack<Response<S00001Data>>() {
            @Override
            public void onReqSuccess(Response<S00001Data> result) {
                // This message covers the upload; submitFeedback shows its own when the feedback
                // is accepted.
                showTosat(getString(R.string.Submit_Successful));
                // URLs are copied in the order the server returns them, and that order is what
                // goes out in the feedback request.
                for (int i = 0; i < result.getData().getUrls().size(); i++) {
                    images.add((result.getData().getUrls().get(i)));
                }
                submitFeedback(detailed, contact);
                Log.e("TAG", "S00001Data: " + result.getData().getUrls());
            }

            @Override
            public void onBusinessFailed(Response<S00001Data> response) {
                showTosat(response.getMsg());
                Log.e("TAG", "onBusinessFailed: " + response.getMsg());

            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });

    }

    /**
     * 意見反饋
     *
     * @param detailed 反饋文本
     * @param contact  聯絡方式
     */
    private void submitFeedback(String detailed, String contact) {
        // Text that StringUtils.emojiStr flags stops the submission with a message, and no request
        // is sent.
        if(StringUtils.emojiStr(detailed)){
            showTosat(getResources().getString(R.string.no_allowed_emoji));
            return;
        }
        S00002Req s00002Req = new S00002Req();
        s00002Req.setDetail(detailed);
        s00002Req.setContact(contact);
        // images is empty when there were no photos, because submit cleared it and no upload ran.
        s00002Req.setImages(images);

        Log.e("TAG", "S00002: " + images);
        system.S00002(s00002Req, new ReqCallBack<Response<S00002Data>>() {
            @Override
            public void onReqSuccess(Response<S00002Data> result) {
                showTosat(getString(R.string.Submit_Successful));
                Log.e("TAG", "S00002Data: " + result.getData().toString());
                // The screen closes only on success; both failure paths keep the form and its
                // contents for another try.
                finish();
            }

            @Override
            public void onBusinessFailed(Response<S00002Data> response) {
                showTosat(response.getMsg());

            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    /**
     * 適配器
     */
    private class GVAdapter extends BaseAdapter {

        /**
         * One tile per list entry, the marker included; getItem and getItemId return fixed
         * placeholder values.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * A recycled convertView keeps its ViewHolder in the tag, so the ImageView lookup runs
         * only when a tile is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplication()).inflate(R.layout.view_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.iv_img);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            String item_path = list.get(position);
            Log.e("TAG", "getView: " + item_path);
            // The marker gets the add icon; every other entry is a file path turned into a
            // thumbnail by ImageTool.
            if (!item_path.equals(IMG_ADD_TAG)) {
                holder.imageView.setImageBitmap(ImageTool.createImageThumbnail(item_path));
            } else
                holder.imageView.setImageResource(R.drawable.btn_add_user);
            return convertView;

        }

        private class ViewHolder {
            ImageView imageView;
        }
    }


    /**
     * All three text callbacks recompute the button state, so every edit in either field updates
     * it.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        changeButtonState();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {
        changeButtonState();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves list and the counter unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Gallery result: the content URI is resolved to an absolute path before counting and
        // adding. With list [p1, marker], the marker is removed, the compressed copy p2 from
        // ZipFileUtils.initZipFile is added, and the marker is added back, giving [p1, p2,
        // marker].
        if (requestCode == 0) {
            Uri uri = data.getData();
            Log.e("TAG", "onActivityResult1: " + uri);
            path = ImageTool.getImageAbsolutePath(this, uri);
            number++;
            tv_number.setText(String.valueOf(number + "/5"));
            // With six entries the list is full: removeItem leaves it as it is and nothing is
            // added.
            if (list.size() == IMG_COUNT) {
                removeItem();
                refreshAdapter();
            } else {
                removeItem();
                list.add(ZipFileUtils.initZipFile(path));
                list.add(IMG_ADD_TAG);
                refreshAdapter();
            }
        }
        // Camera result: the path comes from OpenCameraUtils.imageUri rather than from the
        // returned Intent, then the same add steps as for the gallery run.
        if (requestCode == OpenCameraUtils.REQUEST_CAMERA) {
            path = ImageTool.getImageAbsolutePath(this, OpenCameraUtils.imageUri);
            number++;
            tv_number.setText(String.valueOf(number + "/5"));
            if (list.size() == IMG_COUNT) {
                removeItem();
                refreshAdapter();
            } else {
                removeItem();
                list.add(ZipFileUtils.initZipFile(path));
                list.add(IMG_ADD_TAG);
                refreshAdapter();
            }
        }
    }

    /**
     * Removes the last entry, which is the marker, so a new path can go before it. A full or empty
     * list is left as it is.
     */
    private void removeItem() {
        if (list.size() != IMG_COUNT && list.size() != 0) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * Removes by grid position; the caller updates the counter and refreshes the grid.
     */
    private void removeItem(int position) {
        list.remove(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 檢查權限
     */
    private void checkPermissions() {
        // hasPermission takes the combined result for the camera and both storage permissions.
        hasPermission = PermissionsGetter.checkSelfPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only OpenCameraUtils.REQUEST_PERMISSION is handled. The loop stops at the first
            // denied entry, and each granted entry before it opens the add-photo dialog.
            case OpenCameraUtils.REQUEST_PERMISSION:
                for (int index = 0; index < permissions.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        break;
                    }
                    DialogUtils.Dialog_Buttom(FeedBackActivity.this, Choose_photos, new DialogUtils.PhotoeventsListener() {
                        @Override
                        public void MakePhoto(boolean isChooseItem) {
                            OpenCameraUtils.openCamera(FeedBackActivity.this);
                        }

                        @Override
                        public void SelectPhotos(boolean isChooseItem) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 0);
                        }
                    });

                }
                break;
        }
    }


}
