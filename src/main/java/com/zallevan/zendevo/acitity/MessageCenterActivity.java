/*
 * Loads the signed-in user's messages into one shared list, shows them, and lets the user open,
 * mark read and delete them. onCreate must run initView, initAdapter and initData in that order:
 * the views are found first, then the adapters are built over them, and only then does the network
 * load fill the list they display. Each server call (list load, single read, batch read, batch
 * delete) is enqueued through Retrofit. On errno "0" its callback edits messageModelList in place
 * and calls notifyMessageList to redraw. Three busy flags stop a second call of the same kind
 * while one is in flight, and every completion path clears its flag.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zendevo.zallevan.com.data.utils.ToolUtils;
import zendevo.zallevan.com.netlib.HttpRequest;

import com.zallevan.zendevo.R;
import com.zallevan.zendevo.model.MessageInfo;
import com.zallevan.zendevo.model.MessageModel;
import com.zallevan.zendevo.model.WebviewDelegate;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerView;
import com.zallevan.zendevo.widget.lrecycler.LRecyclerViewAdapter;
import com.zallevan.zendevo.widget.lrecycler.adapter.MessageListAdapter;
import com.zallevan.zendevo.widget.lrecycler.interfaces.OnItemClickListener;
import com.zallevan.zendevo.widget.lrecycler.view.ArrowRefreshHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageCenterActivity extends BaseActivity {
    /**
     * Kept so the anonymous listeners can pass the activity where a Context is needed, since
     * "this" inside them is the listener.
     */
    private Context context;
    private ImageView iv_back;
    private TextView tv_title;
    private LRecyclerView lRecyclerView;
    private MessageListAdapter messageListAdapter;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private ArrowRefreshHeader cartRefreshHeader;
    /**
     * Single list shared by all callbacks and handed by reference to the adapter. Edits made here
     * show on screen only after notifyMessageList.
     */
    private List<MessageModel> messageModelList = new ArrayList<MessageModel>();
    private RelativeLayout ll_empty;
    private TextView tv_edit;
    private TextView tv_delete;
    private TextView tv_all_read;
    private RelativeLayout rl_lRecyclerView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or every findViewById would return null.
        setContentView(R.layout.messagecenteractivity);
        context = this;
        // Views come first because initAdapter and initData both touch fields that initView
        // assigns.
        initView();
        initAdapter();
        initData();
    }

    private void initView() {
        rl_lRecyclerView = (RelativeLayout) findViewById(R.id.rl_lRecyclerView);
        lRecyclerView = (LRecyclerView) findViewById(R.id.lRecyclerView);
        ll_empty = (RelativeLayout) findViewById(R.id.ll_empty);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("消息中心");

        tv_edit = (TextView) findViewById(R.id.tv_edit);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The delete button's visibility serves as the edit-mode flag, so no separate boolean
        // exists.
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_delete is assigned later in initView, which works because this body runs only
                // on a click, after initView has returned.
                if (tv_delete.getVisibility() == View.VISIBLE) {
                    tv_edit.setText("编辑");
                    tv_delete.setVisibility(View.GONE);
                    // Leaving edit mode unchecks every row, so the next time edit mode opens, no
                    // message is already selected.
                    if (messageModelList != null) {
                        int length = messageModelList.size();
                        for (int i = 0; i < length; i++) {
                            if (messageModelList.get(i).check) {
                                MessageModel temp = messageModelList.get(i);
                                temp.check = false;
                                messageModelList.set(i, temp);
                            }
                        }
                        notifyMessageList();
                    }
                } else {
                    tv_edit.setText("取消");
                    tv_delete.setVisibility(View.VISIBLE);
                }
                if (messageListAdapter != null) {
                    // Checkboxes are shown exactly when the delete button is visible, so the
                    // adapter always matches the mode just set above.
                    messageListAdapter.setShowCheck(tv_delete.getVisibility() == View.VISIBLE);
                    messageListAdapter.notifyDataSetChanged();
                }
            }
        });
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_all_read = (TextView) findViewById(R.id.tv_all_read);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the ids of checked rows. If rows 0 and 2 are checked, two ids go to
                // deleteMessage; with none checked, a prompt is shown and no request is made.
                List<String> list = new ArrayList<String>();
                int size = messageModelList.size();
                for (int i = 0; i < size; i++) {
                    if (messageModelList.get(i).check) {
                        list.add(messageModelList.get(i).id);
                    }
                }
                if (list.size() == 0) {
                    ToolUtils.toast("请选中需要删除的消息");
                } else {
                    Log.v("zdxmessage", "   " + list.size());
                    deleteMessage(list);
                }
            }
        });
        tv_all_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only unread messages with can_see "1" are sent, with isInit false, so the batch
                // call follows the manual-read path of setMessagesRead.
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < messageModelList.size(); i++) {
                    if ("0".equals(messageModelList.get(i).is_read) && "1".equals(messageModelList.get(i).can_see)) {
                        list.add(messageModelList.get(i).id);
                    }
                }
                if (list == null || list.size() == 0) {
                    ToolUtils.toast("您还没有未读消息");
                } else {
                    setMessagesRead(list, false);
                }
            }
        });
    }

    private void initAdapter() {

        lRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageListAdapter = new MessageListAdapter(this);
        // The adapter gets the same list reference that the callbacks mutate.
        messageListAdapter.setDataList(messageModelList);
        //设置Adapter
        lRecyclerViewAdapter = new LRecyclerViewAdapter(messageListAdapter);
        // Pull-to-refresh is off, so the list loads only once, from onCreate.
        lRecyclerView.setPullRefreshEnabled(false);
        lRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only rows with can_see "1" respond. An unread one is marked read on the server,
                // and its url, if present, opens right away without waiting for that call.
                MessageModel messageModel = messageModelList.get(position);
                if ("1".equals(messageModel.can_see)) {
                    if ("0".equals(messageModel.is_read)) {
                        setReadMessage(messageModel.id, position);
                    }
                    MessageInfo messageInfo = messageModel.messageInfo;
                    if (messageInfo != null && !TextUtils.isEmpty(messageInfo.url)) {
                        WebviewDelegate.startWebViewActivty(context, messageInfo.url, null);
                    }
                }

            }
        });

        cartRefreshHeader = new ArrowRefreshHeader(this, new ArrowRefreshHeader.onLoadingVisible() {
            @Override
            public void onVisibility(int visibility) {

            }
        });

        lRecyclerView.setRefreshHeader(cartRefreshHeader);

        lRecyclerView.setAdapter(lRecyclerViewAdapter);

    }

    private void initData() {
        if (ToolUtils.isNetworkConnected()) {
            // Requests the whole list with the token, uid and "android". The callback runs after
            // onCreate returns.
            HttpRequest.getRetrofit().getMessageLists(ToolUtils.getToken(), ToolUtils.getUid(), "android").enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response != null && response.body() != null) {
                            // The body is parsed as JSON. Only errno "0" replaces the list; any
                            // other errno leaves the list and views as they were.
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxmessage", "   message list ->  " + jsonObject.toString());
                            if ("0".equals(jsonObject.optString("errno"))) {
                                // Cleared before refilling so that a second load cannot duplicate
                                // entries.
                                messageModelList.clear();
                                JSONArray array = jsonObject.optJSONObject("data").optJSONArray("lists");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        Log.v("zdxmessage", "  iiii=> " + i + "    " + array.optJSONObject(i).toString());
                                        messageModelList.add(new MessageModel(array.optJSONObject(i)));
                                    }
                                }

                                // An empty result hides "all read" and the list container and
                                // shows the empty view instead.
                                if (messageModelList == null || messageModelList.size() <= 0) {
                                    tv_all_read.setVisibility(View.GONE);
                                    ll_empty.setVisibility(View.VISIBLE);
                                    rl_lRecyclerView.setVisibility(View.GONE);
                                } else {
                                    tv_all_read.setVisibility(View.VISIBLE);
                                    ll_empty.setVisibility(View.GONE);
                                    rl_lRecyclerView.setVisibility(View.VISIBLE);
                                    // Unread messages with can_see "0" cannot be opened by
                                    // tapping, so they are batch-marked read here with isInit
                                    // true. For example, ids 5 and 8 unread with can_see "0" are
                                    // sent together in one call.
                                    List<String> list = new ArrayList<String>();
                                    for (int i = 0; i < messageModelList.size(); i++) {
                                        if ("0".equals(messageModelList.get(i).is_read) && "0".equals(messageModelList.get(i).can_see)) {
                                            list.add(messageModelList.get(i).id);
                                        }
                                    }
                                    if (list != null && list.size() > 0) {
                                        //一键设置已读
                                        setMessagesRead(list, true);
                                    }
                                }
                                notifyMessageList();
                            }

                        } else {
                            // With no body, the current list is redrawn and the empty view is
                            // shown.
                            notifyMessageList();
                            ll_empty.setVisibility(View.VISIBLE);
                            rl_lRecyclerView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } else {
            // Offline, no request is made and no toast appears here.
            lRecyclerView.setVisibility(View.GONE);
            rl_lRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hands the list to the adapter again and passes the row count to refreshComplete before
     * redrawing through the wrapper. Every successful callback ends here.
     */
    public void notifyMessageList() {
        if (messageModelList != null) {
            messageListAdapter.setDataList(messageModelList);
            lRecyclerView.refreshComplete(messageModelList.size());
            lRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * While true, further single-read taps are ignored rather than queued.
     */
    private boolean isReadBusy = false;

    /**
     * 设置 已读消息
     *
     * @param id
     * @param position
     */
    private void setReadMessage(final String id, final int position) {
        // Empty ids are skipped, so no request or busy state arises from them.
        if (!isReadBusy && !TextUtils.isEmpty(id)) {
            isReadBusy = true;
            if (ToolUtils.isNetworkConnected()) {
                HttpRequest.getRetrofit().setMessageRead(ToolUtils.getToken(), ToolUtils.getUid(), id).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxmessage", " 设置消息已读 " + jsonObject.toString());
                            if ("0".equals(jsonObject.optString("errno"))) {
                                // The bounds and id checks keep a list that changed before the
                                // response arrived from throwing or marking another message.
                                if (position < messageModelList.size() && id.equals(messageModelList.get(position).id)) {
                                    MessageModel temp = messageModelList.get(position);
                                    temp.is_read = "1";
                                    messageModelList.set(position, temp);
                                    notifyMessageList();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The finally block clears the flag even when reading or parsing the
                            // body throws.
                            isReadBusy = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isReadBusy = false;
                    }
                });
            } else {
                ToolUtils.toastNetError();
                // Cleared at once when offline so that a later tap can retry.
                isReadBusy = false;
            }
        }
    }

    /**
     * Guards deleteMessage the same way isReadBusy guards single reads.
     */
    private boolean isDeleteBusy = false;

    /**
     * 删除消息
     */
    public void deleteMessage(final List<String> ids) {
        // A null or empty id list does nothing and leaves the flag untouched.
        if (!isDeleteBusy && ids != null && ids.size() > 0) {
            isDeleteBusy = true;
            if (ToolUtils.isNetworkConnected()) {
                final int size = ids.size();
                // The ids are copied into an array for the deleteMessages call. size is final so
                // the callback can loop over ids with it.
                String[] split = new String[size];
                for (int i = 0; i < size; i++) {
                    split[i] = ids.get(i);
                    Log.v("zdxmessage1", "   id----->  " + split[i]);
                }
                HttpRequest.getRetrofit().deleteMessages(ToolUtils.getToken(), ToolUtils.getUid(), "android", split).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxmessage1", "  批量删除接口 -> " + jsonObject.toString());
                            if ("0".equals(jsonObject.optString("errno"))) {
                                ToolUtils.toast("删除成功");
                                // For each deleted id, the first model with that id is removed and
                                // the scan stops. For example, ids [a, b] against rows [a, c, b]
                                // leave [c].
                                for (int i = 0; i < size; i++) {
                                    Iterator<MessageModel> iterator = messageModelList.iterator();
                                    while (iterator.hasNext()) {
                                        if (iterator.next().id.equals(ids.get(i))) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                }
                                // Removing the last row switches to the empty view, matching what
                                // initData shows for an empty result.
                                if (messageModelList.size() == 0) {
                                    ll_empty.setVisibility(View.VISIBLE);
                                    rl_lRecyclerView.setVisibility(View.GONE);
                                }
                                notifyMessageList();
                            } else {
                                // A failure shows the server's errdesc only when it is non-empty;
                                // otherwise the user sees nothing.
                                if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                                    ToolUtils.toast(jsonObject.optString("errdesc"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached whether or not parsing throws, because the catch swallows every
                        // Exception.
                        isDeleteBusy = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isDeleteBusy = false;
                    }
                });
            } else {
                isDeleteBusy = false;
                ToolUtils.toastNetError();
            }
        }
    }

    /**
     * Keeps a second batch-read request from starting before the first finishes.
     */
    private boolean issetMessagesReadBusy = false;

    /**
     * 批量设置已读
     *
     * @param ids
     */
    public void setMessagesRead(List<String> ids, final boolean isInit) {
        // Empty or null ids are ignored without setting the flag.
        if (!issetMessagesReadBusy && ids != null && ids.size() > 0) {
            issetMessagesReadBusy = true;
            if (ToolUtils.isNetworkConnected()) {
                final int size = ids.size();
                String[] split = new String[size];
                // The ids are copied into the array form that setMessagesRead takes.
                for (int i = 0; i < size; i++) {
                    split[i] = ids.get(i);
                }
                HttpRequest.getRetrofit().setMessagesRead(ToolUtils.getToken(), ToolUtils.getUid(), split).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string().toString());
                            Log.v("zdxmessage", "  批量已读接口 -> " + jsonObject.toString());
                            if ("0".equals(jsonObject.optString("errno"))) {

                                // Local state is updated without matching the ids that were sent.
                                // With isInit true, only unread can_see "0" rows flip, mirroring
                                // the selection in initData. Otherwise only unread can_see "1"
                                // rows flip, mirroring the all-read button's selection.
                                for (int i = 0; i < messageModelList.size(); i++) {
                                    MessageModel temp = messageModelList.get(i);
                                    if (isInit) {
                                        if ("0".equals(temp.is_read) && "0".equals(temp.can_see)) {
                                            temp.is_read = "1";
                                            messageModelList.set(i, temp);
                                        }
                                    } else {
                                        if ("0".equals(temp.is_read) && "1".equals(temp.can_see)) {
                                            temp.is_read = "1";
                                            messageModelList.set(i, temp);
                                        }
                                    }

                                }
                                notifyMessageList();
                            } else {
                                // Non-zero errno leaves the list unchanged and shows errdesc if
                                // present.
                                if (!TextUtils.isEmpty(jsonObject.optString("errdesc"))) {
                                    ToolUtils.toast(jsonObject.optString("errdesc"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared after the try/catch, so parse errors cannot leave batch reads
                        // blocked.
                        issetMessagesReadBusy = false;
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        issetMessagesReadBusy = false;
                    }
                });
            } else {
                // Offline, the flag is reset before the network-error toast so the user can retry.
                issetMessagesReadBusy = false;
                ToolUtils.toastNetError();
            }
        }
    }

}
