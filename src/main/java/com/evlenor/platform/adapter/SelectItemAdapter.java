/*
 * Backs the login account dropdown from a list of cached users, showing at most four of them. Each
 * row shows the user name, with a masked phone number appended when an 11-digit phone is stored.
 * The clear icon opens a confirm dialog; on confirm the user is deleted from the UserFileUtil
 * store and the list, the rows refresh, and the listener gets the removed user name.
 */
package com.evlenor.platform.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.platform.entry.UserInfoInCache;
import com.evlenor.platform.util.UserFileUtil;
import com.evlenor.utils.callback.Callback1;
import com.evlenor.utils.ui.DialogUtil;
import com.evlenor.utils.ui.ResUtils;

import java.util.List;

public class SelectItemAdapter extends BaseAdapter {

    /**
     * Holds a row's views in the row tag so recycled rows skip the id lookups.
     */
    class ViewHolder {
        ImageView clearAccount;
        TextView username;

    }

    private Activity context = null;
    private List<UserInfoInCache> list = null;
    /**
     * Told the deleted user name after removal so the caller can react, for example when the
     * current account was removed.
     */
    private OnDeleteCurrentAccountListener mOnDeleteCurrentAccountListener;

    public SelectItemAdapter(Activity context, List<UserInfoInCache> list,OnDeleteCurrentAccountListener onDeleteCurrentAccountListener) {
        super();
        this.context = context;
        this.list = list;
        mOnDeleteCurrentAccountListener = onDeleteCurrentAccountListener;
    }

    @Override
    public int getCount() {
        if (list == null) return 0;
        // Caps the visible rows at four: with 6 cached users 4 rows show, while the list still
        // holds all 6.
        if (list.size() > 4) {
            return 4;
        } else {
            return list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final UserInfoInCache user = list.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    ResUtils.getResId(context, "layout", "gowan_login_select_item"), null);
            viewHolder = new ViewHolder();
            viewHolder.clearAccount = convertView.findViewById(ResUtils.getResId(context, "id", "gowan_login_select_account_clear"));
            viewHolder.username = convertView
                    .findViewById(ResUtils.getResId(context, "id", "gowan_login_select_account_username"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Keeps the first 3 and last 4 digits and replaces the middle 4 with asterisks; phones of
        // any other length are not shown at all.
        String userNameStr = user.getUserName();
        if (!TextUtils.isEmpty(user.getPhone())) {
            String phone = user.getPhone();
            if (phone != null && phone.length() == 11) {
                String firstThree = phone.substring(0, 3);
                String lastfour = phone.substring(7);
                phone = firstThree + "****" + lastfour;
                userNameStr = userNameStr + "(" + phone + ")";
            }
        }
        if(position == 0) {
            viewHolder.username.setText(userNameStr);
        } else {
            viewHolder.username.setText(userNameStr);
        }

        viewHolder.clearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里弹出确认删除视图,确认删除的话,再去删除
                DialogUtil.showDialogView(context, "是否删除帐号记录" + user.getUserName(), "确定", "取消", new Callback1<String>() {
                    @Override
                    public void onCallBack(String arg) {
                        // Only the confirm label passed as the first button text triggers
                        // deletion; any other answer leaves the record as it is.
                        if (arg.equals("确定")) {
                            // Deletes from storage before removing from the list, refreshes the
                            // rows so positions are bound again, then notifies the listener.
                            UserFileUtil.getInstance(context).deleteUser(list.get(position), context);
                            list.remove(position);
                            notifyDataSetChanged();
                            mOnDeleteCurrentAccountListener.onClick(user.getUserName());
                        }
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Gets the user name of a record the user has just confirmed for deletion.
     */
    public interface OnDeleteCurrentAccountListener{
        void onClick(String userName);
    }
}
