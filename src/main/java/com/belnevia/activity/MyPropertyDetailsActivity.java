/*
 * Shows the fee bills of one property, loaded page by page from the server, with pull-to-refresh
 * and loading on scroll. The house id and address parts come from the starting Intent. Every query
 * sends the current pageNum, and a successful reply appends its bills and advances pageNum.
 * Pull-to-refresh and a returned payment reset pageNum to 1, so the next reply clears the list
 * first. Reaching the end of the list asks for the following page until an empty page sets
 * loadedAll.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.session.UserSession;
import com.belnevia.util.ActivityManager;
import com.belnevia.view.OnRefreshListener;
import com.belnevia.view.RefreshListView;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 我的物业详情：一处房产的账单列表，点击账单去缴费
 */
public class MyPropertyDetailsActivity extends PayBaseActivity implements
		View.OnClickListener, OnRefreshListener {

	private ImageView backImage;
	private TextView houseText;
	private TextView noInfoText;
	private RefreshListView listView;
	private PropertyDetailAdapter listAdapter;
	// 账单列表
	List<HashMap<String, String>> billList = new ArrayList<HashMap<String, String>>();
	// 房产编号
	String houseId;
	// 我的物业传来的房产信息
	Intent intent;

	/**
	 * The page to request next. It starts at 1 and is reset to 1 to reload from the top.
	 */
	private int pageNum = 1;
	// 列表中最后一个可见行的位置（含列表头部）
	private int lastVisibleItem;
	// 是否已加载完所有账单
	private boolean loadedAll;

	/**
	 * 查询该房产的账单
	 * 
	 * @Param merId 商户编号
	 * @Param usrMp 移动电话号码
	 * @Param pageNum 页码
	 * @Param houseId 房产编号
	 * @Param feeType 费用类型，空为全部
	 * @Param chkValue 检验值，由 merId、usrMp、pageNum 按顺序拼接商户密钥后用 MD5 算法得出
	 */
	private void queryFeeBills(boolean showloading) {
		String params[][] = new String[6][2];
		params[0][0] = "merId";
		params[0][1] = ApiConfig.merId;
		params[1][0] = "usrMp";
		params[1][1] = UserSession.getInstance().getMobile();
		params[2][0] = "pageNum";
		params[2][1] = pageNum + "";
		params[3][0] = "houseId";
		params[3][1] = houseId;
		params[4][0] = "feeType";
		params[4][1] = "";
		params[5][0] = "chkValue";
		params[5][1] = md5(params[0][1] + params[1][1] + params[2][1]
				+ ApiConfig.signKey).toUpperCase();
		String json = toJsonString(params);
		// Pull-to-refresh passes false, so no progress dialog is shown for it, and the
		// dismissProgress call in onResponse then has nothing to close.
		if (showloading) {
			showProgress("正在努力加载，请稍候", false);
		}
		postRequest("queryFeeBillPage", ApiConfig.serverUrl, json, "post", null, 53,
				20000);
	}

	private void handleFeeBillPage() {
		if (paramMap != null && paramMap.containsKey("transStat")
				&& paramMap.containsKey("respMsg")) {
			if ("S".equals(paramMap.get("transStat"))) {
				// Page 1 means a fresh load, so the old bills are dropped and loadedAll is cleared
				// before the new page is added.
				if (pageNum == 1) {
					billList.clear();
					loadedAll = false;
				}
				try {
					JSONArray array = new JSONArray(
							(String) paramMap.get("queryFeeBillPageResults"));
					// pageNum advances only after the results parse as an array, so a malformed
					// reply leaves the same page to be requested next time.
					pageNum++;
					// An empty page marks the end. The toast appears only when earlier pages
					// filled the list, so a property with no bills shows the no-info text instead.
					if (array.length() == 0) {
						loadedAll = true;
						if (billList.size() > 0) {
							showToast(activity, "加载完毕", 2000);
						}
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						HashMap<String, String> bill = new HashMap<String, String>();
						bill.put("billId", obj.optString("billId", ""));
						bill.put("billAmt", obj.optString("billAmt", ""));
						// The amount is stored twice: raw under billAmt, and under billAmtDesc
						// with the currency sign in front.
						bill.put("billAmtDesc", "￥" + obj.optString("billAmt", ""));
						bill.put("billScope", obj.optString("billScope", ""));
						bill.put("feeType", obj.optString("feeType", ""));
						bill.put("feeTypeDesc", obj.optString("feeTypeDesc", ""));
						bill.put("billStat", obj.optString("billStat", ""));
						bill.put("merName", obj.optString("merName", ""));
						bill.put("merAddr", obj.optString("merAddr", ""));
						bill.put("ownerName", obj.optString("ownerName", ""));
						billList.add(bill);
					}
				} catch (JSONException e) {
					ActivityManager.getInstance().log(e.toString());
				}
				noInfoText.setVisibility(billList.size() == 0 ? View.VISIBLE : View.GONE);
				listAdapter.notifyDataSetChanged();
			} else {
				showConfirmDialog(activity, (String) paramMap.get("respMsg"), "提示", 0, "确定");
			}
		} else {
			showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
		}
	}

	@Override
	public void onResponse(HashMap map, int requestCode) {
		super.onResponse(map, requestCode);
		this.paramMap = map;
		dismissProgress();
		if (requestCode == 53) {
			handleFeeBillPage();
		}
	}

	@Override
	protected void onRequestFinished() {
		super.onRequestFinished();
		// Runs after every request, including scroll loads and payment refreshes, so the refresh
		// header is reset whichever path sent the query.
		listView.onRefreshComplete();
	}

	@Override
	public void onRefresh(int state) {
		pageNum = 1;
		queryFeeBills(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount, int state) {
		// For example, rows 5 to 10 visible give firstVisibleItem 5, visibleItemCount 6 and
		// lastVisibleItem 11.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	/**
	 * 滚动到列表末尾时加载下一页
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState, int state) {
		// The next page loads only when scrolling stops with the last row showing. With 10 bills
		// in the adapter the target is 11, the extra row being the list header, so stopping with
		// lastVisibleItem 11 sends a request. loadedAll blocks further requests after an empty
		// page.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadedAll
				&& lastVisibleItem == listAdapter.getCount() + 1) {
			queryFeeBills(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myPropertyDetailsImageViewBack) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 缴费成功后缴费界面返回 100，刷新账单
		if (requestCode == 100 && resultCode == 100) {
			// Starting again from page 1 makes the reply clear both the list and loadedAll.
			pageNum = 1;
			queryFeeBills(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_myproperty_details);
		intent = getIntent();
		houseId = intent.getStringExtra("houseId");

		backImage = (ImageView) findViewById(R.id.myPropertyDetailsImageViewBack);
		houseText = (TextView) findViewById(R.id.myPropertyDetailsTextViewHouse);
		noInfoText = (TextView) findViewById(R.id.myPropertyDetailsTextViewNoInfo);
		listView = (RefreshListView) findViewById(R.id.myPropertyDetailsListView);

		houseText.setText(intent.getStringExtra("comAddr") + intent.getStringExtra("comName")
				+ intent.getStringExtra("houseAddr"));
		listAdapter = new PropertyDetailAdapter(this);
		listView.setOnRefreshListener(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new PropertyBillClickListener(this));
		backImage.setOnClickListener(this);
		queryFeeBills(true);
	}
}
