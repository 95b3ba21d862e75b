/*
 * Collects an email address to start sign-up, or signs the user in through Facebook or Google
 * instead. A global layout listener and the input's focus and text listeners keep the bottom area
 * in step with the field: the Next button shows when there is text, and the third-party icons show
 * when it is empty. Next checks the email and opens ValidationActivity in SET_PASSWORD mode. Both
 * social paths end in thirdPartyLogin, which sends an A00007 request and, on success, stores the
 * returned user id and token before calling UiFlowController.onLoginIn. Results from both SDKs
 * come back through onActivityResult, which routes them by request code.
 */
package galvalio.app.android.flow.account;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import galvalio.app.android.entity.Firebase.BindDevice;
import galvalio.app.android.entity.request.A00007Req;
import galvalio.app.android.entity.response.A00007Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.flow.UiFlowController;
import galvalio.app.android.flow.network.Account;
import galvalio.app.android.flow.personal.PersonalPrivacyPolicyActivity;
import galvalio.app.android.flow.personal.PersonalTermsConditionsActivity;
import galvalio.app.android.types.OtherWayLoginEnum;
import galvalio.app.android.utils.AndroidAdjustResizeBugFix;
import galvalio.app.android.utils.PreferencesUtil;
import galvalio.app.android.utils.RegularUtils;

import java.util.Arrays;

import jh.app.android.basiclibrary.network.ReqCallBack;

public class RegisterActivity extends ImiroBasicActivity implements View.OnClickListener {


    public Button bt_next;
    public EditText et_input;
    private TextInputLayout mTextInputLayoutName;
    private Account account;
    public LinearLayout ly_third_party_login;
    public ProfileTracker profileTracker;

    private TextView tv_modal;
    private CallbackManager callbackManager;

    private View mainView;
    /**
     * Request code for the Google sign-in screen; onActivityResult compares against it to tell
     * Google results apart from the ones forwarded to Facebook's callbackManager.
     */
    private final int G_SIGN_IN=0x100;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set when the input gains focus; the layout listener uses it up once, clearing it on the next
     * layout at the baseline height and skipping the focus reset that time.
     */
    private boolean fromClick = false;
    // Re-applies focusability to the input when the layout shifts, so the keyboard can show again
    private int rootBottom = Integer.MIN_VALUE;
    /**
     * Keeps tv_modal's on-screen bottom edge as a baseline and reacts when a later layout brings
     * it back to or below that line. Example: the baseline is 1800 and the keyboard opens, so the
     * bottom drops to 1000 and nothing happens. When the keyboard closes, the bottom returns to
     * 1800, which is the equal case.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            tv_modal.getGlobalVisibleRect(r);
            // The first layout pass only records the baseline.
            if (rootBottom == Integer.MIN_VALUE) {
                rootBottom = r.bottom;
            } else if (r.bottom >= rootBottom) {
                // At exactly the baseline, a focus gain just flagged by fromClick is left alone.
                // Otherwise, switching focusable off and on again drops the field's focus and
                // keeps it tappable. A bottom below the baseline always gets the reset.
                if (r.bottom == rootBottom) {
                    if (fromClick) fromClick = false;
                    else {
                        et_input.setFocusable(false);
                        et_input.setFocusable(true);
                        et_input.setFocusableInTouchMode(true);
                    }
                } else {
                    et_input.setFocusable(false);
                    et_input.setFocusable(true);
                    et_input.setFocusableInTouchMode(true);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The older method name is used at Jelly Bean and below and the newer one above; both
        // detach the same listener so it does not outlive the activity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            mainView.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        } else {
            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        // Stops the tracker so profile changes no longer call onFacebookLogin after the activity
        // is gone.
        profileTracker.stopTracking();
        super.onDestroy();
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_register);
        account = new Account(this);
        AndroidAdjustResizeBugFix.assistActivity(this);
        mainView = findViewById(R.id.main_view);
        // The listener reads tv_modal and et_input; both are assigned later in this method, before
        // any layout pass can run.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        bt_next = findViewById(R.id.bt_next);
        mTextInputLayoutName = findViewById(R.id.textInputLayoutName);
        ly_third_party_login = findViewById(R.id.ly_third_party_login);
        et_input = findViewById(R.id.et_input);
        tv_modal = findViewById(R.id.tv_modal);

        // A focus gain raises fromClick, so the layout caused by the keyboard opening does not
        // strip the focus just gained.
        et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    fromClick = true;
                }
                reSetBottomView();
            }
        });

        // Each text callback redraws the bottom area, so Next and the social icons swap as soon as
        // the field becomes empty or non-empty.
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                reSetBottomView();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                reSetBottomView();
            }

            @Override
            public void afterTextChanged(Editable s) {
                reSetBottomView();
            }
        });


        bt_next.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.tv_terms_conditions).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);
        findViewById(R.id.iv_google).setOnClickListener(this);

        // Both SDKs are set up here so that callbackManager and mGoogleApiClient exist before any
        // click or activity result uses them.
        initFacebookPlus();
        initGooglePlus();
    }

    @Override
    protected void getIntentParams() {
    }

    @Override
    protected void prepareData() {
    }

    /**
     * Starts from the empty-field state, with the error cleared, Next hidden and disabled, and the
     * icons shown. It switches when any text is present. Example: "a" shows and enables Next and
     * hides the icons. The text is not trimmed, so a single space also counts as input.
     */
    private void reSetBottomView() {
        String text = et_input.getText().toString();
        mTextInputLayoutName.setErrorEnabled(false);
        bt_next.setVisibility(View.GONE);
        ly_third_party_login.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            bt_next.setVisibility(View.VISIBLE);
            ly_third_party_login.setVisibility(View.GONE);
            bt_next.setEnabled(true);
        } else {
            bt_next.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_privacy_policy:
                startActivity(new Intent(this,PersonalPrivacyPolicyActivity.class));
                break;
            case R.id.tv_terms_conditions:
                startActivity(new Intent(this,PersonalTermsConditionsActivity.class));
                break;
            case R.id.bt_next:
                // The trimmed text must pass RegularUtils.Email before the validation screen
                // opens; otherwise the error is shown, and the next edit clears it through
                // reSetBottomView.
                String mEmail = et_input.getText().toString().trim();
                if (RegularUtils.Email(mEmail)) {

                    mTextInputLayoutName.setErrorEnabled(false);
                    Intent validationIntent = new Intent(RegisterActivity.this,ValidationActivity.class);
                    validationIntent.putExtra("email", mEmail);
                    validationIntent.putExtra("type", ValidationActivity.SET_PASSWORD);
                    startActivity(validationIntent);
                }else{
                    mTextInputLayoutName.setErrorEnabled(true);
                    mTextInputLayoutName.setError(getString(R.string.text_Invalid_Input));
                }
                break;
            case R.id.iv_facebook:
                facebookLogin();
                break;
            case R.id.iv_google:
                googleSignIn();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google results are decoded here; every other request code goes to the Facebook callback
        // manager. The super call runs in both cases.
        if (requestCode==G_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }else {
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * initialize the facebook login
     */

    public void initFacebookPlus() {
        callbackManager = CallbackManager.Factory.create();
        // Fires on any change of the current Facebook profile, including the one that follows a
        // successful login, and hands over to onFacebookLogin.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                onFacebookLogin();
            }
        };
    }

