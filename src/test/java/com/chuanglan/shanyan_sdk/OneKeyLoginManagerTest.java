package com.chuanglan.shanyan_sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.weldeno.testing.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginManagerTest {
    private final List<Integer> initCodes = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        TestEnv.server();
        app = RuntimeEnvironment.getApplication();
    }

    private void initData(String appId, String appKey) {
        OneKeyLoginManager.getInstance().initData(app, appId, appKey, (code, msg) -> initCodes.add(code));
    }

    @Test
    public void withoutReadPhoneStateInitGives1030() {
        initData("ok-app-1", "ok-key-1");

        assertEquals(1030, (int) initCodes.get(0));
    }
}
