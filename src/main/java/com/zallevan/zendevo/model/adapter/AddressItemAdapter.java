/*
 * Binds shipping addresses to rows on top of BaseRecyclerAdapter, which passes each row's
 * AddressModel into onBindViewHolder. Rows inflate address_item into a MyViewHolder. Binding fills
 * in the receiver, the phone, the joined address and the default checkbox with its label. Clicks
 * on the checkbox, edit and delete views report the row's position through onViewClickCallback,
 * and the list itself is left unchanged.
 */
package com.zallevan.zendevo.model.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import zendevo.zallevan.com.widget.adapter.BaseRecyclerAdapter;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.AddressModel;

import java.util.List;

public class AddressItemAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, AddressModel> {

    /**
     * May be null; every click handler checks it before calling, so a null callback makes the
     * row's buttons do nothing.
     */
    private onViewClickCallback onViewClickCallback;

    public AddressItemAdapter(List<AddressModel> lis,onViewClickCallback onViewClickCallback) {
        super(lis);
        this.onViewClickCallback = onViewClickCallback;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseRecyclerViewHolder baseViewHolder, final int position, AddressModel addressModel) {
        // The cast requires each holder bound here to be a MyViewHolder, as returned by
        // createViewHolder(inflater, position).
        MyViewHolder viewHolder = (MyViewHolder) baseViewHolder;
        if (!TextUtils.isEmpty(addressModel.consignee)) {
            viewHolder.tv_receiver.setText(addressModel.consignee);
        }
        if (!TextUtils.isEmpty(addressModel.telphone)) {
            viewHolder.tv_phone.setText(addressModel.telphone);
        }
        // The parts are concatenated with no separator: "A" + "B" + "C" + "D" shows as "ABCD".
        viewHolder.tv_address.setText(addressModel.province_str + addressModel.city_str + addressModel.district_str + addressModel.address);
        //是否为默认地址
        if (addressModel.is_default.equals("1")) {
            viewHolder.cb_default_address.setChecked(true);
            viewHolder.tv_default_address.setText("默认地址");
        } else {
            // Any is_default other than exactly "1" unchecks the box and shows the set-as-default
            // label.
            viewHolder.cb_default_address.setChecked(false);
            viewHolder.tv_default_address.setText("设为默认");
        }
        // The listeners capture the bind-time position, and the callback receives that number, not
        // the model.
        viewHolder.cb_default_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClickCallback != null) {
                    onViewClickCallback.onSetDefaultClick(position);
                }
            }
        });
        viewHolder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClickCallback != null) {
                    onViewClickCallback.onEditClick(position);
                }
            }
        });
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onViewClickCallback != null) {
                    onViewClickCallback.onDeleteClick(position);
                }
            }
        });
    }

    /**
     * Adds nothing to the base behaviour; it only delegates.
     */
    @Override
    public BaseRecyclerAdapter.BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return super.createViewHolder(inflater, parent, viewType);
    }

    @Override
    public BaseRecyclerAdapter.BaseRecyclerViewHolder createViewHolder(LayoutInflater inflater, int position) {
        // Inflating with a null root means the layout_ attributes of address_item's root view are
        // not applied at inflation, and the view is not attached here.
        return new MyViewHolder(inflater.inflate(R.layout.address_item, null));
    }

    public class MyViewHolder extends BaseRecyclerViewHolder {

        public TextView tv_receiver;

        public TextView tv_phone;

        public TextView tv_address;

        public TextView tv_delete;

        public TextView tv_edit;

        public TextView tv_default_address;

        public CheckBox cb_default_address;

        public MyViewHolder(View view) {
            super(view);
            tv_receiver = (TextView) view.findViewById(R.id.tv_receiver);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            tv_edit = (TextView) view.findViewById(R.id.tv_edit);
            tv_default_address = (TextView) view.findViewById(R.id.tv_default_address);
            cb_default_address = (CheckBox) view.findViewById(R.id.cb_default_address);
        }
    }

    /**
     * 收货地址点击回调
     */
    public interface onViewClickCallback {
        public void onEditClick(int position);

        public void onDeleteClick(int position);

        public void onSetDefaultClick(int position);
    }
}
