/*
 * Handler tied to MyInfoFragment; handleMessage has only a default case, so every message it
 * receives is ignored.
 */
package com.belnevia.accountbook;

import android.os.Handler;
import android.os.Message;

/**
 * 我的信息页面的handler
 */
class MyInfoHandler extends Handler
{
    final MyInfoFragment fragment;

    MyInfoHandler( MyInfoFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage( Message msg )
    {
        switch (msg.what)
        {
        default:
            break;
        }
    }
}
