/*
 * Hosts the customer service web view in a dialog fragment whose context and sizes the caller sets
 * before showing it. onCreate builds a CustomerServiceView from those values, and onCreateDialog
 * wraps that view's progress web view in an AlertDialog. onCreateView then wires the key listener
 * and back-image listener on that dialog. Outside touches do not close it, while the back key or
 * back image opens a confirmation whose exit button dismisses the fragment.
 */
package com.evlenor.platform.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlenor.platform.ui.CustomerServiceView;
import com.evlenor.utils.futils.LoggerUtil;

@Deprecated
public class CustomerServiceDialog extends DialogFragment {

    /**
     * Set in onCreateDialog and read in onCreateView, which the DialogFragment lifecycle calls
     * after it.
     */
    View customerView;
    CustomerServiceView customerServiceView;
    /**
     * Assigned in onCreateView, where it is the dialog that onCreateDialog returned.
     */
    Dialog dialog;
    /**
     * mContext and the size fields below are read in onCreate and onCreateDialog. setContext,
     * setWidth, setHeight and setLandscape must all run before show(). They are plain fields, not
     * arguments, so a fragment the system recreates starts without them (onCreate then takes its
     * Activity as mContext).
     */
    Context mContext;
    /**
     * Holds the confirmation prompt, and is cleared when the user chooses to keep chatting.
     */
    AlertDialog exitDialog;

    private boolean isLandscape;
    private int screenWidth;
    private int screenHeight;

    private void clickListener() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // Only ACTION_DOWN opens the prompt, so one press gives one prompt rather than one
                // each for the down and up events.
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 处理事件
                    createExitDialog();
                    return true;

                } else {

                    // Other keys return false and go on to the dialog's default handling.
                    return false;
                }

            }
        });

        // CustomerServiceView sets no back image, so the field may be null.
        if (customerServiceView.backImgView != null) {
            customerServiceView.backImgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    createExitDialog();
                }
            });
        }

    }

    /**
     * Each call builds a new prompt. Because setCancelable(false) stops back or an outside touch
     * from closing it, one of its two buttons must be chosen.
     */
    private void createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setMessage("确定退出联系客服?");
        builder.setCancelable(false);
        builder.setPositiveButton("继续聊天",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The button closes the prompt by itself, so only the reference is cleared
                        // here.
                        exitDialog = null;
                    }
                });
        builder.setNeutralButton("退出联系客服",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Dismisses this fragment, which closes the chat dialog together with the
                        // prompt's own closing.
                        dismiss();

                    }
                });
        exitDialog = builder.create();
        exitDialog.show();
    }

    @SuppressWarnings("unused")
    private boolean isSoftShowing() {
        //获取当前屏幕的高度
        int screenHeight = dialog.getWindow().getDecorView().getHeight();
        //获取当前界面可视部分
        Rect rect = new Rect();
        dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return screenHeight * 2 / 3 > rect.bottom;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoggerUtil.d("dialog", "onActivityCreated");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system recreates has no mContext: it takes its Activity.
        if (mContext == null) {
            mContext = getActivity();
        }
        // The style must be set before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        // If the setters never ran, the sizes reach the view as 0 and landscape as false, the
        // field defaults.
        customerServiceView = new CustomerServiceView(
                mContext);
        customerServiceView.setWidth(screenWidth);
        customerServiceView.setHeight(screenHeight);
        customerServiceView.setLandscape(isLandscape);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LoggerUtil.d("dialog", "onCreateDialog");
        // The built dialog's only content is the web view, with no title or buttons from the
        // builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        customerView = customerServiceView.getProgressWebView();
        builder.setView(customerView);
        return builder.create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Outside touches are ignored, which leaves the back key and back image as the user's way
        // out.
        getDialog().setCanceledOnTouchOutside(false);
        dialog = getDialog();
        LoggerUtil.d("dialog", "dialog===" + dialog);

        // Being focusable in touch mode lets the view take focus when it is touched.
        customerView.setFocusable(true);
        customerView.setFocusableInTouchMode(true);

        clickListener();
        // Fragment's default onCreateView returns null, so the dialog keeps the builder's content
        // view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }


    public void setWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The fragment transaction commits asynchronously, so the dialog is not yet created when
        // this log line runs.
        super.show(manager, tag);
        LoggerUtil.d("dialog", "show dialog");
    }
}
