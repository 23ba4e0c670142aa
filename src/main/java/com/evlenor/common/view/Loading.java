/*
 * A non-cancelable, undimmed dialog with a transparent window, showing a progress bar and a fixed
 * message. Its layout and views are found by name through FindResHelper.
 */
package com.evlenor.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlenor.utils.ui.FindResHelper;

/**
 * 加载对话框
 */
public class Loading extends Dialog {

    ProgressBar progressBar;
    TextView loadingMessage;

    public Loading(Context context) {
        super(context);

        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(context).inflate(FindResHelper.RLayout("qxyx_loading"), null);
        progressBar = view.findViewById(FindResHelper.RId("progress_bar"));
        loadingMessage = view.findViewById(FindResHelper.RId("loading_message"));
        // The message is fixed at construction; this class has no setter to change it.
        loadingMessage.setText("审核中");
        setContentView(view);
    }


}
