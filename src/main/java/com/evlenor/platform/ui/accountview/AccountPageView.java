/*
 * Builds the account center page from the current session: it shows the user name, ID and a masked
 * phone number, and fills a grid with four entries whose names and icon resource names sit in two
 * parallel arrays. Long presses copy the name or ID to the clipboard, or show a toast of
 * identifier values when the picture is pressed. refreshView redraws the phone line and the grid
 * after the session changes. The goto methods push lazily built subviews onto the activity's view
 * stack. setActivity must run before any long press on the name or ID and before any goto method,
 * since only setActivity assigns the activity they use.
 */
package com.evlenor.platform.ui.accountview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.adapter.AccountCenterAdapter;
import com.evlenor.common.api.module.fromid.ReadFromIdApi;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.BaseAccountView;
import com.evlenor.platform.ui.PasswordAmendView;
import com.evlenor.platform.ui.RealNameView;
import com.evlenor.platform.ui.RechargeLimitView;
import com.evlenor.platform.ui.UserInfoUpdateView;
import com.evlenor.utils.RefInvoke;
import com.evlenor.utils.device.DeviceUtils;
import com.evlenor.utils.storage.SpUtils;
import com.evlenor.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户信息页面View
 */

public class AccountPageView extends BaseAccountView implements View.OnClickListener {

    /**
     * Parallel to itemIcons: entry i of one goes with entry i of the other, and initItemsData
     * fills both.
     */
    private String[] itemNames = null;
    private String[] itemIcons = null;

    public AccountCenterAdapter accountCenterAdapter;

    private Map<Integer, TextView> mapItemName = null;    // 条目对应的 信息文本视图view

    /**
     * Each map holds a single entry, from item name to icon resource name, with one map per grid
     * cell in display order.
     */
    private List<Map<String, String>> adapterList = new ArrayList<Map<String, String>>();

    //  各个条目子View
    public UserInfoUpdateView infoUpdateView;

    public RechargeLimitView rechargeLimitView;

    private PasswordAmendView passwordView;
    private RealNameView realNameView;

    private AccountActivity accountActivity;

    private TextView gowan_tv_phone;

    public boolean isSubView;

    public AccountPageView(Context context, AttributeSet attrs, AccountActivity accountActivity) {
        super(context, attrs);
        init(context, accountActivity);
    }

    public AccountPageView(Context context, AttributeSet attrs, int defStyle, AccountActivity accountActivity) {
        super(context, attrs, defStyle);
        init(context, accountActivity);
    }

    public AccountPageView(Context context, AccountActivity accountActivity) {
        super(context);
        init(context, accountActivity);
    }

