/*
 * Shows and edits a per-account recharge cap inside the account screen. When the view is built it
 * inflates its layout by resource name and starts GetRechargeLimit to load the allowed caps. When
 * that result arrives, the view builds limitList and the ListDialog that picks from it. A pick or
 * a custom entry stores the value in rechargeLimit and updates the label through setCurrentLimit.
 * The post button or cancelRechargeLimit then runs SetRechargeLimit, which on a zero code writes
 * the value into the session and pops the view, while isPosting blocks a second submit during the
 * first.
 */
package com.evlenor.platform.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.ui.dialog.ListDialog;
import com.evlenor.platform.ui.dialog.SetLimitDialog;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeLimitView extends BaseAccountView implements View.OnClickListener
{
    /**
     * Any list entry containing this text opens the custom amount dialog instead of being taken as
     * a value.
     */
    private static final String LIMIT_USER_DEFINED = "自定义";
    /**
     * Display text for the server value -1; picking an entry containing it stores -1 for
     * submission.
     */
    private static final String LIMIT_NOLIMIT = "不限额";
    private Button postView;
    private RelativeLayout rl_money;
    private RelativeLayout rl_switch;
    private TextView gowan_sp_money;
    private ImageButton ibSwitch;
    private LinearLayout ll_post;
    /**
     * Value to submit, as a decimal string where -1 means no cap; it stays null until a choice is
     * made, so the post button rejects it.
     */
    private String rechargeLimit;
    /**
     * Set just before SetRechargeLimit starts and cleared in its onPostExecute, so repeat taps or
     * cancel calls are ignored in between.
     */
    private boolean isPosting;
    /**
     * True while the post row and amount row are shown; cancelRechargeLimit submits no cap only
     * when this is false.
     */
    private boolean isStateOn;
    public boolean isShowing;
    private Drawable drOn;
    private Drawable drOff;
    private ListDialog listDialog;
    /**
     * Null until GetRechargeLimit succeeds, and listDialog is built at the same point, so rl_money
     * taps do nothing before then.
     */
    private List<String> limitList = null;
    SetLimitDialog setLimitDialog;

    public RechargeLimitView(Context context)
    {
        super(context);
        init(context);
    }

    public RechargeLimitView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public RechargeLimitView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // Layout and view ids are resolved by name through getIdentifier, so each name used here
        // must exist in the app's own package.
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("gowan_recharge_limit", "layout", getContext().getPackageName()), this);
        postView = findViewById(getResources().getIdentifier("gowan_btn_post", "id", getContext().getPackageName()));
        rl_money = findViewById(getResources().getIdentifier("gowan_rl_money", "id", getContext().getPackageName()));
        rl_switch = findViewById(getResources().getIdentifier("gowan_rl_switch", "id", getContext().getPackageName()));
        gowan_sp_money = findViewById(getResources().getIdentifier("gowan_sp_money", "id", getContext().getPackageName()));
        ibSwitch = findViewById(getResources().getIdentifier("gowan_ib_switch", "id", getContext().getPackageName()));
        ll_post = findViewById(getResources().getIdentifier("gowan_ll_post", "id", getContext().getPackageName()));

        postView.setOnClickListener(this);
        ibSwitch.setOnClickListener(this);
        rl_money.setOnClickListener(this);
        rl_switch.setOnClickListener(this);
        gowan_sp_money.setText("");
        drOn = context.getResources().getDrawable(getResources().getIdentifier("gowan_voice_on", "drawable", getContext().getPackageName()));
        drOff = context.getResources().getDrawable(getResources().getIdentifier("gowan_voice_off", "drawable", getContext().getPackageName()));
        isStateOn = false;
        isShowing = true;
        // Passing false shows the controls and sets isStateOn back to true, overriding the false
        // set just above.
        refreshSwitchView(false);

        // The fetch runs asynchronously, so limitList and listDialog stay null until its
        // onPostExecute.
        new GetRechargeLimit().execute();
    }

    private void initLimitListDialog()
    {
        // Called from GetRechargeLimit only after limitList has been filled.
        listDialog = new ListDialog(accountActivity);
        listDialog.setData(limitList);
        listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listDialog.hide();
                LoggerUtil.d(limitList.get(position));
                listDialog.setSelectPosition(position);
                // Matching is by substring, so both the plain custom entry and the custom-amount
                // text added by showLimitDialog reopen the input dialog.
                if (limitList.get(position).contains(LIMIT_USER_DEFINED)) {
                    showLimitDialog();
                } else {
                    // For a plain number such as 100 the entry text is the value; non-numeric
                    // entries such as the current-limit header are stored too but fail the parse
                    // check in onClick and are not submitted.
                    rechargeLimit = limitList.get(position);
                    if (limitList.get(position).contains(LIMIT_NOLIMIT))
                    {
                        // -1 is the same value GetRechargeLimit maps to the no-cap label.
                        rechargeLimit = "-1";
                    }
                    setCurrentLimit(limitList.get(position));
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if (v == postView)
        {
            if (isPosting)
            {
                return;
            }
            try
            {
                // Only a value that parses as an int is sent; null (nothing chosen) or other text
                // makes parseInt throw and shows a prompt instead.
                Integer.parseInt(rechargeLimit);
            }
            catch (Exception e)
            {
                ToastUtil.getToastUtil().showToast("请选择额度");
                return;
            }
            isPosting = true;
            new SetRechargeLimit().execute();
        }
        else if (rl_money == v)
        {
            // listDialog exists only after the limit list has loaded.
            if (listDialog != null)
            {
                listDialog.show();
            }
        }
        else if (v == rl_switch || v == ibSwitch)
        {
            // Makes the same state changes as refreshSwitchView, so the two must stay in step.
            if (isStateOn)
            {
                ibSwitch.setImageDrawable(drOff);
                ll_post.setVisibility(View.GONE);
                rl_money.setVisibility(View.GONE);
                isStateOn = false;
            }
            else
            {
                ibSwitch.setImageDrawable(drOn);
                ll_post.setVisibility(View.VISIBLE);
                rl_money.setVisibility(View.VISIBLE);
                isStateOn = true;
            }
        }
    }

    /**
     * isOff true hides the post and amount rows and marks the switch off; false shows them and
     * marks it on.
     */
    private void refreshSwitchView(boolean isOff)
    {
        if (isOff)
        {
            ibSwitch.setImageDrawable(drOff);
            ll_post.setVisibility(View.GONE);
            rl_money.setVisibility(View.GONE);
            isStateOn = false;
        }
        else
        {
            ibSwitch.setImageDrawable(drOn);
            ll_post.setVisibility(View.VISIBLE);
            rl_money.setVisibility(View.VISIBLE);
            isStateOn = true;
        }
    }

    /**
     * Marks the view as no longer showing; if the switch is off, it submits -1 (no cap) through
     * SetRechargeLimit under the same isPosting guard as the post button.
     */
    public void cancelRechargeLimit()
    {
        isShowing = false;
        if (!isStateOn)
        {
            rechargeLimit = "-1";
            if (isPosting)
            {
                return;
            }
            try
            {
                Integer.parseInt(rechargeLimit);
            }
            catch (Exception e)
            {
                ToastUtil.getToastUtil().showToast("请选择额度");
                return;
            }
            isPosting = true;
            new SetRechargeLimit().execute();
        }
    }

    /**
     * Loads the selectable caps as a JSON array of strings, then on the UI thread turns them into
     * limitList and builds the picker.
     */
    class GetRechargeLimit extends AsyncTask<Integer, Void, String>
    {


        @Override
        protected String doInBackground(Integer... params)
        {
            String result = null;

            result = ApiClientAccount.getInstance(getContext()).parseJsonData(result);

            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result == null)
            {
                ToastUtil.getToastUtil().showToast("获取限额出错");
            }
            else
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(result);
                    limitList = new ArrayList<String>();
                    // Each element is kept as its string except -1, which becomes the no-cap
                    // label; for example ["100","-1"] yields 100 and the no-cap label.
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        String limit = jsonArray.getString(i);
                        if (limit.equals("-1"))
                        {
                            limitList.add(LIMIT_NOLIMIT);
                        }
                        else
                        {
                            limitList.add(limit);
                        }
                    }
                    // A non-zero session chargeLimit puts a current-limit header at index 0, and 0
                    // adds none; SetRechargeLimit later rewrites the header by checking that
                    // position.
                    if (SessionManager.getInstance().getSession().chargeLimit != 0) {
                        if (SessionManager.getInstance().getSession().chargeLimit == -1) {
                            limitList.add(0, "当前额度：" + LIMIT_NOLIMIT);
                        }else {
                            limitList.add(0, "当前额度：" + SessionManager.getInstance().getSession().chargeLimit);
                        }
                    }
                    // The custom entry goes last, and showLimitDialog removes the last element
                    // expecting it to be this entry or its replacement.
                    limitList.add(LIMIT_USER_DEFINED);
                    // Shows the session cap: 0 gives the not-set text, -1 the no-cap text, any
                    // other number the current-limit text.
                    setCurrentLimit("" + SessionManager.getInstance().getSession().chargeLimit);
                    initLimitListDialog();
                }
                catch (JSONException e)
                {
                    // On a parse error limitList may be partly filled, but listDialog is not
                    // built, so the amount row stays inert.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Submits rechargeLimit behind a progress dialog; a non-null JSON result whose code is 0
     * counts as success.
     */
    class SetRechargeLimit extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // loadDialog is an inherited field; onPostExecute dismisses it.
            loadDialog = DialogHelper.showProgress(getContext(), "", false);
            loadDialog.show();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            String result = null;
            try
            {
                LoggerUtil.d("额度：" + rechargeLimit);
            }
            catch (NumberFormatException e)
            {
                result = null;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Cleared first so that every outcome, including the JSON error path below, permits
            // another submit.
            isPosting = false;
            if (loadDialog != null)
            {
                loadDialog.dismiss();
            }
            if (result == null)
            {
                showRechargeLimitErr();
            }
            else
            {
                try
                {
                    JSONObject jsonObj = new JSONObject(result);
                    int errcode = jsonObj.getInt("code");
                    if (errcode != 0)
                    {
                        showRechargeLimitErr();
                    }
                    else
                    {
                        //修改当前信息
                        if (SessionManager.getInstance().getSession() != null) {
                            // rechargeLimit passed an int parse in onClick or cancelRechargeLimit
                            // before this task started.
                            SessionManager.getInstance().getSession().chargeLimit = Integer.parseInt(rechargeLimit);
                            // The header is rewritten only when index 0 holds one; for example,
                            // after submitting 200 it becomes the current-limit text followed by
                            // 200.
                            if (limitList.size() > 0 && limitList.get(0).contains("当前额度")) {
                                String currentLimitText = "当前额度：" + SessionManager.getInstance().getSession().chargeLimit;
                                limitList.remove(0);
                                limitList.add(0, currentLimitText);
                            }
                        }
                        showRechargeLimitOk(new HintDialogCallback() {
                            @Override
                            public void dismiss()
                            {
                                // Closing the success hint leaves this screen by popping it from
                                // the activity's view stack.
                                accountActivity.popViewFromStack();
                            }
                        });
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the input dialog once and reuses it. Confirming takes the typed text as
     * rechargeLimit, and empty text only shows a prompt. Otherwise the last list element is
     * replaced with a custom-amount entry. For example, typing 500 turns the last entry into the
     * custom-amount text followed by 500, which still contains the custom marker and so reopens
     * this dialog when picked.
     */
    public void showLimitDialog()
    {
        LoggerUtil.d("showLimitDialog");
        if (setLimitDialog == null) {
            setLimitDialog = new SetLimitDialog(getContext());
            setLimitDialog.setTitle("请输入额度");
            setLimitDialog.setAction("确定");
            setLimitDialog.setActionClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    rechargeLimit = setLimitDialog.getLimit();
                    if (TextUtils.isEmpty(rechargeLimit)) {
                        ToastUtil.getToastUtil().showToast("请输入额度");
                    } else {
                        setLimitDialog.hide();
                        limitList.remove(limitList.size() - 1);
                        limitList.add("自定义额度：" + rechargeLimit);
                        setCurrentLimit(rechargeLimit);
                    }
                }
            });
        }
        setLimitDialog.show();
    }

    /**
     * A number below 0 shows the no-cap text, 0 the not-set text, and anything else the
     * current-limit text with the number. Non-numeric text is shown as given, except the bare
     * no-cap label, which gets the current-limit prefix.
     */
    private void setCurrentLimit(String limitText) {
        if (gowan_sp_money != null) {
            try {
                int limit = Integer.parseInt(limitText);
                if (limit < 0) {
                    gowan_sp_money.setText("当前额度：" + LIMIT_NOLIMIT);
                } else if (limit == 0) {
                    gowan_sp_money.setText("未设置");
                } else {
                    gowan_sp_money.setText("当前额度：" + limit);
                }
            } catch (Exception e) {
                if (limitText.equals(LIMIT_NOLIMIT)) {
                    gowan_sp_money.setText("当前额度：" + LIMIT_NOLIMIT);
                } else {
                    gowan_sp_money.setText(limitText);
                }
            }
        }
    }
}
