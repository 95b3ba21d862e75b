/*
 * Drives the personal screen: it inflates the layout, sends each clickable row and header icon to
 * its own activity, and on every resume refreshes the screen from the server. The resume pass sets
 * the message dot from a stored flag, then issues the bike-list, user-info, notification and
 * reply-list requests. Their callbacks fill a ViewPager of cards, the avatar and name, the stored
 * profile preferences and the dot. The pager is rebuilt on each bike-list reply through one setup
 * method that always appends a blank card and restores the last selected page. getReqList answers
 * authorization requests through a chain of two-button dialogs, one per request, each sending an
 * agree or disagree verdict.
 */
package galvalio.app.android.flow.today;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.wave.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.BaseFragment;
import galvalio.app.android.common.CardFragmentPagerAdapter;
import galvalio.app.android.common.ShadowTransformer;
import galvalio.app.android.entity.request.B00004Req;
import galvalio.app.android.entity.request.B00005Req;
import galvalio.app.android.entity.request.S00005Req;
import galvalio.app.android.entity.request.U00002Req;
import galvalio.app.android.entity.request.U00003Req;
import galvalio.app.android.entity.response.B00004Data;
import galvalio.app.android.entity.response.B00005Data;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.S00005Data;
import galvalio.app.android.entity.response.U00002Data;
import galvalio.app.android.entity.response.U00003Data;
import galvalio.app.android.flow.linking.ChooseLinkingModeActivity;
import galvalio.app.android.flow.network.BasicModule;
import galvalio.app.android.flow.network.Bicycle;
import galvalio.app.android.flow.network.User;
import galvalio.app.android.flow.personal.AccountCenterActivity;
import galvalio.app.android.flow.personal.CardFragment;
import galvalio.app.android.flow.personal.LanguageActivity;
import galvalio.app.android.flow.personal.PersonalAboutActivity;
import galvalio.app.android.flow.personal.PersonalBluetoothActivity;
import galvalio.app.android.flow.personal.PersonalDataActivity;
import galvalio.app.android.flow.personal.PersonalFAQsActivity;
import galvalio.app.android.flow.personal.PersonalFaultDetectionActivity;
import galvalio.app.android.flow.personal.PersonalNotificationActivity;
import galvalio.app.android.flow.personal.PersonalNotificationCenterActivity;
import galvalio.app.android.flow.personal.PersonalPrivacyPolicyActivity;
import galvalio.app.android.flow.personal.PersonalTailLightActivity;
import galvalio.app.android.flow.personal.PersonalTermsConditionsActivity;
import galvalio.app.android.flow.personal.UnitsActivity;
import galvalio.app.android.types.BicycleListTyepEnum;
import galvalio.app.android.types.BicycleVerdictEnum;
import galvalio.app.android.types.UserSexEnum;
import galvalio.app.android.utils.DialogUtils;
import galvalio.app.android.utils.PreferencesUtil;


