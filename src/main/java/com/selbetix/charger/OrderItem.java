/*
 * Holds one order's five display strings. The constructor fills them once, and OrderAdapter reads
 * them through the package-private fields.
 */
package com.selbetix.charger;

/**
 * One row of the order history, with the values as HistoryActivity formats them.
 */
public class OrderItem {
    String deviceSn;
    String startTime;
    String endTime;
    String duration;
    String money;

    public OrderItem(String deviceSn, String startTime, String endTime, String duration, String money) {
        this.deviceSn = deviceSn;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.money = money;
    }
}
