/*
 * Shows the signed-in user's real-name status and masked phone number and opens the real-name and
 * phone-binding screens. initUserInfo reads these from the SessionManager session into string
 * fields, and initText copies them into the inflated layout. RefreshView repeats both steps to
 * pick up session changes. The constructor taking an AccountActivity is the only one that sets
 * mAccountActivity, which the row clicks use for titles and navigation.
 */
package com.evlenor.platform.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.verify.VerifyEmailUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserInfoUpdateView extends BaseAccountView implements View.OnClickListener
{
    private Button updateView;
    private TextView tvRealname;
    private TextView tvPhone;
    private LinearLayout realName;
    private LinearLayout bindPhone;
    private DatePickerDialog datePickerDialog;

    private boolean isSending;
    private AccountActivity mAccountActivity;


    /**
     * Holds a name that getPickerViewText returns as its display text.
     */
    class Zone
    {
        String name;

        public String getPickerViewText()
        {
            return name;
        }
    }

    public UserInfoUpdateView(Context context)
    {
        super(context);
        init(context, null);
    }

    public UserInfoUpdateView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, null);
    }

    public UserInfoUpdateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, null);

    }

    public UserInfoUpdateView(Context context, AccountActivity accountActivity)
    {
        super(context);
        init(context,accountActivity);
    }

    int color = 0;
    String phoneNumber = null;
    String realNameStatus = null;
    String email = null;

    /**
     * A realNameStatus of 0 means not verified, and any other value counts as verified.
     */
    private void initUserInfo()
    {
        if (SessionManager.getInstance().getSession().realNameStatus == 0)
        {
            realNameStatus = "未实名";
        }
        else
        {
            realNameStatus = "已实名";
        }
        if (!TextUtils.isEmpty(SessionManager.getInstance().getSession().phone))
        {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(SessionManager.getInstance().getSession().phone);
            // Masks the characters at positions 3 to 6, so 12345678901 becomes 123****8901; the
            // phone needs at least 3 characters, and one of 3 to 6 characters ends in the mask.
            stringBuilder.replace(3, 7, "****");
            phoneNumber = stringBuilder.toString();
        }
        else
        {
            phoneNumber = "未绑定手机号";
        }
        if (!TextUtils.isEmpty(SessionManager.getInstance().getSession().email))
        {
            email = VerifyEmailUtil.getDisplayEmail(SessionManager.getInstance().getSession().email);
        }
        else
        {
            email = "未绑定邮箱";
        }
    }

    private void init(Context context, AccountActivity accountActivity)
    {
        // Session values are read before inflation so that initText can show them as soon as the
        // views are found.
        initUserInfo();
        mAccountActivity = accountActivity;
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("gowan_userinfo_update", "layout", getContext().getPackageName()), this);
        updateView = findViewById(getResources().getIdentifier("gowan_update", "id", getContext().getPackageName()));
        tvRealname = findViewById(getResources().getIdentifier("gowan_tv_realname", "id", getContext().getPackageName()));
        tvPhone = findViewById(getResources().getIdentifier("gowan_tv_phone", "id", getContext().getPackageName()));
        realName = findViewById(getResources().getIdentifier("gowan_userinfo_realname", "id", getContext().getPackageName()));
        bindPhone = findViewById(getResources().getIdentifier("gowan_userinfo_bindphone", "id", getContext().getPackageName()));
        updateView.setOnClickListener(this);
        realName.setOnClickListener(this);
        bindPhone.setOnClickListener(this);

        initText();
    }


    private void initText()
    {
        if (realNameStatus != null)
        {
            tvRealname.setText(realNameStatus);
        }
        if (phoneNumber != null)
        {
            tvPhone.setText(phoneNumber);
        }
    }

    /**
     * Returns true only when the date is strictly before the current moment, so a later time today
     * counts as not earlier.
     */
    private boolean checkDate(Date date)
    {
        Date nowdate = new Date();
        boolean flag = date.before(nowdate);
        if (flag)
        {
            LoggerUtil.d("早于今天");
            return true;
        }
        LoggerUtil.d("晚于今天");
        return false;
    }

    @Override
    public void onClick(View v)
    {
        if (v == updateView)
        {
            if (isSending)
            {
                return;
            }
            isSending = true;
        }
        else if(v == realName){
            mAccountActivity.accountTitle.setText("实名认证");
            mAccountActivity.pushView2Stack(new RealNameView(getContext(), accountActivity, null));
        }
        else if(v == bindPhone){
            // The title depends on whether the session already has a phone (unbind title if so,
            // bind title otherwise), and the same BindPhoneView is pushed either way.
            if(!TextUtils.isEmpty(SessionManager.getInstance().getSession().phone)){
                mAccountActivity.accountTitle.setText("解绑手机");
            }else{
                mAccountActivity.accountTitle.setText("绑定手机");
            }
            mAccountActivity.pushView2Stack(new BindPhoneView(getContext(), mAccountActivity));
        }
    }

    /**
     * Re-reads the session and rewrites both labels so that changes made by the pushed screens can
     * be shown.
     */
    public void RefreshView(){
        initUserInfo();
        tvRealname.setText(realNameStatus);
        tvPhone.setText(phoneNumber);
    }

    public String getTime(Date date)
    {
        // Builds a new formatter on each call, using the yyyy-MM-dd pattern and the default
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
