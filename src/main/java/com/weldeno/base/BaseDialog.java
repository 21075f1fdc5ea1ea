/*
 * Builds a dialog without a title from a shared frame layout, inflates the subclass's layout into
 * that frame's container, then lets the subclass bind its views. The frame's single right-hand
 * button is exposed for setting its text and click listener.
 */
package com.weldeno.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.utils.MResource;

/**
 * 带一个按钮的对话框：子类的布局放进 ch_dialog_base_button_style 的容器里
 */
public abstract class BaseDialog extends Dialog {

    protected Activity activity;
    private TextView button;

    /**
     * The activity is kept for looking up resources by name and for inflation.
     */
    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * 子类布局名
     */
    protected abstract String getLayoutName();

    /**
     * 子类布局加载后调用
     */
    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(MResource.getIdByName(activity, "layout", "ch_dialog_base_button_style"));
        ViewGroup container = (ViewGroup) findView("ch_dialog_base_button_style_container");
        // With attachToRoot set to true, the subclass layout is added straight into the container.
        LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", getLayoutName()), container, true);
        button = (TextView) findView("ch_dialog_base_button_style_btn_right");
        // initViews runs last, so subclasses can already use findView on their own views and on
        // the button.
        initViews();
    }

    public View findView(String idName) {
        return findViewById(MResource.getIdByName(activity, "id", idName));
    }

    /**
     * button is set only in onCreate, so calling this or setButtonListener before the dialog is
     * created throws NullPointerException.
     */
    public void setButtonText(String text) {
        button.setText(text);
    }

    public void setButtonListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
