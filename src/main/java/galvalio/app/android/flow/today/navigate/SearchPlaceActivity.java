/*
 * Lets the user edit one place name, either the start or the destination, and hands the text back
 * to NavigateActivity through its static fields. prepareData picks the field from the "searchType"
 * extra and prefills it. The back icon stores the edited text into that same static field and
 * finishes. The text watcher shows the clear icon only while the field holds text, and setText("")
 * from the clear icon hides it again.
 */
package galvalio.app.android.flow.today.navigate;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import galvalio.app.android.R;
import galvalio.app.android.basic.ImiroBasicActivity;

/**
 * 用于搜索起点和终点的activity
 * */
public class SearchPlaceActivity extends ImiroBasicActivity implements View.OnClickListener,TextWatcher{
	
	ImageView iv_back;
	ImageView iv_clear;
	EditText et_search;

	/**
	 * Holds the "searchType" extra: only "from" means the start field, and any other value means
	 * the destination.
	 */
	String searchType;
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_search_place);
		iv_back = findViewById(R.id.iv_back);
		iv_clear = findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		et_search = findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		et_search.addTextChangedListener(this);
	}

	@Override
	protected void getIntentParams() {
		
	}

	@Override
	protected void prepareData() {
		searchType = getIntent().getStringExtra("searchType");
		if(searchType.equals("from")){
			et_search.setHint(getString(R.string.from));
			et_search.setText(NavigateActivity.from_str);
		}else{
			et_search.setHint(getString(R.string.where_to));
			et_search.setText(NavigateActivity.where_to_str);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Writes to the same static field that prepareData used for prefilling, so the edit is
			// still there after finish.
			if(searchType.equals("from")){
				NavigateActivity.from_str = et_search.getText().toString();
				
			}else{
				NavigateActivity.where_to_str = et_search.getText().toString();
			}
			finish();
			break;
		
		case R.id.iv_clear:
			et_search.setText("");
			break;

		default:
			break;
		}
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable edit) {
		if(et_search.getText().toString().equals("")){
			iv_clear.setVisibility(View.GONE);
		}else{
			iv_clear.setVisibility(View.VISIBLE);
		}
		
	}

}
