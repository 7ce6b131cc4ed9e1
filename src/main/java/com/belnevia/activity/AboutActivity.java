/*
 * Shows the app version and lets the user open a detail screen or ask the server for a newer
 * version. Tapping the update row calls queryVersion, which posts a signed request behind a
 * progress dialog. onResponse closes that dialog and, when an update is flagged, opens a choice
 * dialog and stores the download link in updateUrl. The user's choice then reaches onSelected,
 * which opens that link.
 */
package com.belnevia.activity;

import com.belnevia.net.http.config.ApiConfig;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import java.util.HashMap;

/**
 * @describe 关于界面
 */
public class AboutActivity extends PayBaseActivity implements View.OnClickListener {
    private ImageView mBackButton;

    private ImageView mMobileImageView;
    private TextView mVersionTextView;
    private RelativeLayout mAboutLayout;
    private RelativeLayout updateLayout;
    /**
     * Download link from the last reply that flagged an update; stays null until such a reply
     * arrives.
     */
    private String updateUrl;

    /**
     * The selected code is only passed to the base class, so any choice in the update dialog opens
     * updateUrl through a view intent.
     */
    @Override
    public void onSelected(int code) {
        super.onSelected(code);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri data = Uri.parse(updateUrl);
        intent.setData(data);
        startActivity(intent);

    }

    @Override
    public void onResponse(HashMap paramMap, int tag) {
        super.onResponse(paramMap, tag);
        dismissProgress();

        // Only transStat S is handled; any other status gives no message, though the progress
        // dialog is already closed.
        if ("S".equals(paramMap.get("transStat"))) {
                if ("Y".equals(paramMap.get("isNeedUpdate"))) {
                    showChoiceDialog(this, (String) paramMap.get("description"), "版本更新", 1, "升级", "取消", false);
                    updateUrl = (String) paramMap.get("updateUrl");
                } else {
                    showToast(activity, "当前已是最新版本", 2000);

                }
        }
    }

    /**
     * Resource text followed by the package versionName; any lookup failure yields an empty
     * string.
     */
    public String getVersionText() {
        String appVersion = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = pi.versionName;
            appVersion = getString(R.string.string_version) + appVersion;
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "";
        }
        return appVersion;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutImageViewBack:
                finish();
                break;


            case R.id.aboutRelativeLayout://跳转到关于详情页面
                Intent intent = new Intent(this, AboutDetailActivity.class);

                startActivity(intent);
                break;

            case R.id.updateRelativeLayout://版本更新
                queryVersion();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String versionText = getVersionText();
        mBackButton = (ImageView) findViewById(R.id.aboutImageViewBack);
        mMobileImageView = (ImageView) findViewById(R.id.aboutImageView);
        mVersionTextView = (TextView) findViewById(R.id.aboutTextView);
        mVersionTextView.setText(versionText);
        mAboutLayout = (RelativeLayout) findViewById(R.id.aboutRelativeLayout);

        updateLayout = (RelativeLayout) findViewById(R.id.updateRelativeLayout);

        mBackButton.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
    }


    /**
     * 查询版本信息
     */
    public void queryVersion() {
        // chkValue is the uppercase MD5 of merId, platform and version concatenated in that order
        // plus signKey, so a new field must also be added to that concatenation.
        String[][] keys = new String[4][2];
        keys[0][0] = "merId";
        keys[0][1] = ApiConfig.merId;
        keys[1][0] = "appPlatform";
        keys[1][1] = "01";
        keys[2][0] = "appVersion";
        keys[2][1] = getAppVersion();
        keys[3][0] = "chkValue";
        keys[3][1] = md5(keys[0][1] + keys[1][1] + keys[2][1] + ApiConfig.signKey)
                .toUpperCase();

        String paramStr = toJsonString(keys);
        String url = ApiConfig.serverUrl;
        String methodName = "queryVersion";
        // onResponse here ignores the tag, so the reply is handled alike whatever tag this request
        // carries.
        showProgress("正在检查版本，请稍候", false);
        postRequest(methodName, url, paramStr, "post", null, 55, 20000);
    }


}
