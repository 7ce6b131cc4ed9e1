/*
 * A base for the payment screens. It posts signed JSON requests on a background thread, delivers
 * each reply on the main thread, and owns the progress dialog plus the prompt, pay-password,
 * pay-method and yield dialogs. postRequest hands off to send, which runs post on a new thread and
 * gives the parsed map to a main-looper Handler whose callback is this activity. handleMessage
 * then calls onResponse and onRequestFinished, in that order. Dialog buttons lead to onSelected
 * and onDeselected, where codes 11 to 14 open the matching setup screen.
 */
package com.belnevia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.adapter.ExchangePayMethodAdapter;
import com.belnevia.net.http.common.ResponseParser;
import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.util.EventLogger;

/**
 * 支付类界面的基类：请求服务器、签名、进度框、提示框、支付密码框与支付方式选择框
 */
public class PayBaseActivity extends BaseDialogFragment implements Handler.Callback {

	/** 当前界面，作为弹出框等的上下文 */
	protected PayBaseActivity activity;
	/** 界面保存的最近一次应答 */
	protected HashMap paramMap;
	/** 最近一次应答，onResponse 中更新 */
	protected HashMap responseMap;

	/**
	 * Only one progress dialog is held at a time: showProgress replaces it and dismissProgress
	 * clears it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	/** 程序的界面全部不可见时（进入后台）记下离开的时间，打开通知时据此判断是否要验证手势 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN arrives once none of the app's UI is showing. The time is stored
		// as a string of epoch milliseconds.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			EventLogger logger = new EventLogger(this, "onbackground");
			logger.putBoolean("OUT", true);
			logger.putBoolean("HOMEOUT", true);
			logger.putString("outTime", String.valueOf(System.currentTimeMillis()));
		}
	}

	/** MD5 摘要，小写十六进制 */
	public static String md5(String src) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// & 0xff turns the signed byte into 0 to 255, so %02x always prints two digits:
				// byte -1 becomes 255 and prints "ff", and byte 10 prints "0a". A 16-byte digest
				// gives 32 characters.
				sb.append(String.format("%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 把键值对数组转为请求的 JSON 文本 */
	public static String toJsonString(String[][] pairs) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i++) {
				// JSONObject.put replaces any earlier value under the same key, so if a name
				// repeats, the last pair wins.
				json.put(pairs[i][0], pairs[i][1]);
			}
		} catch (JSONException e) {
			ActivityManager.getInstance().log(e.toString());
		}
		return json.toString();
	}

	/**
	 * 发送请求，应答在主线程交给 onResponse(应答, requestCode)，之后调用 onRequestFinished
	 * 
	 * @param transaction 交易名
	 * @param url 服务器地址
	 * @param json 请求内容
	 * @param method 请求方式，总是以 POST 发送
	 * @param headers 未使用
	 * @param requestCode 请求标识
	 * @param timeout 超时毫秒数
	 */
	public void postRequest(String transaction, String url, String json, String method,
			HashMap headers, int requestCode, int timeout) {
		send(transaction, url, json, requestCode, timeout, this);
	}

	/**
	 * 在后台线程把 json 以 POST 发往 url + transaction；应答解析为 HashMap（失败时只有 respMsg），作为
	 * Message 的 obj、requestCode 作为 what，在主线程交给 callback
	 */
	public static void send(final String transaction, final String url, final String json,
			final int requestCode, final int timeout, Handler.Callback callback) {
		// The Handler is bound to the main looper, so the callback runs on the UI thread even
		// though the request runs on its own thread.
		final Handler handler = new Handler(Looper.getMainLooper(), callback);
		new Thread() {
			@Override
			public void run() {
				HashMap map;
				try {
					// Any exception, whether from connecting, reading or parsing, becomes a map
					// holding only respMsg, so callers that check for transStat fall into their
					// error branch.
					map = ResponseParser.parseJsonToMap(post(url + transaction, json, timeout));
				} catch (Exception e) {
					ActivityManager.getInstance().log(transaction + ": " + e);
					map = new HashMap();
					map.put("respMsg", "网络或系统错误");
				}
				// what carries the request code and obj carries the map; handleMessage unpacks
				// them in the same roles.
				handler.sendMessage(handler.obtainMessage(requestCode, map));
			}
		}.start();
	}

	private static String post(String url, String json, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The same timeout applies both to connecting and to each read.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// getInputStream throws for HTTP error statuses such as 404, so those replies reach
			// the catch in send instead of being parsed.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// onResponse always runs before onRequestFinished, so by the time onRequestFinished runs,
		// the reply has already been handled.
		onResponse((HashMap) msg.obj, msg.what);
		onRequestFinished();
		return true;
	}

	/** 收到应答（网络或系统错误时没有 transStat） */
	public void onResponse(HashMap map, int requestCode) {
		responseMap = map;
	}

	/** 每个请求结束后调用，无论成功与否 */
	protected void onRequestFinished() {
	}

	/** 显示进度框 */
	public void showProgress(String message, boolean cancelable) {
		// Closing any open progress dialog first keeps a second call from leaving the earlier one
		// on screen with no reference to it.
		dismissProgress();
		progressDialog = ProgressDialog.show(this, null, message, true, cancelable);
	}

	/** 关闭进度框 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** 只有一个按钮的提示框，点击按钮回调 onSelected(requestCode) */
	public void showConfirmDialog(Context context, String content, String title,
			int requestCode, String label) {
		showChoiceDialog(context, content, title, requestCode, label, null, false);
	}

	/**
	 * 选择框：点击 label 回调 onSelected(requestCode)，点击 otherLabel（为 null 时不显示）回调
	 * onDeselected(requestCode)
	 */
	public void showChoiceDialog(Context context, String content, String title,
			final int requestCode, String label, String otherLabel, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(content).setCancelable(cancelable)
				.setPositiveButton(label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						onSelected(requestCode);
					}
				});
		if (otherLabel != null) {
			builder.setNegativeButton(otherLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					onDeselected(requestCode);
				}
			});
		}
		// The shown dialog is kept in the inherited dialog field, which dismissDialog closes. A
		// later dialog replaces that reference.
		dialog = builder.show();
	}

	/** 以 layout 为内容显示弹出框 */
	private View showDialogLayout(int layout) {
		View view = LayoutInflater.from(this).inflate(layout, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// AlertDialog blocks the soft keyboard when it has no text field of its own. Clearing
		// FLAG_ALT_FOCUSABLE_IM lets the password field in the custom layout take input.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The layout is set on the window after show() so it replaces the content the dialog built
		// while showing.
		dialog.getWindow().setContentView(view);
		return view;
	}

	/**
	 * 支付密码框：输入的密码交给 watcher；关闭与更换支付方式的点击交给 listener
	 */
	public void showPayPasswordDialog(String title, String amount, String payMethod,
			View.OnClickListener listener, TextWatcher watcher) {
		View view = showDialogLayout(R.layout.dialog_pay_password);
		((TextView) view.findViewById(R.id.paypassworddialog_title)).setText(title);
		((TextView) view.findViewById(R.id.paypassworddialog_amount)).setText(amount);
		((TextView) view.findViewById(R.id.paypassworddialog_method)).setText(payMethod);
		view.findViewById(R.id.paypassworddialog_exchange).setOnClickListener(listener);
		view.findViewById(R.id.paypassworddialogcloseimg).setOnClickListener(listener);
		((EditText) view.findViewById(R.id.paypassworddialog_password))
				.addTextChangedListener(watcher);
	}

	/**
	 * 支付方式选择框：methods 中每项是含 "payMethod" 的 HashMap；关闭的点击交给 listener，选中的行交给
	 * itemListener
	 */
	public void showExchangePayMethodDialog(String title, List methods,
			View.OnClickListener listener, AdapterView.OnItemClickListener itemListener) {
		View view = showDialogLayout(R.layout.exchangepaymethoddialog);
		((TextView) view.findViewById(R.id.exchangepaymetholddialog_Title)).setText(title);
		view.findViewById(R.id.exchangepaymetholddialog_closeimg).setOnClickListener(listener);
		ListView listView = (ListView) view.findViewById(R.id.exchangepaymetholddialog_listview);
		listView.setAdapter(new ExchangePayMethodAdapter(this, methods));
		listView.setOnItemClickListener(itemListener);
	}

	/** 收益计算框，关闭的点击交给 listener */
	public void showYieldDialog(String title, String yield, String amount, String rate,
			String days, String desc, View.OnClickListener listener) {
		View view = showDialogLayout(R.layout.dialog_yield_calculator);
		((TextView) view.findViewById(R.id.yiledcalculatordialog_title)).setText(title);
		((TextView) view.findViewById(R.id.yiledcalculatordialog_yield)).setText(yield);
		((TextView) view.findViewById(R.id.yiledcalculatordialog_amount)).setText(amount);
		((TextView) view.findViewById(R.id.yiledcalculatordialog_rate)).setText(rate);
		((TextView) view.findViewById(R.id.yiledcalculatordialog_days)).setText(days);
		((TextView) view.findViewById(R.id.yiledcalculatordialog_desc)).setText(desc);
		view.findViewById(R.id.yiledcalculatordialog_img).setOnClickListener(listener);
	}

	/** 关闭当前弹出框 */
	public void dismissDialog() {
		// Only the most recent dialog can be closed here, because earlier ones lost their
		// reference when dialog was reassigned.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 检查用户能否继续：needRealName 时须已实名认证，needTransPwd 时须已设置交易密码。
	 * 
	 * @return true 表示还不能继续，此时已弹出去设置的选择框
	 */
	public boolean checkRequirements(boolean needRealName, boolean needTransPwd) {
		// The real-name check comes first, so a user missing both sees only the verification
		// prompt. Example: "去认证" is the negative button, so choosing it calls onDeselected(13),
		// which opens RealNameActivity for result 13; "取消" calls onSelected(13).
		if (needRealName && !UserSession.getInstance().isIdChecked()) {
			showChoiceDialog(this, "为了您的资金安全，请先进行实名认证", "提示", 13, "取消", "去认证", false);
			return true;
		}
		if (needTransPwd && !UserSession.getInstance().isHasTransPwd()) {
			showChoiceDialog(this, "为了您的资金安全，请先设置交易密码", "提示", 14, "取消", "去设置", false);
			return true;
		}
		return false;
	}

	@Override
	public void onDeselected(int index) {
		super.onDeselected(index);
		Class target = null;
		// Codes 11 to 14 pick the setup screen, which is started for a result under the same code
		// so onActivityResult can tell the screens apart. Any other code starts nothing.
		switch (index) {
		case 11:
			target = forgetTradePassWordActivity.class;
			break;
		case 12:
			target = AddBankCardActivity.class;
			break;
		case 13:
			target = RealNameActivity.class;
			break;
		case 14:
			target = SetTradePassWordActivity.class;
			break;
		}
		if (target != null) {
			startActivityForResult(new Intent(this, target), index);
		}
	}

	/** 已安装的版本号，检查版本更新时上送 */
	protected String getAppVersion() {
		try {
			// Returns an empty string if the package info cannot be read.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 订单号：时间加 6 位随机数 */
	public String generateSerialNumber() {
		// Fourteen digits of local time followed by a zero-padded number below 1000000, 20
		// characters in all; a random 42 becomes "000042". Two calls in the same second match only
		// if their random parts match.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%06d", new Random().nextInt(1000000));
	}
}
