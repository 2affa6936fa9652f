/*
 * Loads the user's address list from the server into addressModelList, which AddressAdapter shows,
 * and switches between the list and the empty view. Row buttons for edit, delete and set-default
 * come back through the adapter callbacks. Edit opens AddAddressActivity with the row. Delete and
 * set-default go through sendAndReload, which shows a toast and calls initData again on success.
 * Each load also saves the row marked as default to preferences as raw JSON. When started with
 * FROM_ORDER, tapping a row or creating a new address posts ChangeAddress with that id and closes
 * the screen.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.data.utils.pref.ZendevoPreferences;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.AddressModel;
import com.zallevan.zendevo.model.ChangeAddress;
import com.zallevan.zendevo.model.adapter.AddressAdapter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/////////////////////////收货地址///////////////////////
/**
 * The user's addresses: set the default one, edit or delete a row, add a new one through
 * AddAddressActivity (result 300 reloads). Opened from an order ("from_order"), a tapped row is
 * sent back to the order as ChangeAddress and the screen closes.
 */
public class MyAddressActivity extends BaseActivity implements AddressAdapter.onViewClickCallback {

    /**
     * Boolean extra key; callers set it to true when the address is being picked for an order.
     */
    public static final String FROM_ORDER = "from_order";

    private Context context;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_add;
    private RecyclerView rv_address;
    private RelativeLayout ll_empty;
    private AddressAdapter addressAdapter;
    /**
     * The adapter is handed this same list, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<AddressModel> addressModelList = new ArrayList<>();
    private boolean isFromOrder = false;
    /**
     * Guards initData only; it is cleared in the response's finally block or in onFailure.
     */
    private boolean isBusy = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myaddress_activity);
        context = this;
        isFromOrder = getIntent().getBooleanExtra(FROM_ORDER, false);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收货地址");
        tv_add = (TextView) findViewById(R.id.tv_add);
        rv_address = (RecyclerView) findViewById(R.id.rv_address);
        ll_empty = (RelativeLayout) findViewById(R.id.ll_empty);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddAddressActivity.class);
                if (isFromOrder) {
                    intent.putExtra(AddAddressActivity.FROM_ORDER, true);
                }
                // Request code 0 is used for both add and edit; onActivityResult looks only at the
                // result code.
                startActivityForResult(intent, 0);
            }
        });
        rv_address.setLayoutManager(new LinearLayoutManager(this));
        addressAdapter = new AddressAdapter(this, addressModelList, this);
        rv_address.setAdapter(addressAdapter);
        // A tapped row picks the address for the order.
        rv_address.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A listener is set on each row as it attaches, so recycled rows get it again, and
                // it reads the row's current adapter position at tap time.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = rv_address.getChildAdapterPosition(v);
                        // Outside order mode a tap does nothing. The -1 NO_POSITION that
                        // RecyclerView reports for a row being removed is rejected here.
                        if (isFromOrder && position >= 0 && position < addressModelList.size()) {
                            EventBus.getDefault().post(new ChangeAddress(addressModelList.get(position).id));
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        initData();
    }

    private void initData() {
        // A reload asked for while one is in flight is dropped. For example, a delete that
        // succeeds during the first load does not trigger a second fetch.
        if (isBusy) {
            return;
        }
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
            return;
        }
        isBusy = true;
        HttpRequest.getRetrofit().getAddressList(ToolUtils.getUid(), ToolUtils.getToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if ("0".equals(jsonObject.optString("errno"))) {
                            // The list is cleared only on errno "0", so a failed reload keeps the
                            // rows already shown.
                            addressModelList.clear();
                            JSONArray array = jsonObject.optJSONArray("data");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    AddressModel addressModel = new AddressModel(array.optJSONObject(i));
                                    addressModelList.add(addressModel);
                                    // Every row marked "1" is written. If several are, the last
                                    // one in the array ends up stored; if none is, the stored
                                    // default is left as it was.
                                    if ("1".equals(addressModel.is_default)) {
                                        new ZendevoPreferences().setDefaultAddress(array.optJSONObject(i).toString());
                                    }
                                }
                            }
                            // Both views are set from the refreshed list: an empty or missing data
                            // array shows ll_empty and hides the list.
                            ll_empty.setVisibility(addressModelList.size() > 0 ? View.GONE : View.VISIBLE);
                            rv_address.setVisibility(addressModelList.size() > 0 ? View.VISIBLE : View.GONE);
                            addressAdapter.notifyDataSetChanged();
                        } else if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                            ToolUtils.toast(jsonObject.optString("errdesc"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block clears the flag even when parsing throws.
                    isBusy = false;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isBusy = false;
                ToolUtils.toast("获取地址失败");
            }
        });
    }

    /** Sends one address call and reloads the list on success, showing the given text. */
    private void sendAndReload(Call<ResponseBody> call, final String okText) {
        // The caller builds the call before this check, but it is only enqueued when the device is
        // online.
        if (!ToolUtils.isNetworkConnected()) {
            ToolUtils.toastNetError();
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response != null && response.body() != null) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if ("0".equals(jsonObject.optString("errno"))) {
                            ToolUtils.toast(okText);
                            // initData is the only path that refreshes the rows, so the new
                            // default or the removed row appears after this reload.
                            initData();
                        } else if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                            ToolUtils.toast(jsonObject.optString("errdesc"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToolUtils.toastNetError();
            }
        });
    }

    @Override
    public void onEditClick(int position) {
        // Only the upper bound is checked before the row is read.
        if (position < addressModelList.size()) {
            Intent intent = new Intent(context, AddAddressActivity.class);
            intent.putExtra(AddAddressActivity.EDIT_ADDRESS, addressModelList.get(position));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onDeleteClick(int position) {
        if (position < addressModelList.size()) {
            sendAndReload(HttpRequest.getRetrofit().deleteAddress(ToolUtils.getToken(), ToolUtils.getUid(), addressModelList.get(position).id), "删除成功");
        }
    }

    @Override
    public void onSetDefaultClick(int position) {
        if (position < addressModelList.size()) {
            sendAndReload(HttpRequest.getRetrofit().setDefaultAddress(ToolUtils.getToken(), ToolUtils.getUid(), addressModelList.get(position).id), "设置默认地址成功");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the result code AddAddressActivity returns after a save. Other codes, such as the
        // cancelled result of a plain back press, change nothing.
        if (resultCode == 300) {
            // A new address made from an order goes straight to that order.
            if (isFromOrder && data != null && !TextUtils.isEmpty(data.getStringExtra("result_value"))) {
                // result_value carries the new address id. Without it, the list is reloaded just
                // as outside order mode.
                EventBus.getDefault().post(new ChangeAddress(data.getStringExtra("result_value")));
                finish();
                return;
            }
            initData();
        }
    }
}
