/*
 * Shows one bill passed in by the previous screen and lets the user pay it from a bound bank card.
 * onCreate reads the bill fields from the Intent, binds the views and sets the status UI. Tapping
 * the account row, or a "change method" choice in a dialog, sends queryBindCard (code 23); that
 * response fills payMethodList and shows a picker. Tapping pay sends queryAcctCash (code 15); that
 * response opens the password dialog for the default card. submitPayment sends feeBillPay (code
 * 54). onResponse branches on those three codes, and a successful 54 flips paySuccess, which then
 * changes what the pay button and the back key do.
 */
package com.belnevia.activity;

import com.belnevia.util.ActivityManager;
import com.belnevia.net.http.config.ApiConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.belnevia.session.UserSession;

/**
 * 缴费详情的后一个页面，缴费确认页面
 */
public class PropertyPaymentActivity extends PayBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set from the "isPaySuccess" extra, or to true after a feeBillPay response with transStat
     * "S". While true, the pay button returns result 100 and the back key is consumed.
     */
    private boolean paySuccess;//支付是否成功
    private TextView numTextView;//缴费的钱的数额
    private TextView dateTextView;//时间
    private TextView feeTextView;
    private LinearLayout typeLayout;//当前状态类型
    private TextView typeTextView;//当前状态类型的显示
    private TextView feeNameTextView;//费用名字（水费，电费，或者是物业费等)
    private TextView householderTextView;//户主
    private TextView addressTextView;//地址，房产地址
    private TextView manageCompanyTextView;//管理公司名称
    private TextView companyAddressTextView;//管理公司地址
    private LinearLayout selectLayout;//选择布局
    private TextView selectTextView;//选择控件的文字显示
    private EditText passwordEdit;//密码框
    private ImageView successImageView;//支付成功的图片控件
    private LinearLayout successLayout;//支付成功后显示的布局
    private TextView successTextView;//支付成功了后注意！的文本框框内容
    private RelativeLayout selectCountLayout;//选择银行卡布局
    private Button payButton;//支付按钮
    private ImageView backImageView;//返回按钮
    private TextView titleTextView;//顶部的标题
    private String billId;
    private String feeType;
    private String billAmount;
    private String billScope;
    private String billStatus;
    private String feeTypeDesc;
    private String merName;
    private String merAddr;
    private String ownerName;
    private String houseId;
    private String houseAddr;
    private String comName;
    private String comAddr;
    private Intent intent;
    /**
     * Holds HashMap<String, String> entries built from the code 23 response. The last entry is
     * always the "添加新卡支付" item, which onItemClick relies on.
     */
    private List payMethodList;
    /**
     * Parsed from "queryBindCardResults" on each successful code 23 response and replaced every
     * time.
     */
    JSONArray bindCardResults;//已绑定的银行卡信息

    // 读取上一个页面传过来的账单信息
    private void readIntentExtras() {
        // Each extra stays null if the caller did not supply it. The string fields are then shown
        // as-is or sent in the payment request.
        billAmount = intent.getStringExtra("billAmt");
        billScope = intent.getStringExtra("billScope");
        billId = intent.getStringExtra("billId");
        feeType = intent.getStringExtra("feeType");
        feeTypeDesc = intent.getStringExtra("feeTypeDesc");
        billStatus = intent.getStringExtra("billStat");
        merName = intent.getStringExtra("merName");
        merAddr = intent.getStringExtra("merAddr");
        ownerName = intent.getStringExtra("ownerName");
        houseId = intent.getStringExtra("houseId");
        comAddr = intent.getStringExtra("comAddr");
        comName = intent.getStringExtra("comName");
        houseAddr = intent.getStringExtra("houseAddr");
        paySuccess = intent.getBooleanExtra("isPaySuccess", false);
    }

    /**
     * 初始化确认界面的一些控件
     */
    private void showBillInfo() {
        // Must run after onCreate has bound the views and read the extras, and after titleTextView
        // is found, because the "02" branch below writes to it.
        dateTextView.setText(billScope);
        numTextView.setText(billAmount);
        // 缴费状态处理
        if ("I".equals(billStatus)) {
            typeTextView.setText("待支付");
            typeLayout.setBackgroundResource(R.drawable.tag1);
            successLayout.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
        } else if ("S".equals(billStatus)) {
            typeTextView.setText("已支付");
            typeLayout.setBackgroundResource(R.drawable.tag2);
            successLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
        } else if ("O".equals(billStatus)) {
            typeTextView.setText("已支付");
            typeLayout.setBackgroundResource(R.drawable.tag2);
            successLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
        } else if ("P".equals(billStatus)) {
            typeTextView.setText("待支付");
            typeLayout.setBackgroundResource(R.drawable.tag1);
            payButton.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
        } else if ("C".equals(billStatus)) {
            typeTextView.setText("已关闭");
            typeLayout.setBackgroundResource(R.drawable.tag2);
            successLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
        }
        feeNameTextView.setText(feeTypeDesc);
        householderTextView.setText(ownerName);
        addressTextView.setText(houseAddr);
        manageCompanyTextView.setText(merName);
        companyAddressTextView.setText(merAddr);
        // Only fee type "02" changes the title; every other type keeps the title from the layout.
        if ("02".equals(feeType)) {
            titleTextView.setText("缴停车费");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回按钮监听事件
            case R.id.propertyPaymentImageViewBack:
                finish();
                break;
            // 点击被选支付方式监听事件
            case R.id.propertyPaymentRelativeLayoutSelectCount:
                // The card query only goes out when checkRequirements(true, true) returns false.
                if (!checkRequirements(true, true)) {
                    queryBindCard();
                }
                break;

            // 支付按钮监听事件
            case R.id.propertyPaymentPay:

                // After a successful payment the same button becomes "确认" and closes with result
                // code 100 instead of paying again.
                if (paySuccess) {
                    setResult(100);
                    finish();
                } else {
                    if (!checkRequirements(true, true)) {
                        // Asks for the account's default card first. The code 15 response then
                        // opens the password dialog directly, without the card picker.
                        queryAcctCash();
                    }
                }
                break;
            // 对话框选择更换支付方式的事件
            case R.id.paypassworddialog_exchange:
                // Fires from the password dialog, which gets this activity as its click listener.
                // It closes the dialog and lists every bound card so the user can pick another.
                dismissDialog();
                queryBindCard();
                break;
            default:
                // Any other view id that reaches this listener, such as a dialog button, only
                // closes the dialog.
                dismissDialog();
                break;
        }
    }

    /**
     * 缴费接口查询已绑定的银行卡信息
     */
    private void queryBindCard() {
        // Bound cards are requested with isAcctBalPay "Y" and cardType "D". The result comes back
        // in onResponse with code 23.
        showProgress("查询中，请稍候", false);
        String[][] params = {
                {"merId", ApiConfig.merId},
                {"usrMp", UserSession.getInstance().getMobile()},
                {"isAcctBalPay", "Y"}, {"cardType", "D"},
                {"chkValue", null}};
        // The signature concatenates merId, usrMp, cardType, then isAcctBalPay, so for example
        // merId + mobile + "D" + "Y" + signKey. It is then MD5-hashed and upper-cased. The field
        // order differs from the array order, so changing either one means changing the other too.
        params[4][1] = md5(params[0][1] + params[1][1]
                + params[3][1] + params[2][1]

                + ApiConfig.signKey).toUpperCase();
        String jsonString = toJsonString(params);
        ActivityManager.getInstance().log("req:" + jsonString);
        postRequest("queryBindCard", ApiConfig.serverUrl, jsonString, "post", null, 23,
                20000);
    }

    /**
     * 查询账户余额支付信息
     */
    private void queryAcctCash() {
        String[][] params = {{"merId", ApiConfig.merId},
                {"usrMp", UserSession.getInstance().getMobile()},
                {"chkValue", null}};
        // Signed over merId + usrMp + signKey, upper-cased. The reply arrives in onResponse as
        // code 15.
        params[2][1] = md5(params[0][1] + params[1][1] + ApiConfig.signKey).toUpperCase();
        // 转化成json字符串格式
        String jsonString = toJsonString(params);
        showProgress("正在发送请求，请稍候", false);
        postRequest("queryForAcctCash", ApiConfig.serverUrl, jsonString, "post", null,
                15, 20000);
    }

    /**
     * 处理网络请求的返回结果
     */
    @Override
    public void onResponse(HashMap map, int requestCode) {
        super.onResponse(map, requestCode);
        dismissProgress();
        // A null map skips every branch, so the progress indicator is dismissed and nothing else
        // happens.
        if (map != null) {
            if (requestCode == 54) {
                // Code 54 is the feeBillPay reply. "S" switches the page to the paid state in
                // place, the same way onCreate does for an already-paid bill, and hides the back
                // arrow.
                if ("S".equals(map.get("transStat"))) {
                    paySuccess = true;
                    successLayout.setVisibility(View.VISIBLE);
                    selectLayout.setVisibility(View.GONE);
                    payButton.setText("确认");
                    typeLayout.setBackgroundResource(R.drawable.tag2);
                    typeTextView.setText("已支付");
                    backImageView.setVisibility(View.GONE);
                } else if ("T".equals(map.get("transStat"))) {
                    // "T" gives a two-button dialog (id 11) with a forgot-password choice. Any
                    // other status only shows respMsg.
                    showChoiceDialog(activity, (String) map.get("respMsg"),
                            "提示", 11, "确定", "忘记密码", false);
                } else {
                    showConfirmDialog(this, (String) map.get("respMsg"), "提示",
                            0, "确定");
                }
            } else if (requestCode == 15) {
                // Code 15. A successful reply whose haveCard is anything other than "Y" (including
                // missing) prompts the user to add a card (dialog id 12) instead of paying.
                if ("S".equals(map.get("transStat")) && !"Y".equals(map.get("haveCard"))) {
                    showChoiceDialog(activity, "该操作前必须先添加银行卡！", "提示", 12, "取消", "去添加", false);
                } else if ("S".equals(map.get("transStat"))) {
                    // queryBindCardResult is a JSON object string. Its payId is handed to the code
                    // watcher, and payMethod labels the password dialog. If parsing fails, only
                    // the stack trace is printed.
                    try {
                        JSONObject bindCardResult = new JSONObject(
                                (String) map.get("queryBindCardResult"));
                        String payId = bindCardResult.optString("payId");
                        String payMethod = bindCardResult.optString("payMethod");
                        showPayPasswordDialog("请输入支付密码", "￥" + billAmount, payMethod + ",",
                                PropertyPaymentActivity.this,
                                new PropertyPaymentCodeWatcher(
                                        PropertyPaymentActivity.this, payId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (requestCode == 23) {
                // Cleared first so that repeated queries do not pile up duplicate entries, even
                // when this reply turns out to be a failure.
                payMethodList.clear();
                if ("S".equals(map.get("transStat"))) {
                    try {
                        bindCardResults = new JSONArray(
                                (String) map.get("queryBindCardResults"));
                        // An empty card array is treated like having no card and offers the
                        // add-card dialog.
                        if (bindCardResults.length() == 0) {
                            showChoiceDialog(activity, "该操作前必须先添加银行卡！",
                                    "提示", 12, "取消", "去添加", false);
                        } else {
                            for (int i = 0; i < bindCardResults.length(); i++) {
                                JSONObject bindCard = bindCardResults
                                        .optJSONObject(i);
                                HashMap method = new HashMap<String, String>();
                                String bankId = bindCard.optString("bankId");
                                String payId = bindCard.optString("payId");
                                String payMethod = bindCard
                                        .optString("payMethod");
                                method.put("bankId", bankId);
                                method.put("payId", payId);
                                method.put("payMethod", payMethod);
                                payMethodList.add(method);
                            }
                            // Appended after the cards, so with two bound cards the list has three
                            // entries and position 2 means "add a new card".
                            HashMap addCard = new HashMap<String, String>();
                            addCard.put("payMethod", "添加新卡支付");
                            payMethodList.add(addCard);
                            // 有已绑定的银行卡时显示付款方式对话框
                            showExchangePayMethodDialog("更换支付方式",
                                    payMethodList,
                                    PropertyPaymentActivity.this,
                                    PropertyPaymentActivity.this);
                        }

                    } catch (JSONException e) {
                        // 没有此账户则提示先添加卡
                        showChoiceDialog(activity, "该操作前必须先添加银行卡！",
                                "提示", 12, "取消", "去添加", false);
                    }
                } else {
                    showConfirmDialog(this, (String) map.get("respMsg"), "提示",
                            0, "确定");
                }
            }
        }
    }

    /**
     * The Intent is read before any view lookup. The default status UI is set before showBillInfo,
     * and the paySuccess block runs last so that it overrides whatever the bill status displayed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_payment);
        backImageView = (ImageView) findViewById(R.id.propertyPaymentImageViewBack);
        // 获取传过来的值
        intent = getIntent();
        readIntentExtras();
        payMethodList = new ArrayList<HashMap<String, String>>();
        // 页面缴费提示控件
        dateTextView = (TextView) findViewById(R.id.myPropertyDetailItemTextViewDate);
        feeTextView = (TextView) findViewById(R.id.myPropertyDetailItemTextViewFee);
        numTextView = (TextView) findViewById(R.id.myPropertyDetailItemTextViewNum);
        typeLayout = (LinearLayout) findViewById(R.id.myPropertyDetailLinearLayoutType);
        typeTextView = (TextView) findViewById(R.id.myPropertyDetailTextViewType);
        feeNameTextView = (TextView) findViewById(R.id.propertyPaymentItemTextViewFeeName);
        householderTextView = (TextView) findViewById(R.id.propertyPaymentItemTextViewHouseholder);
        addressTextView = (TextView) findViewById(R.id.propertyPaymentItemTextViewAddress);
        manageCompanyTextView = (TextView) findViewById(R.id.propertyPaymentItemTextViewManageCompany);
        companyAddressTextView = (TextView) findViewById(R.id.propertyPaymentItemTextViewCompanyAddress);
        selectLayout = (LinearLayout) findViewById(R.id.propertyPaymentLinearLayoutSelect);
        selectTextView = (TextView) findViewById(R.id.propertyPaymentTextViewSelect);
        passwordEdit = (EditText) findViewById(R.id.propertyPaymentEditText);
        selectCountLayout = (RelativeLayout) findViewById(R.id.propertyPaymentRelativeLayoutSelectCount);
        successLayout = (LinearLayout) findViewById(R.id.propertyPaymentLinearLayoutSuccess);
        successTextView = (TextView) findViewById(R.id.propertyPaymentTextViewSuccess);
        successImageView = (ImageView) findViewById(R.id.propertyPaymentImageViewSuccess);
        payButton = (Button) findViewById(R.id.propertyPaymentPay);

        typeLayout.setBackgroundResource(R.drawable.tag1);
        successLayout.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
        selectCountLayout.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.activity_property_title);
        // 初始化缴费界面的一些控件
        showBillInfo();

        backImageView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        selectCountLayout.setOnClickListener(this);
        // Coming back with isPaySuccess true shows the paid state regardless of billStatus.
        if (paySuccess) {
            successLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.GONE);
            payButton.setText("确认");
            typeLayout.setBackgroundResource(R.drawable.tag2);
            typeTextView.setText("已支付");
            backImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        dismissDialog();
        // Every position except the last is a bound card whose payId and payMethod feed the
        // password dialog. The last position always opens AddBankCardActivity.
        if (position != payMethodList.size() - 1) {
            // 支付类型id
            String payId = (String) ((HashMap) payMethodList.get(position)).get("payId");
            // 支付类型
            String payMethod = (String) ((HashMap) payMethodList.get(position))
                    .get("payMethod");
            showPayPasswordDialog("请输入支付密码", "￥" + billAmount, payMethod + ",",
                    PropertyPaymentActivity.this,
                    new PropertyPaymentAmountWatcher(PropertyPaymentActivity.this,
                            payId));
        } else {
            Intent intent = new Intent();
            intent.setClass(this, AddBankCardActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once payment has succeeded, back is swallowed, and with the back arrow hidden only the
        // "确认" button can leave the page.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (paySuccess) {
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送缴费请求支付
     */
    void submitPayment(String pw, String payid) {
        // The password must be exactly 6 characters. Otherwise only a toast is shown and no
        // request is sent.
        if (pw.length() != 6) {
            showToast(this, "密码长度不正确", Toast.LENGTH_SHORT);
        } else {
            showProgress("支付中，请稍候", false);
            // transPwd is MD5(password + signKey) upper-cased, so the plain password is never
            // placed in the JSON. ordId is generated fresh for each submit.
            String[][] params = {{"merId", ApiConfig.merId},
                    {"ordId", generateSerialNumber()},
                    {"usrMp", UserSession.getInstance().getMobile()},
                    {"billId", billId}, {"feeType", feeType},
                    {"transAmt", billAmount}, {"payId", payid},
                    {"transPwd", md5(pw + ApiConfig.signKey).toUpperCase()},
                    {"chkValue", null}};
            // chkValue signs fields 0 through 7 in array order (merId, ordId, usrMp, billId,
            // feeType, transAmt, payId, transPwd), then signKey. Inserting a field means updating
            // both this expression and the index 8.
            params[8][1] = md5(params[0][1] + params[1][1]
                    + params[2][1] + params[3][1]
                    + params[4][1] + params[5][1]
                    + params[6][1] + params[7][1]

                    + ApiConfig.signKey).toUpperCase();
            // 转化成json字符串格式
            String jsonString = toJsonString(params);
            // The reply is handled in onResponse under code 54.
            postRequest("feeBillPay", ApiConfig.serverUrl, jsonString, "post", null,
                    54, 20000);
        }
    }
}
