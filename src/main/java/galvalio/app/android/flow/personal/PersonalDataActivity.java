/*
 * Shows a profile form for name, birthday, address, height, weight and a head photo. The boolean
 * extra "isRegister" picks one of two modes: a first-time setup screen with done and skip buttons,
 * or an edit screen that loads the stored profile from the server. Saving may first upload a new
 * photo through S00001, then passes the returned URL into the U00001 profile request. Height and
 * weight are kept in the fields height and weight as the values that UnitsUtils.getCm and getKg
 * return. They are shown converted to the unit saved in preferences, so a unit switch must save
 * the unit before the text is redrawn. The save icon's enabled state is shared by both submit
 * paths and blocks a second submit while a request runs.
 */
package galvalio.app.android.flow.personal;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.ImageTool;
import galvalio.app.android.entity.request.S00001Req;
import galvalio.app.android.entity.request.U00001Req;
import galvalio.app.android.entity.request.U00002Req;
import galvalio.app.android.entity.request.U00003Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.S00001Data;
import galvalio.app.android.entity.response.U00001Data;
import galvalio.app.android.entity.response.U00002Data;
import galvalio.app.android.entity.response.U00003Data;
import galvalio.app.android.flow.account.SetSexActivity;
import galvalio.app.android.flow.console.ConsoleActivity;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.flow.network.BasicModule;
import galvalio.app.android.flow.network.User;
import galvalio.app.android.types.FileTypeEnum;
import galvalio.app.android.types.UserSexEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.OpenCameraUtils;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.StringUtils;
import galvalio.app.android.utils.ToastUtil;
import galvalio.app.android.utils.UnitsUtils;
import galvalio.app.android.utils.ZipFileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jh.app.android.basiclibrary.application.AppManager;
import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * Activity that is both the click handler for every control and the TextWatcher for the four
 * required fields.
 */
public class PersonalDataActivity extends ImiroBasicActivity implements View.OnClickListener, TextWatcher {
    /**
     * 儲存
     */
    private ImageView iv_save;
    /**
     * 圖示
     */
    private CircleImageView iv_head;
    /**
     * 單位-公分
     */
    private TextView tv_cm;
    /**
     * 單位-英吋
     */
    private TextView tv_in;
    /**
     * 單位-千克
     */
    private TextView tv_kg;
    /**
     * 單位-磅
     */
    private TextView tv_lb;
    /**
     * 標題
     */
    private TextView tv_title;
    /**
     * Required field, read again by saveProfile at submit time.
     */
    private EditText et_name;
    private EditText et_Brithday;
    /**
     * Optional field: it has no text watcher and is sent only when non-empty.
     */
    private EditText et_address;
    private EditText et_height;
    private EditText et_weight;
    private String userId = "";
    private Button bt_done;
    /**
     * Not read anywhere in this class; saveProfile takes sex from PreferencesUtil instead.
     */
    private String sex;
    /**
     * Set from the form by saveProfile or from the server by loadProfile; the newer of the two
     * wins.
     */
    private String address;
    private String birthday;
    private String name;
    /**
     * 跳過
     */
    private TextView tv_skip;
    /**
     * 檢視提示
     */
    private TextView tv_explain;
    /**
     * 最小日期化
     */
    private Calendar startDate;
    /**
     * 最大日期化
     */
    private Calendar endDate;
    /**
     * 是否註冊
     */
    public boolean isRegister = false;
    /**
     * Only constructed here; camera launch uses the static OpenCameraUtils.openCamera and the
     * static imageUri.
     */
    private OpenCameraUtils openCameraUtils;
    /**
     * 選取照片
     */
    private List<String> Choose_photos = new ArrayList<>();
    /**
     * 單位判別
     */
    private String heightunit = "";
    /**
     * Either "kg" or "lb"; prepareData sets "kg" and loadProfile may replace it with the server
     * value.
     */
    private String weightunit = "";
    /**
     * Height as returned by UnitsUtils.getCm, independent of the displayed unit; updateUI converts
     * it back for display.
     */
    private double height;
    /**
     * Weight as returned by UnitsUtils.getKg, independent of the displayed unit.
     */
    private double weight;
    /**
     * Reused list holding at most one file; it is cleared before each submit.
     */
    private List<File> photofiles = new ArrayList<>();
    /**
     * Holds the server head path after loadProfile, or the compressed file path after a photo is
     * picked; submit tries it first as a local file.
     */
    private String ImagePath = "";
    /**
     * Absolute path of the picked image, used as the upload fallback when ImagePath names no
     * existing file.
     */
    private String headDir = "";
    /**
     * URL taken from the upload response and handed to saveProfile.
     */
    private String images;
    private galvalio.app.android.flow.network.System system;
    private User user;
    /**
     * Full image URL built by BasicModule.getImageUrl, loaded with Glide and cached in
     * preferences.
     */
    private String head;

