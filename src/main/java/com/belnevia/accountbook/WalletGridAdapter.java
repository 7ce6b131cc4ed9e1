/*
 * Feeds the wallet fragment's shortcut grid, reading titles and icon resource ids from the
 * fragment's arrays by position. Recycled cells are reused through the GridItemHolder kept as each
 * cell's tag. Each cell draws its icon above its title.
 */
package com.belnevia.accountbook;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevia.activity.R;

class WalletGridAdapter extends BaseAdapter {

    final WalletFragment fragment;

    WalletGridAdapter(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The cell count follows gridIcons alone. gridTitles is indexed with the same positions in
        // getView.
        return fragment.gridIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the drawable resource id for that cell.
        return fragment.gridIcons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.context);
        GridItemHolder holder;
        // A new cell is inflated once and its two views are cached in a holder. A recycled cell
        // takes the holder back from its tag instead of searching its views again.
        if (convertView == null) {
            holder = new GridItemHolder(this);
            convertView = inflater.inflate(R.layout.wallet_gridview_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.wallet_item);
            holder.iconView = (ImageView) convertView.findViewById(R.id.wallet_wait);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        
        holder.titleView.setText(fragment.gridTitles[position]);
        Drawable top = fragment.getResources().getDrawable(fragment.gridIcons[position]);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());//必须设置图片大小，否则不显示
        holder.titleView.setCompoundDrawables(null, top, null, null); //设置到上面
        
        // 第4至7项显示等待标记
        if (position == 4 || position == 5 || position == 6 || position == 7) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            // The mark is hidden on purpose, because a recycled cell may still show one from
            // positions 4 to 7.
            holder.iconView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
