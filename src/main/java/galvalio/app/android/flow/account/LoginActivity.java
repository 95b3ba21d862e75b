/*
 * Signs a user in with email and password, or through Facebook or Google, and on success stores
 * the returned user id and token through PreferencesUtil, refreshes the push token and hands
 * control to UiFlowController.onLoginIn. prepareData and onResume write into views that initLayout
 * looks up, so initLayout must have run first. prepareData builds the Facebook callback manager,
 * the profile tracker and the Google client that onClick, onActivityResult and onDestroy use
 * later. The email path runs through format checks into loginWithEmail, and both third-party paths
 * end in loginWithThirdParty. onActivityResult sends Google results by request code, passes the
 * forget-email result to a selection dialog, and hands every other code to the Facebook callback
 * manager.
 */
package galvalio.app.android.flow.account;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.ListAdapter;
import galvalio.app.android.common.ListData;
import galvalio.app.android.entity.Firebase.BindDevice;
import galvalio.app.android.entity.request.A00006Req;
import galvalio.app.android.entity.request.A00007Req;
import galvalio.app.android.entity.response.A00006Data;
import galvalio.app.android.entity.response.A00007Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.linking.FeedBackActivity;
import galvalio.app.android.flow.network.Account;
import galvalio.app.android.types.AccountTypesEnum;
import galvalio.app.android.types.OtherWayLoginEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.FaceBookUtils;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.RegularUtils;

