/*
 * Group-buy version of the product info fragment. It extends BaseInfoFragment and uses inherited
 * views such as the title, price and freight text and the ll_groupbuy and ll_above_praise
 * containers. initConfigurableView adds a countdown block and a group status panel with a join
 * button and four avatar slots. When GroupBuyDetailActivity hands over its GroupBuyDetailModel
 * through getGoodsDetailModel, UpdateUI shows the group price, a fixed freight, member counts and
 * avatars. For process_status "1" or "2" it also starts a countdown, and onTimerComplete then
 * enables or disables joining.
 */
package com.zallevan.zendevo.fragment.gooddetails;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;

import com.squareup.picasso.Picasso;
import com.zallevan.zendevo.R;
import com.zallevan.zendevo.acitity.GroupBuyDetailActivity;
import com.zallevan.zendevo.acitity.LoginRegisterActivity;
import com.zallevan.zendevo.model.CheckLogin;
import com.zallevan.zendevo.model.GoodsDetailModel;
import com.zallevan.zendevo.model.GroupBuyDetailModel;
import com.zallevan.zendevo.model.interfaces.ITimerDownCallBack;
import com.zallevan.zendevo.widget.SnapUpCountDownTimerView;

public class GroupBuyInfoFragment extends BaseInfoFragment implements ITimerDownCallBack {

    private GroupBuyDetailModel groupBuyDetailModel;
    private SnapUpCountDownTimerView snapUpCountDownTimerView;
    private TextView tv_group_state, tv_group_desc, tv_join_group, tv_group_tip;
    private LinearLayout ll_group_item;
    private ImageView iv_1, iv_2, iv_3, iv_4;

    @Override
    public void initConfigurableView() {
        // Each block is added only if the base class bound its container. ll_groupbuy is emptied
        // first so that only this timer layout is shown there.
        if (ll_groupbuy != null) {
            RelativeLayout view = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.group_buy_timer_layout, null);
            snapUpCountDownTimerView = (SnapUpCountDownTimerView) view.findViewById(R.id.SnapUpCountDownTimerView);
            tv_group_tip = (TextView) view.findViewById(R.id.tv_group_tip);
            ll_groupbuy.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_groupbuy.addView(view, layoutParams);
        }
        if (ll_above_praise != null) {
            LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.group_count_layout, null);
            tv_group_state = (TextView) view.findViewById(R.id.tv_group_state);
            tv_group_desc = (TextView) view.findViewById(R.id.tv_group_desc);
            tv_join_group = (TextView) view.findViewById(R.id.tv_join_group);
            ll_group_item = (LinearLayout) view.findViewById(R.id.ll_group_item);
            iv_1 = (ImageView) view.findViewById(R.id.iv_1);
            iv_2 = (ImageView) view.findViewById(R.id.iv_2);
            iv_3 = (ImageView) view.findViewById(R.id.iv_3);
            iv_4 = (ImageView) view.findViewById(R.id.iv_4);

