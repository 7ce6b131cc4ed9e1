/*
 * Builds one row per bill map in the activity's billList, showing the bill period, fee
 * description, amount text and a status tag. Each getView inflates a new row and maps the raw
 * billStat code to a label and a background drawable.
 */
package com.belnevia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 物业账单列表适配器
 */
class PropertyDetailAdapter extends BaseAdapter {
    final MyPropertyDetailsActivity activity;

    PropertyDetailAdapter(final MyPropertyDetailsActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The count follows billList.size(), and getView reads the list again on every call.
        return this.activity.billList.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int position) {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {

        // The convertView argument is ignored, so every call inflates a new row.
        final View row = View.inflate(this.activity, R.layout.activity_myproperty_detail_item, null);
        final TextView textViewDate = (TextView) row.findViewById(R.id.myPropertyDetailItemTextViewDate);
        final TextView textViewFee = (TextView) row.findViewById(R.id.myPropertyDetailItemTextViewFee);
        final TextView textViewNum = (TextView) row.findViewById(R.id.myPropertyDetailItemTextViewNum);
        final LinearLayout linearLayoutType = (LinearLayout) row
                .findViewById(R.id.myPropertyDetailLinearLayoutType);
        final TextView textViewType = (TextView) row.findViewById(R.id.myPropertyDetailTextViewType);
        
        // 账单周期
        textViewDate.setText(this.activity.billList.get(position).get("billScope"));
        // 费用内容
        textViewFee.setText(this.activity.billList.get(position).get("feeTypeDesc"));
        // 账单金额
        textViewNum.setText(this.activity.billList.get(position).get("billAmtDesc"));
        // 账单状态
        final String state = this.activity.billList.get(position).get("billStat");
        // The default label covers every billStat other than S, O or C, including a null or
        // missing value. For example, "S" or "O" gives 已支付, "C" gives 已关闭, and "X" stays 未支付.
        String label = "未支付";
        if ("S".equals(state) || "O".equals(state)) {
            label = "已支付";
        } else if ("C".equals(state)) {
            label = "已关闭";
        }
        textViewType.setText(label);
        // The drawable follows the label: unpaid and closed bills get tag1, paid bills get tag2.
        // So "C" shows tag1 and "O" shows tag2.
        if ("未支付".equals(label) || "已关闭".equals(label)) {
            linearLayoutType.setBackgroundResource(R.drawable.tag1);
        } else {
            linearLayoutType.setBackgroundResource(R.drawable.tag2);
        }

        return row;
    }
}
