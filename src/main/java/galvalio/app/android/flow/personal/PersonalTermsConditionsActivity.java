/*
 * Displays a web page in a WebView under a title, both chosen by the overridable titleRes and
 * pageUrl hooks. initLayout sets the title from titleRes, and prepareData loads the address from
 * pageUrl. By default they give the terms title and the S00008 address. A subclass can return
 * another pair to reuse the same layout and back button.
 */
package galvalio.app.android.flow.personal;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.flow.network.System;

/**
 * Shows the terms and conditions page (S00008) in the app.
 */
public class PersonalTermsConditionsActivity extends ImiroBasicActivity implements View.OnClickListener {

    private WebView web_view;

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_web);
        ((TextView) findViewById(R.id.tv_title)).setText(titleRes());
        web_view = findViewById(R.id.web_view);
        // Links open inside this WebView instead of a browser.
        web_view.setWebViewClient(new WebViewClient());
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void prepareData() {
        web_view.loadUrl(pageUrl());
    }

    /**
     * Override this together with pageUrl to show a different page under the same layout.
     */
    protected int titleRes() {
        return R.string.terms_conditions;
    }

    protected String pageUrl() {
        return new System(this).S00008();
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
