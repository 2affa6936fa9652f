/*
 * Lets the user enter a consignee, phone, region and street address and save it to the server,
 * either as a new address or as an edit of an AddressModel passed in the launching intent.
 * onCreate binds the views through init, fills the form in edit mode and seeds the region popup
 * with the stored IDs. The popup reports the picked province, city and district IDs back through
 * onAddressOkClick, which stores them in the mLast* fields that the submit handler sends. A
 * successful save ends with result code 300, and a new address also returns the server's data
 * string under the result_value extra.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.bean.JsonRegionHandler;
import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;
import zendevo.zallevan.com.widget.view.PopWindowAddress;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.AddressModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAddressActivity extends BaseActivity implements PopWindowAddress.AddressOkCallback  {
private ImageView iv_back;
    private  TextView tv_area;
    private RelativeLayout rl_area, rl_default_address;
    private EditText et_receiver ;
    private EditText et_phone ;
    private EditText et_detail_address;
    /**
     * Created in init, so it exists before onCreate seeds it with stored IDs in edit mode and
     * before any tap on the region row.
     */
    private PopWindowAddress mPopWindowAddress;
    private TextView tv_submit;
    private CheckBox cb_switcher;
    private Context context;
    private AddressModel addressModel;
    /**
     * True only when the intent carried a non-null AddressModel, and it selects the modify
     * endpoint over the add endpoint on submit.
     */
    private boolean fromEdit = false;
    /**
     * Intent extra key whose value is the Serializable AddressModel to edit.
     */
    public static final String EDIT_ADDRESS = "edit_address";
    /**
     * Intent extra key that is checked only for presence; when present it pre-ticks the
     * default-address checkbox.
     */
    public static final String FROM_ORDER = "from_order";

    /**
     * These region IDs are sent on submit; they are filled from the edited model or from the popup
     * callback, and for a new address they stay null until a region is picked.
     */
    private String mLastProvinceID;
    private String mLastCityID;
    private String  mLastDistrictID;

    private boolean isFromOrder = false ;
    private TextView tv_title;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaddress_activity);
        // context has to be set before init, because init hands it to the PopWindowAddress
        // constructor.
        context = this;
        init();
        JsonRegionHandler.getInstance().getDataList();
        Intent intent = getIntent();

         // The add-mode title is set first and is replaced below only in edit mode.
         tv_title.setText("添加新地址");
        if(intent.hasExtra(FROM_ORDER)){
            isFromOrder = true;
            // Default is pre-ticked when the screen is opened from an order, but in edit mode the
            // stored is_default below overrides it; for example, FROM_ORDER present with
            // is_default "0" ends unchecked.
            cb_switcher.setChecked(true);

        }
        if (intent.hasExtra(EDIT_ADDRESS)) {
            addressModel = (AddressModel) intent.getSerializableExtra(EDIT_ADDRESS);
            if (addressModel != null) {
                fromEdit = true;
                et_receiver.setText(addressModel.consignee);
                et_phone.setText(addressModel.telphone);
                et_detail_address.setText(addressModel.address);
                // The area label is the three region names joined with no separator.
                tv_area.setText(addressModel.province_str + addressModel.city_str + addressModel.district_str);
                // Only the exact string "1" counts as default; any other value unticks the box.
                if (addressModel.is_default.equals("1")) {
                    cb_switcher.setChecked(true);
                } else {
                    cb_switcher.setChecked(false);
                }
                mLastProvinceID = addressModel.province ;
                mLastCityID = addressModel.city ;
                mLastDistrictID = addressModel.district;
                tv_title.setText("修改收货地址");
                // Gives the popup the stored IDs so its selection starts at the current region;
                // this relies on init having already built mPopWindowAddress.
                mPopWindowAddress.setDefaultDatas(mLastProvinceID ,mLastCityID ,mLastDistrictID );
            }
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopWindowAddress == null) {
                    mPopWindowAddress = new PopWindowAddress(context, AddAddressActivity.this);
                    mPopWindowAddress.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    mPopWindowAddress.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                mPopWindowAddress.showAsDropDown(view);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(AddAddressActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String receiver = et_receiver.getText().toString().trim();
                // Checks run in the order network, receiver, phone, detail address, and the first
                // failure stops the submit; the area text read below is not checked.
                if(!ToolUtils.isNetworkConnected()){
                    ToolUtils.toast("网络连接失败");
                    return;
                }

                if (TextUtils.isEmpty(receiver)) {
                  ToolUtils.toast("请输入收件人");
                    return;
                }
                String phone = et_phone.getText().toString().trim();
                String area = tv_area.getText().toString().trim();
                boolean phoneCheck = ToolUtils.checkPhoneNumber(phone);
                // A failed phone check returns here without a toast from this class.
                if (!phoneCheck) {
                  return;
                }
                String detailArea = et_detail_address.getText().toString().trim();
                if (TextUtils.isEmpty(detailArea)){
                    ToolUtils.toast("请输入详细地址");
                   return;
                }
                String setDefault = "";
                // The server flag is "1" when the checkbox is ticked and "0" otherwise.
                if (cb_switcher.isChecked()) setDefault = "1"; else setDefault = "0";

                Log.v("zdxadd","     地址修改或者添加    fromEdit->  "+ fromEdit +"    setDefault-> " + setDefault);
                if(fromEdit){
                    // 修改地址
                    if (addressModel != null) {
                        // Modify sends the same fields as add plus the edited address's id, with
                        // the region IDs taken from the mLast* fields.
                        Call<ResponseBody> call = HttpRequest.getRetrofit().modifyAddress(ToolUtils.getUid(), ToolUtils.getToken(), mLastProvinceID, mLastCityID, mLastDistrictID, detailArea, phone, receiver, setDefault, addressModel.id);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if(response!= null && response.body()!=null){
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().string().toString());
                                        // Success needs an errno key equal to "0"; a missing key
                                        // falls into the failure branch.
                                        if(jsonObject.has("errno") && jsonObject.getString("errno").equals("0")){
                                                // On success a non-empty errdesc replaces the
                                                // default success toast.
                                                if(!TextUtils.isEmpty(jsonObject.optString("errdesc"))){
                                                    ToolUtils.toast(jsonObject.getString("errdesc"));
                                                }else{
                                                    ToolUtils.toast("修改地址成功");
                                                }
                                                // Result code 300 with no extras is what the caller
                                                // receives after a saved edit.
                                                AddAddressActivity.this.setResult(300);
                                                AddAddressActivity.this.finish();
                                    }else {
                                            if(jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))){
                                                ToolUtils.toast(jsonObject.getString("errdesc"));
                                            }else{
                                                ToolUtils.toast("修改地址失败");
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }else{
                                    // Also reached for a non-2xx status, since Retrofit leaves
                                    // body() null in that case.
                                    ToolUtils.toast("修改地址失败");
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {

                                ToolUtils.toast("修改地址失败");

                            }
                        });

                    }
                }else{
                    // Same fields as modify minus the address id; the region IDs are still null
                    // here if no region was ever picked.
                    Call<ResponseBody> call = HttpRequest.getRetrofit().addAddress(ToolUtils.getUid(), ToolUtils.getToken(), mLastProvinceID, mLastCityID, mLastDistrictID, detailArea, phone, receiver, setDefault);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if(response!= null && response.body()!=null){
                                try {
                                    try {
                                        String str = response.body().string().toString();
                                        JSONObject jsonObject = new JSONObject(str);
                                        Log.v("zdxad","  add address ->" + jsonObject.toString());
                                        // A response without errno shows nothing and leaves the
                                        // form open.
                                        if(jsonObject.has("errno")  ){
                                            if(jsonObject.getString("errno").equals("0")){
                                                // Only a non-empty data string closes the screen,
                                                // returning it as result_value with code 300; the
                                                // success toast below shows either way, so errno "0"
                                                // with empty data toasts success but stays on the
                                                // form.
                                                if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
                                                    String newAddress = jsonObject.getString("data");
                                                    Intent intent = new Intent();
                                                    intent.putExtra("result_value",newAddress);
                                                    AddAddressActivity.this.setResult(300,intent);
                                                    AddAddressActivity.this.finish();
                                                }
                                                ToolUtils.toast("添加地址成功");
                                            }else{
                                                if(jsonObject.has("errdesc") && !TextUtils.isEmpty(jsonObject.getString("errdesc"))){
                                                    ToolUtils.toast(jsonObject.getString("errdesc"));
                                                }else{
                                                    ToolUtils.toast("添加地址失败");
                                                }
                                            }
                                        }

                                    } catch (IOException e) {
                                        ToolUtils.toast("添加地址失败");
                                    }
                                } catch (JSONException e) {
                                    ToolUtils.toast("添加地址失败");
                                }

                            }else{
                                // Reached when the response or its body is null, for example on a
                                // non-2xx status.
                                ToolUtils.toast("添加地址失败");
                            }
                        }

                        // A transport failure shows the failure and the form stays open for
                        // another tap.
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                            ToolUtils.toast("添加地址失败");

                        }
                    });
                }

            }
        });
    }

    /**
     * Binds the views and builds the region popup with wrap-content size that closes on outside
     * touch; it runs after context is set and before onCreate uses the popup.
     */
    private void init() {
        tv_area = (TextView) findViewById(R.id.tv_area);
        iv_back = (ImageView) findViewById(R.id.iv_back);
         et_phone = (EditText) findViewById(R.id.et_phone);
        et_receiver = (EditText) findViewById(R.id.et_receiver);
        rl_default_address = (RelativeLayout) findViewById(R.id.rl_default_address);
         cb_switcher = (CheckBox) findViewById(R.id.cb_switcher);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        mPopWindowAddress  = new PopWindowAddress(context,AddAddressActivity.this);
        mPopWindowAddress.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindowAddress.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindowAddress.setOutsideTouchable(true);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_detail_address = (EditText) findViewById(R.id.et_detail_address);
        tv_title = (TextView)findViewById(R.id.tv_title);
    }

    /**
     * The area label changes only for a non-empty address, but the three IDs are always
     * overwritten with whatever the popup passes, and the popup is dismissed.
     */
    @Override
    public void onAddressOkClick(String address, String lastProvinceId, String lastCityId, String lastDistrctId) {
        if(!TextUtils.isEmpty(address) && tv_area!= null){
            tv_area.setText(address);
        }
        if(mPopWindowAddress!= null){
            mPopWindowAddress.dismiss();
        }
        mLastDistrictID = lastDistrctId ;
        mLastCityID = lastCityId;
        mLastProvinceID = lastProvinceId;

    }

    @Override
    public void finish() {
        super.finish();
    }
}
