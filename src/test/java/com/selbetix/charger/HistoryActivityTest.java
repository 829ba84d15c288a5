/*
 * Checks that the history list loads one page of orders when it opens, and loads the rest only
 * when scrolling stops at the last row. It creates PAGE_SIZE + 2 finished orders directly on the
 * server, so the second page holds exactly two.
 */
package com.selbetix.charger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void start() {
        backend.logIn();
    }

    @Test
    public void firstPageOnOpenAndTheNextAtTheEndOfTheList() {
        int orders = BackendServer.PAGE_SIZE + 2;
        for (int i = 0; i < orders; i++) {
            // Each order is created and then stopped at once, so it has an end time and a duration
            // of zero minutes.
            Map<?, ?> data = (Map<?, ?>) backend.call("POST", "/api/orders/create", Backend.token(),
                    "device_sn", "10001", "port", "p1", "source", "android").get("data");
            backend.call("GET", "/api/orders/stop/" + data.get("order_sn"), Backend.token());
        }
        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
        LoadMoreListView list = activity.findViewById(R.id.list_view);
        // Waits for the adapter, which is set only after the first page arrives.
        Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == BackendServer.PAGE_SIZE);
        OrderItem newest = (OrderItem) list.getAdapter().getItem(0);
        // Row 0 matches the last order created, so the list is newest first.
        assertEquals(backend.server.orders.get(orders - 1).deviceSn, newest.deviceSn);
        assertEquals("0分钟", newest.duration);

        // stopping away from the end loads nothing
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A loading footer is added only when a page request starts, so zero means none was sent.
        assertEquals(0, list.getFooterViewsCount());

        // Moves to the last row of the first page, and lets the list lay out before the scroll
        // event.
        list.setSelection(BackendServer.PAGE_SIZE - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A single footer shows that the next page is being fetched.
        assertEquals(1, list.getFooterViewsCount());
        Backend.waitFor(() -> list.getAdapter().getCount() == orders);
        // The footer is removed once the page is appended, which brings the count to PAGE_SIZE +
        // 2.
        assertEquals(0, list.getFooterViewsCount());
        // Rendering the last index checks that the appended rows get OrderAdapter's labels.
        assertEquals("设备号：10001", ((TextView) list.getAdapter().getView(orders - 1, null, list)
                .findViewById(R.id.device_sn)).getText().toString());
    }
}
