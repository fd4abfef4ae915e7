/*
 * Lists one kind of order and opens the matching detail screen when a row is tapped. load resets
 * to page 1, and ask sends the type, the page number and a page size of 20 to InteratorIml. The
 * handler, on the main thread, clears the rows for page 1, appends each reply and asks for the
 * next page while replies come back full. rows is shared by the adapter and the click listener,
 * and showRows refreshes the list only while the view exists. The fragment stays on the EventBus
 * from onCreate to onDestroy, so events reload or clear it even while it has no view.
 */
package com.zensalor.lianzhengdai.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zensalor.lianzhengdai.R;
import com.zensalor.lianzhengdai.entity.OrderListEntity;
import com.zensalor.lianzhengdai.entity.event.LoginStatusChangeEvent;
import com.zensalor.lianzhengdai.entity.event.OrderRefreshEvent;
import com.zensalor.lianzhengdai.entity.event.OtherLoginEvent;
import com.zensalor.lianzhengdai.remote.InteratorIml;
import com.zensalor.lianzhengdai.ui.activity.BorrowDetailActivity;
import com.zensalor.lianzhengdai.ui.activity.RepayDetalisActivity;
import com.zensalor.lianzhengdai.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of the orders tab: type "1" 我借的 (all loans; a row opens BorrowDetailActivity) or
 * "2" 我还的 (loans to repay; a row opens RepayDetalisActivity). Reloads on OrderRefreshEvent and
 * LoginStatusChangeEvent.
 */
public class OrderListFragment extends Fragment {
    /**
     * Read from the arguments; it goes into each request and also picks the detail screen.
     */
    private String type;
    /**
     * Backs the adapter directly, so changing it and then calling notifyDataSetChanged updates the
     * list.
     */
    private final List<OrderListEntity.DataBean> rows = new ArrayList<>();
    private ArrayAdapter<OrderListEntity.DataBean> adapter;
    private TextView tvEmpty;
    private InteratorIml interator;
    /** The page asked for last: a full page of 20 asks for the next, until every order is listed. */
    private int pageNum = 1;

    // 11: get_order_list
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only replies to get_order_list are used; any other code, a network failure included,
            // does nothing here and leaves the rows as they were.
            if (msg.what != 11) {
                return;
            }
            // Clearing only for page 1 lets later pages append. For example, 45 orders come back
            // as 20, 20 and 5, so pageNum ends at 3 and rows holds 45.
            if (pageNum == 1) {
                rows.clear();
            }
            try {
                OrderListEntity entity = new Gson().fromJson(msg.obj.toString(), OrderListEntity.class);
                if (entity.getCode() == 200 && entity.getData() != null) {
                    rows.addAll(entity.getData());
                    // Exactly 20 rows triggers another request, and fewer ends the paging. When
                    // the total is a multiple of 20, one more page is requested and comes back
                    // with 0 rows.
                    if (entity.getData().size() == 20) {
                        pageNum++;
                        ask();
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            showRows();
        }
    };

    public static OrderListFragment newInstance(String type) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments, or no type key, falls back to 1.
        type = getArguments() == null ? "1" : getArguments().getString("type", "1");
        // Created before the view exists, because onCreateView calls load, which needs it.
        interator = new InteratorIml(handler);
        // Registered here and unregistered only in onDestroy, so events also arrive between
        // onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        tvEmpty = view.findViewById(R.id.tv_empty);
        ListView listView = view.findViewById(R.id.listView);
        // The base ArrayAdapter inflates item_order_list and writes the row's text into
        // tv_order_money; getView then overwrites that and fills in the time and status from the
        // row.
        adapter = new ArrayAdapter<OrderListEntity.DataBean>(getActivity(), R.layout.item_order_list, R.id.tv_order_money, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                OrderListEntity.DataBean row = getItem(position);
                ((TextView) item.findViewById(R.id.tv_order_money)).setText(Utils.numFormat(row.getMoney()) + "元");
                ((TextView) item.findViewById(R.id.tv_order_time)).setText(row.getCreateTime());
                ((TextView) item.findViewById(R.id.tv_order_status)).setText(row.getStatus());
                return item;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Type 2 opens the repay details and any other type the borrow details; the row's
                // id goes in extra id.
                Intent intent = new Intent(getActivity(), "2".equals(type) ? RepayDetalisActivity.class : BorrowDetailActivity.class);
                intent.putExtra("id", rows.get(position).getId());
                startActivity(intent);
            }
        });
        // Shows any rows kept from before, as when the view is recreated after onDestroyView, then
        // reloads from page 1.
        showRows();
        load();
        return view;
    }

    /**
     * Starts again from page 1, so the next reply replaces the rows instead of adding to them.
     */
    private void load() {
        pageNum = 1;
        ask();
    }

    /**
     * Asks for the page in pageNum; the handler raises pageNum before calling this for the next
     * page.
     */
    private void ask() {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", "20");
        interator.get_order_list(map);
    }

    /**
     * Redraws the list and shows the empty text only when there are no rows.
     */
    private void showRows() {
        // A reply may come after the view is gone.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // An empty list shows tv_empty, and any row hides it.
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderRefresh(OrderRefreshEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChange(LoginStatusChangeEvent event) {
        load();
    }

    /**
     * The session was taken elsewhere: the list is emptied (asking again would only be refused).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherLogin(OtherLoginEvent event) {
        rows.clear();
        showRows();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling adapter tells showRows that the view is gone; tvEmpty is released with it.
        adapter = null;
        tvEmpty = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
