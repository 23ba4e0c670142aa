/*
 * A main-looper handler that, on any message, calls getApiTxtData again through
 * outer.this$1.this$0, using the url, body and callback stored there.
 */
package com.evlenor.utils.httpdns;

import android.os.Handler;
import android.os.Message;

class HttpsRequest$9$1$1 extends Handler {
    final HttpsRequest$9$1 outer;

    HttpsRequest$9$1$1(HttpsRequest$9$1 outer) {
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        this.outer.this$1.this$0.getApiTxtData(this.outer.this$1.val$url, this.outer.this$1.val$jsonData, this.outer.this$1.val$callback1);
    }
}
