/*
 * Shows the real-name verification step of login: reads a name and an ID number, sends them
 * through ApiClientAccount.realName, and from the reply either finishes login or blocks the user
 * with a notice. Clicks reach the host by tagging a view with a LoginActivity operation constant
 * and passing it to the shared listener. The commit button is wired this way too, so addRealName
 * runs only when that listener calls it. The session from SessionManager supplies the real-name
 * config and the login JSON, and receives the verified age and status.
 */
package com.evlenor.platform.ui.stackview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evlenor.platform.LoginActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.utils.futils.LoggerUtil;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ResUtils;
import com.evlenor.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameView extends BaseStackView {
    private EditText realName;

    private EditText idNumber;

    private Button cancel;
    /**
     * Public and never assigned in this class, so the value sent to realName is whatever the
     * caller stored beforehand, or 0.
     */
    public int realNameType;
    /**
     * Copied from the session's loginRealNameCfg in initView; it decides what the cancel button
     * does.
     */
    public int realNameState;
    /**
     * Selects the login page that cancel returns to: 0 token, 1 account, 2 phone; any other value
     * leaves cancel without a tag.
     */
    public int loginPage;
    private View.OnClickListener listener;

    /**
     * The fields are set before initView because initView reads loginPage to tag the cancel
     * button.
     */
    public RealNameView(Activity context, View.OnClickListener listener, int loginPage) {
        super(context, "gowan_real_name_add");
        this.listener = listener;
        this.loginPage = loginPage;
        initView(context, listener);
    }

    private void initView(final Activity context, final View.OnClickListener listener) {
        realName = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_real_name_add_name"));
        idNumber = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_real_name_add_id_number"));
        Button addRealName = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_real_name_add_commit"));
        cancel = contentView.findViewById(ResUtils.getResId(context, "id", "gowan_real_name_add_cancel"));

        addRealName.setTag(LoginActivity.OPERATE_REAL_NAME_ADD);
        addRealName.setOnClickListener(listener);
        // This read assumes a session already exists when the view is built; addRealName checks
        // for that, but this line does not.
        realNameState = SessionManager.getInstance().getSession().loginRealNameCfg;
        // Configs 0 and 1 both send cancel back to a login page, config 2 lets the user skip
        // straight into the game, and any other value leaves cancel with no click listener at all;
        // e.g. config 1 with loginPage 2 tags cancel with OPERATE_JUMP_PHONE_LOGIN.
        if (realNameState == 1) {
            LoggerUtil.d("强制实名启用-暂不实名前往登录页面");
            // 取消按钮的跳转目标由 loginPage 决定
            if (loginPage == 0) {
                cancel.setTag(LoginActivity.OPERATE_JUMP_TOKEN_LOGIN);
            } else if (loginPage == 2) {
                cancel.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
            } else if (loginPage == 1) {
                cancel.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
            }
            cancel.setOnClickListener(listener);
        } else if (realNameState == 0) {
            LoggerUtil.d("强制实名启用-暂不实名前往登录页面");
            if (loginPage == 0) {
                cancel.setTag(LoginActivity.OPERATE_JUMP_TOKEN_LOGIN);
            } else if (loginPage == 2) {
                cancel.setTag(LoginActivity.OPERATE_JUMP_PHONE_LOGIN);
            } else if (loginPage == 1) {
                cancel.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_LOGIN);
            }
            cancel.setOnClickListener(listener);
        } else if (realNameState == 2) {
            LoggerUtil.d("强制实名关闭-暂不实名前往游戏");
            // Skipping verification finishes login with the login JSON already stored in the
            // session, the same call the success paths use.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyLoginSuccess2(context,SessionManager.getInstance().getSession().loginJson,listener);

                }
            });
        }
    }

    /**
     * Validates the input, shows a progress dialog, and decides the outcome in the callback; does
     * nothing if there is no session or validation fails.
     */
    public void addRealName(final Activity context) {
        if (SessionManager.getInstance().getSession() == null) {
            return;
        }

        if (realNameAndIdNumberValidation(context, realName.getText().toString(), idNumber.getText().toString())) {
            final Dialog dialog = DialogHelper.showProgress(context,
                    "实名验证中", false);

            ApiClientAccount.getInstance(context).realName(realName.getText().toString(), idNumber.getText().toString(), realNameType, new ApiClient.ResultInfoCallBack() {

                @Override
                public void onFinish(ResultInfo result) {
                    try {
                        LoggerUtil.d("real name result-----------------------------------");
                        // Dismissed before any parsing, so the dialog closes on every reply path,
                        // including a JSON error.
                        dialog.dismiss();
                        if (result.code == 0) {
                            JSONObject jsonData = new JSONObject(result.data);
                            String realNameStatus = jsonData.optString("real_certify");
                            String age = jsonData.optString("age");
                            LoggerUtil.d("real name status: " + realNameStatus);
                            LoggerUtil.d("real name age: " + age);
                            // The wallow value is itself a JSON string and is parsed a second
                            // time. When its status is 2 and an age is present, the age alone
                            // decides the outcome and the method returns without checking
                            // real_certify. Any other status falls through to the real_certify
                            // check.
                            if (jsonData.has("wallow")) {
                                String wallow = jsonData.getString("wallow");
                                JSONObject wallowJson = new JSONObject(wallow);
                                int statusInt = wallowJson.optInt("status");
                                wallowJson.optString("msg");
                                if (statusInt == 2 && jsonData.has("age")) {
                                    SessionManager.getInstance().getSession().age = jsonData.getInt("age");
                                    // Below 18 shows a dialog that cannot be cancelled; 18 or more
                                    // completes login. E.g. age 17 blocks and age 18 enters the
                                    // game.
                                    if (SessionManager.getInstance().getSession().age < 18) { //未成年人拦截
                                        new AlertDialog.Builder(context).setTitle("温馨提示")
                                                .setMessage("您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务。")
                                                .setCancelable(false).setNegativeButton("退出",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // A throwaway view carries the relogin tag so the
                                                        // click is routed through the same listener dispatch
                                                        // as the real buttons.
                                                        View v = new View(context);
                                                        v.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_RELOGIN);
                                                        v.setOnClickListener(listener);
                                                        v.performClick();
                                                    }
                                                }).show();
                                    } else { //已成年 进入游戏
                                        notifyLoginSuccess2(context, SessionManager.getInstance().getSession().loginJson, listener);
                                    }
                                    return;
                                }
                            }
                            // Only the string "1" counts as verified; the session status is set
                            // before the age check, so it is recorded even when a minor is then
                            // blocked.
                            if ("1".equals(realNameStatus)) {
                                SessionManager.getInstance().getSession().realNameStatus = 1;
                                LoggerUtil.d("实名验证成功：" + realNameStatus);
                                ToastUtil.getToastUtil().showToast("实名验证成功");
                                if (jsonData.has("age")) {
                                    LoggerUtil.d("实名验证成功: " + age);
                                    SessionManager.getInstance().getSession().age = jsonData.getInt("age");
                                    if (SessionManager.getInstance().getSession().age < 18) { //未成年人拦截
                                        LoggerUtil.d("real name age-未成年: " + SessionManager.getInstance().getSession().age);
                                        new AlertDialog.Builder(context).setTitle("温馨提示")
                                                .setMessage("您目前为未成年人账号，已被纳入防沉迷系统。根据国家新闻出版署发布的《关于防止未成年人沉迷网络游戏的通知》、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，每周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时网络游戏服务。")
                                                .setCancelable(false).setNegativeButton("退出",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        View v = new View(context);
                                                        v.setTag(LoginActivity.OPERATE_JUMP_ACCOUNT_RELOGIN);
                                                        v.setOnClickListener(listener);
                                                        v.performClick();
                                                    }
                                                }).show();
                                    } else { //已成年 进入游戏
                                        notifyLoginSuccess2(context, SessionManager.getInstance().getSession().loginJson, listener);
                                    }
                                    return;
                                }
                                // A verified reply without an age field goes straight into the
                                // game, with no minor check.
                                notifyLoginSuccess2(context, SessionManager.getInstance().getSession().loginJson, listener);
                                return;
                            }
                        } else {
                            ToastUtil.getToastUtil().showToast(result.msg);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after a parse error, or when code is 0 but the reply was neither a
                    // decisive wallow result nor real_certify "1". The server message is appended
                    // after a comma, so msg "x" gives the failure text followed by ", x".
                    String msg = ", " + result.msg;
                    ToastUtil.getToastUtil().showToast("实名验证失败" + msg);
                }
            });


        }
    }
}
