/*
 * Shows the activity's items list in a list view, one row per item. Each getView inflates a new
 * row, picks one of two layouts from the item's state, and fills in the name, total investment,
 * gain, arrival date and state. The count is read straight from items, so after that list changes
 * the adapter must be notified before the view shows the change.
 */
package com.belnevia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 我的宝库列表适配器
 */
class MyTreasureAdapter extends BaseAdapter {
    final MyTreasureActivity activity;

    MyTreasureAdapter(final MyTreasureActivity activity) {
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The row count follows items.size(), so an empty list shows no rows.
        return this.activity.items.size();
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
        View sview;
        // A state equal to "已赎回" selects the _ed layout and its ids. Any other state, null
        // included, selects the _on layout, because equals is called on the literal and never on a
        // null state.
        if (!"已赎回".equals(this.activity.items.get(position).getState())) {
            // The passed-in view is never reused: every call inflates a new row with no parent.
            sview = View.inflate(this.activity, R.layout.activity_mytreasure_project_on_item, null);
            final TextView textViewProject = (TextView) sview.findViewById(R.id.myTreasureTextViewOnProjectItem);
            final TextView textViewTotalInvest = (TextView) sview
                    .findViewById(R.id.myTreasureTextViewOnTotalInvestItem);
            final TextView textViewGain = (TextView) sview.findViewById(R.id.myTreasureTextViewOnGainItem);
            final TextView textViewArivalDate = (TextView) sview.findViewById(R.id.myTreasureTextViewOnArivalDateItem);
            final TextView textViewState = (TextView) sview.findViewById(R.id.myTreasureTextViewOnProjectState);
            textViewProject.setText(this.activity.items.get(position).getName());// 项目名称
            // Appending "" turns the value into its String form before setText is called.
            textViewTotalInvest.setText(this.activity.items.get(position).getTotalInvest() + "");// 累计投资
            textViewGain.setText(this.activity.items.get(position).getGain() + "");// 当前收益
            textViewArivalDate.setText(this.activity.items.get(position).getArrivalDate());// 汇入账户日期
            textViewState.setText(this.activity.items.get(position).getState());
        } else {
            // This branch writes the same five fields as the other one, into the _ed layout's
            // views.
            sview = View.inflate(this.activity, R.layout.activity_mytreasure_project_ed_item, null);
            final TextView textViewProject = (TextView) sview.findViewById(R.id.myTreasureTextViewEdProjectItem);
            final TextView textViewTotalInvest = (TextView) sview
                    .findViewById(R.id.myTreasureTextViewEdTotalInvestItem);
            final TextView textViewGain = (TextView) sview.findViewById(R.id.myTreasureTextViewEdGainItem);
            final TextView textViewArivalDate = (TextView) sview.findViewById(R.id.myTreasureTextViewEdArivalDateItem);
            final TextView textViewState = (TextView) sview.findViewById(R.id.myTreasureTextViewEdProjectState);
            textViewProject.setText(this.activity.items.get(position).getName());// 项目名称
            textViewTotalInvest.setText(this.activity.items.get(position).getTotalInvest() + "");// 累计投资
            textViewGain.setText(this.activity.items.get(position).getGain() + "");// 当前收益
            textViewArivalDate.setText(this.activity.items.get(position).getArrivalDate());// 汇入账户日期
            textViewState.setText(this.activity.items.get(position).getState());
        }

        // The row goes back to the list exactly as filled in above.
        return sview;
    }
}
