/*
 * Shows the user's red packets in a list, counts down each packet's wait once a second, and
 * requests a packet when a ready item is tapped. Each onResume sends queryRedList as request 80.
 * onResponse stores the reply in responseMap and routes it by code: 80 reaches handleRedList,
 * which rebuilds redPackets and the adapter, and 81 (from getRedPacket) reaches openRedDetail.
 * After the first list arrives, a Timer thread fires refreshTask every second, and handler lowers
 * the "second" values on the main thread. The tapped item's batchId and issuerName stay in fields
 * between the claim request and its reply.
 */
package com.belnevia.red_packets;

import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevia.activity.PayBaseActivity;
import com.belnevia.activity.R;
import com.belnevia.adapter.RedpacketsAdapter;
import com.belnevia.session.UserSession;
import com.belnevia.utils.ScreenUtil;
import com.belnevia.view.GifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedpacketsList extends PayBaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	private ListView listView;  //红包列表 容器
	RedpacketsAdapter  adapter;  //红包列表适配器
	List redPackets; //红包列表数据
	private TextView historyButton;  //红包历史记录按钮
	private ImageView backButton;  //返回按钮
	private GifView loadingView; 
	private RelativeLayout loadingLayout;
	private RelativeLayout noDataLayout;
	private ImageView loadingMask;
	/**
	 * Set in onItemClick just before getRedPacket sends it, then passed to the detail screen by
	 * openRedDetail.
	 */
	private String batchId; //红包批号
	
	private TimerTask refreshTask;

	/**红包信息的暂存*/
	private String issuerName; //发行商

	
	private Toast toast;  //状态信息提示框  
	private ImageView toastImage;   //提示框上的图片
	
	/**
	 * Guards timer.schedule: a TimerTask can be scheduled only once, and handleRedList runs on
	 * every list reply, so without this flag the second reply would throw IllegalStateException.
	 */
	private boolean scheduled = false; //是否已经开启了计时器
	
	private Timer timer = new Timer();
	
	/**
	 * 创建透明度动画
	 * */
	private AlphaAnimation createAlphaAnimation(float fromAlpha,float toAlpha,long duration) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(duration);
		return alphaAnimation;
		
	}
	
	/**
	 * 条件不满足时显示提示框<br>
	 * 返回true,条件满足<br>
	 * 返回false,条件不满足<br>
	 * */
	private boolean checkCanOpen(boolean canOpen) {
		// The caller passes whether the countdown has reached zero; on false the prompt image
		// (type 2) is shown and the tap goes no further.
		if (!canOpen) {
			showToast(2);
			return false;
		}
		return true;
	}
	
	/**
	 * 显示状态信息提示框<br>
	 * type 1为无网络信息，其他为提示状态信息<br>
	 * */
	private void showToast(int type) {
		// The Toast and its ImageView are built on the first call and kept, so later calls only
		// swap the background image; cancelToast relies on this field.
		if (toast == null) {
			View layout = LayoutInflater.from(this).inflate(
					R.layout.redpackets_toast, null);
			toastImage = (ImageView) layout.findViewById(R.id.toast);
			toast = new Toast(this);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		if (type == 1) {
			toastImage.setBackgroundResource(R.drawable.redpackets_nowifi);
		} else {
			toastImage.setBackgroundResource(R.drawable.redpackets_promptingframe);
		}
		toast.show();
	}
	
	
	private void initViews() {
		setContentView(R.layout.redpackets_list);
		
		backButton = (ImageView) findViewById(R.id.back);  //返回按钮
		loadingView = (GifView) findViewById(R.id.loading);  //加载提示框
		historyButton = (TextView) findViewById(R.id.redpackets_list_history);  //历史记录按钮
		noDataLayout = (RelativeLayout) findViewById(R.id.redpackets_nodata);  //无红包提示框
		listView = (ListView) findViewById(R.id.redpackets_listView);  //列表
		loadingLayout = (RelativeLayout) findViewById(R.id.redpackets_loading);  //加载框
		loadingMask = (ImageView)findViewById(R.id.redpacks_enable);  //加载框的透明BG
		// setAlpha takes 0 to 255, so 150 leaves the mask's background about 59% opaque.
		loadingMask.getBackground().setAlpha(150);  //设置蒙版透明度
		
		backButton.setOnClickListener(this);   //返回键注册监听事件
		historyButton.setOnClickListener(this);  //历史记录注册监听事件
		// Tapping the mask calls hideLoading through onClick, so the user can dismiss the overlay
		// while the getRed request is still pending.
		loadingMask.setOnClickListener(this);  //蒙版注册监听事件
		listView.setOnItemClickListener(this);  //红包列表注册监听
		
	}
	
	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
		
	}
	
	private void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}
   
	/**
	 * 数据加载框动画<br>
	 * */
	private void showLoading() {
		// Sets 100 ms fades, the mask from 0.1 to 0.5 and the spinner from 0.5 to 1.0; hideLoading
		// later only hides the layout.
		loadingLayout.setVisibility(View.VISIBLE);
		loadingMask.setAnimation(createAlphaAnimation(0.1f, 0.5f, 100));
		loadingView.setAnimation(createAlphaAnimation(0.5f, 1.0f, 100));
		loadingView.setMovieResource(R.drawable.redpackets_loading);
	}
	
	private void queryRedList() {
		String[][] param = new String[3][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "chkValue";
		// The check value is the signature of merId + usrMp + signKey in that order, upper-cased;
		// the order of the parts must match the order the server checks.
		param[2][1] = md5(param[0][1] + param[1][1] + ApiConfig.signKey).toUpperCase();
		String json = toJsonString(param);
		// This progress dialog is dismissed in handleRedList once the list reply arrives.
		showProgress("正在加载，请稍候", false);
		// Request code 80 is what onResponse switches on to call handleRedList, so the two must
		// stay equal.
		postRequest("queryRedList", ApiConfig.serverUrl, json, "post", null, 80, 20000);
	}
	
	
	/**
	 * 领取红包<br>
	 */
	private void getRedPacket() {
		// Uses the overlay instead of the progress dialog; openRedDetail and onRequestFinished
		// both hide it again.
		showLoading();
		String[][] param = new String[5][2];
		param[0][0] = "merId";
		param[0][1] = ApiConfig.merId;
		param[1][0] = "usrMp";
		param[1][1] = UserSession.getInstance().getMobile();
		param[2][0] = "batchId";
		param[2][1] = batchId;
		param[3][0] = "pictureSize";
		// Screen width from ScreenUtil, which onCreate initialises before any tap can reach this
		// method.
		param[3][1] = "" + ScreenUtil.getInstance().screenWidth;
		param[4][0] = "chkValue";
		// The signature joins merId, usrMp, batchId, pictureSize and signKey in the order the
		// params are built.
		param[4][1] = md5(param[0][1] + param[1][1] + param[2][1] + param[3][1] + ApiConfig.signKey).toUpperCase();
		String json = toJsonString(param);
		// Code 81 routes the reply to openRedDetail.
		postRequest("getRed", ApiConfig.serverUrl, json, "post",null, 81, 20000);
	}
	
	
	/** 
	 * 打开红包详情<br>
	 * 先判断请求是否成功<br>
	 * 跳转到红包详情界面<br>*/
	private void openRedDetail() {
		hideLoading();
		// A transStat other than "S" shows the no-network image (type 1); a redTransStat of "W"
		// shows the prompt image instead of opening the detail screen.
		if ("S".equals(responseMap.get("transStat"))) {
			if ("W".equals(responseMap.get("redTransStat"))) {
				showToast(2);
			} else {
				Intent i = new Intent(this, RedpacketsDetail.class);  //打开红包详情
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("redTransStat", (String) responseMap.get("redTransStat"));
				i.putExtra("redTransAmt", (String) responseMap.get("redTransAmt"));
				i.putExtra("openNum", (String) responseMap.get("openNum"));
				i.putExtra("imageUrl", (String) responseMap.get("imageUrl"));
				i.putExtra("clickImageUrl", (String)responseMap.get("clickImageUrl"));
				// batchId and issuerName come from the fields set in onItemClick, not from the
				// reply.
				i.putExtra("batchId", batchId);
				i.putExtra("issuerName", issuerName);
				startActivityForResult(i, 1);
			}
		} else {
			showToast(1);
		}
	}
	
	/**
	 * 获得红包列表
	 */
	private void handleRedList() {
		dismissProgress();
		if ("S".equals(responseMap.get("transStat"))) {
			try {
				// redList arrives as a JSON array string; a malformed value throws JSONException,
				// which shows the no-data layout and leaves the previous redPackets in place.
				JSONArray jsonArr = new JSONArray((String) responseMap
						.get("redList"));
				redPackets = new ArrayList();
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject packet = jsonArr.optJSONObject(i);
					Map map = new HashMap();
					// Each field has a default, so every map holds all six keys; "second" defaults
					// to "0", which makes the packet ready at once.
					map.put("batchId", packet.optString("batchId", ""));
					map.put("issuerName", packet.optString("issuerName", ""));
					map.put("expBeginDate", packet.optString("expBeginDate", ""));
					map.put("expBeginTime", packet.optString("expBeginTime", ""));
					map.put("wishContent", packet.optString("wishContent", ""));
					map.put("second", packet.optString("second", "0"));
					redPackets.add(map);
				}
				// An empty list hides the ListView, but the adapter is still set and the timer
				// still started; a list with packets shows it again.
				if (redPackets.size() == 0) {
					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noDataLayout.setVisibility(View.GONE);
				}
				// A new adapter is built on every reply, so each return to the screen restarts the
				// countdowns from the server's values.
				adapter = new RedpacketsAdapter(this, redPackets);
				listView.setAdapter(adapter);
				if(!scheduled){
					// The first tick comes 1000 ms after the first list arrives, then every 1000
					// ms; later lists reuse the task already running.
					timer.schedule(refreshTask, 1000, 1000); 
				}
				scheduled = true;
			} catch (JSONException e) {
				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
				ActivityManager.getInstance().log(e.toString());
			}
		} else {
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	@Override
	public void onResponse(HashMap result, int requestCode) {
		super.onResponse(result, requestCode);
		// handleRedList and openRedDetail both read responseMap, so it has to be set before the
		// switch.
		responseMap = result;
		ActivityManager.getInstance().log(result.toString());
		// Codes match those passed to postRequest, 80 for the list and 81 for claiming a packet;
		// any other code is ignored here.
		switch (requestCode) {
		case 80:
			handleRedList();
			break;
		case 81:
			openRedDetail();
			break;
		}

	}
	@Override
	protected void onRequestFinished() {
		super.onRequestFinished();
		// Hides the claim overlay whenever the base class reports a finished request.
		hideLoading();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The toast is cancelled first so it does not stay on screen after the list closes.
			cancelToast();
			finish();
			break;
		case R.id.redpackets_list_history:   //历史记录按钮
		{
			Intent i = new Intent(this, MyRedpackets.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
			break;
		case R.id.redpacks_enable:  //加载层遮罩
			hideLoading();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before getRedPacket reads screenWidth.
		ScreenUtil.init(this);
		initViews();
		// The task runs on the Timer's own thread, so it only posts message 1 to handler, which
		// updates the list and adapter on the main thread.
		refreshTask = new TimerTask() {
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer != null){
			// Cancelling the Timer stops further ticks once the activity is gone.
			timer.cancel();  //停止时钟
			refreshTask.cancel();
		}
		
	}

	
	
	/**
	 * Built as a field, so it is bound to the thread that creates the activity, the main thread,
	 * where the adapter may be touched.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			long second= 0;
			switch (msg.what) {
			case 1:
				
				// Reached only after handleRedList has set redPackets, because the timer is first
				// scheduled there.
				for(int i = 0; i < redPackets.size(); i++){
					Map map = (Map) redPackets.get(i);
					
					if(map.get("second") == null){
						second = 0;
					}else{
						// handleRedList stores "0" when "second" is absent, so such a packet
						// counts as ready, as the adapter shows it.
						second = Long.parseLong((String) map.get("second"));  
						// Example: "3" becomes "2", then "1", then "0"; after that the value stays
						// "0" and the item can be opened.
						if(second >0){
							second--;
							map.remove("second");
							map.put("second",second+"" );
						}
						adapter.notifyDataSetChanged();  //数据刷新
					}
				
				}
				
				break;

			default:
				break;
			}
			
		}
	};

	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		
		// Keeps the tapped item's issuerName so that openRedDetail can pass it after the
		// request returns.
		issuerName = (String) ((Map)redPackets.get(position)).get("issuerName");
		// Long.valueOf parses the map's string; a value of "2" gives false, shows the prompt image
		// and skips the request.
		boolean canOpen = checkCanOpen(Long.valueOf((String)((Map)redPackets.get(position)).get("second")) <= 0);  //倒计时小于等于0时才可领取
    	if(canOpen){
    		// batchId changes only for a ready packet, so a refused tap leaves the previous
    		// batchId in place.
    		batchId = (String) ((Map)redPackets.get(position)).get("batchId");
    		getRedPacket();
    	}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, including back from the detail or history
		// screen, so the list and its countdowns are reloaded each time.
		queryRedList();  //发送请求
	}
	
	
	
}
