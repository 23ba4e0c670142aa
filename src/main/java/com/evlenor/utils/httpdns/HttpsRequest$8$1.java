/*
 * Logs the GET result code and response, then passes the response to outer's val$callback1, but
 * only when the code is not -1 and that callback is set.
 */
package com.evlenor.utils.httpdns;

import com.evlenor.utils.futils.FLoggerUtil;

class HttpsRequest$8$1 implements HttpUtil.StringCallback {
    final HttpsRequest$8 outer;

    HttpsRequest$8$1(HttpsRequest$8 outer) {
        this.outer = outer;
    }

    @Override
    public void invoke(int code, String response) {
        FLoggerUtil.d("本次GET请求结果：" + code + " response: " + response);
        if (code != -1 && this.outer.val$callback1 != null) {
            this.outer.val$callback1.onCallBack(response);
        }
    }
}
