/*
 * A real-name verification screen that collects a name and an ID number, submits them to the
 * account API and, on success, switches to a confirmation panel. The panel inflated at
 * construction depends on the session's realNameStatus: 0 shows the edit form, and any other value
 * shows the confirmation. The pos string from the three-argument constructor is sent as an integer
 * with the request and also decides what the OK button does after popping the view.
 */
package com.evlenor.platform.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlenor.platform.AccountActivity;
import com.evlenor.platform.api.ApiClient;
import com.evlenor.platform.api.ApiClientAccount;
import com.evlenor.platform.manager.CallbackManager;
import com.evlenor.platform.manager.SessionManager;
import com.evlenor.platform.util.DialogHelper;
import com.evlenor.platform.util.Utils;
import com.evlenor.utils.httpdns.ResultInfo;
import com.evlenor.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameView extends BaseAccountView implements View.OnClickListener {

    /**
     * accountActivity and strPos are set only by the three-argument constructor; the OK button
     * uses both.
     */
    AccountActivity accountActivity;
    String strPos;
    private Button postView;
    private Button okView;
    private TextView etRealName;
    private TextView etCard;
    private ScrollView editScroll;
    private ScrollView okScroll;
    private String realName;
    private String card;
    /**
     * Blocks repeat submits; it is set once validation passes and cleared in the API callback.
     */
    boolean isSending;

    public RealNameView(Context context,AccountActivity activity,String pos) {
        super(context);
        accountActivity = activity;
        strPos=pos;
        init(context);
    }

    public RealNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RealNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(getResources().getIdentifier("gowan_real_name", "layout", getContext().getPackageName()), this);
        if(SessionManager.getInstance().getSession().realNameStatus ==0) {
            initEditView();
        }
        else {
            initSuccessView();
        }
    }


    private void initEditView() {
        ViewStub viewStub = findViewById(getResources().getIdentifier("viewstub_real_name_edit", "id", getContext().getPackageName()));
        viewStub.inflate();
        postView = findViewById(getResources().getIdentifier("gowan_btn_post", "id", getContext().getPackageName()));
        etRealName = findViewById(getResources().getIdentifier("gowan_et_real_name", "id", getContext().getPackageName()));
        etCard = findViewById(getResources().getIdentifier("gowan_et_card", "id", getContext().getPackageName()));
        editScroll  = findViewById(getResources().getIdentifier("gowan_edit_container", "id", getContext().getPackageName()));
        postView.setOnClickListener(this);
    }

    /**
     * Runs at most once per instance: from init when the user is already verified, or after a
     * successful submit, which is only possible when init built the edit form. It hides the edit
     * form if one exists.
     */
    private void initSuccessView() {
        ViewStub viewStub = findViewById(getResources().getIdentifier("viewstub_real_name_success", "id", getContext().getPackageName()));
        viewStub.inflate();
        okView = findViewById(getResources().getIdentifier("gowan_btn_ok", "id", getContext().getPackageName()));
        okScroll = findViewById(getResources().getIdentifier("gowan_ok_container", "id", getContext().getPackageName()));
        okView.setOnClickListener(this);
        if(editScroll !=null) {
            editScroll.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: no request in flight, name not empty, ID number not empty, ID
        // number passes Utils.idNumberValidation. The text fields are read before the checks, and
        // isSending is set only after all of them pass.
        if(v == postView){
            if(isSending){
                return;
            }
            realName = etRealName.getText().toString();
            card = etCard.getText().toString();
            if(TextUtils.isEmpty(realName)){
                ToastUtil.getToastUtil().showToast("姓名不能为空");
                return;
            }
            if(TextUtils.isEmpty(card)){
                ToastUtil.getToastUtil().showToast("身份证号不能为空");
                return;
            }
            if(!Utils.idNumberValidation(card)){
                ToastUtil.getToastUtil().showToast("身份证号不正确");
                return;
            }
            isSending =true;
            apiRealName();
        }
        else if(v == okView){
            // Always pops this view. For strPos "2" it then calls finishResult(0); "3" and any
            // other value do nothing more.
            accountActivity.popViewFromStack();
            if(strPos !=null) {
                if (strPos.equals("2")) {
                    accountActivity.finishResult(0);
                } else if(strPos.equals("3")) {
                }
            }
        }
    }

    private void apiRealName() {
        // pos defaults to 0, and a parse failure is swallowed; for example, "2" sends 2 and "abc"
        // sends 0.
        int pos =0;
        if(strPos!=null && !TextUtils.isEmpty(strPos)) {
            try {
                pos=Integer.parseInt(strPos);
            } catch (Exception e) {
            }
        }
        loadDialog= DialogHelper.showProgress(getContext(),"",false);
        loadDialog.show();
        ApiClientAccount.getInstance(getContext()).realName(realName,card,pos,new ApiClient.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo info) {
                if(loadDialog != null){
                    loadDialog.dismiss();
                }
                isSending = false;
                // A null result shows a generic error, and a non-zero code shows the server
                // message. In both cases the form stays open for another try.
                if(info==null){
                    showRealNameErr();
                }else{
                    try {
                        if(info.code !=0){
                            ToastUtil.getToastUtil().showToast(info.msg);
                        }
                        else {
                            if (SessionManager.getInstance().getSession() != null) {
                                // Status is set to 1 before the reply is parsed. If the JSON parse
                                // throws, the status stays at 1 but the success panel and the
                                // callback are skipped.
                                SessionManager.getInstance().getSession().realNameStatus = 1;
                                JSONObject jsonData = new JSONObject(info.data);
                                if(jsonData.has("age")) {
                                    SessionManager.getInstance().getSession().age = jsonData.getInt("age");
                                }
                                if(CallbackManager.getInstance().getCommonCallBack()!=null) {
                                    // The callback receives the session age, which is the earlier
                                    // value when the reply has no "age" key.
                                    CallbackManager.getInstance().getCommonCallBack().realNameOnFinish(SessionManager.getInstance().getSession().age);
                                }
                            }
                            initSuccessView();
                        }
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                }
            }
        });
    }

}
