/*
 * Feeds a ListView with one centered TextView per string, built in code rather than inflated. The
 * row at selectPosition is painted orange and every other row dark grey. setSelectPosition only
 * stores the index, so visible rows repaint only after the caller notifies the adapter.
 */
package com.evlenor.platform.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * ListDialog 的列表：每行一个文字选项，选中行高亮。持有调用方传入的同一个 list。
 */
public class ListDialogAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> data;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectPosition = -1;

    public ListDialogAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.data = data;
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Padding, gravity and text size are applied only to new views; text and color are reset
        // on every call, so a recycled row that was orange turns grey when it no longer holds the
        // selected position.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        textView.setText(data.get(position));
        if (position == selectPosition) {
            textView.setTextColor(Color.parseColor("#ff8a00"));
        } else {
            textView.setTextColor(Color.parseColor("#333333"));
        }
        return textView;
    }
}
