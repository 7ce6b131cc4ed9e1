/*
 * Pairs a message page with a click listener; both are fixed in the constructor.
 */
package com.belnevia.accountbook;

import android.view.View;

/**
 * 消息中心的presenter，持有消息页面和它的点击监听
 */
final class MessagePresenter
{
    final MessageFragment fragment;
    final View.OnClickListener clickListener;

    MessagePresenter( MessageFragment fragment, View.OnClickListener clickListener )
    {
        this.fragment = fragment;
        this.clickListener = clickListener;
    }
}
