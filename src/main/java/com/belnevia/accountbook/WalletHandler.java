/*
 * Handles messages for the wallet fragment on the looper of the thread that created it. Message 0
 * shows msg.obj as a toast for 2000 ms, and every other code is ignored.
 */
package com.belnevia.accountbook;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

@SuppressLint("HandlerLeak")
class WalletHandler extends Handler {

    /**
     * Checked first, so messages are dropped once this fragment has been garbage collected.
     */
    private WeakReference fragmentRef;
    final WalletFragment fragment;

    public WalletHandler(WalletFragment walletFragment, WalletFragment fragment) {
        this.fragment = walletFragment;
        fragmentRef = new WeakReference(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        WalletFragment fragment = (WalletFragment) fragmentRef.get();
        if (fragment == null) {
            return;
        }
        switch (msg.what) {
            case 0:
               // Concatenating with "" turns a null obj into the text "null".
               this.fragment.showToast(this.fragment.context, msg.obj + "", 2000);
                break;

            default:
                break;
        }
    }
}
