/*
 * Shows the agreement page from a fixed layout and sets its title in white through ColorString.
 * The back button and the system back key both close the page with a slide-out-to-the-right
 * animation. startActivity lets another activity open the page in one call.
 */
package com.velravik.video.pad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velravik.video.hd.pad.R;
import com.velravik.video.pad.utils.ColorString;

/**
 * Shows the service agreement.
 */
public class RegistVelravikProtocalActivity extends BaseActivity implements View.OnClickListener {

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, RegistVelravikProtocalActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_regist_protocal);
        findViewById(R.id.btn_back_to_home).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_function)).setText(
                ColorString.getString(Color.WHITE, getString(R.string.regist_velravik_protocal_title)));
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish so that this animation replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_to_home) {
            onBackPressed();
        }
    }
}