    @Override
    protected void beforeLayout() {
        super.beforeLayout();
    }

    @Override
    protected void getIntentParams() {
        // The extra defaults to false, so a launch without it opens the edit mode.
        isRegister = getIntent().getBooleanExtra("isRegister", false);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personaldata);
        hideBottomUIMenu();
        // Both calendars start at the current time; prepareData later narrows them to the picker's
        // range.
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
        system = new galvalio.app.android.flow.network.System(this);
        user = new User(this);
        openCameraUtils = new OpenCameraUtils(this);
        tv_title = findViewById(R.id.tv_title);
        et_name = findViewById(R.id.et_name);
        et_height = findViewById(R.id.et_height);
        et_weight = findViewById(R.id.et_weight);
        et_address = findViewById(R.id.et_address);
        et_Brithday = findViewById(R.id.et_Brithday);
        bt_done = findViewById(R.id.bt_done);
        tv_explain = findViewById(R.id.tv_complete_explain);
        tv_skip = findViewById(R.id.tv_skip);
        tv_cm = findViewById(R.id.tv_cm);
        tv_in = findViewById(R.id.tv_in);
        tv_kg = findViewById(R.id.tv_kg);
        tv_lb = findViewById(R.id.tv_lb);
        iv_head = findViewById(R.id.iv_head);
        iv_save = findViewById(R.id.iv_save);
        // Each watched field re-runs changeButtonState on every edit; the address field is left
        // out because it is optional.
        et_Brithday.addTextChangedListener(this);
        et_name.addTextChangedListener(this);
        et_height.addTextChangedListener(this);
        et_weight.addTextChangedListener(this);
        // Focusing the birthday field opens the picker rather than the keyboard; losing focus
        // hides any open keyboard.
        et_Brithday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openTimeChoose();
                } else {
                    hideKeyboard();
                }

            }
        });
        tv_cm.setOnClickListener(this);
        tv_in.setOnClickListener(this);
        tv_kg.setOnClickListener(this);
        tv_lb.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        iv_save.setOnClickListener(this);
        bt_done.setOnClickListener(this);
        tv_skip.setOnClickListener(this);
        et_Brithday.setOnClickListener(this);
        // A tap on this layout opens the take-photo / pick-photo dialog.
        findViewById(R.id.personal_constraintLayout).setOnClickListener(this);

    }

    @Override
    protected void prepareData() {
        // Only register mode sets a default head by sex here; edit mode sets the head in
        // loadProfile once the server replies.
        String userSex = PreferencesUtil.getUserSex(this);
        if (isRegister) {
            if ("female".equals(userSex)) {
                iv_head.setImageResource(R.drawable.ic_headshot_female);
            }
            if ("male".equals(userSex)) {
                iv_head.setImageResource(R.drawable.ic_headshot_male);
            }
        }
        userId = PreferencesUtil.getUserId(this);
        // Calendar months are zero-based, so the picker range runs from 1970-01-01 (month 0) to
        // 2100-12-31 (month 11).
        startDate.set(1970, 0, 1);
        endDate.set(2100, 11, 31);
        // Units start as cm and kg; in edit mode loadProfile may replace them with the server's
        // values.
        heightunit = "cm";
        weightunit = "kg";
        // These three labels are passed to the bottom dialog opened from the layout click.
        Choose_photos.add(getString(R.string.text_make_photo));
        Choose_photos.add(getString(R.string.text_select_photos));
        Choose_photos.add(getString(R.string.text_Cancel));
        if (isRegister) {
            bt_done.setVisibility(View.VISIBLE);
            tv_explain.setVisibility(View.VISIBLE);
            tv_skip.setVisibility(View.VISIBLE);
            iv_save.setVisibility(View.GONE);
            tv_title.setText(getString(R.string.text_Complete_Your_Profile));
        } else {
            bt_done.setVisibility(View.INVISIBLE);
            tv_explain.setVisibility(View.INVISIBLE);
            tv_skip.setVisibility(View.GONE);
            iv_save.setVisibility(View.VISIBLE);
            tv_title.setText(getString(R.string.MyProfile));
        }
        // Besides setting button state, this writes the default cm/kg units to preferences, before
        // loadProfile can replace them.
        changeButtonState();
        if (!isRegister) {
            loadProfile();
        }
    }

    /**
     * Called on every text event and on setup. It saves both units to preferences, then enables
     * submit only when name, birthday, height and weight are all non-empty. In edit mode the save
     * icon is hidden, not removed, until the form is complete, and the iv_save case in onClick
     * checks that visibility.
     */
    public void changeButtonState() {
        PreferencesUtil.saveHeightUnit(this, heightunit);
        PreferencesUtil.saveWeightUnit(this, weightunit);
        if (!et_name.getText().toString().equals("") && !et_Brithday.getText().toString().equals("") && !et_height.getText().toString().equals("") && !et_weight.getText().toString().equals("")) {
            bt_done.setEnabled(true);
            if (!isRegister) {
                iv_save.setVisibility(View.VISIBLE);
            }
        } else {
            bt_done.setEnabled(false);
            if (!isRegister) {
                iv_save.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 選取時間
     */
    private void openTimeChoose() {
        // Hides the keyboard first so it does not stay open behind the picker.
        hideKeyboard();
        new TimePickerBuilder(PersonalDataActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Writing the field fires the TextWatcher, so picking a date can enable the done
                // button.
                et_Brithday.setText(getTime(date));
            }
        }).setSubmitText(getString(R.string.confirm))//确定按钮文字
                .setSubmitColor(getResources().getColor(R.color.blue))//确定按钮文字颜色
                .setCancelText(getString(R.string.close))//取消按钮文字
                .setCancelColor(getResources().getColor(R.color.blue))//取消按钮文字颜色
                .setTitleColor(getResources().getColor(R.color.gray))//标题文字颜色
                .setTitleText(getString(R.string.SelectYourBirthday))//标题文字
                .setRangDate(startDate, endDate)
                .setLabel("", "", "", "", "", "")
                .build()
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_skip:
                // The linking check is asynchronous, while onSkip finishes this screen
                // immediately. The next screen is started later from the callback. If the check
                // fails, its error is toasted and no next screen is opened.
                checkLinkingMode();
                onSkip();
                break;
            case R.id.personal_constraintLayout:
                // Both callbacks ignore their boolean argument; cancel needs no handler here.
                DialogUtils.Dialog_Buttom(this, Choose_photos, new DialogUtils.PhotoeventsListener() {
                    @Override
                    public void MakePhoto(boolean isMake) {
                        OpenCameraUtils.openCamera(PersonalDataActivity.this);
                    }

                    @Override
                    public void SelectPhotos(boolean isSelect) {
                        /**
                         * 開啟Pictures畫面(跳轉事件)
                         */
                        Intent openAlbumIntent = new Intent(
                                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Request code 0 is the album case in onActivityResult.
                        startActivityForResult(openAlbumIntent, 0);
                    }
                });
                break;
            case R.id.et_Brithday:
                openTimeChoose();
                break;
            case R.id.tv_cm:
                // Order matters: updateValue reads the text in the old unit into height, then the
                // new unit is set and saved by updateUnit, then updateUI converts height using the
                // saved unit. Reversing updateUnit and updateUI would display the value in the old
                // unit.
                updateValue();
                heightunit = "cm";
                tv_cm.setTextColor(getResources().getColor(R.color.colorAccent));
                tv_in.setTextColor(getResources().getColor(R.color.gray));
                updateUnit();
                updateUI();
                break;
            case R.id.tv_in:
                updateValue();
                heightunit = "in";
                tv_in.setTextColor(getResources().getColor(R.color.colorAccent));
                tv_cm.setTextColor(getResources().getColor(R.color.gray));
                updateUnit();
                updateUI();
                break;
            case R.id.tv_kg:
                updateValue();
                weightunit = "kg";
                // Here updateUnit runs before the colour change, which does not change the result
                // because updateUI still follows it.
                updateUnit();
                tv_kg.setTextColor(getResources().getColor(R.color.colorAccent));
                tv_lb.setTextColor(getResources().getColor(R.color.gray));
                updateUI();
                break;
            case R.id.tv_lb:
                updateValue();
                weightunit = "lb";
                tv_lb.setTextColor(getResources().getColor(R.color.colorAccent));
                tv_kg.setTextColor(getResources().getColor(R.color.gray));
                updateUnit();
                updateUI();
                break;
            case R.id.iv_save:
                // With no break after the visibility test, a visible save icon falls through into
                // the done-button branch and shares its submit code.
                if (iv_save.getVisibility() != View.VISIBLE) {
                    break;
                }
            case R.id.bt_done:
                // The icon is disabled to block a second submit while the requests run. Every
                // failure branch and every validation return in saveProfile re-enables it. Its
                // state also gates the done button, which stays enabled in register mode.
                if (!iv_save.isEnabled()) {
                    break;
                }
                iv_save.setEnabled(false);
                // With no image path there is nothing to upload, and the return skips the
                // SetSexActivity cleanup below.
                if (TextUtils.isEmpty(ImagePath)) {
                    uploadHeadPhotos(null);
                    return;
                } else {
                    // ImagePath is tried first; after loadProfile it holds a server path that may
                    // not exist locally, so headDir is checked next, and with neither file found
                    // the profile is saved without a new head.
                    File file = new File(ImagePath);
                    photofiles.clear();
                    if (file.exists()) {
                        photofiles.add(file);
                        uploadHeadPhotos(photofiles);
                    } else {
                        file = new File(headDir);
                        if (file.exists()) {
                            photofiles.add(file);
                            uploadHeadPhotos(photofiles);
                        } else {
                            uploadHeadPhotos(null);
                        }
                    }
                }
                // Closes the earlier sex-selection screen if it is still in the activity stack.
                if (AppManager.getAppManager().getActivity(SetSexActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(SetSexActivity.class);
                }
                break;
            default:
                break;
        }
    }

    private void updateUnit() {
        PreferencesUtil.saveHeightUnit(this, heightunit);
        PreferencesUtil.saveWeightUnit(this, weightunit);
    }

    private void updateUI() {
        // The UnitsUtils helpers take the context, so the conversion depends on the unit last
        // saved in preferences.
        double currentHeightUnitValue = UnitsUtils.getCurrentHeightUnitValue(PersonalDataActivity.this, height);
        // Locale.US keeps a dot as the decimal separator whatever the device's locale, so
        // updateValue and saveProfile can parse the text back. Two decimals are kept, for example
        // 70.866 becomes "70.87".
        et_height.setText(String.format(Locale.US, "%.2f", currentHeightUnitValue));
        et_weight.setText(String.format(Locale.US, "%.2f", UnitsUtils.getCurrentWeightUnitValue(PersonalDataActivity.this, weight)));
    }

    /**
     * Turns the shown text back into canonical values. Empty fields are first set to "0" so
     * parseDouble gets a number, and those zeros stay visible in the fields.
     */
    private void updateValue() {
        if (TextUtils.isEmpty(et_height.getText().toString().trim())) {
            et_height.setText("0");
        }
        if (TextUtils.isEmpty(et_weight.getText().toString().trim())) {
            et_weight.setText("0");
        }
        height = UnitsUtils.getCm(("cm".equals(heightunit)), Double.parseDouble(et_height.getText().toString().trim()));
        weight = UnitsUtils.getKg(("kg".equals(weightunit)), Double.parseDouble(et_weight.getText().toString().trim()));
    }

    /**
     * Closes both the sex-selection screen and this one; used by skip and after a registration
     * save.
     */
    private void onSkip() {
        AppManager.getAppManager().finishActivity(SetSexActivity.class);
        finish();
    }

    /**
     * 上傳大頭照
     */
    private void uploadHeadPhotos(List<File> photos) {
        // A null or empty list skips the upload and saves the profile with no head URL.
        if (photos == null || photos.size() == 0) {
            saveProfile(null);
        } else {
            S00001Req s00001Req = new S00001Req();
            s00001Req.setFiles(photos);
            // The upload is sent with the FEEDBACK file type value.
            s00001Req.setType(FileTypeEnum.FEEDBACK.getValue());
            Log.d("TAG", "上傳大頭照___A = " + new Gson().toJson(s00001Req));
            system.S00001(s00001Req, new ReqCallBack<Response<S00001Data>>() {
                @Override
                public void onReqSuccess(Response<S00001Data> result) {
                    // Each pass overwrites images, so the last URL in the list wins; an empty list
                    // leaves images with its previous value.
                    for (int i = 0; i < result.getData().getUrls().size(); i++) {
                        images = result.getData().getUrls().get(i);
                    }
                    saveProfile(images);
                }

                @Override
                public void onBusinessFailed(Response<S00001Data> result) {
                    showTosat(result.getMsg());
                    iv_save.setEnabled(true);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    showTosat(errorMsg);
                    iv_save.setEnabled(true);
                }
            });
        }
    }

    /**
     * Checks run in order: name, birthday, height, weight, then emoji in name or address. The
     * first failure toasts, re-enables the save icon and returns without any request.
     */
    private void saveProfile(String image) {
        String heightText = et_height.getText().toString().trim();
        String weightText = et_weight.getText().toString().trim();
        address = et_address.getText().toString().trim();
        birthday = et_Brithday.getText().toString().trim();
        name = et_name.getText().toString().trim();
        U00001Req u00001Req = new U00001Req();
        if (TextUtils.isEmpty(name)) {
            showTosat(R.string.fillin_name);
            iv_save.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(birthday)) {
            showTosat(R.string.choose_birthday);
            iv_save.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(heightText)) {
            showTosat(R.string.fillin_height);
            iv_save.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(weightText)) {
            showTosat(R.string.fillin_weight);
            iv_save.setEnabled(true);
            return;
        }
        if (StringUtils.emojiStr(name) || StringUtils.emojiStr(address)) {
            showTosat(R.string.no_allowed_emoji);
            iv_save.setEnabled(true);
            return;
        }
        u00001Req.setName(name);
        u00001Req.setBirthday(birthday);
        // Text is converted with the current unit, e.g. in cm mode the typed 175 is passed to
        // getCm with true.
        u00001Req.setHeight(UnitsUtils.getCm(("cm".equals(heightunit)), Double.valueOf(heightText)));
        u00001Req.setWeight(UnitsUtils.getKg(("kg".equals(weightunit)), Double.valueOf(weightText)));
        if (!TextUtils.isEmpty(address))
            u00001Req.setAddress(address);
        // Without a new image no head is set, so the request changes only the other fields.
        if (!TextUtils.isEmpty(image))
            u00001Req.setHead(image);
        u00001Req.setHeightUnit(heightunit);
        u00001Req.setWeightUnit(weightunit);
        // Sex comes from preferences, not from this form.
        u00001Req.setSex(PreferencesUtil.getUserSex(this));
        user.U00001(u00001Req, new ReqCallBack<Response<U00001Data>>() {
            @Override
            public void onReqSuccess(Response<U00001Data> result) {
                // In register mode it stays disabled until this screen closes for the next one.
                iv_save.setEnabled(!isRegister);
                // Units are saved again after the server accepts them.
                PreferencesUtil.saveHeightUnit(PersonalDataActivity.this, heightunit);
                PreferencesUtil.saveWeightUnit(PersonalDataActivity.this, weightunit);
                new ToastUtil(PersonalDataActivity.this, R.layout.view_toastutil_center, getString(R.string.Save)).show();
                if (isRegister) {
                    // The 1500 ms delay lets the "Save" toast show before the linking-mode screen
                    // opens and onSkip closes this one.
                    et_weight.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(PersonalDataActivity.this, ChooseLinkingModeActivity.class);
                                    startActivity(intent);
                                    onSkip();
                                }
                            });
                        }
                    }, 1500);
                } else {
                    // Edit mode reloads from the server so the fields reflect the stored values.
                    loadProfile();
                }
            }

            @Override
            public void onBusinessFailed(Response<U00001Data> result) {
                showTosat(result.getMsg());
                iv_save.setEnabled(true);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
                iv_save.setEnabled(true);
            }
        });
    }

    /**
     * 綁定判別
     */
    private void checkLinkingMode() {
        // An empty bound list means nothing is linked yet: the chooser opens unless it is already
        // in the stack. Otherwise the console opens.
        U00002Req u00002Req = new U00002Req();
        user.U00002(u00002Req, new ReqCallBack<Response<U00002Data>>() {
            @Override
            public void onReqSuccess(Response<U00002Data> result) {
                if (result.getData().getList().size() == 0) {
                    if (AppManager.getAppManager().getActivity(ChooseLinkingModeActivity.class) == null) {
                        Intent intent = new Intent(PersonalDataActivity.this, ChooseLinkingModeActivity.class);
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(PersonalDataActivity.this, ConsoleActivity.class);
                    startActivity(intent);
                }

            }

            @Override
            public void onBusinessFailed(Response<U00002Data> result) {
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    /**
     * 取得資料
     */
    private void loadProfile() {
        // Fills the form from the server reply. A null data object leaves the form unchanged, and
        // failures only toast.
        U00003Req u00003Req = new U00003Req();
        user.U00003(u00003Req, new ReqCallBack<Response<U00003Data>>() {
            @Override
            public void onReqSuccess(Response<U00003Data> result) {
                if (result.getData() != null) {
                    // Keeping the server path here lets a later submit try it as a file before
                    // headDir.
                    ImagePath = result.getData().getUserInfo().getHead();
                    String imageUrl = result.getData().getUserInfo().getHead();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        head = BasicModule.getImageUrl(imageUrl);
                        Glide.with(PersonalDataActivity.this).load(head).into(iv_head);
                        PreferencesUtil.saveUserHead(PersonalDataActivity.this, head);
                    } else {
                        // With no server head, the default icon follows the sex in preferences,
                        // with a neutral icon when it is neither value.
                        if (UserSexEnum.MALE.getValue().equals(PreferencesUtil.getUserSex(PersonalDataActivity.this))) {
                            iv_head.setImageResource(R.drawable.ic_headshot_male);
                        } else if (UserSexEnum.FEMALE.getValue().equals(PreferencesUtil.getUserSex(PersonalDataActivity.this))) {
                            iv_head.setImageResource(R.drawable.ic_headshot_female);
                        } else {
                            iv_head.setImageResource(R.drawable.ic_headshot);
                        }
                    }
                    address = result.getData().getUserInfo().getAddress();
                    birthday = result.getData().getUserInfo().getBirthday();
                    name = result.getData().getUserInfo().getName(PersonalDataActivity.this);
                    // A null unit from the server keeps the current unit, which is cm or kg from
                    // prepareData.
                    if (result.getData().getUserInfo().getHeightUnit() != null) {
                        heightunit = result.getData().getUserInfo().getHeightUnit();
                    }
                    if (result.getData().getUserInfo().getWeightUnit() != null) {
                        weightunit = result.getData().getUserInfo().getWeightUnit();
                    }

                    weight = result.getData().getUserInfo().getWeight();
                    height = result.getData().getUserInfo().getHeight();

                    PreferencesUtil.saveUserName(PersonalDataActivity.this, name);
                    PreferencesUtil.saveFacebookId(PersonalDataActivity.this, result.getData().getUserInfo().getFacebookId());
                    PreferencesUtil.saveGoogleId(PersonalDataActivity.this, result.getData().getUserInfo().getGoogleId());
                    // Sex is saved only when non-empty, so a blank value from the server does not
                    // clear the preference.
                    if (!TextUtils.isEmpty(result.getData().getUserInfo().getSex())) {
                        PreferencesUtil.saveUserSex(PersonalDataActivity.this, result.getData().getUserInfo().getSex());
                    }

                    et_name.setText(name);
                    et_address.setText(address);
                    et_Brithday.setText(birthday);
                    // updateUnit must come before updateUI so the converted text uses the server's
                    // units, not the defaults.
                    updateUnit();
                    updateUI();
                    if ("cm".equals(heightunit)) {
                        tv_cm.setTextColor(getResources().getColor(R.color.colorAccent));
                        tv_in.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        tv_in.setTextColor(getResources().getColor(R.color.colorAccent));
                        tv_cm.setTextColor(getResources().getColor(R.color.gray));
                    }
                    if ("kg".equals(weightunit)) {
                        tv_kg.setTextColor(getResources().getColor(R.color.colorAccent));
                        tv_lb.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        tv_lb.setTextColor(getResources().getColor(R.color.colorAccent));
                        tv_kg.setTextColor(getResources().getColor(R.color.gray));
                    }
                    // If any of the three setup values is null, none of the notification
                    // preferences are written.
                    if (result.getData().getSetup().getPowerLevel() == null || result.getData().getSetup().getBicycleUse() == null || result.getData().getSetup().getGeneral() == null) {
                        return;
                    }
                    //電量
                    PreferencesUtil.saveNotificationPln(PersonalDataActivity.this, "open".equals(result.getData().getSetup().getPowerLevel()));
                    //車輛狀態
                    PreferencesUtil.saveNotificationT(PersonalDataActivity.this, "open".equals(result.getData().getSetup().getBicycleUse()));
                    //一般設定
                    PreferencesUtil.saveNotificationGn(PersonalDataActivity.this, "open".equals(result.getData().getSetup().getGeneral()));
                }
            }

            @Override
            public void onBusinessFailed(Response<U00003Data> result) {
                showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Every TextWatcher callback re-runs the same check, so button state follows the text
        // through each edit.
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

    /**
     * 接收回傳結果
     *
     * @param requestCode 接收標籤A
     * @param resultCode  接收標籤B
     * @param data        回傳資訊
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the current head and paths unchanged.
        if (resultCode != RESULT_OK) { // 非OK狀態不處理
            return;
        }
        Uri finalUri = null;
        switch (requestCode) {
            case 0:    //相簿
                // The album returns its Uri in the intent, while the camera writes to the static
                // imageUri set by OpenCameraUtils; any other request code leaves finalUri null.
                finalUri = data.getData();
                break;
            case OpenCameraUtils.REQUEST_CAMERA:    //拍照
                finalUri = OpenCameraUtils.imageUri;
                break;
        }
        if (finalUri == null) {
            return;
        }

        // 輔助工具: 將Android content Uri轉換成絕對路徑
        headDir = ImageTool.getImageAbsolutePath(PersonalDataActivity.this, finalUri);
        iv_head.setImageURI(Uri.parse(headDir));
        // The compressed copy from ZipFileUtils becomes the upload path, and headDir stays as the
        // fallback.
        ImagePath = ZipFileUtils.initZipFile(headDir);
    }

    /**
     * 時間轉文字
     */
    private String getTime(Date date) {
        // A picked 3 May 1990 becomes "1990-05-03", the form sent as the birthday.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 隱藏鍵盤
     */
    private void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hiding needs the focused view's window token, so nothing is done when no view has focus
        // or it has no token.
        if (keyboard.isActive() && (PersonalDataActivity.this.getCurrentFocus() != null) && (PersonalDataActivity.this.getCurrentFocus().getWindowToken() != null)) {
            keyboard.hideSoftInputFromWindow(PersonalDataActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隱藏虛擬按鍵
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键
        View decorView = getWindow().getDecorView();
        // Lays the content out behind a hidden navigation bar in immersive mode.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
        //可见性变化时重新设置
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Whenever a change reports the FULLSCREEN bit clear, the same flags are applied
                // again to keep the bar hidden.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        });
    }
}
