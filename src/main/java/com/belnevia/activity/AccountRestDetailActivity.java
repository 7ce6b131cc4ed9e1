/*
 * Lists the user's account transactions page by page in a pull-to-refresh list. queryTransRecord
 * posts a signed request for one page with request code 30. onResponse parses the returned JSON
 * array into maps, appends them to records and advances pageNum. Pulling down resets pageNum to 1,
 * so the next successful reply clears records first. Scrolling to the end asks for the current
 * pageNum again, using the position that onScroll last stored.
 */
package com.belnevia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * 查看账户交易记录
 * 
 */
public class AccountRestDetailActivity extends PayBaseActivity implements View.OnClickListener , OnRefreshListener{

	private ImageView backImageView;
	
	private RefreshListView listView;
	
	private TextView emptyText;
	
	private TransRecordAdapter adapter;
	
	/**
	 * Holds maps keyed acctDate, avlBal, transAmt and transDesc. It is cleared only when a
	 * successful reply arrives while pageNum is 1.
	 */
	List records;
	
	/**
	 * The next page to request; it starts at 1 and goes up after each successful reply.
	 */
	private int pageNum = 1;
	
	/**
	 * Written by onScroll as first visible position plus visible count, and read by
	 * onScrollStateChanged.
	 */
	protected int lastVisibleItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_rest_detail);
		
		backImageView = (ImageView) findViewById(R.id.accountRestDetailImageViewBack);
		listView = (RefreshListView) findViewById(R.id.accountRestDetailListView);
		emptyText = (TextView) findViewById(R.id.acccountRestDetailTextViewBottom);
		backImageView.setOnClickListener(this);
		
		
		
		records = new ArrayList<Map<String,String>>();
		adapter	= new TransRecordAdapter(this);
		
		listView.setOnRefreshListener(this);
		listView.setAdapter(adapter);
	

		
		queryTransRecord(pageNum+"");
		
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int firstVisibleItem, int visibleItemCount) {
		int totalItemCount = adapter.getCount();
		// The increment changes only the local copy. For example, with 10 adapter items, a load is
		// sent only when lastVisibleItem is 11 and the first argument is 0.
		if (firstVisibleItem == 0 && lastVisibleItem == ++totalItemCount) {
			queryTransRecord(pageNum+"");
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollState) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
	
	
	@Override
	public void onResponse(HashMap response ,int requestCode) {
		super.onResponse(response,requestCode);
		dismissProgress();
		// The refresh indicator stops whatever the outcome; onRequestFinished stops it as well.
		listView.onRefreshComplete();
		
		if (response != null) {
			
			
			switch (requestCode) {	
			case 30:

				if ("S".equals(response.get("transStat"))) {	
					
					// Clearing only for page 1 means a refresh replaces the list, while a
					// load-more appends to it.
					if(pageNum == 1){
						records.clear();
					}
					// pageNum is advanced before parsing, so the first page is recognised below as
					// pageNum == 2.
					pageNum++;
					
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray((String) response.get("transRecodes"));
						
						
						// An empty first page swaps the list for the empty-text view and returns
						// before the notify call at the end.
						if(jsonArray.length() == 0&&pageNum == 2){
							
							emptyText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
							return;
						}else if(jsonArray.length() == 0){
							// On a later empty page the loop runs zero times, and pageNum has
							// already moved one page further.
							showToast(this, "加载完毕！", 0);
						}
						
						
						
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo		= jsonArray.getJSONObject(i);
							// optString returns an empty string for missing keys, so every map
							// always holds all four keys.
							String acctDate			= jo.optString("acctDate");
							String avlBal			= jo.optString("avlBal");
							String transAmt 		= jo.optString("transAmt");
							String transDesc		= jo.optString("transDesc");

							Map			map = new HashMap<String, String>();
					
							map.put("acctDate", acctDate);
							map.put("avlBal", avlBal);
							map.put("transAmt", transAmt);
							map.put("transDesc", transDesc);							
							records.add(map);
						}
						
						
						
					} catch (JSONException e) {
						// If parsing fails, any maps added before the failure stay in records, and
						// the adapter is still notified.
						e.printStackTrace();
					}
					

				}else {
					showToast(this,  (String) response.get("respMsg"), 0);
				}
				
				// Runs after both success and failure statuses, so the list redraws either way.
				adapter.notifyDataSetChanged();

			default:
				break;
			}
			
		}
		
		
	}
	
	
	
	/**
	 * 查询交易记录
	 * 
	 * @param pageNum	页码
	 */
	private void queryTransRecord(String pageNum){
		showProgress("数据获取中，请稍候", false);
		String[][] str = new String[4][2];

		str[0][0] = "merId";
		str[0][1] = ApiConfig.merId;
		str[1][0] = "usrMp";
		str[1][1] = UserSession.getInstance().getMobile();
		str[2][0] = "pageNum";
		str[2][1] = pageNum;
		str[3][0] = "chkValue";
		// The digest covers merId, mobile, pageNum and signKey in that order, joined with no
		// separator.
		str[3][1] = md5(str[0][1] + str[1][1]
				+ str[2][1] + ApiConfig.signKey).toUpperCase();

		String reqStr = toJsonString(str);
		ActivityManager.getInstance().log("req:"+reqStr);
		// Request code 30 is the only code that onResponse handles.
		postRequest("queryTransRecode", ApiConfig.serverUrl, reqStr, "post", null, 30, 20*1000);
	}

	@Override
	protected void onRequestFinished() {
		super.onRequestFinished();
		listView.onRefreshComplete();
	}

	@Override
	public void onRefresh(int pullDownFresh) {
		
		// Reset before the request so that onResponse treats the reply as the first page.
		pageNum = 1;
		queryTransRecord(pageNum+"");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accountRestDetailImageViewBack:
			finish();
			break;

		default:
			break;
		}
		
	}


}