import jh.app.android.basiclibrary.network.ReqCallBack;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public and static, so the id from the latest user-info reply is shared by every instance and
     * other classes; it starts null and is written by loadUserInfo.
     */
    public static String userId;
    private CircleImageView iv_head;
    private ImageView iv_add;
    private ImageView iv_message;
    private ImageView iv_msg_dot;
    private ConstraintLayout personal_constraintLayout;
    private TextView tv_UserName;
    private ConstraintLayout cl_Account_Center;
    private ConstraintLayout cl_Units;
    private ConstraintLayout cl_Bluetooth;
    private ConstraintLayout cl_TailLight;
    private ConstraintLayout cl_Fault_Detection;
    private ConstraintLayout cl_Notification;
    private ConstraintLayout cl_Language;
    private ConstraintLayout cl_Feedback_Help;
    private ConstraintLayout cl_Terms_Conditions;
    private ConstraintLayout cl_Privacy_Policy;
    private ConstraintLayout cl_About;
    private ViewPager mViewPager;
    private User user;
    /**
     * Index of the last page the user selected; it survives pager rebuilds because setPagerData
     * passes it to setCurrentItem after installing each new adapter.
     */
    private int selectedPage = 0;
    private Bicycle bicycle;
    private String userName;
    /**
     * Dialog title, loaded in initView and used by doAuth for every authorization dialog.
     */
    private String title;
    /**
     * Appended after the requester's nickname in the authorization dialog.
     */
    private String applyForText;


    @Override
    public View initView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters on the layout's root element are not
        // resolved against container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_personal, null);
        // The network helpers need the activity, so they are created here; onResume recreates them
        // only if they are null.
        user = new User(getActivity());
        bicycle = new Bicycle(getActivity());
        title=getString(R.string.authorization);
        applyForText=getString(R.string.applyfor);
        personal_constraintLayout = view.findViewById(R.id.personal_constraintLayout);
        personal_constraintLayout.setOnClickListener(this);
        cl_Account_Center = view.findViewById(R.id.cl_Account_Center);
        cl_Account_Center.setOnClickListener(this);
        cl_Units = view.findViewById(R.id.cl_Units);
        cl_Units.setOnClickListener(this);
        cl_Bluetooth = view.findViewById(R.id.cl_Bluetooth);
        cl_Bluetooth.setOnClickListener(this);
        cl_TailLight = view.findViewById(R.id.cl_TailLight);
        cl_TailLight.setOnClickListener(this);
        cl_Fault_Detection = view.findViewById(R.id.cl_Fault_Detection);
        cl_Fault_Detection.setOnClickListener(this);
        cl_Notification = view.findViewById(R.id.cl_Notification);
        cl_Notification.setOnClickListener(this);
        cl_Language = view.findViewById(R.id.cl_Language);
        cl_Language.setOnClickListener(this);
        cl_Feedback_Help = view.findViewById(R.id.cl_Feedback_Help);
        cl_Feedback_Help.setOnClickListener(this);
        cl_Terms_Conditions = view.findViewById(R.id.cl_Terms_Conditions);
        cl_Terms_Conditions.setOnClickListener(this);
        cl_Privacy_Policy = view.findViewById(R.id.cl_Privacy_Policy);
        cl_Privacy_Policy.setOnClickListener(this);
        cl_About = view.findViewById(R.id.cl_About);
        cl_About.setOnClickListener(this);

        iv_add = view.findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        iv_message = view.findViewById(R.id.iv_message);
        iv_message.setOnClickListener(this);
        iv_head = view.findViewById(R.id.iv_head);
        tv_UserName = view.findViewById(R.id.tv_UserName);
        mViewPager = view.findViewById(R.id.viewPager);
        iv_msg_dot = view.findViewById(R.id.iv_msg_dot);
        // Installs an adapter holding just the blank card, so the pager has a page before the bike
        // list arrives.
        clearPagerData();
        return view;

    }
    @Override
    public void onStart() {
        super.onStart();
    }
    private void clearPagerData() {
        setPagerData(null);
    }

    /**
     * Installs the given adapter, or a new one when null, after appending one CardFragment without
     * arguments, so the pager always ends in that blank card; with two bikes it shows three pages.
     * It needs mViewPager, so it can only run after initView has found it.
     */
    private void setPagerData(CardFragmentPagerAdapter fragmentAdapter) {
        if (fragmentAdapter == null)
            fragmentAdapter = getPagerAdapter();

        fragmentAdapter.addCardFragment(new CardFragment());
        // The listeners of an earlier load go, so each load leaves one of each on the pager.
        mViewPager.clearOnPageChangeListeners();
        // The transformer is built against this adapter, so each rebuild makes a new one.
        final ShadowTransformer fragmentCardShadowTransformer = new ShadowTransformer(
                mViewPager, fragmentAdapter);

        // viewpager滑动监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Recorded so the next rebuild reopens the same page.
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {

            }
        });

        mViewPager.setAdapter(fragmentAdapter);
        mViewPager.setCurrentItem(selectedPage);
        mViewPager.setPageTransformer(false, fragmentCardShadowTransformer);
        mViewPager.setOffscreenPageLimit(Util.dp2px(55));

        fragmentCardShadowTransformer.enableScaling(true);
    }

    private CardFragmentPagerAdapter getPagerAdapter() {
        return new CardFragmentPagerAdapter(getChildFragmentManager(),
                dpToPixels(2, this.getActivity()));
    }

    /**
     * Left empty; the loading happens in onResume.
     */
    @Override
    public void loadData() {

    }
    @Override
    public void onResume() {
        // The stored "readAll" flag sets the message dot first; loadNotificationStatus may then
        // show or hide it when its reply arrives.
        if (PreferencesUtil.getBoolean(getContext(),"readAll")){
            Log.e("ppp", "onResume: true");
            iv_msg_dot.setVisibility(View.VISIBLE);
        }else {
            Log.e("ppp", "onResume: false");
            iv_msg_dot.setVisibility(View.GONE);
        }
        // Recreated only if missing, so the requests below never run on a null helper.
        user = null == user ? new User(getActivity()) : user;
        bicycle = null == bicycle ? new Bicycle(getActivity()) : bicycle;
        // Each of these requests updates its own part of the screen in its callback.
        loadCardList();
        loadUserInfo();
        loadNotificationStatus();
        getRspList();
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Every listener set in initView lands here; each known id starts one activity, and any
        // other id is ignored.
        switch (v.getId()) {
            case R.id.iv_add:// 添加单车
                startActivity(new Intent(getActivity(), ChooseLinkingModeActivity.class));
                break;
            case R.id.iv_message:// 通知
                startActivity(new Intent(getActivity(), PersonalNotificationCenterActivity.class));
                break;
            case R.id.personal_constraintLayout://personal info 界面
                startActivity(new Intent(getActivity(), PersonalDataActivity.class));
                break;
            case R.id.cl_Account_Center://account center 界面
                startActivity(new Intent(getActivity(), AccountCenterActivity.class));
                break;
            case R.id.cl_Language://language 界面
                startActivity(new Intent(getActivity(), LanguageActivity.class));
                break;
            case R.id.cl_TailLight://tail_light 界面
                startActivity(new Intent(getActivity(), PersonalTailLightActivity.class));
                break;
            case R.id.cl_Notification://Notifications 界面
                startActivity(new Intent(getActivity(), PersonalNotificationActivity.class));
                break;
            case R.id.cl_Fault_Detection://Fault_Detection 界面
                startActivity(new Intent(getActivity(), PersonalFaultDetectionActivity.class));
                break;
            case R.id.cl_Units://Units 界面
                startActivity(new Intent(getActivity(), UnitsActivity.class));
                break;
            case R.id.cl_Bluetooth://Bluetooth 界面
                startActivity(new Intent(getActivity(), PersonalBluetoothActivity.class));
                break;
            case R.id.cl_Feedback_Help:
                startActivity(new Intent(getActivity(), PersonalFAQsActivity.class));
                break;
            case R.id.cl_Terms_Conditions:
                startActivity(new Intent(getContext(), PersonalTermsConditionsActivity.class));
                break;
            case R.id.cl_Privacy_Policy:
                startActivity(new Intent(getContext(), PersonalPrivacyPolicyActivity.class));
                break;
            case R.id.cl_About:
                startActivity(new Intent(getActivity(), PersonalAboutActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * Multiplies by the display density without rounding; 2 dp at density 2.75 gives 5.5.
     */
    public static float dpToPixels(int dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }
    /**
     * 获取请求列表
     */
    private void getReqList(){
        //请求参数对象
        B00005Req req = new B00005Req();
        // REQ selects the request list, where getRspList uses RSP for the reply list.
        req.setType(BicycleListTyepEnum.REQ.getValue());

        //调用请求方法
        bicycle.B00005(req, new ReqCallBack<Response<B00005Data>>() {
            @Override
            public void onReqSuccess(Response<B00005Data> result) {
                // Starts the dialog chain at the first entry; doAuth stops by itself on a missing
                // list or once it has run past the list's end.
                doAuth(result,0);
                Log.e("TAG", "onReqSuccessssss: "+result.getData().getList());
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Transport failures and business failures both surface as a toast carrying the
                // message.
                showTosat(errorMsg);
            }

            @Override
            public void onBusinessFailed(Response<B00005Data> result) {
                showTosat(result.getMsg());
            }

        });
    }

    /**
     * 获取回复列表
     */
    private void getRspList(){
        //请求参数对象
        B00005Req req = new B00005Req();
        req.setType(BicycleListTyepEnum.RSP.getValue());

        //调用请求方法
        bicycle.B00005(req, new ReqCallBack<Response<B00005Data>>() {
            @Override
            public void onReqSuccess(Response<B00005Data> result) {
                // Only the size is logged; nothing on screen depends on this reply, and both
                // failure callbacks stay silent.
                Log.e("TAGs", "onReqSuccess: "+result.getData().getList().size());
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }

            @Override
            public void onBusinessFailed(Response<B00005Data> result) {

            }
        });
    }

    /**
     * 处理请求
     * @param rsp
     * @param count
     */
    private void doAuth(final Response<B00005Data> rsp, final int count){
        // Stops the chain when there is no list or count has passed its last index; with three
        // entries, dialogs open for 0, 1 and 2, and the call with 3 returns.
        if(null == rsp
                || null == rsp.getData()
                || null == rsp.getData().getList()
                || count >= rsp.getData().getList().size()){

            return;
        }

        DialogUtils utils = new DialogUtils(getActivity());
        // The message is the requester's nickname, a space, then applyForText.
        utils.Dialog_Have_Title_TwoBtn(getActivity(), title
                , rsp.getData().getList().get(count).getReqNickname()+" "+applyForText
                , new DialogUtils.TwoButtonClickListener() {
                    @Override
                    public void onLeftClick() {
                        // The left button disagrees; the next dialog is opened before the reply is
                        // sent, so the prompts keep coming whatever the reply's outcome, and count
                        // is captured as final, so the reply refers to this dialog's entry.
                        doAuth(rsp, count + 1);
                        replyAuthorization(rsp.getData().getList().get(count).getAuthorizationId(), BicycleVerdictEnum.DISAGREE.getValue());
                    }

                    @Override
                    public void onRightClick() {
                        // The right button agrees, in the same order as the left one.
                        doAuth(rsp, count + 1);
                        replyAuthorization(rsp.getData().getList().get(count).getAuthorizationId(), BicycleVerdictEnum.AGREE.getValue());
                    }
                });
    }

    /**
     * 回复
     * @param authorizationId
     * @param verdict
     */
    private void replyAuthorization(String authorizationId, String verdict){
        // Sends one verdict for one authorization id; success needs no screen update, while
        // failures are shown as a toast.
        B00004Req req = new B00004Req();
        req.setAuthorizationId(authorizationId);
        req.setVerdict(verdict);

        bicycle.B00004(req, new ReqCallBack<Response<B00004Data>>() {
            @Override
            public void onReqSuccess(Response<B00004Data> result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }

            @Override
            public void onBusinessFailed(Response<B00004Data> result) {
                showTosat(result.getMsg());
            }
        });
    }

    /**
     * 加载单车列表
     */
    private void loadCardList(){

        //请求参数对象
        U00002Req req = new U00002Req();

        user.U00002(req, new ReqCallBack<Response<U00002Data>>() {
            @Override
            public void onReqSuccess(Response<U00002Data> result) {

                // A new adapter per reply, so cards from an earlier load are not kept.
                CardFragmentPagerAdapter fragmentAdapter = getPagerAdapter();

                // One card per bike entry, in list order; an empty list leaves only the blank card
                // that setPagerData adds.
                for (int i = 0; i < result.getData().getList().size(); i++) {

                    CardFragment cardFragment = new CardFragment();
                    Bundle bundle = new Bundle();
                    // CardFragment reads it back under the "data" key.
                    bundle.putSerializable("data", result.getData().getList().get(i));
                    cardFragment.setArguments(bundle);

                    fragmentAdapter.addCardFragment(cardFragment);
                }
                // setPagerData appends the blank card after these cards and restores the selected
                // page.
                setPagerData(fragmentAdapter);

            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }

            @Override
            public void onBusinessFailed(Response<U00002Data> result) {
                showTosat(result.getMsg());
            }
        });
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(){

        //请求参数对象
        U00003Req req = new U00003Req();

        user.U00003(req, new ReqCallBack<Response<U00003Data>>() {
            @Override
            public void onReqSuccess(Response<U00003Data> result) {
                // getName takes a context; whatever it returns is shown and saved, and a null
                // keeps the old text and the stored name.
                userName = result.getData().getUserInfo().getName(getContext());
                // Written to the static field even when empty; only the preference save below
                // skips an empty id.
                userId = result.getData().getUserInfo().getId();
                String imagePath = result.getData().getUserInfo().getHead();
                // An empty head path falls back to a bundled avatar chosen by sex instead of a
                // network image.
                if(!TextUtils.isEmpty(imagePath)) {
                    // The stored path is turned into a full URL, which is both loaded into the
                    // avatar and saved to preferences.
                    String imageUrl = BasicModule.getImageUrl(imagePath);
                    Glide.with(getContext()).load(imageUrl).into(iv_head);
                    PreferencesUtil.saveUserHead(getContext(), imageUrl);
                }else {
                    // The stored sex is written further down in this same callback, so the
                    // fallback avatar uses this reply's sex, or else the value saved earlier.
                    String sex = TextUtils.isEmpty(result.getData().getUserInfo().getSex())
                            ? PreferencesUtil.getUserSex(getActivity()) : result.getData().getUserInfo().getSex();
                    // A sex matching neither MALE nor FEMALE, including null, gets the neutral
                    // headshot.
                    if (UserSexEnum.MALE.getValue().equals(sex)){
                        iv_head.setImageResource(R.drawable.ic_headshot_male);
                    } else if (UserSexEnum.FEMALE.getValue().equals(sex)){
                        iv_head.setImageResource(R.drawable.ic_headshot_female);
                    } else {
                        iv_head.setImageResource(R.drawable.ic_headshot);
                    }
                }
                if(null != userName) {
                    tv_UserName.setText(userName);
                    PreferencesUtil.saveUserName(getContext(), userName);
                }
                if (!TextUtils.isEmpty(userId)){
                    PreferencesUtil.saveUserId(getContext(), userId);
                }
               // Email and the social ids are saved as received, with no empty check, unlike name,
               // id and sex.
               PreferencesUtil.saveUserEmail(getContext(), result.getData().getUserInfo().getEmail());
               PreferencesUtil.saveFacebookId(getContext(), result.getData().getUserInfo().getFacebookId());
               PreferencesUtil.saveGoogleId(getContext(), result.getData().getUserInfo().getGoogleId());
               if (!TextUtils.isEmpty(result.getData().getUserInfo().getSex())) {
                   PreferencesUtil.saveUserSex(getContext(), result.getData().getUserInfo().getSex());
               }


                // The units are also saved with no check.
                PreferencesUtil.saveHeightUnit(getContext(),result.getData().getUserInfo().getHeightUnit());
                PreferencesUtil.saveWeightUnit(getContext(),result.getData().getUserInfo().getWeightUnit());

                // The three notification switches are saved only when all three values are
                // present; each is on only for the exact string "open", so any other value turns
                // it off.
                if (result.getData().getSetup().getPowerLevel()!=null&&result.getData().getSetup().getBicycleUse()!=null&&result.getData().getSetup().getGeneral()!=null){
                    PreferencesUtil.saveNotificationPln(getActivity(),"open".equals(result.getData().getSetup().getPowerLevel()));
                    PreferencesUtil.saveNotificationT(getActivity(),"open".equals(result.getData().getSetup().getBicycleUse()));
                    PreferencesUtil.saveNotificationGn(getActivity(),"open".equals(result.getData().getSetup().getGeneral()));
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }

            @Override
            public void onBusinessFailed(Response<U00003Data> result) {
                showTosat(result.getMsg());
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again only logs; the screen refreshes in onResume, not here.
        if (hidden)
            Log.d("fragment======my", "hidden");
        else
            Log.d("fragment======my", "show");
    }
    /**
     * Requests the first page of up to 20 notifications and decides the dot from it.
     */
    private void loadNotificationStatus(){
        int pageSize = 20;
        galvalio.app.android.flow.network.System system = new galvalio.app.android.flow.network.System(getContext());
        S00005Req req = new S00005Req();
        req.setPageSize(String.valueOf(pageSize));
        // Checks the newest page.
        req.setPageNum("1");
        system.S00005(req, new ReqCallBack<Response<S00005Data>>() {
            @Override
            public void onReqSuccess(Response<S00005Data> rsp) {
                // True only when the reply has a non-empty list; missing data or a missing list
                // counts the same as an empty one.
                boolean isNormal = rsp.getData()==null||rsp.getData().getList()==null||rsp.getData().getList().size()<1?false:true;
                if (isNormal){
                    for (int i=0;i<rsp.getData().getList().size();i++){
                        // Any unread entry, with isRead equal to 0, shows the dot; the loop never
                        // hides it, so a page whose entries are all read keeps the visibility
                        // onResume set from the preference.
                        if (rsp.getData().getList().get(i).getIsRead()==0){
                            iv_msg_dot.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    // An empty first page hides the dot regardless of the stored flag.
                    iv_msg_dot.setVisibility(View.GONE);
                }
            }

            // Failures leave the dot as onResume set it.
            @Override
            public void onReqFailed(String errorMsg) {
            }

            @Override
            public void onBusinessFailed(Response<S00005Data> rsp) {
            }
        });
    }

}