            //参团
            tv_join_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users prepare an order for this group's id through the host.
                    // Others are sent to the login screen with the "intercept" extra set to true.
                    if (CheckLogin.hasLogin()) {
                        if (activity instanceof GroupBuyDetailActivity) {
                            ((GroupBuyDetailActivity) activity).groupBuyPrepareOrder(groupBuyDetailModel.id);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), LoginRegisterActivity.class);
                        intent.putExtra("intercept", true);
                        startActivity(intent);
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_above_praise.addView(view, layoutParams);
        }
    }

    @Override
    public void getGoodsDetailModel() {
        Activity activity = getActivity();
        if (activity instanceof GroupBuyDetailActivity) {
            this.groupBuyDetailModel = ((GroupBuyDetailActivity) activity).getGroupBuyDetailModel();
            UpdateUI();
            // If good_info is missing, the banner receives null instead of an image list.
            setLoopView(groupBuyDetailModel.good_info != null ? groupBuyDetailModel.good_info.images : null);
            if (goodsInfoWebFragment != null) {
                goodsInfoWebFragment.getGoodsDetailModel();
            }

        }
    }

    @Override
    public void onPriceUpdate(GoodsDetailModel.price_system price_system) {
        // The argument is ignored: the price always comes from groupBuyDetailModel.price, and the
        // crossed price stays hidden. Without a model, both price views are hidden. UpdateUI calls
        // this with null.
        if (tv_new_price != null && tv_old_price != null) {
            if (groupBuyDetailModel != null) {
                //拼团界面只显示拼团价
                tv_new_price.setText("¥" + groupBuyDetailModel.price);
                tv_old_price.setVisibility(View.GONE);
            } else {
                tv_new_price.setVisibility(View.GONE);
                tv_old_price.setVisibility(View.GONE);
            }
        }
    }

    private void UpdateUI() {
        // Nothing is filled unless good_info is present, including the group status and countdown
        // below.
        if (groupBuyDetailModel.good_info != null) {
            tv_goods_title.setText(groupBuyDetailModel.good_info.name);
            onPriceUpdate(null);
            //显示活动
            tv_activity_name.setVisibility(View.VISIBLE);
            tv_activity_name.setText("拼团");

            float deliveryF = 0;
            // Freight is always shown as "0.00" yuan. deliveryF stays 0, so deliverStr is never
            // appended.
            String freightStr = "运费：" + " " + "0.00" + "元";
            String deliverStr = "";
            if (deliveryF == 0) {
            } else {
                freightStr += deliverStr;
            }
            tv_freight.setText(freightStr);

            // The sales figure shows the group's member count, not product sales.
            tv_sales.setText("销量：" + groupBuyDetailModel.user_count);   //拼团销量
            tv_praise.setText("好评率：" + groupBuyDetailModel.good_info.praise + "%");
            tv_evaluate.setText("评价：" + groupBuyDetailModel.good_info.avg_score + "分");

            //拼团人信息
            if (ll_group_item != null && groupBuyDetailModel != null && groupBuyDetailModel.user_info != null) {
                // Only four avatar slots exist. With six users, the first four URLs are loaded and
                // the loop breaks at index 4, and an empty URL leaves its slot unchanged.
                for (int i = 0; i < groupBuyDetailModel.user_info.size(); i++) {
                    // 只有四个头像位
                    if (i > 3) {
                        break;
                    }
                    if (!TextUtils.isEmpty(groupBuyDetailModel.user_info.get(i))) {
                        ImageView imageView;
                        switch (i) {
                            case 0:
                                imageView = iv_1;
                                break;
                            case 1:
                                imageView = iv_2;
                                break;
                            case 2:
                                imageView = iv_3;
                                break;
                            case 3:
                                imageView = iv_4;
                                break;
                            default:
                                imageView = iv_1;
                                break;
                        }
                        Picasso.with(getContext()).load(groupBuyDetailModel.user_info.get(i)).into(imageView);
                    }
                }
            }
            //拼团状态
            if (!TextUtils.isEmpty(groupBuyDetailModel.process_status)) {
                // These three values must be numeric strings, because Long.parseLong throws on
                // empty or other text. They are treated as seconds by startCountDownTimer.
                long startTime = Long.parseLong(groupBuyDetailModel.start_time);
                long endTime = Long.parseLong(groupBuyDetailModel.end_time);
                long nowTime = Long.parseLong(groupBuyDetailModel.timestamp);
                Log.v("zdxtimeeeee", "  groupBuyDetailModel.process_status---- " + groupBuyDetailModel.process_status);
                // Status "1" waits for the start, "2" counts down to the end, and "3" and "4" show
                // success or failure without a timer.
                if ("1".equals(groupBuyDetailModel.process_status)) {
                    //距离拼团开始时间
                    tv_group_tip.setText("距离拼团开始：");
                    tv_group_state.setText("等待开团");
                    // Joining opens only when the countdown reaches the start (onTimerComplete).
                    tv_join_group.setClickable(false);
                    // Example: start_time 1000 and timestamp 400 give 600 seconds, shown as 0h 10m
                    // 0s. A difference of zero or less only logs and starts no timer.
                    double count = startTime - nowTime;
                    if (count > 0) {
                        startCountDownTimer(count);
                    } else {
                        Log.v("zdxtime", "  系统时间错误 ");
                    }

                } else if ("2".equals(groupBuyDetailModel.process_status)) {
                    //距离拼团结束时间
                    tv_group_tip.setText("距离拼团结束：");
                    tv_group_state.setText("已开始拼团");
                    double count = endTime - nowTime;
                    if (count > 0) {
                        startCountDownTimer(count);
                    } else {
                        Log.v("zdxtime", "  系统时间错误 ");
                    }
                } else if ("3".equals(groupBuyDetailModel.process_status)) {
                    tv_group_tip.setText("拼团成功");
                    tv_group_state.setText("拼团成功");
                } else if ("4".equals(groupBuyDetailModel.process_status)) {
                    tv_group_tip.setText("拼团失败");
                    tv_group_state.setText("拼团失败");
                }

                //还差几人成团
                if (!TextUtils.isEmpty(groupBuyDetailModel.min) && !TextUtils.isEmpty(groupBuyDetailModel.max)) {
                    int userCount = Integer.parseInt(groupBuyDetailModel.user_count);
                    int min = Integer.parseInt(groupBuyDetailModel.min);
                    if (userCount < min) {
                        tv_group_desc.setText(groupBuyDetailModel.min + "人成团，上限" + groupBuyDetailModel.max + "人，" + "还差" + (min - userCount) + "人成团");
                    } else {
                        tv_group_desc.setText(groupBuyDetailModel.min + "人成团，上限" + groupBuyDetailModel.max + "人，" + "已参团" + userCount + "人");
                    }
                }
            }
        }
    }

    @Override
    public void initData() {

    }


    @Override
    public void onTimerComplete() {
        // The model's status is not changed here. Status "1" means the start was reached, so
        // joining is enabled. Status "2" means the end was reached, so joining is disabled.
        if (groupBuyDetailModel != null && !TextUtils.isEmpty(groupBuyDetailModel.process_status)) {
            if ("1".equals(groupBuyDetailModel.process_status)) {
                ToolUtils.toast("拼团开始");
                tv_group_state.setText("已经开团");
                tv_join_group.setClickable(true);
            } else if ("2".equals(groupBuyDetailModel.process_status)) {
                tv_group_tip.setText("拼团结束");
                tv_group_state.setText("拼团已结束");
                tv_join_group.setClickable(false);
            }
        }

    }

    private void startCountDownTimer(double count) {
        if (count > 0) {
            // Fractions of a second are dropped. Example: 3725 gives h = 1, m = 2, s = 5. Hours
            // are not wrapped, so 90000 seconds shows 25 hours.
            int second = (int) count;
            int m = second / 60;
            int h = m / 60;
            int showS = second % 60;
            int showM = m % 60;
            snapUpCountDownTimerView.setTime(h, showM, showS);
            snapUpCountDownTimerView.start();
        }
    }

}
