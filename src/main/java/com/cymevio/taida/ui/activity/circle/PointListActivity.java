/*
 * Lets the user pick one or more followed users to mention, then returns their ids and nicknames
 * to the caller. On every resume it checks the session token; on success it loads the
 * followed-user list into list and the adapter, and on a token error it sends the user to login.
 * Typing in the search box filters list by nickname into search and sets Select to 1, and an empty
 * box restores list with Select 0, so Cancel knows which list the adapter is showing. The adapter
 * reports each change of selection through onCheck, which rebuilds id, name and the label text.
 * Confirm returns those two lists under INTENT_USERID and INTENT_USERNAME.
 */
package com.cymevio.taida.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.swiperefresh.XListView;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.user.AttentionEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.adapter.circle.PointListAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PointListActivity extends BaseActivity {

    /**
     * Shown in place of the list when the server returns an empty followed-user list.
     */
    @Bind(R.id.no_data)
    TextView no_data;
    /**
     * Null when the layout lacks this id, because the binder looks it up as optional.
     */
    @Nullable
    @Bind(R.id.activity_point_xListView)
    XListView activity_point_xListView;
    @Bind(R.id.activity_point_search_ed)
    EditText activity_point_search_ed;//用户名称搜索框
    @Bind(R.id.activity_point_check_text)
    TextView activity_point_check_text;//已选择用户名称显示框
    @Bind(R.id.activity_point_cancel)
    ImageView activity_point_cancel;//一键取消按钮
    @Bind(R.id.activity_point_confirm_bn)
    TextView activity_point_confirm_bn;//确定按钮
    @Bind(R.id.common_search_cancel_image)
    ImageView common_search_cancel_image;//一键取消搜索按钮
    private PointListAdapter adapter;

    /**
     * Confirm checks only this list, so an empty name list blocks the result even if id holds
     * entries.
     */
    List<String> name = new ArrayList<String>();//选择用户昵称集合
    List<String> id = new ArrayList<String>();//选择用户id用户集合
    private InputMethodManager mInputMethodManager;
    /**
     * Written by the text watcher and CancelSearch; Cancel reads it to decide whether to clear the
     * selection flags in list or in search.
     */
    int Select = 0;//0 没有模糊过滤  1.模糊过滤
    /**
     * initWidget replaces this with the INTENT_IDLIST extra and hands it to the adapter, so it is
     * null when the caller sent no such extra.
     */
    private List<String> idList = new ArrayList<>();//已@得的好友id集合
    /**
     * Reloaded on each successful fetch. search holds references to the same Data objects, so
     * clearing isSelect through either list changes the shared items.
     */
    private List<AttentionEntity.Data> list = new ArrayList<>();//我的关注未被过滤所有用户集合
    List<AttentionEntity.Data> search = new ArrayList<>();//我的关注被过滤用户集合

    //外部传入字段
    public static final String INTENT_USERID = "intent_userid";
    /**
     * INTENT_USERID and INTENT_USERNAME are keys of the result intent; INTENT_IDLIST is the input
     * key for ids that are already mentioned.
     */
    public static final String INTENT_USERNAME = "intent_username";
    public static final String INTENT_IDLIST = "idList";
    public static final int INTENT_CODE = 1000;

    //一键取消搜索
    @OnClick(R.id.common_search_cancel_image)
    void CancelSearch() {
        // Setting empty text normally fires the watcher's empty branch, which does the same reset;
        // the lines below make sure the full list is shown and Select is 0 either way.
        activity_point_search_ed.setText("");
        common_search_cancel_image.setVisibility(View.GONE);
        adapter.ClearList();
        adapter.addData(list);
        Select = 0;
    }

    //一键取消
    @OnClick(R.id.activity_point_cancel)
    void Cancel() {
        // Clears the label, the count on the confirm button, the id and name lists and the
        // adapter's own selection, then refills the adapter with whichever list is on screen, with
        // every isSelect flag false.
        activity_point_check_text.setText("");
        activity_point_confirm_bn.setText("确定");
        id.clear();
        name.clear();
        adapter.ClearList();
        adapter.ClearSelection();
        // Items in search are also in list, so with Select 1 only the filtered items are reset; a
        // selected item outside the current filter keeps isSelect true in list.
        switch (Select) {
            case 0:
                //清空选择
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isSelect = false;
                }
                adapter.addData(list);
                break;
            case 1:
                //清空选择
                for (int i = 0; i < search.size(); i++) {
                    search.get(i).isSelect = false;
                }
                adapter.addData(search);
                break;
        }
        adapter.NotifyList();
        activity_point_cancel.setVisibility(View.GONE);
    }

    //一键确定
    @OnClick(R.id.activity_point_confirm_bn)
    void Confirm() {
        // The two lists can go out as Serializable extras because both fields are ArrayLists. The
        // screen then closes with RESULT_OK; with no names it shows a toast and stays open.
        if (!CheckUtil.isEmpty(name)) {
            Intent intent = new Intent();
            intent.putExtra(INTENT_USERID, (Serializable) id);
            intent.putExtra(INTENT_USERNAME, (Serializable) name);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtil.toast("未选择@好友");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        // Kept for the back button, which hides the keyboard before finishing.
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("我要@的人");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard by the search box's window token so it closes together with
                // this screen.
                mInputMethodManager.hideSoftInputFromWindow(activity_point_search_ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                PointListActivity.this.finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Unchecked cast: the extra must be a List or this throws ClassCastException, and a
        // missing extra gives null.
        idList = (List<String>) getIntent().getSerializableExtra(INTENT_IDLIST);
        adapter = new PointListAdapter(PointListActivity.this, idList, new PointListAdapter.PointListener() {
            @Override
            public void onCheck(List<String> id_list, List<String> name_list) {
                // setAdapterData appends with addAll, so id and name are emptied first; without
                // this, each callback would stack its lists on top of the previous ones.
                id.clear();
                name.clear();
                setAdapterData(id_list, name_list);
            }
        });
        activity_point_xListView.setAdapter(adapter);
        activity_point_xListView.showOrHideFooter(false);
        //输入框 edit改变的监听
        activity_point_search_ed.addTextChangedListener(new EditTextListener());
        //初始化时候显示
        if (!CheckUtil.isEmpty(activity_point_check_text.getText().toString().trim())) {
            activity_point_cancel.setVisibility(View.VISIBLE);
        } else {
            activity_point_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the token check and list reload repeat
        // whenever the user comes back, for example from the login screen.
        initData();
    }

    //检验token
    private void initData() {
        // The check runs on an io thread and delivers on the main thread. bindToLifecycle ends the
        // subscription with the activity's lifecycle, so a late reply does not reach its views.
        RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<BaseEntity>bindToLifecycle())
                .subscribe(entity -> {
                    // errCode 0 means the token is accepted. Any other code shows a toast and
                    // opens LoginActivity without finishing this screen, so the next onResume
                    // checks again.
                    if (entity.errCode == 0) {
                        getAttentionList(UserManager.getInstance().getUnionUserId());
                    } else {
                        ToastUtil.toast("请重新登录");
                        startActivity(new Intent(PointListActivity.this, LoginActivity.class));
                    }
                }, throwable -> {
                    // Network or parsing failures only log and show a toast; the list keeps
                    // whatever it showed before.
                    Logger.d(Log.getStackTraceString(throwable));
                    Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
                });
    }

    //获取我的关注列表
    private void getAttentionList(String unionUserId) {
        // The Retrofit callback is delivered on the main thread, so views are updated directly.
        RestClient.getInstance().getCircleService().getAttention(unionUserId, new Callback<AttentionEntity>() {
            @Override
            public void success(AttentionEntity attentionEntity, Response response) {
                // A null body does nothing. An empty data list swaps the list view for no_data but
                // leaves list and the adapter's old rows in place.
                if (!CheckUtil.isEmpty(attentionEntity)) {
                    if (!CheckUtil.isEmpty(attentionEntity.data)) {
                        activity_point_xListView.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);
                        // list and the adapter are cleared and refilled from the same data so they
                        // stay in step. The adapter then shows the full list even if the search
                        // box still holds text.
                        list.clear();
                        adapter.ClearList();
                        list.addAll(attentionEntity.data);
                        adapter.addData(attentionEntity.data);
                    } else {
                        activity_point_xListView.setVisibility(View.GONE);
                        no_data.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed fetch is only logged; no message reaches the user.
                Log.d("error==", error + "");
            }
        });
    }

    /**
     * Refilters on every text change, so the adapter always reflects the box's current content.
     */
    public class EditTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // count is the number of characters just inserted. A deletion that leaves text filters
            // again; emptying the box resets Select, hides the clear icon and shows the full list.
            if (count > 0 || s.length() > 0) {
                Select = 1;
                common_search_cancel_image.setVisibility(View.VISIBLE);
                search.clear();
                // Whitespace-only text counts as empty here. Select is already 1 and the clear
                // icon shown, search is emptied, but the adapter keeps its current rows and a
                // toast appears.
                if (!CheckUtil.isEmpty(activity_point_search_ed.getText().toString().trim())) {
                    if (!CheckUtil.isEmpty(list)) {
                        //模糊搜索
                        for (int i = 0; i < list.size(); i++) {
                            // Case-sensitive substring match on the untrimmed text: "li" does not
                            // match "Lily", and "Li " with a trailing space does not either.
                            if (list.get(i).user.nickName.contains(activity_point_search_ed.getText().toString())) {
                                search.add(list.get(i));
                            }
                        }
                        //显示过滤结果
                        if (CheckUtil.isEmpty(search)) {
                            adapter.ClearList();
                        } else {
                            adapter.ClearList();
                            adapter.addData(search);
                        }
                    } else {
                        ToastUtil.toast("暂无 @ 的人");
                    }
                } else {
                    ToastUtil.toast("搜索不能为空");
                }
            } else {
                //不被模糊搜索
                Select = 0;
                common_search_cancel_image.setVisibility(View.GONE);
                adapter.ClearList();
                adapter.addData(list);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Called from onCheck after id and name are emptied, so the addAll calls make them copies of
     * the adapter's lists. It joins the nicknames with commas for the label and writes their count
     * into the confirm button, e.g. three names give the count (3).
     */
    public void setAdapterData(List<String> id_list, List<String> name_list) {
        String name_check = "";
        if (CheckUtil.isEmpty(id_list)) {
            id.clear();
        } else {
            id.addAll(id_list);
        }
        if (CheckUtil.isEmpty(name_list)) {
            name.clear();
        } else {
            name.addAll(name_list);
        }
        //拼接显示用户昵称
        if (!CheckUtil.isEmpty(name_list)) {
            for (int i = 0; i < name_list.size(); i++) {
                // Only the last name gets no separator, e.g. ["A","B","C"] becomes "A,B,C".
                if (i == (name_list.size() - 1)) {
                    name_check = name_check + name_list.get(i);
                } else {
                    name_check = name_check + name_list.get(i) + ",";
                }
            }
        }
        // The cancel button follows the name list: visible with at least one name, hidden when it
        // is empty.
        if (!CheckUtil.isEmpty(name)) {
            activity_point_cancel.setVisibility(View.VISIBLE);
        } else {
            activity_point_cancel.setVisibility(View.GONE);
        }
        activity_point_check_text.setText(name_check);
        activity_point_confirm_bn.setText("确定(" + name_list.size() + ")");
    }
}
