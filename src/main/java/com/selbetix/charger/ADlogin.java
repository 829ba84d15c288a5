/*
 * Shows a splash screen with a ten-second countdown, then moves on to LoginActivity. onCreate sets
 * the layout, finds the countdown label and starts the timer. Each tick rewrites the label and its
 * tap handler. Either a tap or the timer's end starts the login screen and finishes this one.
 */
package com.selbetix.charger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class ADlogin extends Activity {
    TextView countdownView;
    CountDownTimer countDownTimer;

    protected void startCountdown() {
        final Intent intent = new Intent(this, LoginActivity.class);
        // Ticks come about once a second. millisUntilFinished / 1000 truncates, so 9,990 ms left
        // shows "9s".
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownView.setText((millisUntilFinished / 1000) + "s|跳过");
                // The click handler is set again on every tick, so the label stays untappable
                // until the first tick has run.
                countdownView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ADlogin.this.startActivity(intent);
                                // Cancelling here stops onFinish from starting LoginActivity a
                                // second time after the skip.
                                cancel();
                                ADlogin.this.finish();
                            }
                        }
                );
                Log.d("CountDownTimer", "millisUntilFinished=" + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Reached only if nobody tapped to skip, since the tap path cancels the timer.
                ADlogin.this.startActivity(intent);
                ADlogin.this.finish();
            }
        }.start();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        countdownView = findViewById(R.id.textView3);
        startCountdown();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash, by back for one, stops the countdown, so its end opens nothing.
        countDownTimer.cancel();
    }
}
