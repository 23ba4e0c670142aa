/*
 * Shows a form for a name and an ID number, submits them as a real-name application, and reports
 * the outcome through a callback stored by RealNameRequest. RealNameRequest saves the callback in
 * a static field and starts the screen. The submit button checks that both fields are non-empty,
 * then posts message 0 to the main-thread handler, which reads the fields and runs
 * GetRealNameFromGowan on a new thread. Result code 0 reports success and closes the screen, any
 * other code shows the server message in a toast, and the back key reports cancellation; each
 * report then clears the static callback.
 */
package com.evlenor.common.service.realname.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evlenor.common.CQExtend;
import com.evlenor.common.api.ApiClient;
import com.evlenor.utils.futils.FLoggerUtil;
import com.evlenor.utils.httpdns.HttpsRequest;
import com.evlenor.utils.httpdns.ResultInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GowanRealNameActivity extends Activity {


    /**
     * Static because RealNameRequest sets it before any activity instance exists; once success or
     * cancellation has been reported it is null, so no second report is delivered.
     */
    private static CQExtend.ExtendCallBack commonSdkRealNameCallBack;

    private EditText realnameEdit, idnumEdit;
    private Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name at runtime, so a layout with this exact name must exist
        // in the resources of the running package.
        setContentView(getResources().getIdentifier("gowan_real_name_add", "layout", getPackageName()));

        initView();
    }


    private void initView() {
        submitBtn = findViewById(getResources().getIdentifier(
                "gowan_real_name_add_commit", "id", getPackageName()));
        idnumEdit = findViewById(getResources().getIdentifier(
                "gowan_real_name_add_id_number", "id", getPackageName()));
        realnameEdit = findViewById(getResources().getIdentifier(
                "gowan_real_name_add_name", "id", getPackageName()));

        // The empty checks use the raw text, so a value made only of spaces passes; each failed
        // check shows a toast and returns before anything is queued.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(realnameEdit.getText().toString())) {
                    ToastMessage("姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(idnumEdit.getText().toString())) {
                    ToastMessage("身份证号不能为空");
                    return;
                }

                // Submission goes through the handler so the field values are read on the main
                // thread before the network call moves to a worker thread.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Entry point: the activity reports only through the static field, so a second call replaces
     * any callback that is still waiting.
     */
    public static void RealNameRequest(Activity activity, CQExtend.ExtendCallBack callBack) {
        commonSdkRealNameCallBack = callBack;
        Intent intent = new Intent(activity, GowanRealNameActivity.class);
        activity.startActivity(intent);
    }

    public void ToastMessage(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    private void GetRealNameFromGowan(String real_name, String id_number) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mode", "1");
        map.put("real_name", real_name);
        map.put("id_number", id_number);

        // The failure toast goes through runOnUiThread so it shows on the main thread whichever
        // thread delivers this result.
        ApiClient.getInstance(this).realNameApply(map, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(final ResultInfo resultInfo) {
                // A null result is dropped silently: nothing is reported and the screen stays open
                // for another try.
                if (resultInfo == null) {
                    return;
                }
                FLoggerUtil.d(resultInfo.toString());
                final String msg = resultInfo.msg;
                // Server code 0 is mapped to code 1 in the callback JSON, so a result with code 0
                // produces code 1 and the fixed verified message.
                if (resultInfo.code == 0) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 1);
                        jsonObject.put("msg", "已实名认证");
                        if (commonSdkRealNameCallBack != null) {
                            commonSdkRealNameCallBack.onSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared even when building the JSON failed, so a later back press cannot
                    // also report a cancellation.
                    commonSdkRealNameCallBack = null;
                    finish();

                } else {
                    GowanRealNameActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GowanRealNameActivity.this, msg, Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Cancellation is reported with code -1 only if a callback is still waiting; the screen
        // closes either way.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", -1);
            jsonObject.put("msg", "取消实名认证");
            if (commonSdkRealNameCallBack != null) {
                commonSdkRealNameCallBack.onFailed(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonSdkRealNameCallBack = null;

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                // Drops any queued submit message so it cannot start a request after the activity
                // is gone.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Throwable e) {
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Values are captured here on the main thread and handed to the worker thread
                    // as final copies.
                    final String realName = realnameEdit == null ? "" : realnameEdit.getText().toString();
                    final String idNum = idnumEdit == null ? "" : idnumEdit.getText().toString();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GetRealNameFromGowan(realName, idNum);
                        }
                    });
                    thread.start();
                    break;
                default:
                    break;
            }
        }
    };

}
