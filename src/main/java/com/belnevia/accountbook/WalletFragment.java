/*
 * Shows the wallet screen: a fixed grid of shortcuts, a list of financing products, and the user's
 * total assets and income. Every resume posts a signed index request, and the reply comes back
 * through onResponse, which closes the progress dialog and passes the map to showSummary.
 * showSummary fills the two totals and rebuilds the product rows in the list it shares with
 * FinacingProductAdapter. Taps on the grid, the product list or the account area start other
 * activities. getInstance keeps one instance in a static field.
 */
package com.belnevia.accountbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevia.activity.AccountRestActivity;
import com.belnevia.activity.MobileRechargeActivity;
import com.belnevia.activity.MyTreasureDetailActivity;
import com.belnevia.activity.PropertyListActivity;
import com.belnevia.activity.R;
import com.belnevia.activity.WalletFinacingListActivity;
import com.belnevia.adapter.FinacingProductAdapter;
import com.belnevia.session.UserSession;
import com.belnevia.util.AmountUtil;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 钱包 -- 理财
public class WalletFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created on the first call to getInstance and returned by every later call.
     */
    private static WalletFragment instance;
    /**
     * Loaded in onCreate. WalletGridAdapter reads it by the same position as gridIcons, so it must
     * have at least as many entries as gridIcons.
     */
    String gridTitles[];
    /**
     * There are eight icons, and this length is the grid's cell count. Positions 4 to 7 also show
     * the waiting mark.
     */
    int gridIcons[] = {
        R.drawable.mobile, R.drawable.property, R.drawable.pack, R.drawable.financing,
        R.drawable.iconturn, R.drawable.product, R.drawable.house, R.drawable.crowdfunding
    };
    private GridView gridView;
    private WalletGridAdapter gridAdapter;
    private ListView financingListView;
    private FinacingProductAdapter financingAdapter;
    /**
     * Holds one HashMap per product. This same list object is handed to FinacingProductAdapter, so
     * showSummary clears and refills it in place. onItemClick reads its productName and productSeq
     * by row position.
     */
    private List financingItems = new ArrayList();
    private LinearLayout accountInfoLayout;
    private TextView totalAssetsView;
    private TextView totalIncomeView;
    private ImageView bannerImage;
    /**
     * Set by the first reply whose transStat is "S". onResume uses it to show the progress dialog
     * only until that first success.
     */
    private boolean dataLoaded;
    private WalletHandler handler;
    Context context;

    /**
     * Needs bindViews to have run first, because it uses the views found there. This fragment
     * handles item clicks for both the grid and the list, and onItemClick tells them apart by the
     * parent's id.
     */
    private void setUpAdapters() {
        gridAdapter = new WalletGridAdapter(this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        financingAdapter = new FinacingProductAdapter(context, financingItems);
        financingListView.setAdapter(financingAdapter);
        financingListView.setOnItemClickListener(this);
    }

    private void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.wallet_gridview);
        financingListView = (ListView) view.findViewById(R.id.wallet_finacingListview);
        totalAssetsView = (TextView) view.findViewById(R.id.wallete_totalassets);
        totalIncomeView = (TextView) view.findViewById(R.id.wallet_totalIncome);
        accountInfoLayout = (LinearLayout) view.findViewById(R.id.wallet_accountinfoLinear);
        bannerImage = (ImageView) view.findViewById(R.id.wallet_twobanner);

        // The account area is the only view that uses onClick.
        accountInfoLayout.setOnClickListener(this);
    }

    /**
     * The reply must contain both transStat and respMsg, or a generic error alert is shown. If
     * transStat is anything but "S", respMsg is shown in an alert, and the totals and rows stay as
     * they were.
     */
    private void showSummary(HashMap map) {
        if (map.containsKey("transStat") && map.containsKey("respMsg")) {
            if ("S".equals(map.get("transStat"))) {
                dataLoaded = true;
                // A missing total becomes an empty string, so the underline span then covers zero
                // characters.
                String sumFinAsset = "";
                if (map.containsKey("sumFinAsset")) {
                    sumFinAsset = (String) map.get("sumFinAsset");
                }
                SpannableString tmp = new SpannableString(sumFinAsset);
                tmp.setSpan(new UnderlineSpan(), 0, sumFinAsset.length(), 0);
                totalAssetsView.setText(tmp);

                String sumProfitAmt = "";
                if (map.containsKey("sumProfitAmt")) {
                    sumProfitAmt = (String) map.get("sumProfitAmt");
                }
                tmp = new SpannableString(sumProfitAmt);
                tmp.setSpan(new UnderlineSpan(), 0, sumProfitAmt.length(), 0);
                totalIncomeView.setText(tmp);

                if (map != null) {
                    // The list is cleared before parsing. If parsing fails partway, the exception
                    // is only printed and the rows added so far stay in the list.
                    financingItems.clear();
                    try {
                        JSONArray array = new JSONArray((String) map.get("productInfos"));
                        // The banner is shown when there are zero or one products, and hidden
                        // again when more products arrive later.
                        if (array.length() < 2) {
                            bannerImage.setVisibility(View.VISIBLE);
                        } else {
                            bannerImage.setVisibility(View.GONE);
                        }
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject item = array.getJSONObject(j);
                            HashMap row = new HashMap();
                            // Each field falls back to an empty string when its key is absent. For
                            // example, productName "A" with shortName "B" gives "A   B", joined by
                            // three spaces.
                            String productName = item.has("productName") ? item.get("productName").toString() : "";
                            String shortName = item.has("shortName") ? item.get("shortName").toString() : "";
                            row.put("productName", productName + "   " + shortName);
                            // Each label is added only when profitAmt or viewSurplusAmt is
                            // present, but the text shown comes from the matching Desc field.
                            row.put("totalAmount", item.has("profitAmt") ? "产品总额:" + item.get("profitAmtDesc") : "");
                            row.put("totalBalance", item.has("viewSurplusAmt") ? "剩余总额:" + item.get("viewSurplusAmtDesc") : "");
                            // AmountUtil splits usrProfitRate into an integer part and a
                            // fractional part for separate display, and "%" is appended to the
                            // fractional part.
                            row.put("yieldsInt", item.has("usrProfitRate") ? AmountUtil.getIntPart(item.get("usrProfitRate").toString()) : "");
                            row.put("yieldsFloat", item.has("usrProfitRate") ? AmountUtil.getFloatPart(item.get("usrProfitRate").toString()) + "%" : "");
                            row.put("timeLimit", item.has("timeLimitDesc") ? item.get("timeLimitDesc").toString() : "");
                            // Kept so that onItemClick can pass it to the product detail screen.
                            row.put("productSeq", item.has("productSeq") ? item.get("productSeq").toString() : "");
                            financingItems.add(row);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on every success reply, whether or not the product array parsed, so the
                // list always shows the current contents.
                financingAdapter.notifyDataSetChanged();

            } else {
                showAlertDialog(context, (String) map.get("respMsg"),
                        "提示", 0, "确定");
            }
        } else {
            showAlertDialog(context, "网络或系统错误", "提示", 0, "确定");
        }
    }

    /**
     * 请求首页
     */
    private void requestIndex(boolean showDialog) {
        // Three key/value pairs, which toJsonString turns into the request body.
        String[][] data = new String[3][2];
        data[0][0] = "merId";
        data[0][1] = ApiConfig.merId;

        data[1][0] = "usrMp";
        data[1][1] = UserSession.getInstance().getMobile();

        data[2][0] = "chkValue";
        // The check value is the MD5 of merId, the mobile number and signKey joined in that order,
        // then uppercased.
        data[2][1] = md5(data[0][1] + data[1][1] + ApiConfig.signKey).toUpperCase();

        String reqData = toJsonString(data);

        if (showDialog) {
            showProgress("正在获取数据，请稍候", false);
        }
        // Request code 48, timeout 20000 ms. The reply arrives later through onResponse.
        postRequest("queryRfIndex", ApiConfig.serverUrl, reqData, "post", null,
                48, 20000);
    }

    /**
     * The check is not synchronized, so it relies on being called from a single thread.
     */
    public static WalletFragment getInstance() {
        if (instance == null) {
            instance = new WalletFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is used as context. setUpAdapters passes it to FinacingProductAdapter,
        // and WalletGridAdapter uses it to inflate cells.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        bindViews(view);
        setUpAdapters();
        return view;
    }

    @Override
    public void onResponse(HashMap map, int requestCode) {
        dismissProgress();
        showSummary(map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Read here because onCreate runs before onCreateView builds the grid adapter that indexes
        // this array.
        gridTitles = context.getResources().getStringArray(R.array.wallet_gridview_string);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The same fragment is passed as both arguments: one is held strongly and the other
        // weakly.
        handler = new WalletHandler(this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume calls requestIndex(true) and shows the dialog. Once a reply has
        // succeeded, later resumes refresh without a dialog.
        if (!dataLoaded) {
            requestIndex(true);
        } else {
            requestIndex(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wallet_accountinfoLinear: {
                Intent intent = new Intent();
                intent.setClass(context, AccountRestActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Row position indexes financingItems directly. The detail activity gets the combined
        // product name, the productSeq, and an unbuy flag set to true.
        if (parent.getId() == R.id.wallet_finacingListview) {
            Intent intent = new Intent();
            intent.putExtra("name", (String) ((HashMap) financingItems.get(position)).get("productName"));
            intent.putExtra("productSeq", (String) ((HashMap) financingItems.get(position)).get("productSeq"));
            intent.putExtra("unbuy", true);
            intent.setClass(context, MyTreasureDetailActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            // Position 0 opens mobile recharge. Positions 1 and 2 both open PropertyListActivity,
            // with feeType "01" and "02". Position 3 opens the financing list. Positions 4 to 7 do
            // nothing.
            switch (position) {
                case 0: {
                    // Builds its own Intent; the shared one is used only by the other cases.
                    startActivity(new Intent(context, MobileRechargeActivity.class));
                }
                break;
                case 1: {
                    intent.putExtra("feeType", "01");
                    intent.setClass(context, PropertyListActivity.class);
                    startActivity(intent);
                }
                break;
                case 2: {
                    intent.putExtra("feeType", "02");
                    intent.setClass(context, PropertyListActivity.class);
                    startActivity(intent);
                }
                break;
                case 3: {
                    intent.setClass(context, WalletFinacingListActivity.class);
                    startActivity(intent);
                }
                break;

                default:
                    break;
            }
        }
    }
}