import java.util.ArrayList;
import java.util.Arrays;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class LoginActivity extends ImiroBasicActivity implements View.OnClickListener {

    /**
     * onActivityResult tests this code first, so every other request code, REQ_FORGET_EMAIL
     * included, also reaches the Facebook callback manager.
     */
    private final int G_SIGN_IN = 0x100;//Google登入請求碼
    /**
     * Only a RESULT_OK reply under this code passes its data on to chooseEmail.
     */
    private final int REQ_FORGET_EMAIL = 0x1D03; // 使用者當初沒記住信箱

    private TextInputLayout TextInputLayout_email;//认证邮箱输入框
    private TextInputLayout TextInputLayout_pwd;//密码输入框

    private EditText et_email;//邮箱
    private EditText et_password;//密码
    private Button bt_login_in;//登入
    private Account account;

    /* ThirdParty-Login */
    private CallbackManager callbackManager;//FB回調函數
    /**
     * Its profile-change callback is the only route from a Facebook login to onFacebookLogin, and
     * onDestroy stops it.
     */
    public ProfileTracker profileTracker;//FB回調後存取資料
    /**
     * Built in initGooglePlus; googleSignIn needs it to obtain the sign-in intent.
     */
    private GoogleApiClient mGoogleApiClient;//GG回調
    /* ThirdParty-Login */

    @Override
    protected void onResume() {
        // The email saved by a previous successful email login replaces whatever the field holds
        // each time the screen resumes, including an address the user typed before leaving; an
        // empty saved value leaves the field alone.
        super.onResume();
        String userEmail = PreferencesUtil.getUserEmail(this);
        if (!TextUtils.isEmpty(userEmail)) {
            et_email.setText(userEmail);
        }
    }

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_login);
        // Both loginWithEmail and loginWithThirdParty send their requests through this one Account
        // instance.
        account = new Account(this);
        /*找到控制項*/
        TextInputLayout_email = findViewById(R.id.til_email);//驗證信箱輸入框
        TextInputLayout_pwd = findViewById(R.id.til_password);//密碼

        et_email = findViewById(R.id.et_input_email);//email
        et_password = findViewById(R.id.et_input_password);//password
        bt_login_in = findViewById(R.id.bt_login_in);//登入

        /*設定事件*/
        findViewById(R.id.iv_back).setOnClickListener(this);//返回上一頁
        findViewById(R.id.iv_facebook).setOnClickListener(this);//facebook開放使用者登入
        findViewById(R.id.iv_google).setOnClickListener(this);//google開放使用者登入
        findViewById(R.id.tv_forget_email).setOnClickListener(this);//忘記信箱
        findViewById(R.id.tv_forget_password).setOnClickListener(this);//忘記密碼
        findViewById(R.id.tv_help).setOnClickListener(this);//幫助

        et_email.setOnClickListener(this);//email
        et_password.setOnClickListener(this);//password
        bt_login_in.setOnClickListener(this);//登入

        /*綁定事件*/
        et_email.addTextChangedListener(new TextWatcher() {//認證信箱
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                changeView();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeView();
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeView();
            }
        });
        et_password.addTextChangedListener(new TextWatcher() {//密碼
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                changeView();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeView();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                changeView();
            }
        });
    }

    @Override
    protected void prepareData() {
        String email = getIntent().getStringExtra("email");
        et_email.setText(email);
        // The password field is still empty here, so the login button stays disabled even when the
        // intent supplies an email.
        changeView();

        // These must run before any click or result arrives, because callbackManager,
        // profileTracker and mGoogleApiClient stay null until then.
        initFacebookPlus(); // facebook 第三方登入初始化
        initGooglePlus(); // google 第三方登入初始化
    }

    /**
     * Reads the "serialNumberList" string list returned by ForgetEmailActivity and returns without
     * showing anything when the data or the list is missing or empty. Otherwise each address
     * becomes an unchecked ListData row for a single-choice dialog. Confirming the dialog writes
     * the chosen address into the email field and clears the password, so an old password is never
     * paired with the new address.
     */
    private void chooseEmail(Intent data) {
        if (data == null) return;
        ArrayList<String> emails = data.getStringArrayListExtra("serialNumberList");
        if (emails == null || emails.size() == 0) return;
        // 轉型成ListData在傳入列表
        ArrayList<ListData> selectList = new ArrayList<>();
        for (String email : emails) {
            selectList.add(new ListData(email, false, R.drawable.button_null));
        }
        final ListAdapter adapter = new ListAdapter(this, selectList);
        new DialogUtils(this);
        DialogUtils.Dialog_List(this, getString(R.string.text_select_emails), adapter, new DialogUtils.ButtonClickListener() {
            @Override
            public void onClick() {// 顯示於et_email
                et_email.setText(adapter.getChooseItemText());
                et_password.setText("");
            }
        });
    }

    /**
     * 更改控制項的Enable狀態
     */
    private void changeView() {
        if (et_email.getText().toString().equals("") || et_password.getText().toString().equals("")) {
            bt_login_in.setEnabled(false);
        } else {
            bt_login_in.setEnabled(true);
        }
        // Every edit clears the error messages that the login click sets, so an error disappears
        // as soon as the user changes either field.
        TextInputLayout_email.setErrorEnabled(false);
        TextInputLayout_pwd.setErrorEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_help:
                DialogUtils.Dialog_Help(this, new DialogUtils.Eventlistener() {
                    @Override
                    public void success(boolean sent) {
                        if (sent) {
                            Intent intent = new Intent(LoginActivity.this, FeedBackActivity.class);
                            // FeedBackActivity receives state 0 from this entry point.
                            intent.putExtra("state", 0);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void facebook_feedback() {
                        FaceBookUtils.feedbackOnFacebook(LoginActivity.this);
                    }
                });
                break;
            case R.id.iv_back:// 返回前個畫面
                LoginActivity.this.finish();
                break;
            case R.id.iv_facebook:// 使用FB開放帳號登入
                facebookLogin();
                break;
            case R.id.iv_google:// 使用G開放帳號登入
                googleSignIn();
                break;
            case R.id.tv_forget_email:// 導頁到忘記信箱
                // The reply comes back through onActivityResult under REQ_FORGET_EMAIL.
                startActivityForResult(new Intent(this, ForgetEmailActivity.class), REQ_FORGET_EMAIL);
                break;
            case R.id.tv_forget_password:// 導頁到忘記密碼
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                // The trimmed email goes along so the reset screen can start with it.
                intent.putExtra("email", et_email.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.bt_login_in:// 使用帳號密碼登入
                Log.d("TAG", "點擊__Login按鈕___A");
                // The email is checked first and the password only after it passes, so at most one
                // field shows an error per click; loginWithEmail runs only when both checks pass.
                // Unlike the forgot-password path, these values are not trimmed.
                String email = et_email.getText().toString();
                String pwd = et_password.getText().toString();
                boolean correspond = RegularUtils.Email(email);
                if (correspond) {
                    Log.d("TAG", "點擊__Login按鈕___B");
                    boolean correspondRule = RegularUtils.EnglishNumbers(pwd);
                    if (correspondRule) {
                        Log.d("TAG", "點擊__Login按鈕___C");
                        loginWithEmail(email, pwd);
                    } else {//密碼不符合格式規定
                        Log.d("TAG", "點擊__Login按鈕___D");
                        TextInputLayout_pwd.setErrorEnabled(true);
                        TextInputLayout_pwd.setError(getString(R.string.Invalid_Password));
                    }
                } else {//使用者輸入的不是Email-Format郵箱
                    Log.d("TAG", "點擊__Login按鈕___E");
                    TextInputLayout_email.setErrorEnabled(true);
                    TextInputLayout_email.setError(getString(R.string.Invalid_Email));
                }
                break;
        }
    }

    /**
     * 使用信箱與密碼登入
     */
    private void loginWithEmail(final String email, final String pwd) {
        // The type field marks this as an email-account login.
        A00006Req req = new A00006Req();
        req.setAccount(email);
        req.setPassword(pwd);
        req.setType(AccountTypesEnum.EMAIL.getValue());
        account.A00006(req, new ReqCallBack<Response<A00006Data>>() {

            @Override
            public void onReqSuccess(Response<A00006Data> response) {
                Log.d("TAG", "登入___Result___A");
                // Success needs both the user id and the token to be saved. If either save fails,
                // the method returns with no toast and no navigation, and then the email and
                // password are not stored either.
                if (!PreferencesUtil.saveUserId(LoginActivity.this, response.getData().getUserId())) {
                    return;
                }
                Log.d("TAG", "登入___Result___B");
                if (PreferencesUtil.saveUserToken(LoginActivity.this, response.getData().getToken())) {
                    Log.d("TAG", "登入___Result___C");
                    showTosat(getString(R.string.Login_Successful));
                    BindDevice.updatePushToken(LoginActivity.this);
                    // This saved email is what onResume writes back into the field next time.
                    PreferencesUtil.saveUserEmail(LoginActivity.this, email);// 記住信箱
                    PreferencesUtil.saveTempPwd(LoginActivity.this, pwd);// 暫時儲存登入密碼

                    UiFlowController.onLoginIn();
                    Log.d("TAG", "登入___Result___D");
                }
            }

            @Override
            public void onBusinessFailed(Response<A00006Data> response) {
                Log.d("TAG", "登入___Result___E");
                // Server-side rejections show the server's message; the fields keep their contents
                // so the user can correct them.
                showTosat(response.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.d("TAG", "登入___Result___F");
                // Transport failures show the error string instead of a server message.
                showTosat(errorMsg);
            }
        });
    }

    /**
     * 使用第三方帳號登入（Facebook、Google）
     */
    private void loginWithThirdParty(String token, String userId, String flag) {
        // token is either the Facebook access token or the Google server auth code, userId is that
        // provider's account id, and flag is the channel value. Unlike the email path, success
        // shows the server's message and stores no email or password.
        A00007Req req = new A00007Req();
        req.setAuthorizationCode(token);
        req.setUserId(userId);
        req.setChannel(flag);
        account.A00007(req, new ReqCallBack<Response<A00007Data>>() {
            @Override
            public void onReqSuccess(Response<A00007Data> response) {
                Log.d("TAG", "會員第三方帳號登入___1");
                if (PreferencesUtil.saveUserId(LoginActivity.this, response.getData().getUserId())) {
                    if (PreferencesUtil.saveUserToken(LoginActivity.this, response.getData().getToken())) {
                        showTosat(response.getMsg());
                        BindDevice.updatePushToken(LoginActivity.this);
                        UiFlowController.onLoginIn();
                    }
                }
            }

            @Override
            public void onBusinessFailed(Response<A00007Data> response) {
                showTosat(response.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }
        });
    }

    /**
     * 忘記信箱與第三方登入回應
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 忘記信箱回應
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FORGET_EMAIL) {
            // chooseEmail repeats this null check on its own, so it also stays harmless if called
            // from elsewhere.
            if (data != null) chooseEmail(data);
        }
        // Google / FB 登入回應
        if (requestCode == G_SIGN_IN) {
            // A cancelled or failed sign-in still produces a result here, and handleSignInResult
            // turns it into the no_google toast.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            // The Facebook login screen reports back through this call; the profile tracker, not a
            // registered callback, then reacts to the profile change it causes.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stopping the tracker keeps its profile-change callback from starting a server login
        // after the activity is gone.
        profileTracker.stopTracking();
        super.onDestroy();
    }

    /* ======================facebook第三方登入======================*/
    public void initFacebookPlus() {
        callbackManager = CallbackManager.Factory.create();//FB回調函數
        // The tracker reacts to every current-profile change, including the one that a logout
        // causes; onFacebookLogin ignores that case because the profile is then null.
        profileTracker = new ProfileTracker() {// 回傳個人資料包
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {// 成功返回傳遞個人資料包
                LoginActivity.this.onFacebookLogin();
            }
        };
    }

    public void facebookLogin() {
        Log.d("TAG", "臉書登入___1");
        // Logging out first clears any cached session, so a fresh login always changes the current
        // profile and fires the tracker.
        LoginManager.getInstance().logOut();//登出帳號
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);//設定帳戶體系轉換（Native-WebView-Account）
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));//登入帳號API，並請求token
        Log.d("TAG", "臉書登入___2");
    }

    public void onFacebookLogin() {
        Log.d("TAG", "臉書登入___3");
        Profile profile = Profile.getCurrentProfile();//FB-Access個人資料包
        Log.d("TAG", "臉書登入___4 = " + new Gson().toJson(profile));
        AccessToken accessToken = AccessToken.getCurrentAccessToken();//FB-Access Token
        Log.d("TAG", "臉書登入___5");
        // 授權某一個不完整時，代表未登入狀態直接帶過
        if (profile != null & accessToken != null) {
            Log.d("TAG", "臉書登入___6");
            // The access token object is already held in a local variable, so logging out here
            // does not lose it; the logout fires the tracker again, this time with a null profile,
            // which the check above ignores.
            LoginManager.getInstance().logOut();//登出帳號
            loginWithThirdParty(accessToken.getToken(), accessToken.getUserId(), OtherWayLoginEnum.FEEDBACK.getValue());
            Log.d("TAG", "臉書登入___7");
        }
    }

    /* ======================google第三方登入======================*/
    public void initGooglePlus() {
        /*OAuth2登入功能*/
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.server_web_client_id))//請求伺服器授權碼
                .requestId()//取得id
                .requestProfile()//取得個人資料
                .requestEmail()//取得郵箱
                .build();

        // The server auth code is requested with the web client id so that handleSignInResult has
        // a code to forward to the server. The client is auto-managed with this activity, and
        // connection failures are not acted on.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void googleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);// 聯繫Account
        // The result comes back through onActivityResult under G_SIGN_IN.
        startActivityForResult(signInIntent, G_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // Any unsuccessful result, including a user cancel, shows the no_google toast instead of
        // calling the server.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();// 獲取賬戶訊息
            // Forwards the server auth code together with the Google account id.
            loginWithThirdParty(acct.getServerAuthCode(), acct.getId(), OtherWayLoginEnum.GOOGLE.getValue());
        } else {
            showTosat(getString(R.string.no_google));
        }
    }
}
