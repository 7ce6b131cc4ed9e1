/*
 * Hosts the four bottom tabs and swaps one shared fragment instance per tab into main_content.
 * currentTab keeps a tap on the tab already shown from re-adding its page. The pages come from
 * getInstance and may still sit in another activity, so showTab removes them there first. Back
 * leaves through ActivityManager instead of only finishing this screen.
 */
package com.belnevia.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belnevia.accountbook.AccountBookFragment;
import com.belnevia.accountbook.MessageFragment;
import com.belnevia.accountbook.MyInfoFragment;
import com.belnevia.accountbook.WalletFragment;
import com.belnevia.util.ActivityManager;

/**
 * 主界面：底部的钱包、账本、消息、我的四个页签
 */
public class MainActivity extends PayBaseActivity implements View.OnClickListener {

	/** 底部页签：钱包、账本、消息、我的 */
	private TextView[] tabs;
	/** 当前显示的页签，-1 表示还未显示 */
	private int currentTab = -1;

	/** 初始化页签并注册监听器 */
	private void initTabs() {
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_wallet),
				(TextView) findViewById(R.id.main_tab_accountbook),
				(TextView) findViewById(R.id.main_tab_message),
				(TextView) findViewById(R.id.main_tab_myinfo) };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setOnClickListener(this);
		}
		// Tab 0 is shown first. currentTab starts at -1, so this first call is never skipped.
		showTab(0);
	}

	/** 切换到第 index 个页签 */
	private void showTab(int index) {
		if (index == currentTab) {
			return;
		}
		Fragment fragment;
		// Any index other than 1, 2 or 3 falls through to the wallet page.
		switch (index) {
		case 1:
			fragment = AccountBookFragment.getInstance();
			break;
		case 2:
			fragment = MessageFragment.getInstance();
			break;
		case 3:
			fragment = MyInfoFragment.getInstance();
			break;
		default:
			fragment = WalletFragment.getInstance();
			break;
		}
		// 各页是单例，仍在另一个主界面中时先从那里移除
		if (fragment.getActivity() != null && fragment.getActivity() != this) {
			FragmentManager other = fragment.getActivity().getSupportFragmentManager();
			// commitAllowingStateLoss lets the removal go through even after the other activity
			// has saved its state. executePendingTransactions runs the removal immediately, so the
			// fragment is free before replace adds it here.
			other.beginTransaction().remove(fragment).commitAllowingStateLoss();
			other.executePendingTransactions();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
		for (int i = 0; i < tabs.length; i++) {
			// Only the selected tab gets bt_color; every other tab turns gray.
			tabs[i].setTextColor(i == index ? getResources().getColor(R.color.bt_color) : Color.GRAY);
		}
		// Set after the transaction is committed, so a repeat tap on the same tab returns early.
		currentTab = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_wallet:
			showTab(0);
			break;
		case R.id.main_tab_accountbook:
			showTab(1);
			break;
		case R.id.main_tab_message:
			showTab(2);
			break;
		case R.id.main_tab_myinfo:
			showTab(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		initTabs();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Returning true consumes the back key, so the default back handling does not run.
			ActivityManager.getInstance().exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