    public void facebookLogin() {

        // Logging out first clears any earlier session. The tracker then fires with a null
        // profile, and onFacebookLogin ignores it because of its null check.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    public void onFacebookLogin() {
        Profile mProfile = Profile.getCurrentProfile();
        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        // Both a current profile and an access token are required before the backend is contacted.
        boolean loggedIn = (mProfile != null) & (mAccessToken != null);
        if (loggedIn) {
            // Sends the access token string and the Facebook user id, tagged with the FEEDBACK
            // channel value.
            this.thirdPartyLogin(mAccessToken.getToken(), mAccessToken.getUserId(), OtherWayLoginEnum.FEEDBACK.getValue());
        }
    }

    /**
     * initialize the google plus
     */
    public void initGooglePlus() {

        // Asks for a server auth code tied to the web client id, plus the id, profile and email.
        // That auth code is what handleSignInResult forwards to the backend. enableAutoManage
        // below ties the client's connection to this activity's lifecycle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.server_web_client_id))
                .requestId()
                .requestProfile()
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    public void googleSignIn(){
        // Uses G_SIGN_IN so that onActivityResult can pick this result out.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, G_SIGN_IN);
    }



    private void handleSignInResult(GoogleSignInResult result) {

        // Any unsuccessful result, including a cancelled one, only shows the no_google message.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            this.thirdPartyLogin(acct.getServerAuthCode(), acct.getId(), OtherWayLoginEnum.GOOGLE.getValue());
        } else {
            this.showTosat(this.getString(R.string.no_google));
        }
    }

    /**
     * Sends the provider's code or token, the provider user id and the channel to the account
     * service. Business failures show the server's message, and transport failures show the error
     * text.
     */
    private void thirdPartyLogin(String authorizationCode, String userId, String channel) {
        A00007Req a00007REQ = new A00007Req();
        a00007REQ.setAuthorizationCode(authorizationCode);
        a00007REQ.setUserId(userId);
        a00007REQ.setChannel(channel);
        account.A00007(a00007REQ, new ReqCallBack<Response<A00007Data>>() {
            @Override
            public void onReqSuccess(Response<A00007Data> result) {
                // Both values must be saved before the toast, the push token update and the login
                // flow run. Because of &&, the token is not saved if saving the id fails.
                if (PreferencesUtil.saveUserId(RegisterActivity.this, result.getData().getUserId())
                        && PreferencesUtil.saveUserToken(RegisterActivity.this, result.getData().getToken())){
                    RegisterActivity.this.showTosat(result.getMsg());
                    BindDevice.updatePushToken(RegisterActivity.this);
                   UiFlowController.onLoginIn();
                }
            }

            @Override
            public void onBusinessFailed(Response<A00007Data> result) {
                RegisterActivity.this.showTosat(result.getMsg());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                RegisterActivity.this.showTosat(errorMsg);
            }
        });
    }
}
