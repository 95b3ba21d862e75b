/*
 * Loads the question list from S00004 once and filters it locally as the user types. mAllList
 * keeps every loaded entry, and filter rebuilds mShownList and the parallel mQuestions from it.
 * The adapter renders mQuestions, so both lists must be rebuilt together to keep row positions
 * aligned. The search watcher passes the keyword to the adapter and re-filters. A row click looks
 * up its entry in mShownList by position and sends its question and answer to FAQActivity.
 */
package galvalio.app.android.flow.personal;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;
import galvalio.app.android.common.PersonalFAQsAdapter;
import galvalio.app.android.entity.request.S00004Req;
import galvalio.app.android.entity.response.Response;
import galvalio.app.android.entity.response.S00004Data;
import galvalio.app.android.flow.linking.FeedBackActivity;
import galvalio.app.android.flow.network.System;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jh.app.android.basiclibrary.network.ReqCallBack;

/**
 * Common questions (S00004). The search text highlights and filters the rows; a row opens its
 * answer, and the button opens feedback.
 */
public class PersonalFAQsActivity extends ImiroBasicActivity implements View.OnClickListener {

    private EditText et_search;
    private RecyclerView rv_faqs;
    private PersonalFAQsAdapter adapter;

    /** Everything loaded, and the part shown for the current keyword. */
    private List<S00004Data.S00004DataListData> mAllList = new ArrayList<>();
    /**
     * Index i here matches row i of the adapter, and click handling relies on that.
     */
    private List<S00004Data.S00004DataListData> mShownList = new ArrayList<>();
    /** The shown questions; the adapter holds this same list. */
    private List<String> mQuestions = new ArrayList<>();
    /** Null while the search field is empty. */
    private String keyword;

    @Override
    protected void getIntentParams() {

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_personal_faqs);
        et_search = findViewById(R.id.et_search);
        rv_faqs = findViewById(R.id.rv_faqs);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_feedback).setOnClickListener(this);

        rv_faqs.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the live mQuestions list, so filter changes it in place and only needs
        // notifyDataSetChanged; assigning a new list object would leave the adapter on the old
        // one.
        adapter = new PersonalFAQsAdapter(this, mQuestions);
        adapter.setOnItemClickListener(new PersonalFAQsAdapter.onItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // A position outside the shown rows is ignored, so a stale position cannot throw.
                if (position < 0 || position >= mShownList.size()) {
                    return;
                }
                S00004Data.S00004DataListData item = mShownList.get(position);
                Intent intent = new Intent(PersonalFAQsActivity.this, FAQActivity.class);
                intent.putExtra("q", item.getContentQ());
                intent.putExtra("a", item.getContentA());
                startActivity(intent);
            }
        });
        rv_faqs.setAdapter(adapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field maps to null, which filter treats as show-all; any other text,
                // spaces included, is matched literally.
                keyword = TextUtils.isEmpty(s) ? null : s.toString();
                // The adapter gets the keyword before filter notifies it, so rebound rows already
                // use the new keyword.
                adapter.setText(keyword);
                // Also runs before the server has answered; with mAllList still empty it just
                // shows no rows.
                filter();
            }
        });
    }

    @Override
    protected void prepareData() {
        System system = new System(this);
        system.S00004(new S00004Req(), new ReqCallBack<Response<S00004Data>>() {
            @Override
            public void onReqSuccess(Response<S00004Data> result) {
                // Cleared first so a repeated load replaces the entries instead of appending; a
                // null data or list leaves it empty.
                mAllList.clear();
                if (result.getData() != null && result.getData().getList() != null) {
                    mAllList.addAll(result.getData().getList());
                }
                // Re-applies the current keyword, so text typed before the answer arrived still
                // filters the result.
                filter();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                showTosat(errorMsg);
            }

            @Override
            public void onBusinessFailed(Response<S00004Data> result) {
                showTosat(result.getMsg());
            }
        });
    }

    /**
     * Keeps the entries whose question or answer contains the keyword, ignoring case; all of
     * them without a keyword.
     */
    private void filter() {
        mShownList.clear();
        mQuestions.clear();
        for (S00004Data.S00004DataListData item : mAllList) {
            // Example: the keyword "Pump" keeps an entry whose answer says "pump it up" even if
            // its question does not mention it.
            if (keyword == null || contains(item.getContentQ(), keyword) || contains(item.getContentA(), keyword)) {
                mShownList.add(item);
                // A null question becomes an empty row, so mQuestions stays the same length as
                // mShownList.
                mQuestions.add(item.getContentQ() == null ? "" : item.getContentQ());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private boolean contains(String text, String key) {
        // Locale.ROOT makes case folding independent of the device language, for example avoiding
        // the Turkish dotless i mapping.
        return text != null && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_feedback:
                Intent intent = new Intent(this, FeedBackActivity.class);
                intent.putExtra("state", 1);
                startActivity(intent);
                break;
        }
    }
}
