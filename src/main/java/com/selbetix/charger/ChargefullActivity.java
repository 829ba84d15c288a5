/*
 * Shows the summary screen after a charge ends. On creation it closes a ChargingActivity that is
 * still open, along with its notification, and reads the "flag" extra. onResume either blanks the
 * cost text or builds a line of duration, cost and balance from static fields of
 * MyPushMessageReceiver.
 */
package com.selbetix.charger;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class ChargefullActivity extends AppCompatActivity {


    Intent intent;
    int flag;
    TextView costView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargefull);
        //toolbar config
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");


        // Finishing the charging screen here keeps it from staying under this one in the back
        // stack.
        if(!ChargingActivity.activeInstance.isFinishing())
        {
            ChargingActivity.cancelNotification();
            ChargingActivity.activeInstance.finish();
        }

        costView = findViewById(R.id.costTv);
        intent = getIntent();
        // With no "flag" extra the value is -1, which selects the summary branch in onResume.
        flag = intent.getIntExtra("flag", -1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 111 is the flag ChargingActivity sends. It is reset to -1, so a later resume of this
        // screen shows the summary.
        if (flag == 111)
        {
            costView.setText("");
            flag = -1;
        }
        else if (flag == -1) {
            // The duration is whole minutes. For example, 135 gives 135 / 60 = 2 hours and 135 %
            // 60 = 15 minutes.
            int totalMinutes = Integer.parseInt(MyPushMessageReceiver.duration);
            int hour = totalMinutes / 60;
            int minute = totalMinutes % 60;
            costView.setText("本次充电" + hour + "小时" + minute + "分钟，" + "花费"
                    + MyPushMessageReceiver.realPayMoney + "元"
                    + "\r\n" + "用户余额" + MyPushMessageReceiver.balance + "元");
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
