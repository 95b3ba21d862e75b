package galvalio.app.android.flow.personal;

import galvalio.app.android.R;
import galvalio.app.android.flow.network.System;

/**
 * Shows the privacy policy page (S00007) in the app, as the terms page does.
 */
public class PersonalPrivacyPolicyActivity extends PersonalTermsConditionsActivity {

    @Override
    protected int titleRes() {
        return R.string.privacy_policy;
    }

    @Override
    protected String pageUrl() {
        return new System(this).S00007();
    }
}
