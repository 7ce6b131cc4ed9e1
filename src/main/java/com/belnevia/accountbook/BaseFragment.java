/*
 * Lets the main-screen pages reuse the signing and dialog helpers of PayBaseActivity. md5 and
 * toJsonString call its static versions, postRequest hands each request to PayBaseActivity.send
 * together with this fragment, and the progress, toast and dialog calls go to the hosting
 * activity. Replies come back through handleMessage, which calls onResponse and then
 * onRequestFinished. Both are empty hooks for subclasses.
 */
package com.belnevia.accountbook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.util.HashMap;

import com.belnevia.activity.PayBaseActivity;

/**
 * 主界面各页的基类：请求与签名沿用 PayBaseActivity，弹出框由所在的界面显示
 */
public class BaseFragment extends Fragment implements Handler.Callback {

	/**
	 * Assumes the fragment is attached to a PayBaseActivity. The cast fails for any other host,
	 * and getActivity returns null once the fragment is detached.
	 */
	private PayBaseActivity host() {
		return (PayBaseActivity) getActivity();
	}

	public String md5(String src) {
		return PayBaseActivity.md5(src);
	}

	public String toJsonString(String[][] pairs) {
		return PayBaseActivity.toJsonString(pairs);
	}

	/** 同 PayBaseActivity.postRequest，应答交给本页的 onResponse */
	public void postRequest(String transaction, String url, String json, String method,
			HashMap headers, int requestCode, int timeout) {
		// Only transaction, url, json, requestCode and timeout are handed to send, along with this
		// fragment as the Handler.Callback.
		PayBaseActivity.send(transaction, url, json, requestCode, timeout, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A reply that arrives after the page has left its activity is dropped, so neither hook
		// runs on a detached fragment.
		if (getActivity() != null) {
			onResponse((HashMap) msg.obj, msg.what);
			onRequestFinished();
		}
		// Returning true marks the message as handled, whether or not the hooks ran.
		return true;
	}

	/** 收到应答（网络或系统错误时没有 transStat） */
	public void onResponse(HashMap map, int requestCode) {
	}

	/** 每个请求结束后调用 */
	protected void onRequestFinished() {
	}

	public void showProgress(String message, boolean cancelable) {
		host().showProgress(message, cancelable);
	}

	public void dismissProgress() {
		host().dismissProgress();
	}

	public void showToast(Context context, String text, int duration) {
		host().showToast((Activity) context, text, duration);
	}

	public void showAlertDialog(Context context, String content, String title, int requestCode,
			String label) {
		host().showAlertDialog(context, content, title, requestCode, label);
	}

	public void showChoiceDialog(Context context, String content, String title, int requestCode,
			String label, String otherLabel, boolean cancelable) {
		host().showChoiceDialog(context, content, title, requestCode, label, otherLabel, cancelable);
	}
}
