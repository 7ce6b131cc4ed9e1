/*
 * Opens PropertyPaymentActivity for a tapped bill. It copies nine fields of that bill, plus house
 * and community details, into the intent and starts the screen for a result under request code
 * 100.
 */
package com.belnevia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 物业账单点击器
 */

class PropertyBillClickListener implements AdapterView.OnItemClickListener {
    final MyPropertyDetailsActivity activity;

    PropertyBillClickListener(final MyPropertyDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Intent intent = new Intent(this.activity, PropertyPaymentActivity.class);
        // position runs one ahead of billList, so tapping list position 1 reads billList entry 0.
        // Each lookup below therefore expects position to be at least 1.
        intent.putExtra("billId", this.activity.billList.get(position - 1).get("billId"));
        intent.putExtra("billAmt", this.activity.billList.get(position - 1).get("billAmt"));
        intent.putExtra("billScope", this.activity.billList.get(position - 1).get("billScope"));
        intent.putExtra("feeTypeDesc", this.activity.billList.get(position - 1).get("feeTypeDesc"));
        intent.putExtra("feeType", this.activity.billList.get(position - 1).get("feeType"));
        intent.putExtra("billStat", this.activity.billList.get(position - 1).get("billStat"));
        intent.putExtra("merName", this.activity.billList.get(position - 1).get("merName"));
        intent.putExtra("merAddr", this.activity.billList.get(position - 1).get("merAddr"));
        intent.putExtra("ownerName", this.activity.billList.get(position - 1).get("ownerName"));
        // houseId comes from the activity's field. comAddr, comName and houseAddr are passed
        // through from the intent that started the activity.
        intent.putExtra("houseId", this.activity.houseId);
        intent.putExtra("comAddr", this.activity.intent.getStringExtra("comAddr"));
        intent.putExtra("comName", this.activity.intent.getStringExtra("comName"));
        intent.putExtra("houseAddr", this.activity.intent.getStringExtra("houseAddr"));
        // When the payment screen returns, its result comes back tagged with request code 100.
        this.activity.startActivityForResult(intent, 100);
    }
}
