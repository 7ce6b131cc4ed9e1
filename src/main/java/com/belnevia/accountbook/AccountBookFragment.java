/*
 * Shows the user's transactions in a pull-to-refresh list that can be filtered to all, pending
 * only, or one transaction type. Tab clicks, type buttons, pull-to-refresh and scrolling to the
 * end set tabFilter, transTypeIndex and pageNum, and queryTransLogs then posts a signed request.
 * onResponse advances pageNum, and parseEntries splits the returned entries into pendingLogs and
 * finishedLogs, which the adapter and the click listener read directly. pageNum names the next
 * page to fetch, so a reply that moves it to 2 carries page 1 and replaces the lists, while later
 * pages append.
 */
package com.belnevia.accountbook;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnevia.activity.R;
import com.belnevia.model.TransactionLog;
import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.view.OnRefreshListener;
import com.belnevia.view.RefreshListView;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBookFragment extends BaseFragment implements
		View.OnClickListener, OnRefreshListener {
    
	private LinearLayout topLayout, allLayout, onLayout, actionLayout;
	private LinearLayout financingLayout, rechargeLayout, transferLayout,
			repaymentLayout;
	private LinearLayout payLayout, chargeLayout, withdrawalsLayout;
	private RefreshListView listView;
	private ImageView topImage, allImage, onImage;

	private AccountBookAdapter adapter;
	private static AccountBookFragment instance;
	/** 0：全部，1：进行中，2：按交易类型筛选 */
	int tabFilter = 0; // 默认是全部

	/**
	 * Application context, set in onActivityCreated; the adapter inflates rows with it and the
	 * click listener builds its Intent with it, so it is null before that.
	 */
	Context context;

	/** 进行中 */
	List<TransactionLog> pendingLogs;

	/** 交易成功 */
	List<TransactionLog> finishedLogs;

	/** 下一次请求的页码 */
	private int pageNum = 1;
	/** 请求到的数据 */
	private Map responseData;

	/** 列表当前显示到的的最后一个Item */
	protected int lastVisibleItem;
	/** 要请求的交易类型 */
	private int transTypeIndex = 0;
	/** 是否在请求时显示对话框 */
	private boolean showLoading = true;

	/**
	 * @return 获取此窗口的实例
	 */
	public static AccountBookFragment getInstance() {
		// Creates the fragment on the first call and returns that same object afterwards, so its
		// fields, such as the filter and the page number, carry over between uses.
		if(instance == null){
			instance = new AccountBookFragment();
		}
		return instance;
	}

	/**
	 * 查询交易
	 * 
	 * @param transType
	 *            交易类型，为空时查询全部
	 * @param transStat
	 *            交易状态
	 * @param pageNum
	 *            页码
	 */
	private void queryTransLogs(String transType, String transStat,
			String pageNum) {
		// 显示进度框
		if(showLoading){
			showProgress("加载中，请稍候", true);
		}
		
		String[][] params = new String[6][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "pageNum";
		params[2][1] = pageNum;
		params[3][0] = "transType";
		params[3][1] = transType;
		params[4][0] = "transStat";
		params[4][1] = transStat;
		
		// The checksum source joins merId, the mobile number, the page number and signKey in that
		// order; transType and transStat are sent but not included. The uppercased md5 of this
		// string goes into chkValue.
		String source = params[0][1] + params[1][1] + params[2][1] + ApiConfig.signKey;
		params[5][0] = "chkValue";
		params[5][1] = md5(source).toUpperCase();
		
		String request = toJsonString(params);
		ActivityManager.getInstance().log("req:"+request);
		// onResponse checks request code 31 to send the reply to parseEntries.
		postRequest("queryTransLogPage", ApiConfig.serverUrl, request, "post", null, 31, 20000);
	}
   
	/**
	 * 总布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// 设置页面view
		View contentView = inflater.inflate(
				R.layout.fragment_account_book,
				container, false);
    
		// 新的布局选中“全部”
		tabFilter = 0;
		// Resets the filter because getInstance can return an object whose fields remain from an
		// earlier view.
		transTypeIndex = 0;
		// 为各个控件取得实例
		bindViews(contentView);
		// 初始化数据列表
		pendingLogs = new ArrayList<>();
		finishedLogs = new ArrayList<>();
		
		// Must come after bindViews, which finds the views it attaches listeners to, and after the
		// lists are created, because the adapter attached here reads both lists.
		bindListeners();
		
		return contentView;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    
	/**
	* 从第1页重新加载账单 
	*/
	@Override
	public void onResume() {
		super.onResume();
		//重置到第1页
		pageNum = 1;
		// Every return to the screen fetches page 1 of the current filter again, and that reply
		// replaces the loaded lists.
		requestCurrentType();
	}
    
	/**
	* 保存应用上下文 
	*/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity().getApplicationContext();
	}
    
	/**
	* 查找控件 
	*/
	private void bindViews(View sourceView){
		topLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutTop);
		topImage = (ImageView) sourceView
				.findViewById(R.id.accountBookImageViewTop);
		
		allLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutAll);
		allImage = (ImageView) sourceView
				.findViewById(R.id.accountBookImageViewAll);
		onLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutOn);
		onImage = (ImageView) sourceView
				.findViewById(R.id.accountBookImageViewOn);
		
		listView = (RefreshListView) sourceView
				.findViewById(R.id.accountBookListView);
		
		actionLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutAction);
		
		financingLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutFinacing);
		
		rechargeLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutRecharge);
		
		transferLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutTransfer);
		
		repaymentLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutRepayment);
		
		payLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutPay);
		
		chargeLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutCharge);
		
		withdrawalsLayout = (LinearLayout) sourceView
				.findViewById(R.id.accountBookLinearLayoutWthdrawals);
	}
    
	/**
	* 设置各个控件监听 
	*/
	private void bindListeners(){
		topLayout.setOnClickListener(this);
		onLayout.setOnClickListener(this);
		allLayout.setOnClickListener(this);
		adapter = new AccountBookAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AccountBookItemClickListener(this));
		
		financingLayout.setOnClickListener(this);
		rechargeLayout.setOnClickListener(this);
		transferLayout.setOnClickListener(this);
		repaymentLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		chargeLayout.setOnClickListener(this);
		withdrawalsLayout.setOnClickListener(this);
	}
    
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountBookLinearLayoutTop://交易分类按钮
			if (actionLayout.getVisibility() == View.VISIBLE) {
				actionLayout.setVisibility(View.GONE);
				topImage.setBackgroundResource(R.drawable.iconaccountoff);
			} else {
				actionLayout.setVisibility(View.VISIBLE);
				topImage.setBackgroundResource(R.drawable.iconaccounton);
			}
			break;
			
		case R.id.accountBookLinearLayoutAll://全部按钮
			transTypeIndex = 0; // 全部
			showLoading = true;
			
			// Without a type filter the lists already hold every type, so switching tabs only
			// redraws. After a type filter the lists hold one type, so page 1 of all types is
			// fetched again.
			if (tabFilter != 2) {
				tabFilter = 0;
				adapter.notifyDataSetChanged();
			} else {
				tabFilter = 0;
				pageNum = 1;
				// pageNum was reset, so the reply moves it to 2 and parseEntries clears the old
				// lists.
				queryTransLogs("", "", "1");
			}
			//设置点击显示
			onImage.setBackgroundColor(getResources().getColor(R.color.line_color));
			allImage.setBackgroundColor(getResources().getColor(R.color.bt_color));
			break;
			
		case R.id.accountBookLinearLayoutOn://进行中按钮
			transTypeIndex = 0; // 全部
			showLoading = true;
			
			if (tabFilter != 2) {
				tabFilter = 1;
				adapter.notifyDataSetChanged();
			} else {
				tabFilter = 1;
				pageNum = 1;
				queryTransLogs("", "", "1");
			}
			
			onImage.setBackgroundColor(getResources().getColor(R.color.bt_color));
			allImage.setBackgroundColor(getResources().getColor(R.color.line_color));
			break;
		// Each type button stores its code as a number in transTypeIndex (02 becomes 2 here), so
		// requestCurrentType repeats the same filter for paging and refresh. It then fetches page
		// 1 and clears the tab highlight.
		case R.id.accountBookLinearLayoutFinacing:
			showLoading = true;
			transTypeIndex = 2;
			tabFilter = 2;
			pageNum =1;
			queryTransLogs("02", "", "1");
			resetTabHighlight();
			break;
		case R.id.accountBookLinearLayoutRecharge:
			showLoading = true;
			transTypeIndex = 6;
			tabFilter = 2;
			pageNum =1;
			queryTransLogs("06", "", "1");
			resetTabHighlight();
			break;
		case R.id.accountBookLinearLayoutTransfer:
			showLoading = true;
			transTypeIndex = 8;
			tabFilter = 2;
			pageNum =1;
			queryTransLogs("08", "", "1");
			resetTabHighlight();
			break;
		case R.id.accountBookLinearLayoutRepayment:
			showLoading = true;
			transTypeIndex = 4;
			tabFilter = 2;
			pageNum =1;
			queryTransLogs("04", "", "1");
			resetTabHighlight();
			break;
		case R.id.accountBookLinearLayoutWthdrawals:
			showLoading = true;
			transTypeIndex = 7;
			tabFilter = 2;
			pageNum =1;
			queryTransLogs("07", "", "1");
			resetTabHighlight();
			break;
		case R.id.accountBookLinearLayoutCharge:
			showLoading = true;
			transTypeIndex = 5;
			tabFilter = 2;
			pageNum =1;
			queryTransLogs("05", "", "1");
			resetTabHighlight();
			break;
		case R.id.accountBookLinearLayoutPay:
			showLoading = true;
			transTypeIndex = 9;
			tabFilter = 2;
			pageNum =1;
			queryTransLogs("09", "", "1");
			resetTabHighlight();
			break;
		default:
			break;
		}
		
	}
    
	/**
	* 复位选项卡选中状态 
	*/
	private void resetTabHighlight(){
		//复位选项卡选中状态
		topImage.setBackgroundResource(R.drawable.iconaccountoff);
		// Collapses the type panel and paints both tab indicators white, so neither the All tab
		// nor the pending tab looks selected while a type filter is active.
		actionLayout.setVisibility(View.GONE);
		allImage.setBackgroundColor(Color.parseColor("#ffffff"));
		onImage.setBackgroundColor(Color.parseColor("#ffffff"));
	}
    
	/**
	* 获取账单
	*/
	private void requestCurrentType(){
		//根据交易类型查询交易
		switch (transTypeIndex) {
		// Index n sends code n as two digits, and 0 sends an empty type, which queries all types.
		// For example, index 6 after Recharge requests type "06" at the current pageNum. An index
		// outside 0 to 10 sends nothing.
		case 0:
			queryTransLogs("", "", pageNum + "");
			break;
		case 1:
			queryTransLogs("01", "", pageNum + "");
			break;
		case 2:
			queryTransLogs("02", "", pageNum + "");
			break;
		case 3:
			queryTransLogs("03", "", pageNum + "");
			break;
		case 4:
			queryTransLogs("04", "", pageNum + "");
			break;
		case 5:
			queryTransLogs("05", "", pageNum + "");
			break;
		case 6:
			queryTransLogs("06", "", pageNum + "");
			break;
		case 7:
			queryTransLogs("07", "", pageNum + "");
			break;
		case 8:
			queryTransLogs("08", "", pageNum + "");
			break;
		case 9:
			queryTransLogs("09", "", pageNum + "");
			break;
		case 10:
			queryTransLogs("10", "", pageNum + "");
			break;
		}
	}
	
	
	/** 更新当前显示到的Item的下标 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int state) {
		// One past the last visible position: a first position of 3 with 5 items visible gives 8.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	/** 滑动到最后一个Item时加载下一页 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState, int state) {
		// The adapter count plus one, to match lastVisibleItem, which also counts the list's
		// leading row. With 7 adapter rows, the next page loads when lastVisibleItem reaches 8
		// during a touch scroll.
		int lastIndex = adapter.getCount() + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && lastVisibleItem == lastIndex) {
			// 尾部已经显示出来
			if (tabFilter != 1) {
				// The pending-only tab never loads more pages. Other tabs fetch pageNum for the
				// stored type without the progress dialog.
				showLoading = false;
				// 取最后处理过的交易类型
				requestCurrentType();
			}
		} 
	}
    
	/**
	 * 获取账单数据
	 */
	@Override
	public void onResponse(HashMap response, int reqType){
		super.onResponse(response, reqType);
		// The dialog and the refresh indicator are cleared before the null check, so they stop
		// even when the response is null.
		dismissProgress();
		listView.onRefreshComplete();
		if (response == null) {
			return;
		} 
		if (reqType == 31) {
			if ("S".equals(response.get("transStat"))) {
				// Incremented before parsing, so parseEntries sees 2 exactly when page 1 has just
				// arrived.
				pageNum ++;
				responseData = response;
				parseEntries();
			} else {
				// Any status other than "S" shows the server's respMsg and keeps pageNum, so the
				// same page is requested next time.
				showToast(getActivity(), (String) response.get("respMsg"), 0);
			}
		}
	}

	/**
	 * 解析交易进度
	 */
	private void parseEntries(){
		JSONObject currentEntry = null;
		// 第1页数据到达时清空旧数据
		if (pageNum == 2) {
			// Page 1 replaces both lists, so a refresh or a filter change does not add to stale
			// rows.
			finishedLogs.clear();
			pendingLogs.clear();
		}
		
		JSONArray entries;
		try {
			// transEntryLogs arrives as a JSON string and is parsed here. An empty array shows the
			// all-loaded toast, and the lists are still redrawn.
			entries = new JSONArray((String) responseData.get("transEntryLogs"));
			if (entries.length() == 0) {
				showToast(getActivity(), "加载完毕！", 0);
			}
			
			for (int i = 0; i < entries.length(); i++) {
				currentEntry = entries.getJSONObject(i);
				// optString gives an empty string for a missing key, so an absent field becomes
				// empty text.
				String tradeDesc = currentEntry.optString("tradeDesc");
				String acctDateDesc = currentEntry.optString("acctDateDesc");
				String acctDate = currentEntry.optString("acctDate");
				// 交易状态
				String transStatDesc = currentEntry.optString("transStatDesc");
				String transAmtDesc = currentEntry.optString("transAmtDesc");
				String transAmt = currentEntry.optString("transAmt");
				String ordId = currentEntry.optString("ordId");
				// 流水号
				String sysSeqId = currentEntry.optString("sysSeqId");
				String transType = currentEntry.optString("transType");
				String transStat = currentEntry.optString("transStat");
				// 页面解析交易数据的实体类
				TransactionLog transLog = new TransactionLog(tradeDesc, acctDateDesc, transStatDesc, transAmtDesc, ordId, sysSeqId, transType, acctDate, transStat, transAmt);
				// Status "I" goes to the pending section; every other status, including an empty
				// one, goes to finished.
				if ("I".equals(transStat)) {
					pendingLogs.add(transLog);	
				} else {
					finishedLogs.add(transLog);
				}
			}
		} catch (JSONException e) {
			// On malformed JSON, entries parsed before the error stay; after a page-1 clear the
			// lists may be left empty. The redraw below still runs.
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}	
    
	@Override
	protected void onRequestFinished() {
		super.onRequestFinished();
		System.out.println("......................");
		dismissProgress();
		listView.onRefreshComplete();
	}

	@Override
	public void onRefresh(int direction) {
		// Pull-to-refresh restarts at page 1 of the current filter without the dialog; onResponse
		// ends the refresh through onRefreshComplete. The direction argument is not read.
		pageNum = 1;
		showLoading = false;
		requestCurrentType(); // 重新加载
	}
	
}
