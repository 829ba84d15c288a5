/*
 * Wires the home screen's three buttons, each of which starts another screen. Only the open button
 * carries data: it passes the typed charger number to SelectidActivity as the deviceID extra.
 */
package com.selbetix.charger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Home screen after login: opens a charger by its number, the order history and the password
 * change.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // final so that the click listener can reach it. Its text is read at click time, not when
        // the screen is created.
        final EditText deviceEdit = findViewById(R.id.deviceEdit);
        findViewById(R.id.openBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SelectidActivity.class);
                // The number is passed as typed, even when empty, under the key deviceID, which
                // the charger screen must read with the same name.
                intent.putExtra("deviceID", deviceEdit.getText().toString());
                startActivity(intent);
            }
        });
        findViewById(R.id.historyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, HistoryActivity.class));
            }
        });
        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });
    }
}
