/*
 * Static detail screen that only closes itself when the back image is tapped; other clicks are
 * ignored.
 */
package com.belnevia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * @describe 关于详情界面
 */
public class AboutDetailActivity extends PayBaseActivity implements View.OnClickListener {
    private ImageView mBackButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutImageViewBack:
                finish();
                break;


            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);

        // Uses the same back id as AboutActivity, and onClick matches on that id.
        mBackButton = (ImageView) findViewById(R.id.aboutImageViewBack);

        mBackButton.setOnClickListener(this);
    }
}
