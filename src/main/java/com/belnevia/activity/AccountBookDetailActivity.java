/*
 * Shows one transaction record, first from values in the launching intent and then refined by a
 * queryTransLog reply. When the record awaits payment a pay button appears; tapping it asks the
 * server for a payment method, and the reply either sends the user to add a bank card or opens a
 * payment password dialog. From that dialog the user can switch methods, which loads bound cards
 * into bankCards, appends an add-new-card row and shows a list whose clicks reach onItemClick. All
 * replies return through onResponse and are told apart by request tag.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.session.UserSession;
import com.belnevia.net.http.config.ApiConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 明细详情界面
 *
 */
public class AccountBookDetailActivity extends PayBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // 流水号
    String sysSeqId;
    // 订单号
    String ordId;
    // 金额
    String transAmt;
    // 金额描述
    String transAmtDesc;
    // 支付ID
    String payId;
    // 支付方式
    String payMethod;

    // 返回按键
    private ImageView backButton;
    // 图标
    private ImageView iconImageView;
    // 总金额
    private TextView sumTextView;
    // 类型
    private TextView typeTextView;
    // 方式
    private TextView wayTextView;
    //交易方式
    private TextView tradeWayTextView;

    // 时间
    private TextView timeTextView;
    // 单号
    private TextView numTextView;
    // 交易结果布局
    private LinearLayout successLayout;
    // 成功图片视图
    private ImageView successImageView;
    // 成功文本
    private TextView successTextView;
    // 交易类型布局
    private RelativeLayout typeLayout;
    // 支付按钮
    private Button payButton;
    // ---------------------------- 接收数据 ----------------------------
    private Intent intent;
    String tradeDesc;
    //日期
    String acctDateDesc;
    /**
     * Sent with sysSeqId in queryTransLog to identify the record.
     */
    String acctDate;
    String transStatDesc;
    /**
     * Read by refreshView from the intent; the tag 32 reply overwrites it later, but the icon is
     * not redrawn.
     */
    String transType;
    // I 待支付, S 交易成功, F 交易失败, P 处理中, C 交易关闭
    String state;
    // ---------------------------- 交易返回 ----------------------------
    private List bankCards = new ArrayList();

    /**
     * chkValue is the uppercase MD5 of merId, mobile, acctDate and sysSeqId in that order plus
     * signKey; an absent extra enters that string as the text null by Java concatenation.
     */
    private void queryTransLog() {
        String[][] keys = new String[5][2];
        keys[0][0] = "merId";
        keys[0][1] = ApiConfig.merId;
        keys[1][0] = "usrMp";
        keys[1][1] = UserSession.getInstance().getMobile();
        keys[2][0] = "acctDate";
        keys[2][1] = acctDate;
        keys[3][0] = "sysSeqId";
        keys[3][1] = sysSeqId;
        keys[4][0] = "chkValue";
        keys[4][1] = md5(keys[0][1] + keys[1][1] + keys[2][1] + keys[3][1] + ApiConfig.signKey)
                .toUpperCase();

        String paramStr = toJsonString(keys);
        String url = ApiConfig.serverUrl; // 接口地址
        String methodName = "queryTransLog"; // 接口方法
        showProgress("正在获取信息，请稍候", false);
        // Tag 32 routes the reply to the first branch of onResponse, which also closes this
        // progress dialog.
        postRequest(methodName, url, paramStr, "post", null, 32, 20 * 1000);
    }

    // 弹出支付密码输入框
    private void askPayPassword() {
        // payMethod is whichever method was set last, by the tag 34 reply or by onItemClick.
        showPayPasswordDialog("请输入支付密码", "\uffe5" + transAmt, payMethod, this, new RepeatPaymentWatcher(this));
    }

    /**
     * Fills the screen only from intent values. Type codes pick icons, e.g. 02 gives wallet_icon01
     * and 09 gives wallet_icon06; an unlisted code keeps the layout default. The equals calls are
     * made on transType, so that extra must be present.
     */
    private void refreshView() {
        sumTextView.setText(transAmtDesc);
        typeTextView.setText(tradeDesc);
        timeTextView.setText(acctDateDesc);
        numTextView.setText(ordId);

        // 按交易类型设置图标
        if (transType.equals("09")) {
            iconImageView.setBackgroundResource(R.drawable.wallet_icon06);

        } else if (transType.equals("06")) {
            iconImageView.setBackgroundResource(R.drawable.wallet_icon05);

        } else if (transType.equals("05")) {
            iconImageView.setBackgroundResource(R.drawable.wallet_icon08);

        } else if (transType.equals("02")) {
            iconImageView.setBackgroundResource(R.drawable.wallet_icon01);

        } else if (transType.equals("04")) {
            iconImageView.setBackgroundResource(R.drawable.wallet_icon04);

        } else if (transType.equals("07")) {
            iconImageView.setBackgroundResource(R.drawable.wallet_icon02);

        } else if (transType.equals("08")) {
            iconImageView.setBackgroundResource(R.drawable.wallet_icon03);

        } else if (transType.equals("10")) {
            iconImageView.setBackgroundResource(R.drawable.wallet_icon07);

        }

        if ("I".equals(state)) {
            // 待支付
            successLayout.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
        } else {
            successLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);

            if ("S".equals(state)) {
                //交易成功
                successImageView.setBackgroundResource(R.drawable.yes_cercle);
                successTextView.setText("交易成功！");
            } else if ("C".equals(state)) {
                //  关闭
                successImageView.setBackgroundResource(R.drawable.shibai);
                successTextView.setText("交易关闭！");

            } else if ("F".equals(state)) {
                //  失败
                successImageView.setBackgroundResource(R.drawable.shibai);
                successTextView.setText("交易失败！");
            } else if ("P".equals(state)) {
                successImageView.setBackgroundResource(R.drawable.zhuyi);
                successTextView.setText("交易处理中！");
            }
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * Must run before refreshView, which reads these fields. payId and payMethod are not taken
     * from the intent and stay null until a tag 34 reply or a card pick sets them.
     */
    private void readIntentExtras() {
        intent = getIntent();
        transAmtDesc = intent.getStringExtra("transAmtDesc");
        tradeDesc = intent.getStringExtra("tradeDesc");
        acctDate = intent.getStringExtra("acctDate");
        acctDateDesc = intent.getStringExtra("acctDateDesc");
        transStatDesc = intent.getStringExtra("transStatDesc");
        ordId = intent.getStringExtra("ordId");
        sysSeqId = intent.getStringExtra("sysSeqId");
        transType = intent.getStringExtra("transType");
        state = intent.getStringExtra("state");
        transAmt = intent.getStringExtra("transAmt");
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.accountBookDetailImageViewBack);
        iconImageView = (ImageView) findViewById(R.id.accountBookImageViewIcon);
        sumTextView = (TextView) findViewById(R.id.accountBookTextViewSum);
        typeTextView = (TextView) findViewById(R.id.accountBookDetailTextViewType);
        wayTextView = (TextView) findViewById(R.id.accountBookDetailTextViewWay);
        tradeWayTextView = (TextView) findViewById(R.id.accountBookDetailTextViewTradeWay);
        timeTextView = (TextView) findViewById(R.id.accountBookDetailTextViewTime);
        numTextView = (TextView) findViewById(R.id.accountBookDetailTextViewNum);
        successLayout = (LinearLayout) findViewById(R.id.accountBookLinearLayoutSuccess);
        successImageView = (ImageView) findViewById(R.id.accountBookDetailImageViewSuccess);
        successTextView = (TextView) findViewById(R.id.accountBookDetailTextViewSuccess);
        typeLayout = (RelativeLayout) findViewById(R.id.accountBookDetailRelativeLayoutType);
        payButton = (Button) findViewById(R.id.accountBookDetailButton);
    }


    /**
     * cardType is sent empty and isAcctBalPay as Y; both still enter the chkValue concatenation,
     * where the empty cardType adds nothing.
     */
    private void queryBindCard() {
        String[][] keys = new String[5][2];
        keys[0][0] = "merId";
        keys[0][1] = ApiConfig.merId;
        keys[1][0] = "usrMp";
        keys[1][1] = UserSession.getInstance().getMobile();
        keys[2][0] = "cardType";
        keys[2][1] = "";
        keys[3][0] = "isAcctBalPay";
        keys[3][1] = "Y";
        keys[4][0] = "chkValue";
        keys[4][1] = md5(keys[0][1] + keys[1][1] + keys[2][1] + keys[3][1] + ApiConfig.signKey).toUpperCase();
        String paramStr = toJsonString(keys);
        String url = ApiConfig.serverUrl; // 接口地址
        String methodName = "queryBindCard"; // 接口方法
        showProgress("正在获取数据，请稍候", false);
        postRequest(methodName, url, paramStr, "post", null, 23, 20 * 1000);
    }

    /**
     * Asks which method to use for transAmt; the tag 34 reply decides between adding a card and
     * opening the password dialog.
     */
    private void queryPayMethod() {
        String[][] keys = new String[4][2];
        keys[0][0] = "merId";
        keys[0][1] = ApiConfig.merId;
        keys[1][0] = "usrMp";
        keys[1][1] = UserSession.getInstance().getMobile();
        keys[2][0] = "transAmt";
        keys[2][1] = transAmt;
        keys[3][0] = "chkValue";
        keys[3][1] = md5(keys[0][1] + keys[1][1] + keys[2][1] + ApiConfig.signKey).toUpperCase();

        String paramStr = toJsonString(keys);
        String url = ApiConfig.serverUrl; // 接口地址
        String methodName = "queryPayMethod"; // 接口方法
        showProgress("正在支付，请稍候", false);
        postRequest(methodName, url, paramStr, "post", null, 34, 20 * 1000);
    }


    @Override
    public void onResponse(HashMap paramMap, int tag) {
        super.onResponse(paramMap, tag);
        dismissProgress();


        // Fills fields the intent does not carry. An ordId from the intent is kept; the reply's
        // ordId is used only when the intent gave none or an empty one.
        if (paramMap != null && tag == 32) {
            if ("S".equals(paramMap.get("transStat"))) {
                try {
                    // optString gives an empty string for a missing key, so absent fields blank
                    // their views; only malformed JSON reaches the catch, leaving the views
                    // unchanged.
                    JSONObject json = new JSONObject((String) paramMap.get("transEntryLog"));
                    String oppSide = json.optString("oppSide");//交易方式
                    if (ordId == null || "".equals(ordId)) {
                        ordId = json.optString("ordId");
                    }
                    transType = json.optString("transType");
                    numTextView.setText(ordId);
                    wayTextView.setText(oppSide);
                    timeTextView.setText(json.optString("acctDateDesc"));
                    String tradeWay = json.optString("transTypeDesc");//交易类型
                    // The type row is shown only for a non-empty description, though its text is
                    // set either way.
                    if (tradeWay != null && tradeWay.length() > 0) {
                        typeLayout.setVisibility(View.VISIBLE);
                    }
                    tradeWayTextView.setText(tradeWay);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(this, (String) paramMap.get("respMsg"), 0);
            }
        }
        // Tag 18 success switches straight to the success panel without refetching the record.
        if (paramMap != null && tag == 18) {
            if ("S".equals(paramMap.get("transStat"))) {
                successLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                successImageView.setBackgroundResource(R.drawable.yes_cercle);
                successTextView.setText("交易成功！");
            } else {
                showToast(this, (String) paramMap.get("respMsg"), 0);
            }
        }

        if (paramMap != null && tag == 34) {
            if ("S".equals(paramMap.get("transStat"))) {
                // payFlag N opens card adding and returns, so no password dialog appears.
                if ("N".equals(paramMap.get("payFlag"))) {
                    Intent intent = new Intent(this, AddBankCardActivity.class);
                    startActivity(intent);
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) paramMap.get("queryBindCardResult"));
                    payId = json.optString("payId");
                    payMethod = json.optString("payMethod");
                    askPayPassword();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast(this, (String) paramMap.get("respMsg"), 0);
            }
        }

        if (paramMap != null && tag == 23) {
            if (paramMap.containsKey("transStat") && paramMap.containsKey("respMsg")) {
                if ("S".equals(paramMap.get("transStat"))) {
                    // Cleared first so repeated opens do not pile up cards; if parsing fails
                    // part-way, cards read so far remain and the list still opens.
                    bankCards.clear();
                    try {

                        JSONArray jsonArray = new JSONArray((String) paramMap.get("queryBindCardResults"));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // getString throws on a missing key, which ends the loop at that card.
                            map.put("bankId", jsonObject.getString("bankId"));
                            map.put("payId", jsonObject.getString("payId"));
                            map.put("payMethod", jsonObject.getString("payMethod"));

                            bankCards.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The add-card row is always last, and onItemClick treats position size-1 as
                    // that row. With two bound cards the list has three rows and position 2 opens
                    // AddBankCardActivity.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("payMethod", "添加新卡支付");
                    bankCards.add(map);
                    showExchangePayMethodDialog("更换支付方式", bankCards, this, this);

                } else {
                    showConfirmDialog(activity, (String) responseMap.get("respMsg"), "提示", 0, "确定");
                }

            } else {
                // Reached when the reply lacks transStat or respMsg.
                showConfirmDialog(activity, "网络或系统错误", "提示", 0, "确定");
            }
        }


    }


    /**
     * The exchange id belongs to the password dialog, which shares this listener; any unmatched
     * click just dismisses the current dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accountBookDetailImageViewBack:
                finish();
                break;
            case R.id.accountBookDetailButton:
                queryPayMethod();
                break;
            case R.id.paypassworddialog_exchange:
                dismissDialog();
                queryBindCard();
                break;
            default:
                dismissDialog();
                break;
        }
    }

    /**
     * Order matters: extras are read before views are filled, and the record query goes out last
     * so its reply refines the intent values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_book_detail);
        readIntentExtras();
        findViews();
        refreshView();
        bindListeners();
        queryTransLog();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == bankCards.size() - 1) {// 添加新卡
            Intent intent = new Intent(this, AddBankCardActivity.class);
            // With these flags an existing AddBankCardActivity in the task is reused, and
            // activities above it are cleared rather than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {//更换支付方式
            // Other rows copy that card's payId and payMethod, close the list and reopen the
            // password dialog with the new method.
            payId = (String) ((HashMap) bankCards.get(position)).get("payId");
            payMethod = (String) ((HashMap) bankCards.get(position)).get("payMethod");
            dismissDialog();
            askPayPassword();
        }
    }
}
