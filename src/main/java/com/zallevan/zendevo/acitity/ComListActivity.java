/*
 * Fetches express companies from the express endpoint, builds one ComItemView row per company
 * inside a scrolling column, and returns the tapped company to the caller. Parsing fills a local
 * list; the finally block then shows the empty panel when nothing was parsed, whether from a
 * non-zero errno, bad JSON, a missing body or an empty array, and otherwise rebuilds the rows. A
 * tap puts that row's ExpressComModel in the result bundle under "express_id" with result code 0
 * and finishes.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.ExpressComModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComListActivity extends BaseActivity{
	public LinearLayout ll_empty_comment;
	public LinearLayout ll_com;
	public ImageView iv_back;
	public TextView tv_title;
	public ScrollView scrollView;
	private Context context;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comlistactivity);

		ll_empty_comment = (LinearLayout) findViewById(R.id.ll_empty_comment);
		ll_com = (LinearLayout) findViewById(R.id.ll_com);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		tv_title.setText("选择快递公司");
		context = this;
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}

	private void initData(){
		// When offline no request is made and the views keep their inflated visibility.
		if (ToolUtils.isNetworkConnected()){
			HttpRequest
					.getRetrofit()
					.express()
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							List<ExpressComModel> comModels = new ArrayList<ExpressComModel>();
							try {
								// A null body makes string() throw, which the catch below swallows
								// like a JSON error, leaving the list empty.
								JSONObject jsonObject = new JSONObject(response.body().string().toString());

								if (jsonObject.optString("errno").equals("0")){
									JSONArray jsonArray = jsonObject.optJSONArray("data");
									if (jsonArray != null && jsonArray.length() > 0){
										for (int i = 0; i < jsonArray.length(); i ++){
											comModels.add(new ExpressComModel(jsonArray.optJSONObject(i)));
										}
									}
								}
							}catch (Exception e){

							}finally {
								if (comModels.size() == 0){
									ll_empty_comment.setVisibility(View.VISIBLE);
									scrollView.setVisibility(View.GONE);
								}else {
									ll_empty_comment.setVisibility(View.GONE);
									scrollView.setVisibility(View.VISIBLE);

									// Existing rows are removed first so a repeated response does
									// not duplicate companies.
									ll_com.removeAllViews();
									for (int i = 0;i < comModels.size(); i ++){
										// Declared final so the click listener can read this row's
										// model.
										final ComItemView comItemView = new ComItemView(context).setData(comModels.get(i));
										comItemView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putSerializable("express_id", comItemView.expressComModel);
												intent.putExtras(bundle);
												// Result code 0 equals RESULT_CANCELED, so the
												// caller has to look for the "express_id" extra
												// rather than RESULT_OK.
												setResult(0, intent);
												finish();
											}
										});
										ll_com.addView(comItemView);
									}
								}
							}
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							// A failed request shows the empty panel, the same as an empty list.
							ll_empty_comment.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
						}
					});
		}
	}



	/**
	 * A row view that inflates comitemview into itself; setData stores the model, shows its com
	 * text unless the model is null, and returns this so creation and binding chain in one
	 * expression.
	 */
	private class ComItemView extends LinearLayout{
		public ExpressComModel expressComModel;
		private TextView tv_com;

		public ComItemView(Context context){
			super(context);
			inflate(context,R.layout.comitemview,this);
			tv_com = (TextView) findViewById(R.id.tv_com);
		}

		public ComItemView setData(ExpressComModel expressComModel){
			this.expressComModel = expressComModel;
			if (expressComModel != null){
				tv_com.setText(expressComModel.com);
			}
			return this;
		}
	}
}
