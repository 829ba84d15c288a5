package com.selbetix.charger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {

    LoadMoreListView listView;
    OrderAdapter adapter;
    /**
     * Pages start at 1. loadNextPage increments this before each fetch, so the first next-page
     * request asks for page 2.
     */
    int page = 1;
    /**
     * Holds the most recently fetched page. The UI runnable adds its own page from a local copy,
     * so two replies close together each add their own rows.
     */
    JSONArray orders;
    private List<OrderItem> orderItems = new ArrayList<>();

    private void loadCurrentPage() {
        fetchOrders(page);
    }

    // get one page of orders
    private void fetchOrders(int page) {
        SharedPreferences preferences = myApplication.getAppContext().getSharedPreferences("user", MODE_PRIVATE);
        String tokenType = preferences.getString("token_type", "null");
        String accessToken = preferences.getString("access_token", "null");


        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .header("Authorization", tokenType + " " + accessToken)
                .url(AppConfig.baseUrl + "/api/orders?page=" + page)
                .build();
        // The request is asynchronous. A failed page shows nothing, and onFailure steps the page
        // counter back, so the next load asks for that page again.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HistoryActivity.this.page--;
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    JSONObject body = new JSONObject(response.body().string());
                    // A response whose status is false is dropped without any message.
                    if (body.getBoolean("status"))
                    {
                        final JSONArray pageOrders = body.getJSONArray("data");
                        orders = pageOrders;

                        HistoryActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rows are appended to orderItems. notifyDataSetChanged redraws
                                // the list with them and keeps its scroll position.
                                addOrders(pageOrders);

                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addOrders(JSONArray orders) {
        // A row missing a field is skipped on its own. The rest of the page is still added.
        for (int i=0; i<orders.length(); ++i){
            try {
                JSONObject o = orders.getJSONObject(i);
                OrderItem item = new OrderItem(
                        o.getString("device_sn"),   // 设备号
                        o.getString("service_start_at"),    // 开始时间
                        o.getString("service_end_at"),  // 结束时间
                        o.getString("consume_duration") + "分钟",  // 花费时长
                        o.getString("real_pay_money"));  // 实际支付
                orderItems.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * fetchOrders only enqueues the request. notifyDataSetChanged and onLoadComplete therefore run
     * after the 2-second wait, before the page arrives. The new rows appear when onResponse
     * notifies the adapter.
     */
    private void loadNextPage() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                fetchOrders(++page);

                HistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        listView.onLoadComplete();
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        //toolbar config
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HistoryActivity.this.finish();
            }
        });
        // This runs before the adapter and list exist. The response's UI update is queued on the
        // main thread, so it runs only after onCreate has assigned them.
        loadCurrentPage();


        adapter = new OrderAdapter(HistoryActivity.this, R.layout.history_item, orderItems);
        listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }
}
