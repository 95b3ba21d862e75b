/*
 * Keeps three notification switches in step with local preferences and the server. prepareData
 * first shows the saved values, then loadSetup asks U00003 for the server's setup and overwrites
 * the switches with it. Every switch change goes through onCheckedChanged, which saves all three
 * states and sends them together in one U00005 request. setSwitches detaches the listeners while
 * setting values, so loading never triggers a save or a request.
 */
package galvalio.app.android.flow.personal;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.entity.request.U00003Req;
import galvalio.app.android.entity.request.U00005Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.U00003Data;
import galvalio.app.android.entity.response.U00005Data;
import galvalio.app.android.flow.network.User;
import galvalio.app.android.types.UserTransmitEnum;
import galvalio.app.android.utils.PreferencesUtil;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * Three notice switches: power level, bicycle use and general. Each change sends all three to
 * the server (U00005) and saves them locally.
 */
public class PersonalNotificationActivity extends ImiroBasicActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private SwitchCompat sw_power_level, sw_bicycle_use, sw_general;
    private User user;

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_notification);
        sw_power_level = findViewById(R.id.sw_power_level);
        sw_bicycle_use = findViewById(R.id.sw_bicycle_use);
        sw_general = findViewById(R.id.sw_general);
        findViewById(R.id.iv_back).setOnClickListener(this);
        user = new User(this);
    }

    /**
     * Starts from the saved values, then takes the server's setup.
     */
    @Override
    protected void prepareData() {
        // Preference values make the screen usable before, and without, the server's answer.
        setSwitches(PreferencesUtil.getNotificationPln(this), PreferencesUtil.getNotificationT(this),
                PreferencesUtil.getNotificationGn(this));
        loadSetup();
    }

    /**
     * Sets the switches with their listeners off, so filling them sends nothing.
     */
    private void setSwitches(boolean powerLevel, boolean bicycleUse, boolean general) {
        // Listeners are removed first because setChecked fires OnCheckedChangeListener; otherwise
        // each loaded value would save and send the settings back, up to three requests.
        sw_power_level.setOnCheckedChangeListener(null);
        sw_bicycle_use.setOnCheckedChangeListener(null);
        sw_general.setOnCheckedChangeListener(null);
        sw_power_level.setChecked(powerLevel);
        sw_bicycle_use.setChecked(bicycleUse);
        sw_general.setChecked(general);
        // Reattached last, so only the user's own toggles reach onCheckedChanged.
        sw_power_level.setOnCheckedChangeListener(this);
        sw_bicycle_use.setOnCheckedChangeListener(this);
        sw_general.setOnCheckedChangeListener(this);
    }

    /**
     * "open" means on; a value the server leaves out keeps the switch as it is.
     */
    private boolean isOpen(String value, boolean current) {
        // Any non-null value other than the open value counts as off, so an unexpected string
        // turns the switch off instead of keeping it.
        return value == null ? current : UserTransmitEnum.OPEN.getValue().equals(value);
    }

    private String toValue(boolean on) {
        return on ? UserTransmitEnum.OPEN.getValue() : UserTransmitEnum.CLOSE.getValue();
    }

    private void loadSetup() {
        user.U00003(new U00003Req(), new ReqCallBack<Response<U00003Data>>() {
            @Override
            public void onReqSuccess(Response<U00003Data> result) {
                // With no data or no setup, the preference values stay on screen.
                if (result.getData() == null || result.getData().getSetup() == null) {
                    return;
                }
                // Each field is decided on its own: an answer that sets only powerLevel changes
                // that switch and leaves the other two as they are.
                setSwitches(isOpen(result.getData().getSetup().getPowerLevel(), sw_power_level.isChecked()),
                        isOpen(result.getData().getSetup().getBicycleUse(), sw_bicycle_use.isChecked()),
                        isOpen(result.getData().getSetup().getGeneral(), sw_general.isChecked()));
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
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // All three states are read, not just the toggled one, because U00005 always receives the
        // full set.
        boolean powerLevel = sw_power_level.isChecked();
        boolean bicycleUse = sw_bicycle_use.isChecked();
        boolean general = sw_general.isChecked();
        // Saved before the request is sent and kept whatever its outcome; on the next visit the
        // U00003 answer still replaces them on screen.
        PreferencesUtil.saveNotificationPln(this, powerLevel);
        PreferencesUtil.saveNotificationT(this, bicycleUse);
        PreferencesUtil.saveNotificationGn(this, general);

        U00005Req req = new U00005Req();
        req.setPowerLevel(toValue(powerLevel));
        req.setBicycleUse(toValue(bicycleUse));
        req.setGeneral(toValue(general));
        user.U00005(req, new ReqCallBack<Response<U00005Data>>() {
            @Override
            public void onReqSuccess(Response<U00005Data> result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }

            @Override
            public void onBusinessFailed(Response<U00005Data> result) {
                showTosat(result.getMsg());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
