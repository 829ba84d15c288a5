/*
 * Turns a list of OrderItem into rows inflated from the layout id passed in, and fills five
 * labelled text views in each row.
 */
package com.selbetix.charger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each OrderItem in the given row layout (history_item).
 */
public class OrderAdapter extends ArrayAdapter<OrderItem> {

    /**
     * Layout used for new rows. It must contain the five text view ids that getView looks up.
     */
    private int resourceId;

    public OrderAdapter(Context context, int resourceId, List<OrderItem> items) {
        super(context, resourceId, items);
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItem item = getItem(position);
        // Reuses a recycled row when the list offers one, so every field is set on each call;
        // otherwise an earlier order's text would remain. Money gets the yuan suffix, so a money
        // of 2 shows as 实际支付：2元.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ((TextView) view.findViewById(R.id.device_sn)).setText("设备号：" + item.deviceSn);
        ((TextView) view.findViewById(R.id.start_time)).setText("开始时间：" + item.startTime);
        ((TextView) view.findViewById(R.id.end_time)).setText("结束时间：" + item.endTime);
        ((TextView) view.findViewById(R.id.duration)).setText("充电时长：" + item.duration);
        ((TextView) view.findViewById(R.id.money)).setText("实际支付：" + item.money + "元");
        return view;
    }
}
