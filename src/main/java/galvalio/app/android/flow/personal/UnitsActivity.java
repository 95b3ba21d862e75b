/*
 * Lets the user pick a distance unit, km or ml, and a temperature unit, ℃ or °F, and saves each
 * choice through PreferencesUtil. onClick shows the chosen option of a pair in the accent color,
 * greys the other one and stores its value. prepareData replays the stored choices through that
 * same handler.
 */
package galvalio.app.android.flow.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.utils.PreferencesUtil;

/**   单位管理
 */
public class UnitsActivity extends ImiroBasicActivity implements View.OnClickListener {

    private TextView tv_km, tv_ml, tv_Centigrade, tv_Fahrenheit;
    private ImageView iv_back;

    @Override
    protected void prepareData() {
        // Any stored value other than "ml" or "°F", including none, falls back to km and ℃.
        // callOnClick runs onClick, so it needs the views and listeners from initLayout, and it
        // stores the same value again.
        if ("ml".equals(PreferencesUtil.getUnitDistance(this))) {
            tv_ml.callOnClick();
        } else {
            tv_km.callOnClick();
        }

        if ("°F".equals(PreferencesUtil.getUnitTemperature(this))) {
            tv_Fahrenheit.callOnClick();
        } else {
            tv_Centigrade.callOnClick();
        }
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_units);
        tv_km = findViewById(R.id.tv_km);
        tv_ml = findViewById(R.id.tv_ml);
        tv_Centigrade = findViewById(R.id.tv_Centigrade);
        tv_Fahrenheit = findViewById(R.id.tv_Fahrenheit);
        iv_back = findViewById(R.id.iv_back);

        iv_back.setOnClickListener(this);
        tv_km.setOnClickListener(this);
        tv_Fahrenheit.setOnClickListener(this);
        tv_Centigrade.setOnClickListener(this);
        tv_ml.setOnClickListener(this);
    }

    @Override
    protected void getIntentParams() {
    }

    @Override
    public void onClick(View view) {
        // Each unit case sets the colors of both options in its pair, so exactly one of them keeps
        // the accent color.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_km:
                tv_ml.setTextColor(getResources().getColor(R.color.gray));
                tv_km.setTextColor(getResources().getColor(R.color.colorAccent));
                // These stored strings are the values prepareData compares against.
                PreferencesUtil.saveUnitDistance(this, "km");
                break;
            case R.id.tv_ml:
                tv_ml.setTextColor(getResources().getColor(R.color.colorAccent));
                tv_km.setTextColor(getResources().getColor(R.color.gray));
                PreferencesUtil.saveUnitDistance(this, "ml");
                break;
            case R.id.tv_Centigrade:
                tv_Fahrenheit.setTextColor(getResources().getColor(R.color.gray));
                tv_Centigrade.setTextColor(getResources().getColor(R.color.colorAccent));
                PreferencesUtil.saveUnitTemperature(this, "℃");
                break;
            case R.id.tv_Fahrenheit:
                tv_Centigrade.setTextColor(getResources().getColor(R.color.gray));
                tv_Fahrenheit.setTextColor(getResources().getColor(R.color.colorAccent));
                PreferencesUtil.saveUnitTemperature(this, "°F");
                break;
        }
    }
}
