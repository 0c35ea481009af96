/*
 * A menu screen. onCreate registers this activity as the click listener on its two rows. onClick
 * routes each row's id either to the memory-clean list or to the cache-clean screen.
 */
package com.jallaren.antivirus.phoneaccelerate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.jallaren.antivirus.BaseActivity;
import com.jallaren.antivirus.R;
import com.jallaren.antivirus.phoneaccelerate.sysclean.CacheActivity;
import com.jallaren.antivirus.taskmanager.TaskList;

/**
 * The phone speed screen (layout speed_up_main): one row opens the memory clean, the other the
 * cache clean.
 */
public class SpeedUpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Lets other screens open this one without naming the class.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SpeedUpActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.speed_up_main);
        findViewById(R.id.speed_phone_accelerate_title).setOnClickListener(this);
        findViewById(R.id.speed_clear_rubbish_title).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
        case R.id.speed_phone_accelerate_title:
            startActivity(TaskList.createIntent(this));
            break;
        case R.id.speed_clear_rubbish_title:
            startActivity(new Intent(this, CacheActivity.class));
            break;
        }
    }
}