    private void init(final Context context, AccountActivity activity) {
        // The layout and view ids are resolved by name at run time, and the inflated layout is
        // attached with this view as its parent.
        LayoutInflater.from(context).inflate(getResources().getIdentifier("gowan_account_page", "layout",
                context.getPackageName()), this);

        TextView tv_gowan_account = findViewById(getResources().getIdentifier("gowan_tv_account", "id",
                context.getPackageName()));
        gowan_tv_phone = findViewById(getResources().getIdentifier("gowan_tv_phone", "id",
                context.getPackageName()));
        TextView tv_gowan_id = findViewById(getResources().getIdentifier("gowan_tv_id", "id",
                context.getPackageName()));
        ImageView iv_pic = findViewById(getResources().getIdentifier("gowan_cat", "id",
                context.getPackageName()));
        GridView gridView = findViewById(getResources().getIdentifier("gowan_item_layout", "id",
                context.getPackageName()));
        // Returning false leaves the long press unconsumed, so it is not marked as handled.
        iv_pic.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                String utma = DeviceUtils.getUtma(context);
                String utmaStr = "utma：" + utma;

                // getRealFromId is called by reflection with the context as its one argument, and
                // whatever it returns is concatenated into the toast, where a null shows as the
                // text null.
                Object realFromId = RefInvoke.invokeStaticMethod("com.evlenor.common.api.module.fromid.ReadFromIdApi",
                    "getRealFromId",
                    Context.class,
                    context);

                // Besides the reflective id, the toast shows the configured package id, the utma
                // value and the stored OAID.
                ToastUtil.getToastUtil().showToast("当前账号绑定的动态融合包id为：" + realFromId + " 固定包id：" + ReadFromIdApi.getConfigFromId(context) + " "
                    + utmaStr + " " + SpUtils.getStringValue(context, SpUtils.KEY_OAID));
                return false;
            }
        });
        tv_gowan_account.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String copyStr = SessionManager.getInstance().getSession().userName;
                // This reads the accountActivity field, not the activity passed to init, and that
                // field stays null until setActivity runs.
                ClipboardManager clipboard = (ClipboardManager) accountActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label",
                        copyStr);
                clipboard.setPrimaryClip(clip);

                ToastUtil.getToastUtil().showToast("已复制到剪贴板");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        tv_gowan_id.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Appending an empty string turns sessionId into text, whatever its type.
                String copyStr = SessionManager.getInstance().getSession().sessionId + "";
                ClipboardManager clipboard = (ClipboardManager) accountActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label",
                        copyStr);
                clipboard.setPrimaryClip(clip);

                ToastUtil.getToastUtil().showToast("已复制到剪贴板");
                return true;
            }
        });

        // An empty or null phone hides the line, and a phone that is not exactly 11 characters is
        // hidden by the inner branch.
        if (TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)) {
            gowan_tv_phone.setVisibility(View.GONE);
        } else {
            String phone = SessionManager.getInstance().getSession().phone;

            if (phone != null && phone.length() == 11) {
                // 提取前三位和后四位
                String prefix = phone.substring(0, 3);
                // On 11 characters, substring(7) keeps indices 7 to 10, the last four, so for
                // example 12345678901 becomes 123****8901.
                String suffix = phone.substring(7);

                // 构造带星号的字符串
                String maskedPhone = prefix + "****" + suffix;
                gowan_tv_phone.setText("认证手机：" + maskedPhone);
            } else {
                gowan_tv_phone.setVisibility(View.GONE);
            }
        }

        tv_gowan_account.setText("账号：" + SessionManager.getInstance().getSession().userName);
        tv_gowan_id.setText("ID：" + SessionManager.getInstance().getSession().sessionId);

        initItemsData();

        // itemIcons must be at least as long as itemNames, because both arrays are read at index
        // i.
        for (int i = 0; i < itemNames.length; i++) {

            Map<String, String> itemMap = new HashMap<String, String>();
            itemMap.put(itemNames[i], itemIcons[i]);
            adapterList.add(itemMap);

            // Every adapter built here shares adapterList, so the one left after the loop sees all
            // four entries.
            gridView.setAdapter(accountCenterAdapter = new AccountCenterAdapter(context, adapterList, activity));
        }
    }

    /**
     * Repeats init's phone logic, but it also sets the line visible because an earlier pass may
     * have hidden it. accountCenterAdapter must already exist, so init must have built the grid
     * first.
     */
    @Override
    public void refreshView() {
        if (TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)) {
            gowan_tv_phone.setVisibility(View.GONE);
        } else {
            String phone = SessionManager.getInstance().getSession().phone;

            if (phone != null && phone.length() == 11) {
                // 提取前三位和后四位
                String prefix = phone.substring(0, 3);
                String suffix = phone.substring(7);

                // 构造带星号的字符串
                String maskedPhone = prefix + "****" + suffix;
                gowan_tv_phone.setVisibility(View.VISIBLE);
                gowan_tv_phone.setText("认证手机：" + maskedPhone);
            } else {
                gowan_tv_phone.setVisibility(View.GONE);
            }
        }

        // The grid redraws from the existing adapterList, whose entries are not rebuilt here.
        accountCenterAdapter.notifyDataSetChanged();
    }

    private void initItemsData() {
        itemNames = new String[] {

                "修改密码", "绑定手机", "实名认证", "客服中心"
        };

        itemIcons = new String[] {
                "gowan_icon_updatepwd", "gowan_icon_bind_phone", "gowan_icon_real_name", "gowan_icon_service"
        };

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each init helper builds its view once and returns the same instance afterwards, so a view
     * keeps its state between pushes.
     */
    private View initPasswordCheckPhoneView() {
        if (passwordView == null) {
            passwordView = new PasswordAmendView(getContext(), accountActivity);
        }
        return passwordView;
    }

    /**
     * extend is passed only when the view is first built, so later calls with another value still
     * get that first view.
     */
    private View initRealNameView(String extend) {
        if (realNameView == null) {
            realNameView = new RealNameView(getContext(), accountActivity, extend);
        }
        return realNameView;
    }

    private View initRechargeLimitView() {
        if (rechargeLimitView == null) {
            rechargeLimitView = new RechargeLimitView(getContext());
        }
        return rechargeLimitView;
    }

    public void gotoRealNameView(String source) {
        accountActivity.pushView2Stack(initRealNameView(source));
    }

    public void gotoRechargeLimitView() {
        // A chargeLimitViewCfg of 0 makes this call do nothing.
        if(SessionManager.getInstance().getSession().chargeLimitViewCfg != 0) {
            accountActivity.pushView2Stack(initRechargeLimitView());
        }
    }

    public void gotoUpdatePWD() {
        accountActivity.pushView2Stack(initPasswordCheckPhoneView());
    }

    @Override
    public void setActivity(AccountActivity accountActivity) {
        this.accountActivity = accountActivity;
    }
}
