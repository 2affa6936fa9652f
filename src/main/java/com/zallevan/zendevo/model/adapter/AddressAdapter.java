/*
 * Shows a list of shipping addresses in a RecyclerView and passes per-row actions to a callback
 * supplied by the caller. Each row inflates address_item. Binding fills in the receiver, the
 * phone, the joined address text, and the default-address checkbox with its label, all from the
 * AddressModel at that position. Clicks on the checkbox, the edit view and the delete view each
 * call one method of onViewClickCallback with the row's position; the adapter itself never changes
 * the list.
 */
package com.zallevan.zendevo.model.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.AddressModel;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.MyViewHolder> {

	private Context mContext;

	private onViewClickCallback onViewClickCallback;

	/**
	 * Held by reference, not copied; a null list makes the adapter report zero rows.
	 */
	private List<AddressModel> mSourceDatas;

	public AddressAdapter(Context context, List<AddressModel> sourceDatas,onViewClickCallback onViewClickCallback) {
		mContext = context;
		mSourceDatas = sourceDatas;
		this.onViewClickCallback = onViewClickCallback;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.address_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		if (mSourceDatas != null && mSourceDatas.get(position) != null) {
			AddressModel addressModel = mSourceDatas.get(position);
			if (!TextUtils.isEmpty(addressModel.consignee)) {
				holder.tv_receiver.setText(addressModel.consignee);
			}
			if (!TextUtils.isEmpty(addressModel.telphone)) {
				holder.tv_phone.setText(addressModel.telphone);
			}
			// The four parts are joined with no separator, so province "A", city "B", district "C"
			// and address "D" show as "ABCD".
			holder.tv_address.setText(addressModel.province_str + addressModel.city_str + addressModel.district_str + addressModel.address);
			//是否为默认地址
			if (addressModel.is_default.equals("1")) {
				holder.cb_default_address.setChecked(true);
				holder.tv_default_address.setText("默认地址");
			} else {
				// Any is_default other than the exact string "1" lands here, which unchecks the
				// box and shows the set-as-default label.
				holder.cb_default_address.setChecked(false);
				holder.tv_default_address.setText("设为默认");
			}
			// Each listener captures the position as it was at bind time. Clicking the checkbox
			// toggles it on screen, but the box is set from is_default again only at the next
			// bind.
			holder.cb_default_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onViewClickCallback!=null){
						onViewClickCallback.onSetDefaultClick(position);
					}
				}
			});
			holder.tv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onViewClickCallback!=null){
						onViewClickCallback.onEditClick(position);
					}
				}
			});
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onViewClickCallback!=null){
						onViewClickCallback.onDeleteClick(position);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mSourceDatas != null ? mSourceDatas.size() : 0;
	}


	class MyViewHolder extends RecyclerView.ViewHolder {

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
	 *收货地址点击回调
	 */
	public interface onViewClickCallback{
		public void onEditClick(int position);

		public void onDeleteClick(int position);

		public void onSetDefaultClick(int position);
	}
}
