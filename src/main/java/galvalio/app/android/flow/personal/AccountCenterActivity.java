/*
 * Shows the signed-in account's email and whether a Facebook or Google account is linked. From
 * here the user can open the email and password screens, log out, or link and unlink either social
 * account. prepareData runs on every resume and after every link or unlink reply, and redraws the
 * two checkboxes and labels from ids stored in PreferencesUtil. Linking starts an SDK sign-in:
 * Google returns through onActivityResult under G_SIGN_IN, Facebook through the CallbackManager
 * and ProfileTracker. Both end in linkSocialAccount, which sends the token and user id to the
 * account module and stores the id on success.
 */
package galvalio.app.android.flow.personal;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.A000010Req;
import galvalio.app.android.entity.request.A00007Req;
import galvalio.app.android.entity.request.A00011Req;
import galvalio.app.android.entity.response.A000010Data;
import galvalio.app.android.entity.response.A000011Data;
import galvalio.app.android.entity.response.A00007Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.network.Account;
import galvalio.app.android.types.OtherWayLoginEnum;
import galvalio.app.android.utils.PreferencesUtil;

import java.util.Arrays;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * 类的作用：账户设置的功能
 */
public class AccountCenterActivity extends ImiroBasicActivity implements View.OnClickListener {

    private TextView tv_fb_link, tv_gg_link;
    private EditText et_change_email, et_change_password;
    /**
     * Display-only: disabled in initLayout and set only by prepareData, so their checked state
     * reflects whether an id is stored.
     */
    private CheckBox cb_facebook, cb_google;
    //Google登陆相关
    private final int G_SIGN_IN = 0x100;
    /**
     * Built in initGooglePlus and needed by googleSignIn to create the sign-in intent.
     */
    private GoogleApiClient mGoogleApiClient;
    //Facebook登陆相关
    private CallbackManager callbackManager;
    /**
     * Created in initFacebookPlus and stopped in onDestroy, so initLayout must have run before the
     * activity is destroyed.
     */
    public ProfileTracker profileTracker;
    /**
     * Account network module used for the logout, link and unlink requests.
     */
    private Account account;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_accountcenter);

        account = new Account(AccountCenterActivity.this);

        tv_fb_link = findViewById(R.id.tv_fb_link);
        tv_gg_link = findViewById(R.id.tv_gg_link);
        et_change_email = findViewById(R.id.et_change_Email);
        et_change_password = findViewById(R.id.et_change_password);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_log_out).setOnClickListener(this);
        et_change_email.setOnClickListener(this);
        et_change_password.setOnClickListener(this);
        findViewById(R.id.iv_change_email).setOnClickListener(this);
        findViewById(R.id.iv_change_password).setOnClickListener(this);

        cb_facebook = findViewById(R.id.cb_facebook);
        cb_google = findViewById(R.id.cb_google);

        // Taps on the social rows land on these views because the checkboxes are disabled below.
        // onClick then reads the checkbox state to choose between link and unlink.
        findViewById(R.id.v_facebook).setOnClickListener(this);
        findViewById(R.id.v_google).setOnClickListener(this);

        cb_facebook.setEnabled(false);
        cb_google.setEnabled(false);

        // Not focusable, so a tap never opens the keyboard and only triggers onClick, which moves
        // to the matching edit screen.
        et_change_email.setFocusable(false);
        et_change_password.setFocusable(false);

        //初始化facebook登陆相关
        initFacebookPlus();
        //初始化google登陆相关
        initGooglePlus();

    }

    @Override
    protected void prepareData() {
        if(et_change_email != null){
            et_change_email.setText(PreferencesUtil.getUserEmail(AccountCenterActivity.this));
        }
        // A missing stored Facebook id counts as unlinked. TextUtils.isEmpty treats null and an
        // empty string alike, which matters because unlinking stores null.
        if (!TextUtils.isEmpty(PreferencesUtil.getFacebookId(AccountCenterActivity.this))) {
            cb_facebook.setChecked(true);
            tv_fb_link.setText(getResources().getString(R.string.link));
            tv_fb_link.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            cb_facebook.setChecked(false);
            tv_fb_link.setText(getResources().getString(R.string.unlink));
            tv_fb_link.setTextColor(getResources().getColor(R.color.gray));
        }

        if (!TextUtils.isEmpty(PreferencesUtil.getGoogleId(AccountCenterActivity.this))) {
            cb_google.setChecked(true);
            tv_gg_link.setText(getResources().getString(R.string.link));
            tv_gg_link.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            cb_google.setChecked(false);
            tv_gg_link.setText(getResources().getString(R.string.unlink));
            tv_gg_link.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here picks up any email or link state stored while another screen was in
        // front.
        prepareData();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.et_change_Email:
            case R.id.iv_change_email:
                // The trimmed email is passed as the extra "email"; the password field's text goes
                // untrimmed as "password".
                String change_email = et_change_email.getText().toString().trim();
                intent = new Intent(AccountCenterActivity.this, PersonalAccountPasswordActivity.class);
                intent.putExtra("email", change_email);
                startActivity(intent);
                break;
            case R.id.et_change_password:
            case R.id.iv_change_password:
                String old_password = et_change_password.getText().toString();
                intent = new Intent(AccountCenterActivity.this, AccountCenterChangepasswordActivity.class);
                intent.putExtra("password", old_password);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_log_out:
                logOut();
                break;

            case R.id.v_facebook:
                // Checked means a Facebook id is stored, so a tap unlinks. Otherwise it starts a
                // fresh Facebook login whose result then links the account.
                if (cb_facebook.isChecked()) {
                    //执行取消facebook绑定
                    unlinkSocialAccount(OtherWayLoginEnum.FEEDBACK.getValue());
                } else {
                    //调用Facebook登陆
                    facebookLogin();
                }

                break;
            case R.id.v_google:
                if (cb_google.isChecked()) {
                    //执行取消Goole绑定
                    unlinkSocialAccount(OtherWayLoginEnum.GOOGLE.getValue());
                } else {
                    //调用Google登陆
                    googleSignIn();
                }
                break;
        }
    }

    private void logOut() {
        A000010Req a000010Req = new A000010Req();
        // All three callbacks call UiFlowController.onLogout, so the app logs out locally whether
        // the server accepts the request, rejects it or cannot be reached.
        account.A000010(a000010Req, new ReqCallBack<Response<A000010Data>>() {
            @Override
            public void onReqSuccess(Response<A000010Data> result) {
                UiFlowController.onLogout();
            }

            @Override
            public void onBusinessFailed(Response<A000010Data> result) {
                UiFlowController.onLogout();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                UiFlowController.onLogout();
            }
        });
    }

    /**
     * 第三方账号取消绑定相关：
     * 0、facebook（FEEDBACK）
     * 1、Google（GOOGLE）
     */
    private void unlinkSocialAccount(final String channel) {
        A00011Req a00011Req = new A00011Req();
        a00011Req.setChannel(channel);
        // Every outcome ends in prepareData, but only success clears the stored id, so after a
        // failure the row redraws as still linked.
        account.A000011(a00011Req, new ReqCallBack<Response<A000011Data>>() {
            @Override
            public void onReqSuccess(Response<A000011Data> result) {
                // The channel is compared with the enum values to pick which stored id to clear.
                // Any other channel clears nothing but still shows the message.
                if (OtherWayLoginEnum.FEEDBACK.getValue().equals(channel)) {
                    //清空Facebook数据
                    PreferencesUtil.saveFacebookId(AccountCenterActivity.this, null);
                } else if (OtherWayLoginEnum.GOOGLE.getValue().equals(channel)) {
                    //清空Google数据
                    PreferencesUtil.saveGoogleId(AccountCenterActivity.this, null);
                }
                showTosat(result.getMsg());
                prepareData();
            }

            @Override
            public void onBusinessFailed(Response<A000011Data> result) {
                showTosat(result.getMsg());
                prepareData();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
                prepareData();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Google request code is checked first. Every other result, including the Facebook
        // login's, goes to callbackManager so the Facebook SDK can finish its login flow.
        if (requestCode == G_SIGN_IN) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the tracker created in initFacebookPlus so that no profile change reaches this
        // activity after it is gone.
        profileTracker.stopTracking();
        super.onDestroy();
    }

    //初始化Facebook相关的操作
    public void initFacebookPlus() {
        //初始化Facebook回调管理者
        callbackManager = CallbackManager.Factory.create();
        //用户跟踪
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                // Runs on every change of the SDK's current profile, including the change to null
                // caused by logOut in facebookLogin. onFacebookLogin ignores that case because it
                // needs both a profile and a token.
                onFacebookLogin();
            }
        };

    }

    //facebook登陆操作
    public void facebookLogin() {
        // Logging out first clears any cached Facebook session, so the login that follows produces
        // a new token and a profile change rather than reusing the old session.
        LoginManager.getInstance().logOut();
        // Uses the installed Facebook app when present and falls back to another login path
        // otherwise.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions(
                AccountCenterActivity.this,
                Arrays.asList("public_profile", "user_friends"));
    }

    public void onFacebookLogin() {
        Profile profile = Profile.getCurrentProfile();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The access token goes out as the authorization code together with the token's user id.
        // That same id is stored as the Facebook id on success.
        if (profile != null & accessToken != null) {
            String token = accessToken.getToken();
            String id = accessToken.getUserId();
            linkSocialAccount(token, id, OtherWayLoginEnum.FEEDBACK.getValue());
        }
    }

    public void initGooglePlus() {
        // Asks for a server auth code for the configured web client id, plus id, profile and
        // email. handleSignInResult later sends that auth code to link the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.server_web_client_id))
                .requestId()
                .requestProfile()
                .requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(AccountCenterActivity.this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    //谷歌三方登陆
    public void googleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back to onActivityResult under G_SIGN_IN.
        startActivityForResult(signInIntent, G_SIGN_IN);
    }

    //谷歌登陆
    private void handleSignInResult(GoogleSignInResult result) {
        // Any unsuccessful result, such as the user cancelling, only shows the no_google message
        // and sends nothing.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String authCode = acct.getServerAuthCode();
            String id = acct.getId();

            //联网绑定行为
            linkSocialAccount(authCode, id, OtherWayLoginEnum.GOOGLE.getValue());
        } else {
            showTosat(getString(R.string.no_google));
        }
    }


    /**
     * 第三方账号绑定相关：
     * 0、facebook（FEEDBACK）
     * 1、Google（GOOGLE）
     * authorizationCode-授权码
     * userId-用户id
     * channel-渠道
     */
    private void linkSocialAccount(final String authorizationCode, final String userId, final String channel) {
        A00007Req a00007Req = new A00007Req();
        a00007Req.setAuthorizationCode(authorizationCode);
        a00007Req.setUserId(userId);
        a00007Req.setChannel(channel);
        // On success the user id is stored for the matching channel, which makes prepareData show
        // that row as linked. Every outcome shows a message and redraws.
        account.A00007(a00007Req, new ReqCallBack<Response<A00007Data>>() {
            @Override
            public void onReqSuccess(Response<A00007Data> result) {
                if (OtherWayLoginEnum.FEEDBACK.getValue().equals(channel)) {
                    PreferencesUtil.saveFacebookId(AccountCenterActivity.this, userId);
                } else if (OtherWayLoginEnum.GOOGLE.getValue().equals(channel)) {
                    PreferencesUtil.saveGoogleId(AccountCenterActivity.this, userId);
                }

                showTosat(result.getMsg());
                prepareData();
            }

            @Override
            public void onBusinessFailed(Response<A00007Data> result) {
                showTosat(result.getMsg());
                prepareData();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
                prepareData();
            }
        });
    }

    /**
     * This screen reads no intent extras.
     */
    @Override
    protected void getIntentParams() {

    }
}
