/*
 * Builds the account page. It masks the session's mobile number for the header, asks the server
 * for the account summary every time the page resumes, and fills in balance, expected profit,
 * assets, total profit, card count and verification labels from the reply. queryAccount posts a
 * signed request tagged with request code 1, and the reply comes back through onResponse. A
 * successful reply marks the session as queried, so later resumes refresh without a dialog.
 * Tapping one of five rows opens the matching activity.
 */
package com.belnevia.accountbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevia.activity.AccountRestActivity;
import com.belnevia.activity.MyCardActivity;
import com.belnevia.activity.MyCountSafeActivity;
import com.belnevia.activity.MyPropertyActivity;
import com.belnevia.activity.MyTreasureActivity;
import com.belnevia.activity.R;
import com.belnevia.session.UserSession;
import com.belnevia.net.http.config.ApiConfig;

import java.util.HashMap;

/**
 * 我的页
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Held by getInstance, which creates the fragment on first use and returns that same object on
     * every later call.
     */
    private static MyInfoFragment instance;

    private Context context; // 上下文对象

    private TextView phoneText, restText, gainText, countText, totalGainText; // 绑定手机号、账户余额、预期收益、理财资产、累计收益文本

    private TextView cardCountText, realNameText, safeLevelText; // 我的银行卡、个人信息、安全设置文本

    private RelativeLayout restLayout;  // 账户余额布局

    private LinearLayout treasureLayout, cardLayout, safeLayout, propertyLayout; // 我的宝藏、银行卡、安全设置、我的资产的布局

    private ImageView treasureRemind, cardRemind, safeRemind, propertyRemind;    // 提示图标

    /**
     * Created along with the fragment; MyInfoHandler handles no message codes, so any message
     * posted here is ignored.
     */
    @SuppressLint ( "HandlerLeak" )
    private Handler handler = new MyInfoHandler( this );

    /**
     * Holds the acctBal string from the last successful reply and stays empty until then.
     */
    String balance = ""; // 钱包余额

    /**
     * 绑定view
     * 
     * @param v
     *            fragment_myinfo
     */
    private void bindViews( View v )
    {
        phoneText = (TextView) v.findViewById( R.id.myInfoTextViewTelphone );
        restText = (TextView) v.findViewById( R.id.myInfoTextViewSetRest );
        gainText = (TextView) v.findViewById( R.id.myInfoTextViewSetGain );
        countText = (TextView) v.findViewById( R.id.myInfoTextViewSetCount );
        totalGainText = (TextView) v.findViewById( R.id.myInfoTextViewSetTotalGain );

        restLayout = (RelativeLayout) v.findViewById( R.id.myInfoRelativeLayoutRest );
        restLayout.setOnClickListener( this );

        treasureLayout = (LinearLayout) v.findViewById( R.id.myInfoLinearLayoutMyTreasure );
        treasureLayout.setOnClickListener( this );

        cardLayout = (LinearLayout) v.findViewById( R.id.myInfoLinearLayoutMyCard );
        cardLayout.setOnClickListener( this );

        safeLayout = (LinearLayout) v.findViewById( R.id.myInfoLinearLayoutSafe );
        safeLayout.setOnClickListener( this );

        propertyLayout = (LinearLayout) v.findViewById( R.id.myInfoLinearLayoutMyProperty );
        propertyLayout.setOnClickListener( this );

        treasureRemind = (ImageView) v.findViewById( R.id.myInfoImageViewMyTreasureRemind );

        cardRemind = (ImageView) v.findViewById( R.id.myInfoImageViewMyCardRemind );

        safeRemind = (ImageView) v.findViewById( R.id.myInfoImageViewSafeRemind );

        propertyRemind = (ImageView) v.findViewById( R.id.myInfoImageViewMyPropertyRemind );

        cardCountText = (TextView) v.findViewById( R.id.myInfoTextViewCardCount );
        realNameText = (TextView) v.findViewById( R.id.myInfoTextViewIsRealName );
        safeLevelText = (TextView) v.findViewById( R.id.myInfoTextViewSafeLevel );

    }

    /**
     * 查询账户信息
     */
    private void queryAccount( boolean isTip )
    {
        // Three name/value rows: the merchant id, the session's mobile number, and a check value
        // over those two.
        String[][] params = new String[3][2];
        params[0][0] = "merId";
        params[0][1] = ApiConfig.merId;
        params[1][0] = "usrMp";
        params[1][1] = UserSession.getInstance().getMobile();
        params[2][0] = "chkValue";
        // The check value is the upper-cased MD5 of merchant id, mobile and ApiConfig.signKey
        // joined in that order; changing the order or any part changes the digest.
        String src = params[0][1] + params[1][1] + ApiConfig.signKey;
        params[2][1] = md5( src ).toUpperCase();
        if (isTip)
        {
            // The dialog is shown only while no query has succeeded yet; onResponse dismisses it
            // whatever the reply turns out to be.
            showProgress( "正在获取数据，请稍候", false );
        }
        String requestBody = toJsonString( params );
        // Request code 1 identifies this reply in onResponse; the timeout is 20000 ms, i.e. 20
        // seconds.
        postRequest("queryAccount", ApiConfig.serverUrl, requestBody, "post", null, 1, 20000);
    }
    
    public static MyInfoFragment getInstance()
    {
        if (instance == null)
        {
            instance = new MyInfoFragment();
        }
        return instance;
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        context = getActivity(); // 获取activity的上下文
        View rootView = inflater.inflate( R.layout.fragment_myinfo, container, false ); // 绑定fragment_myinfo布局文件
        bindViews( rootView ); // 绑定R文件中相应的控件;
        // Expects at least 11 characters. Characters 0 to 2 and 8 to 10 are kept, and the five in
        // between become asterisks, so 3 + 5 + 3 = 11 characters are shown. A null or empty number
        // leaves the layout's own text.
        String phone = UserSession.getInstance().getMobile(); // 获取手机号
        if (phone != null && !"".equals( phone ))
        {
            phoneText.setText( phone.substring( 0, 3 ) + "*****" + phone.substring( 8, 11 ) );
        }
        return rootView;
    }
    
    @Override
    public void onResponse( HashMap retMap, int what )
    {
        // Every reply arrives here with the code given to postRequest. The progress dialog is
        // dismissed first, even for replies to a silent query that showed no dialog.
        super.onResponse( retMap, what );
        dismissProgress();
        switch (what)
        {
        case 1:
            // A null map changes nothing on screen.
            if (retMap != null)
            {
                // Only transStat "S" fills the page. Any other status shows the server's respMsg
                // in a dialog and keeps the figures already on screen.
                if ("S".equals( retMap.get( "transStat" ) ))
                {
                    // Set only here, so after a failed or null reply the next onResume still shows
                    // the loading dialog.
                    UserSession.getInstance().setAccountQueried( true );
                    balance = (String) retMap.get( "acctBal" );
                    SpannableString str = new SpannableString( balance );
                    str.setSpan( new UnderlineSpan(), 0, balance.length(), 0 );
                    restText.setText( str );
                    
                    gainText.setText( (CharSequence) retMap.get( "expProfit" ) );
                    countText.setText( (CharSequence) retMap.get( "finAsset" ) );
                    totalGainText.setText( (CharSequence) retMap.get( "profitAmt" ) );

                    // The count is shown with the 张 counter appended, e.g. "2" becomes "2张".
                    cardCountText.setText( (String) retMap.get( "bindCardCount" ) + "张" );
                    // The verification labels depend only on whether the session holds a user
                    // name, not on anything in this reply.
                    if (UserSession.getInstance().getUserName() != null)
                    {
                        realNameText.setText( "已实名认证" ); // 用户信息
                        safeLevelText.setText( "安全等级高" ); // 安全设置
                    }
                    else
                    {
                        realNameText.setText( "未实名" );       // 设置为未实名
                        safeLevelText.setText( "安全等级低" ); // 设置为低安全等级
                    }
                }
                else
                {
                    showChoiceDialog( getActivity(), (String) retMap.get( "respMsg" ), "提示", 0, "确定", null, true );
                }
            }
        default:
            break;
        }
    }
   

    @Override
    public void onResume()
    {
        super.onResume();
        // 未查询过时显示加载提示，已查询过则不显示提示，均重新查询
        if (!UserSession.getInstance().isAccountQueried())
        {
            queryAccount( true );
        }
        else
        {
            queryAccount( false );
        }
    }
    
    @Override
    public void onClick( View v )
    {
        // The intent's target is set from the tapped row's id, and the intent is started after the
        // switch.
        Intent intent = new Intent();
        switch (v.getId())
        {
        case R.id.myInfoRelativeLayoutRest:
            intent.setClass( context, AccountRestActivity.class );
            break;
        case R.id.myInfoLinearLayoutMyTreasure:
            intent.setClass( context, MyTreasureActivity.class );
            break;
        case R.id.myInfoLinearLayoutMyCard:
            intent.setClass( context, MyCardActivity.class );
            break;
        case R.id.myInfoLinearLayoutSafe:
            intent.setClass( context, MyCountSafeActivity.class );
            break;
        case R.id.myInfoLinearLayoutMyProperty:
            intent.setClass( context, MyPropertyActivity.class );
            break;
        default:
            break;
        }
        startActivity( intent );
    }
}
