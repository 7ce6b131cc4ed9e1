/*
 * Shows two server web pages, a recommended-message page and a system-message page, in two
 * WebViews in one layout, with a tab header that picks which one is visible. The recommended page
 * is loaded when the fragment's activity is created; the system page is fetched only when its tab
 * is first chosen. Each load installs a web client that drives the one progress bar both views
 * share and, when the page finishes, sets the matching loaded flag on this fragment. Those flags
 * decide whether a later tab switch loads the page again.
 */
package com.belnevia.accountbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belnevia.activity.R;
import com.belnevia.net.http.config.ApiConfig;

/**
 * 消息中心
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener
{
    private ImageView systemLine, recommendLine; // 标题点线
    private LinearLayout systemTab, recommendTab; // 标题
    ProgressBar progressBar; // 进度条
    private WebView recommendView, systemView; // 推荐、系统 消息
    /**
     * Set only by the web clients' onPageFinished and cleared when the views are built anew, so a
     * page whose load fails stays unloaded and is fetched again the next time its tab is chosen.
     */
    boolean systemLoaded, recommendLoaded; // 数据是否已经被加载
    /**
     * Both addresses are built once per instance from ApiConfig.serverUrl, so they use whatever
     * server value was set when the fragment was created.
     */
    private final String recommendUrl=ApiConfig.serverUrl+"page/recommend.html";  // 推荐页
    private final String systemUrl=ApiConfig.serverUrl+"page/system.html";        // 系统页
    
    /**
     * Used by getInstance, which creates the fragment once and returns that same object on later
     * calls.
     */
    private static MessageFragment instance;
    private Context context;
    private MessagePresenter presenter;

    /**
     * 绑定View
     * 
     * @param v
     */
    private void bindViews( View v )
    {
        recommendView = (WebView) v.findViewById( R.id.messagewebview01 );
        systemView = (WebView) v.findViewById( R.id.messagewebview02 );
        systemLine = (ImageView) v.findViewById( R.id.message_line02 );
        recommendLine = (ImageView) v.findViewById( R.id.message_line01 );
        systemTab = (LinearLayout) v.findViewById( R.id.message_tab02 );
        recommendTab = (LinearLayout) v.findViewById( R.id.message_tab01 );
        progressBar = (ProgressBar) v.findViewById( R.id.messagewebview_bar );
        
        // Both tabs report to onClick, which passes the clicked id on to switchTab.
        systemTab.setOnClickListener( this );
        recommendTab.setOnClickListener( this );
    }

    /**
     * 切换tab，未加载的页面在切换时加载
     * 带有切换线的变色
     * @param id
     */
    private void switchTab( int id )
    {
        // Any id other than message_tab02 selects the recommended tab. The chosen tab's underline
        // takes bt_color and the other takes line_color. Only the chosen WebView stays visible,
        // and GONE also removes the other one from layout.
        if (id == R.id.message_tab02)
        {
            recommendLine.setBackgroundColor( getResources().getColor( R.color.line_color ) );
            systemLine.setBackgroundColor( getResources().getColor( R.color.bt_color ) );
            // A page that already finished is not requested again, so switching back shows the
            // content already loaded.
            if (!systemLoaded)
            {
                loadSystemPage( systemUrl);
            }
            systemView.setVisibility( View.VISIBLE );
            recommendView.setVisibility( View.GONE );
        }
        else
        {
            if (!recommendLoaded)
            {
                loadRecommendPage( recommendUrl);
            }
            systemLine.setBackgroundColor( getResources().getColor( R.color.line_color ) );
            recommendLine.setBackgroundColor( getResources().getColor( R.color.bt_color ) );
            recommendView.setVisibility( View.VISIBLE );
            systemView.setVisibility( View.GONE );
        }
    }

    @SuppressLint( "SetJavaScriptEnabled" )
    private void loadRecommendPage( String url )
    {
        // The settings are reapplied on every call. LOAD_NO_CACHE makes the view fetch from the
        // network rather than its cache, the wide viewport honours the page's viewport tag, and
        // zoom is enabled with built-in controls.
        WebSettings settings = recommendView.getSettings();
        settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        settings.setUseWideViewPort( true ); // 支持viewport
        settings.setJavaScriptEnabled( true ); // 启用js
        settings.setBuiltInZoomControls( true );
        settings.setSupportZoom( true );
        recommendView.loadUrl( url );
        // Each load installs a new RecommendWebClient in place of any earlier one; that client
        // sets recommendLoaded and hides the progress bar.
        recommendView.setWebViewClient( new RecommendWebClient(this));
    }

    @SuppressLint( "SetJavaScriptEnabled" )
    private void loadSystemPage( String url )
    {
        WebSettings settings = systemView.getSettings();
        settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
        settings.setUseWideViewPort( true ); // 支持viewport
        settings.setJavaScriptEnabled( true ); // 启用js
        settings.setBuiltInZoomControls( true );
        settings.setSupportZoom( true );
        systemView.loadUrl( url );
        // SystemWebClient plays the same part for the system view and sets systemLoaded.
        systemView.setWebViewClient( new SystemWebClient( this) );
    }
    
    public static MessageFragment getInstance()
    {
        if (instance == null)
        {
            instance = new MessageFragment();
        }
        return instance;
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.fragmentmessage, container, false ); // 绑定fragmentmessage布局文件；
        systemLoaded = recommendLoaded = false; // 新建的WebView尚未加载
        bindViews( rootView ); // 调用bindViews(rootView)方法，绑定R文件中相应的控件;
        return rootView;// 布局文件渲染之后返回;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }
    
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );
        context = getActivity();  // 获取activity的上下文
        presenter = new MessagePresenter(this, this);
        // The recommended tab is the one shown first, so its page is requested here once the views
        // exist; the system page waits for its tab.
        loadRecommendPage( recommendUrl );
    }
    
    @Override
    public void onClick( View v )
    {
        switch (v.getId())
        {
        // ① 切换到推荐消息;
        case R.id.message_tab01:
            switchTab(R.id.message_tab01);
            break;
        // ② 切换到系统消息;
        case R.id.message_tab02:
            switchTab(R.id.message_tab02);
            break;
        default:
            break;
        }
    }
}
