/*
 * Drives the account center menu list: each row's label and icon come from a map, and a tap
 * anywhere on the row runs ItemClick. ItemClick picks a sub-view by row position, sets
 * AccountActivity's title text and pushes that view onto the activity's view stack. The sub-views
 * are created lazily and kept for reuse, except the password view, which is rebuilt on each tap.
 * The second row's label depends on whether the current session has a phone number, and the same
 * check decides the title when that row opens.
 */
package com.evlenor.platform.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.BindPhoneView;
import com.evlenor.platform.ui.GameCenterView;
import com.evlenor.platform.ui.LoginDeviceView;
import com.evlenor.platform.ui.PasswordAmendView;
import com.evlenor.platform.ui.RealNameView;
import com.evlenor.platform.ui.RechargeLimitView;
import com.evlenor.platform.ui.accountview.CustomerView;
import com.evlenor.utils.futils.LoggerUtil;

import java.util.List;
import java.util.Map;

public class AccountCenterAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater layoutInflater;
    /**
     * Each map's key is the row label and its value the name of a drawable resource; getView walks
     * all entries, so with several entries the last one shown wins.
     */
    List<Map<String, String>> data;
    private AccountActivity mAccountActivity;
    private RealNameView realNameView;
    private CustomerView customerView;
    private PasswordAmendView passwordView;
    private LoginDeviceView deviceView;
    public RechargeLimitView rechargeLimitView;
    private BindPhoneView bindPhoneView;
    private GameCenterView gameCenterView;
    public boolean isShowEmailView;

    public AccountCenterAdapter(Context context, List<Map<String, String>> list,
            AccountActivity accountActivity) {
        mContext = context;
        data = list;
        layoutInflater = LayoutInflater.from(context);
        mAccountActivity = accountActivity;
    }

    @Override
    public int getCount() {
        return data.size();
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
        Map<String, String> map = data.get(position);
        Item item;
        View view = convertView;
        // A new row inflates the layout once and keeps its views in an Item tag; a recycled row
        // reuses that tag and skips the id lookups.
        if (view == null) {
            item = new Item();
            // 获得适配器中指定的布局
            view = layoutInflater.inflate(mContext.getResources()
                    .getIdentifier("gowan_account_page_item", "layout",
                            mContext.getPackageName()), null);
            item.itemNameView = view
                    .findViewById(mContext.getResources().getIdentifier(
                            "gowan_tv_item_name", "id",
                            mContext.getPackageName()));
            item.iconView = view.findViewById(mContext
                    .getResources()
                    .getIdentifier("gowan_icon", "id", mContext.getPackageName()));
            item.itemParent = view
                    .findViewById(mContext.getResources().getIdentifier(
                            "gowan_item_parent", "id", mContext.getPackageName()));
            view.setTag(item);
        } else {
            item = (Item) view.getTag();
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            item.itemNameView.setText(entry.getKey());
            item.iconView.setImageResource(mContext.getResources()
                    .getIdentifier(entry.getValue(), "drawable",
                            mContext.getPackageName()));
            // Position 1, the second row, is relabelled bind or unbind from the session phone;
            // this needs a current session and matches the title that gotoBindPhone sets.
            if(position == 1) {
                if(TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)) {
                    item.itemNameView.setText("绑定手机");
                } else {
                    item.itemNameView.setText("解绑手机");
                }
            }

            // Listeners are rebuilt on every bind so a recycled row reports its current position,
            // not the one it was first created for.
            item.itemNameView.setOnClickListener(new ItemClick(position));
            item.iconView.setOnClickListener(new ItemClick(position));
            item.itemParent.setOnClickListener(new ItemClick(position));
        }
        return view;
    }

    private void gotoBindPhone() {
        if(TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)) {
            mAccountActivity.accountTitle.setText("绑定手机");
        } else {
            mAccountActivity.accountTitle.setText("解绑手机");
        }
        mAccountActivity.pushView2Stack(initBindPhoneView());
    }

    /**
     * Only the first call's tipMsg is used; later calls return the cached view unchanged.
     */
    private View initRealNameView(String tipMsg) {
        if (realNameView == null) {
            realNameView = new RealNameView(mContext, mAccountActivity, tipMsg);
        }
        return realNameView;
    }

    private View initCustomerView() {
        if (customerView == null) {
            customerView = new CustomerView(mContext);
        }
        return customerView;
    }

    /**
     * Rebuilt on every tap, so no entered input survives between visits.
     */
    private View initPasswordCheckPhoneView() {
        passwordView = new PasswordAmendView(mContext, mAccountActivity);
        return passwordView;
    }

    /**
     * The view is cached, but refreshBindStatus runs on every visit so it reflects the current
     * phone state.
     */
    private View initBindPhoneView() {
        if (bindPhoneView == null) {
            bindPhoneView = new BindPhoneView(mContext, mAccountActivity);
        }
        bindPhoneView.refreshBindStatus();
        return bindPhoneView;
    }

    class Item {
        ImageView iconView;
        TextView itemNameView;
        LinearLayout itemParent;
    }

    /**
     * Maps a tapped row to its sub-view, e.g. position 2 becomes case 3, real-name verification.
     */
    class ItemClick implements View.OnClickListener {
        int position;

        public ItemClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            LoggerUtil.d("position:" + position);
            // list positions are 0-based, cases are 1-based
            switch (position + 1) {
                case 1:
                    // do what you want to modify password
                    mAccountActivity.accountTitle.setText("修改密码");
                    mAccountActivity.pushView2Stack(initPasswordCheckPhoneView());
                    break;
                case 2:
                    // do what you want to bind phone number
                    gotoBindPhone();
                    break;
                case 3:
                    // go to real
                    mAccountActivity.accountTitle.setText("实名认证");
                    mAccountActivity.pushView2Stack(initRealNameView(null));
                    break;
                case 4:
                    // 客服中心
                    mAccountActivity.accountTitle.setText("客服中心");
                    mAccountActivity.pushView2Stack(initCustomerView());
                    break;
                // Rows from position 4 onward do nothing when tapped.
                default:
                    break;
            }
        }
    }
}
