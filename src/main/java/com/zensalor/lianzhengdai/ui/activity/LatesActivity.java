/*
 * Shows a paged list of late-fee entries for the id passed in the intent, with pull-to-refresh and
 * load-more. getDataFromServer sends the id, a page size of 20 and mPageNun to InteratorIml, and
 * the reply arrives in handler, which appends that page to mDataList, the list the adapter
 * displays. Refresh resets to page 1 and clears the list before fetching. Load-more increments the
 * page and fetches again; both wait one second first. A login-elsewhere event opens LoginActivity.
 */
package com.zensalor.lianzhengdai.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.base.ToolBarActivity;
import com.zensalor.lianzhengdai.entity.LatesDetailsEntity;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.ui.adapter.LatesAdapter;
import com.zensalor.lianzhengdai.utils.ToastUtils;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatesActivity extends ToolBarActivity {

    @BindView(R.id.back_btn)
    Button backBtn;
    @BindView(R.id.page_name)
    TextView pageName;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.refresh_layout)
    TwinklingRefreshLayout refreshLayout;
    /**
     * Set to the empty string when the intent has no "id" extra, and sent to the server as is.
     */
    String id;
    private LatesAdapter latesAdapter;
    /**
     * A 1-based page number: only loadBefore resets it and only onLoadMore advances it.
     */
    private int mPageNun = 1;
    /**
     * Shared with the adapter: the handler adds to it and loadBefore clears it, each followed by
     * notifyDataSetChanged.
     */
    private List<LatesDetailsEntity.DataBean> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lates);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        pageName.setText("滞纳金明细");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("id")!=null){
            id = bundle.getString("id");
        }else {
            id = "";
        }
        // The first page is requested here; refresh only installs the pull listeners.
        getDataFromServer();
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //在其他设备登录时跳转到登录页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        ToastUtils.showToast(getApplicationContext(), event.getMessage());
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void refresh(){
        final ProgressLayout header = new ProgressLayout(this);
        refreshLayout.setHeaderView(header);
        // Load-more runs only when the user pulls up, not automatically on reaching the end of the
        // list.
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setEnableLoadmore(true);
                        // The list is cleared before the fetch so the new page 1 is not appended
                        // after the old rows.
                        loadBefore();
                        getDataFromServer();
                        // The spinner stops as soon as the request is issued, not when the reply
                        // arrives.
                        refreshLayout.finishRefreshing();
                    }
                },1000);


            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The page advances before the request is sent and is not rolled back if
                        // the reply is empty or not code 200.
                        mPageNun++;
                        getDataFromServer();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }



        });
    }

    private void getDataFromServer(){
        InteratorIml interatorIml = new InteratorIml(handler);
        Map<String,String> map = new HashMap<>();
        map.put("id",id);
        map.put("pageSize","20");
        map.put("pageNum",Integer.toString(mPageNun));
        interatorIml.get_lates_details(map);
        // The adapter is set once, on the first fetch; later pages are added to mDataList, so
        // the list keeps its scroll position.
        if (latesAdapter == null) {
            latesAdapter = new LatesAdapter(this,mDataList);
            listView.setAdapter(latesAdapter);
        }

    }


    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 21:
                    Gson gson = new Gson();
                    LatesDetailsEntity entity = gson.fromJson(msg.obj.toString(), LatesDetailsEntity.class);
                    // Replies that are not code 200, and empty pages, leave the list and adapter
                    // unchanged.
                    if (entity.getCode() == 200) {

                        List<LatesDetailsEntity.DataBean> list = entity.getData();
                        if (list.size()>0){
                            mDataList.addAll(list);
                            latesAdapter.notifyDataSetChanged();
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Reached only from onRefresh, after getDataFromServer has already created latesAdapter in
     * onCreate.
     */
    private void loadBefore() {
        mPageNun = 1;
        if (!latesAdapter.isEmpty()){
            // 删除原始数据
            mDataList.clear();
        }

        latesAdapter.notifyDataSetChanged();
    }
}
