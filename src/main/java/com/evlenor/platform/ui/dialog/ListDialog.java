/*
 * Shows a list of strings in a themed dialog through a ListDialogAdapter given a list the dialog
 * owns. setData appends to that list and creates the adapter on its first call. setSelectPosition
 * marks a row through the adapter. show is skipped for a finishing or destroyed Activity, and
 * exceptions in show and dismiss are logged.
 */
package com.evlenor.platform.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlenor.platform.adapter.ListDialogAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {

    private Context mContext;
    private ListView listView;
    private ListDialogAdapter adapter;

    /**
     * Created on the first setData and kept afterwards, and this same list is what the adapter
     * receives.
     */
    private List<String> datas = null;

    private int selectPosition = -1;

    public ListDialog(Context context) {
        super(context, context.getResources().getIdentifier("gowan_gift_dialog", "style",
                context.getPackageName()));
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setContentView(context.getResources().getIdentifier("gowan_dialog_list", "layout",
                context.getPackageName()));

        listView = findViewById(context.getResources().getIdentifier("listview", "id",
                getContext().getPackageName()));
    }

    /**
     * Calls add to the stored items instead of replacing them, so setData with [A, B] then with
     * [C] leaves A, B, C in datas. A null argument adds nothing, but on the first call it still
     * creates the list and adapter.
     */
    public void setData(List<String> data) {
        if (datas == null) {
            this.datas = new ArrayList<String>();
        }
        if (data != null) {
            datas.addAll(data);
        }

        // Only the first call creates the adapter and binds it to the list view, and later calls
        // only grow datas.
        if (adapter == null) {
            adapter = new ListDialogAdapter(mContext, datas);
            listView.setAdapter(adapter);
        }
    }

    // 通知adapter更新
    public void notifyDataSetChanged() {
        // Does nothing before the first setData.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        listView.setOnItemClickListener(itemClickListener);
    }

    // 设置选中项 索引
    public void setSelectPosition(int position) {
        // Needs setData to have run first, because adapter is null until then.
        selectPosition = position;
        adapter.setSelectPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * The first Activity in the wrapper chain decides the result, and with no Activity show
     * proceeds.
     */
    private boolean isActivityValidForDialog() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return !activity.isDestroyed() && !activity.isFinishing();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return true;
    }

    @Override
    public void show() {
        try {
            if (!isActivityValidForDialog()) {
                Log.e("DialogSafe", "show dialog failed: Activity is invalid");
                return;
            }
            super.show();
        } catch (Exception e) {
            Log.e("DialogSafe", "show dialog exception", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Not checked against the Activity: a finishing one must still remove its window.
            super.dismiss();
        } catch (Exception e) {
            Log.e("DialogSafe", "dismiss dialog exception", e);
        }
    }

}
