/*
 * Registration dialog for a new account name and password. On open it pre-fills a server-issued or
 * random account name plus a random password, checks the input on submit, and sends an MD5 of the
 * password through AccountRequests.normalRegister. A successful reply leads through a fixed chain:
 * show SaveScreenshotDialog with the plain credentials, run the message permission check when that
 * dialog is dismissed, then clear the stored fast account if it was used and report success. The
 * back button reopens the phone or account login dialog chosen by bits 4 and 1 of flags.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.api.LoginCallBack;
import com.weldeno.moduel.floatview.UserAgreementHelper;
import com.weldeno.moduel.permission.MsgPermissionDialogFragment;
import com.weldeno.moduel.stat.StatHelper;
import com.weldeno.net.Callback;
import com.weldeno.ui.widget.ToastHelper;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CheckUtil;
import com.weldeno.utils.CommonUtil;
import com.weldeno.utils.EncryptUtil;

public class RegisterDialog extends BaseLoginDialog implements View.OnClickListener {
    private View landParent;
    // 复选框
    private CheckBox cbAgreement;
    // 服务协议
    private View agreementText;
    // 服务协议
    private View agreementItem;
    EditText userEdit;
    EditText pwdEdit;
    // 切换账号
    private ImageView switchButton;
    // 清空
    ImageView clearButton;
    // 游戏进入
    TextView enterButton;
    private View titleBack;

    public RegisterDialog(Activity activity, LoginCallBack loginCallBack) {
        super(activity, loginCallBack, LoginType.REGISTER);
    }

    @Override
    public void onClick(View v) {
        // Tapping the background only hides the soft keyboard.
        if (v == landParent) {
            CommonUtil.hideSoftInput(activity.getApplicationContext(), userEdit);
            return;
        }
        if (v == clearButton) {
            // Setting empty text fires both text watchers, so the enter button is disabled as
            // well.
            userEdit.setText("");
            pwdEdit.setText("");
            return;
        }
        if (v == enterButton) {
            attemptRegister();
        } else if (v == titleBack) {
            close();
            // Bit 4 is tested before bit 1, so flags 5 opens the phone dialog. clearFlag runs
            // before setFlags, so the new dialog receives the flags as clearFlag left them. With
            // neither bit set, the dialog only closes.
            if ((flags & 4) > 0) {
                BaseLoginDialog dialog = LoginDialogFactory.createPhoneLoginDialog(activity, loginCallBack);
                clearFlag((short) 4);
                dialog.setFlags(flags);
                dialog.show();
            } else if ((flags & 1) > 0) {
                BaseLoginDialog dialog = LoginDialogFactory.createAccountLoginDialog(activity, loginCallBack);
                clearFlag((short) 1);
                dialog.setFlags(flags);
                dialog.show();
            }
        } else if (v == agreementText) {
            // Tapping the agreement text toggles the checkbox, while the separate agreement item
            // opens the agreement itself.
            cbAgreement.setChecked(!cbAgreement.isChecked());
        } else if (v == agreementItem) {
            UserAgreementHelper.getInstance().showAgreement(activity);
        } else if (v == switchButton) {
            // 切换账号
            fillAccount(true);
        }
    }


    private void attemptRegister() {
        // Checks run in order and stop at the first failure with a toast: agreement, the CheckUtil
        // name rule, the CheckUtil password rule, then the character regex.
        if (!cbAgreement.isChecked()) {
            ToastHelper.show(activity, "请阅读并同意用户协议");
            return;
        }
        String username = userEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();
        if (!CheckUtil.isValidUsername(username)) {
            ToastHelper.show(activity, "用户名需要输入5-12位");
            return;
        }

        if (!CheckUtil.isValidPassword(password)) {
            ToastHelper.show(activity, "密码需要输入6-16位");
            return;
        }
        // Allows only letters, digits, underscore and dot, 5 to 16 characters; for example
        // "abc@123" fails here whatever isValidPassword said.
        if (!password.matches("[a-zA-Z0-9_.]{5,16}")) {
            ToastHelper.show(activity, "密码包含非法字符");
            return;
        }

        CommonUtil.hideSoftInput(activity.getApplicationContext(), pwdEdit);
        // Only the MD5 goes to the server; the plain password is kept for the save dialog shown on
        // success.
        doRegister(username, EncryptUtil.md5(password), password);

    }

    private void doRegister(String username, String md5pass, final String password) {
        // The request event is recorded before the loading dialog and the request.
        StatHelper.onRegisterRequest();
        LoadingDialog.showLoading(activity);
        AccountRequests.normalRegister(username, md5pass, new Callback<String>() {
            @Override
            public void onFailure(int code, String msg) {
                LoadingDialog.hideLoading();
                // Shows the server message and passes it to onLoginFailed.
                ToastHelper.show(activity, "进入游戏失败：" + msg);
                onLoginFailed(msg);
            }

            @Override
            public void onSuccess(String pwd) {
                LoadingDialog.hideLoading();
                // Hides the content without calling close(); close() runs later in
                // completeRegister, after the save and permission steps.
                contentDialog.hide();

                showSaveDialog();
            }

            // Called only from the save dialog's dismiss listener; completeRegister is the
            // continuation handed to the permission check, along with 2.
            final void checkPermission(){
                // 显示权限授权引导提示
                MsgPermissionDialogFragment.checkPermission(activity, () -> completeRegister(), 2);
            }

            private void showSaveDialog(){
                // 显示保存游戏账号信息窗口
                SaveScreenshotDialog dialog = new SaveScreenshotDialog(activity, username, password);
                dialog.show();
                // The dismiss listener is set after show(); completing the registration waits for
                // this dismissal.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        checkPermission();
                    }
                });
            }
            final void completeRegister(){
                StatHelper.onRegisterComplete();
                // If the registered name is the pre-filled fast account, it is cleared so the next
                // fillAccount asks the server again; a name the user typed leaves the saved fast
                // account in place.
                if (username.equals(session.getFastAccount())) {
                    // 清空自动生成的账号信息
                    session.setFastAccount(null);
                }
                close();
                // Reports the typed username with the id and token that LoginResultCallback stored
                // in the session.
                onLoginSuccess(username, session.getUserId(), session.getToken());
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "ch_dialog_login_reg";
    }

    @Override
    protected void initView() {
        // Views are found by resource name in the layout returned by getLayoutName.
        cbAgreement = (CheckBox) findView("ch_dialog_login_cbx");
        agreementText = findView("ch_dialog_login_cbx_des");
        agreementItem = findView("ch_dialog_login_cbx_item");

        landParent = findView("ch_dialog_login_land_parent");
        userEdit = (EditText) findView("ch_dialog_login_edit_user");
        switchButton = (ImageView) findView("ch_dialog_login_operate");
        clearButton = (ImageView) findView("ch_dialog_login_del");
        pwdEdit = (EditText) findView("ch_dialog_login_edit_pwd");
        enterButton = (TextView) findView("ch_dialog_login_entergame");

        titleBack = findView("ch_dialog_login_title_back");
        // 服务协议
        agreementText.setOnClickListener(this);
        agreementItem.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        landParent.setOnClickListener(this);

        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The IME send action submits like the enter button; returning false leaves the
                // action unconsumed for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    attemptRegister();
                }
                return false;
            }
        });

        userEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // When the name field loses focus, a name shorter than 5 characters only shows a
                // hint; nothing is blocked.
                if (!hasFocus) {
                    String account = userEdit.getText().toString();
                    if (account.length() < 5) {
                        ToastHelper.show(activity, "用户名需要输入5-12个数字或英文字符");
                    }
                }
            }
        });

        userEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Username edits also move focus, while password edits only update the button
                // state.
                updateUserFocus();
                updateEnterState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateEnterState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Masks the password field, including the random password filled in by fillAccount.
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 免注册填充
        fillAccount(false);
    }

    /**
     * isReFill true, from the switch button, always fetches a new fast account; false reuses the
     * saved one when present. Both paths set a fresh random password.
     */
    private void fillAccount(boolean isReFill) {
        // 本地保存的免注册账号
        String fastAccount = session.getFastAccount();
        if (isReFill || TextUtils.isEmpty(fastAccount)) {
            // The loading dialog is owned by this call and dismissed in handleResult on both
            // success and failure.
            final LoadingDialog loadingDialog = new LoadingDialog(activity, "");
            loadingDialog.show();
            new FastRegisterTask(new Callback<String>() {
                @Override
                public void onSuccess(String fastAccount) {
                    handleResult(fastAccount);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // 失败消息不是账号名：改用随机账号名
                    handleResult(null);
                }

                // Both outcomes end here: an empty or missing name is replaced by
                // CommonUtil.randomUsername, and that name is saved as the fast account as well.
                private void handleResult(String fastAccount) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(fastAccount)) {
                        // 保存到本地
                        session.setFastAccount(fastAccount);
                    } else {
                        fastAccount = CommonUtil.randomUsername();
                        session.setFastAccount(fastAccount);

                    }
                    userEdit.setText(fastAccount);

                    // Each fill generates a new random password, replacing anything typed before.
                    pwdEdit.setText(CommonUtil.randomPassword());

                    updateUserFocus();
                }
            }).start();
        } else {
            userEdit.setText(fastAccount);
            pwdEdit.setText(CommonUtil.randomPassword());
            updateUserFocus();
        }
    }

    /**
     * 更新用户名输入框的焦点
     */
    final void updateUserFocus() {

        String account = userEdit.getText().toString();

        // 用户名填写了 焦点就不停留在用户名编辑框上边
        if (!account.isEmpty()) {
            // A filled name drops focus from the field; an empty one takes focus so the user can
            // type.
            userEdit.clearFocus();
        } else {
            userEdit.requestFocus();
        }
    }

    final void updateEnterState() {
        String username = userEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString().trim();

        boolean isUsernameEmpty = username.isEmpty();
        boolean isPasswordEmpty = password.isEmpty();
        // Enabled only when both trimmed fields are non-empty; for example, a password of only
        // spaces keeps the button disabled.
        if (isUsernameEmpty || isPasswordEmpty) {
            enterButton.setEnabled(false);
        } else {
            enterButton.setEnabled(true);
        }
    }
}
