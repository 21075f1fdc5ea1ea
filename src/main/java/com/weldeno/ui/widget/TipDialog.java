/*
 * Two-button tip dialog built from layout resources looked up by name. The left button always
 * dismisses. The caller sets the message, both labels and the right button's action. Views are
 * bound in the constructor, so the setters work before or after show.
 */
package com.weldeno.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.utils.MResource;

/**
 * 提示对话框：一段文字，左按钮关闭，右按钮由调用者设置
 */
public class TipDialog extends Dialog {

    private TextView content;
    private TextView leftButton;
    private TextView rightButton;

    public TipDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(activity, "layout", "ch_dialog_tip"));
        content = (TextView) findViewById(MResource.getIdByName(activity, "id", "ch_dialog_tip_content"));
        leftButton = (TextView) findViewById(MResource.getIdByName(activity, "id", "dialog_button_cancel"));
        rightButton = (TextView) findViewById(MResource.getIdByName(activity, "id", "dialog_button_ok"));
        // The left button only dismisses, so any work on decline belongs in an OnDismissListener,
        // as MsgPermissionDialogFragment does. The right button does nothing until
        // setRightButtonListener is called.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(String msg) {
        content.setText(msg);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
