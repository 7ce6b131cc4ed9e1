/*
 * Opens MyTreasureDetailActivity for a tapped item, passing its state, name and productSeq as
 * extras.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 我的宝库点击器
 */
class MyTreasureClickListener implements AdapterView.OnItemClickListener {
    final MyTreasureActivity activity;

    MyTreasureClickListener(final MyTreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // position is used directly as the items index, with no header offset, which matches how
        // the adapter builds its rows. The extras use the keys "state", "name" and "productSeq".
        final String state = this.activity.items.get(position).getState();
        final Intent intent = new Intent(this.activity, MyTreasureDetailActivity.class);
        intent.putExtra("state", state);
        intent.putExtra("name", this.activity.items.get(position).getName());
        intent.putExtra("productSeq", this.activity.items.get(position).getProductSeq());
        this.activity.startActivity(intent);
    }
}
