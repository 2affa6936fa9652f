/*
 * Shows the user's favourites in a two-column grid loaded from the collection-list endpoint with
 * the stored token and uid, and removes an item through the adapter's delete callback.
 * collectModelList is the one list used by the adapter and both network callbacks: a load clears
 * and refills it, a delete removes one entry, and after either the empty panel or the grid is
 * shown depending on whether it has items. isBusy blocks a second load while one is in flight, and
 * page/allPage gate loads although the request sends no page number. Tapping an item opens goods
 * detail with its id; tapping the empty panel reloads.
 */
package com.zallevan.zendevo.acitity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.CollectModel;
import com.zallevan.zendevo.widget.lrecycler.GridItemDecoration;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.CollectAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/////////////////////////收藏///////////////////////
public class CollectActivity extends BaseActivity{
	private LRecyclerView lRecyclerView;
	private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
	private CollectAdapter recommendAdapter = null;
	private GridLayoutManager gridLayoutManager;
	private ArrowRefreshHeader arrowRefreshHeader;
	private Context context;
	private TextView tv_title;
	private ImageView iv_back;
	private List<CollectModel> collectModelList = new ArrayList<>();
	private Dialog dialog;
	private RelativeLayout ll_empty;
	/**
	 * page counts loads since the last refresh; allPage starts at 1 so the first load passes the
	 * gate, then takes the server's all_page.
	 */
	private int page = 0;
	/**
	 * Set when a load starts and cleared on every exit path of initData and its callbacks.
	 */
	private boolean isBusy = false;
	private int allPage = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectactivity);

		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("收藏夹");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
		ll_empty = (RelativeLayout) findViewById(R.id.ll_empty);
		context = this;
		dialog = new Dialog(context);
		ll_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData(true);
			}
		});
		initListView();
		initData(true);
	}

	private void initListView(){
		gridLayoutManager = new GridLayoutManager(this, 2);
		lRecyclerView.setLayoutManager(gridLayoutManager);
		recommendAdapter = new CollectAdapter(this,new CollectAdapter.OnItemDelete() {
			@Override
			public void onDeletePos(int pos) {
				// Ignores positions past the end of the list so deleteCollection gets an index
				// that was valid when tapped.
				if (collectModelList != null && pos < collectModelList.size()){
					deleteCollection(pos);
				}
			}
		});
		recommendAdapter.setDataList(collectModelList);
		mLRecyclerViewAdapter = new LRecyclerViewAdapter(recommendAdapter);
		lRecyclerView.setAdapter(mLRecyclerViewAdapter);

		arrowRefreshHeader = new ArrowRefreshHeader(this, new ArrowRefreshHeader.onLoadingVisible() {
			@Override
			public void onVisibility(int height) {

			}
		});

		// Pull-to-refresh here and load-more below are both off, so the list changes only through
		// initData and deleteCollection.
		lRecyclerView.setPullRefreshEnabled(false);
		lRecyclerView.setRefreshHeader(arrowRefreshHeader);
		GridItemDecoration divider = new GridItemDecoration.Builder(this)
				.setHorizontal(R.dimen.default_divider_padding)
				.setVertical(R.dimen.default_divider_padding)
				.setColorResource(R.color.gray)
				.build();
		lRecyclerView.addItemDecoration(divider);
		lRecyclerView.setHasFixedSize(true);

		mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The tapped position indexes the adapter's data list directly, and the item's id
				// is passed under the "goods" extra.
				CollectModel goodModel = recommendAdapter.getDataList().get(position);
				Intent intent = new Intent(context,NormalGoodsDetailActivity.class);
				intent.putExtra("goods",goodModel.id);
				startActivity(intent);
			}
		});

		lRecyclerView.setLoadMoreEnabled(false);
		lRecyclerView.setAdapter(mLRecyclerViewAdapter);
	}
	/**
	 * Example: a fresh call sets page to 0; with allPage 1, 0 < 1, so page becomes 1 and the
	 * request is sent. A later non-fresh call finds page 1 >= allPage 1 and returns with no
	 * request unless the server reported all_page above 1.
	 */
	private void initData(final boolean isFresh){
		if (isBusy){
			return;
		}
		isBusy = true;
		// Offline, isBusy is cleared and a network-error toast shown without touching the list.
		if (ToolUtils.isNetworkConnected()){
			if (isFresh){
				page = 0;
			}
			if (page >= allPage){
				isBusy = false;
				return;
			}
			page++;

			HttpRequest.getRetrofit()
					.getCollectionList(ToolUtils.getToken(),ToolUtils.getUid())
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							if (response!=null&&response.body()!=null) {
								try {
									JSONObject jsonObject = new JSONObject(response.body().string().toString());
									Log.v("zdxcollect",  "  getCollectionList   " + jsonObject.toString());
									// optString turns a numeric 0 into "0", so both string and
									// number errno values match; any other errno leaves the list
									// and views as they were.
									if (jsonObject.optString("errno").equals("0")){
										// The list is replaced rather than appended, so only the
										// latest response is ever shown.
										collectModelList.clear();
										// A reply without a data object (no favourites) reads as an
										// empty list of one page.
										JSONObject data = jsonObject.optJSONObject("data");
										if (data == null) {
											data = new JSONObject();
										}
										// all_page sits beside the items in data.
										allPage = data.optInt("all_page", 1);
										// Items sit in the array at data.data of the response.
										JSONArray jsonArray = data.optJSONArray("data");
										if (jsonArray != null && jsonArray.length() > 0){
											for (int i = 0; i < jsonArray.length(); i ++){
												collectModelList.add(new CollectModel(jsonArray.optJSONObject(i)));
											}
										}
										if (collectModelList.size() > 0){
											ll_empty.setVisibility(View.GONE);
											lRecyclerView.setVisibility(View.VISIBLE);
										}else {
											ll_empty.setVisibility(View.VISIBLE);
											lRecyclerView.setVisibility(View.GONE);
										}
										recommendAdapter.setDataList(collectModelList);
										// Passes the item count so the recycler view can end its
										// refresh state.
										lRecyclerView.refreshComplete(collectModelList.size());
										mLRecyclerViewAdapter.notifyDataSetChanged();
									}
								}catch (JSONException e1) {
									e1.printStackTrace();
								}catch (IOException e2){
									e2.printStackTrace();
								}finally {
									isBusy = false;
								}
							}
							// Clears isBusy also when the response or its body is null, since the
							// finally above runs only inside the non-null branch.
							isBusy = false;
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							isBusy = false;
							ToolUtils.toast("获取数据失败");
						}
					});
		}else {
			isBusy = false;
			ToolUtils.toastNetError();
		}
	}

	//取消收藏
	private void deleteCollection(final int pos){
		// Offline, the delete only dismisses the dialog if shown; no request or toast follows.
		if (ToolUtils.isNetworkConnected()){
			String id = "";
			// id stays an empty string when pos is no longer inside the list.
			if (pos < collectModelList.size()){
				id = collectModelList.get(pos).id;
			}
			// The item tapped, removed by itself once the server agrees: by then the list may
			// have changed and pos may name another item or none.
			final CollectModel collectModel = pos < collectModelList.size() ? collectModelList.get(pos) : null;
			HttpRequest.getRetrofit()
					.deleteCollection(id, ToolUtils.getToken(),ToolUtils.getUid())
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							if (response!=null&&response.body()!=null) {
								try {
									JSONObject jsonObject = new JSONObject(response.body().string().toString());
									if (jsonObject.optString("errno").equals("0")){
										ToolUtils.toast("取消收藏成功");
										// Removes the item tapped, wherever it is now, then
										// redraws exactly as a load does.
										collectModelList.remove(collectModel);
										if (collectModelList.size() > 0){
											ll_empty.setVisibility(View.GONE);
											lRecyclerView.setVisibility(View.VISIBLE);
										}else {
											ll_empty.setVisibility(View.VISIBLE);
											lRecyclerView.setVisibility(View.GONE);
										}
										recommendAdapter.setDataList(collectModelList);
										lRecyclerView.refreshComplete(collectModelList.size());
										mLRecyclerViewAdapter.notifyDataSetChanged();
									}
								}catch (JSONException e1) {

								}catch (IOException e2){

								}finally {
									// The dialog is dismissed after every response, whether it
									// parsed, failed to parse or had a non-zero errno.
									if (dialog.isShowing()){
										dialog.dismiss();
									}
								}
							}else {
								if (dialog.isShowing()){
									dialog.dismiss();
								}
							}
						}

						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {
							if (dialog.isShowing()){
								dialog.dismiss();
							}
							ToolUtils.toast("取消收藏失败");
						}
					});
		}else {
			if (dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
}
