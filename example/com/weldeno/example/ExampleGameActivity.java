/*
 * Creates the SDK session and its login helper when the activity starts, then builds a layout in
 * code with one button and one text view. Each tap asks OneKeyLoginHelper to log the player in,
 * and the callback writes either the username, user id and token or the failure message into the
 * text view.
 */
package com.weldeno.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldeno.api.LoginCallBack;
import com.weldeno.data.UserSession;
import com.weldeno.moduel.login.OneKeyLoginHelper;

/**
 * The game's part: starts the SDK once, and logs the player in on its button.
 */
public class ExampleGameActivity extends Activity {
    /**
     * Package-private, so ExampleGameRun can click this button and read the result text directly.
     */
    Button loginButton;
    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first because it stores the application context and the manifest settings in
        // the UserSession singleton and starts ActivityUtil tracking.
        UserSession.getInstance().init(this);
        OneKeyLoginHelper.getInstance().preInitSdk(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        loginButton = new Button(this);
        loginButton.setText("登录");
        resultView = new TextView(this);
        layout.addView(loginButton);
        layout.addView(resultView);
        setContentView(layout);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OneKeyLoginHelper.getInstance().startLogin(ExampleGameActivity.this, new LoginCallBack() {
                    @Override
                    public void success(String username, String userId, String token) {
                        resultView.setText("logged in: username=" + username + " userId=" + userId + " token=" + token);
                    }

                    @Override
                    public void failed(String msg) {
                        resultView.setText("login failed: " + msg);
                    }
                });
            }
        });
    }
}
