/*
 * Exercises AccountRequests against the TestEnv server: register, normal and auto login,
 * third-party and verify-code login, fast register, and a reply that lacks user fields. Each call
 * reports through a Callback<String>, which Answer records as text for the test to wait on.
 * Success fills UserSession and saves an Account in AccountStore; the failures checked here leave
 * the user id unset and save no account. setUp gets the server and a reset session before each
 * test.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.weldeno.data.AccountStore;
import com.weldeno.data.UserSession;
import com.weldeno.net.Callback;
import com.weldeno.net.HttpClient;
import com.weldeno.net.HttpRequest;
import com.weldeno.standin.StandInServer;
import com.weldeno.testing.TestEnv;
import com.weldeno.utils.EncryptUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {
    private StandInServer server;
    private Application app;
    private UserSession session;

    /** Records the answer: "ok <data>" or "<code> <msg>". */
    private static class Answer implements Callback<String> {
        String text;

        @Override
        public void onSuccess(String data) {
            text = "ok " + data;
        }

        @Override
        public void onFailure(int code, String msg) {
            text = code + " " + msg;
        }

        Answer await() {
            // text starts out null, so the first callback of either kind ends the wait.
            TestEnv.await(() -> text != null);
            return this;
        }
    }

    @Before
    public void setUp() {
        server = TestEnv.server();
        app = TestEnv.initSession();
        session = UserSession.getInstance();
    }

    /** The session holds the logged-in user and the saved account his password and auto token. */
    private Account assertLoggedIn(String username, String password) {
        assertEquals(username, session.getUsername());
        assertNotNull(session.getUserId());
        assertNotNull(session.getToken());
        // The saved password is whatever the flow sent or received: the md5 hash for normal login,
        // or the server's plain password for third-party and code login.
        Account account = AccountStore.find(app, username);
        assertEquals(password, account.password);
        assertNotNull(account.autoToken);
        return account;
    }

    private void logOut() {
        TestEnv.initSession();
    }

    @Test
    public void registerThenNormalAndAutoLogin() {
        // The client sends the md5 hash, not the plain password, and the same hash is what the
        // store must keep.
        String hash = EncryptUtil.md5("secret12");
        assertEquals("ok null", register("player1", hash));
        String registeredToken = session.getToken();
        String autoToken = AccountStore.find(app, "player1").autoToken;
        // Overwriting the saved account with a stale password checks that a normal login replaces
        // it with the hash that just succeeded.
        Account stale = new Account();
        stale.username = "player1";
        stale.password = "old";
        AccountStore.update(app, stale);
        logOut();

        Answer login = new Answer();
        AccountRequests.normalLogin("player1", hash, login);
        assertEquals("ok null", login.await().text);
        // Normal login returns the same auto token that registration gave, but a session token
        // different from the one registration set.
        assertEquals(autoToken, assertLoggedIn("player1", hash).autoToken);
        assertTrue(!registeredToken.equals(session.getToken()));

        logOut();
        Answer auto = new Answer();
        AccountRequests.autoLogin("player1", autoToken, auto);
        assertEquals("ok null", auto.await().text);
        // Auto login sends the saved auto token in place of a password, and the account still
        // holds the hash afterwards.
        assertLoggedIn("player1", hash);

        logOut();
        Answer wrongPassword = new Answer();
        AccountRequests.normalLogin("player1", EncryptUtil.md5("other123"), wrongPassword);
        // Failures arrive as the server's code and message, for example 304 for a wrong password;
        // none of them sets a user id.
        assertEquals("304 账号或密码错误", wrongPassword.await().text);
        Answer expired = new Answer();
        AccountRequests.autoLogin("player1", "stale", expired);
        assertEquals("305 自动登录已失效", expired.await().text);
        Answer taken = new Answer();
        AccountRequests.normalRegister("player1", hash, taken);
        assertEquals("302 用户名已存在", taken.await().text);
        assertNull(session.getUserId());
    }

    private String register(String username, String hash) {
        Answer answer = new Answer();
        AccountRequests.normalRegister(username, hash, answer);
        return answer.await().text;
    }

    @Test
    public void thirdLoginAndVerifyCodeSaveTheServerPassword() {
        Answer third = new Answer();
        AccountRequests.thirdLogin(1, "openid-1", "third-token", "nick", third);
        // A successful reply reads "ok <password>", so substring(3) drops the "ok " prefix and
        // leaves the password the server issued.
        String passwd = third.await().text.substring(3);
        String name = session.getUsername();
        assertLoggedIn(name, passwd);
        // The server holds the md5 of that plain password, the same kind of hash a normal login
        // sends.
        assertTrue(server.checkPassword(name, EncryptUtil.md5(passwd)));

        logOut();
        Answer verify = new Answer();
        // issueCode returns the code the server will accept for this number, and the verified
        // number becomes the username.
        AccountRequests.verifyCode("13900000001", server.issueCode("13900000001"), verify);
        passwd = verify.await().text.substring(3);
        assertLoggedIn("13900000001", passwd);
        assertTrue(server.checkPassword("13900000001", EncryptUtil.md5(passwd)));

        logOut();
        server.issueCode("13900000002");
        Answer wrongCode = new Answer();
        AccountRequests.verifyCode("13900000002", "000000x", wrongCode);
        assertEquals("303 验证码错误", wrongCode.await().text);
        // A rejected code must not create a saved account for the number.
        assertNull(AccountStore.find(app, "13900000002"));
    }

    @Test
    public void fastRegisterGivesAFreeName() throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // fastRegister is run on a single worker thread, and get returns its name or rethrows
            // any exception it raised.
            String name = worker.submit(AccountRequests::fastRegister).get();
            // The name must be 5 to 12 lowercase letters or digits, and registering it must
            // succeed, which shows it was not already taken.
            assertTrue(name, name.matches("[a-z0-9]{5,12}"));
            assertEquals("ok null", register(name, EncryptUtil.md5("secret12")));
        } finally {
            worker.shutdown();
        }
    }

    @Test
    public void replyWithoutUserFieldsIsUnknownError() {
        HttpRequest request = new HttpRequest();
        request.setPath("stat/event");
        request.put("ev", "login");
        Answer answer = new Answer();
        // stat/event answers without user fields, so LoginResultCallback cannot build a login from
        // the reply and reports code 0 with its fixed message.
        HttpClient.enqueue(request, new LoginResultCallback(1, "player2", "hash", answer));
        assertEquals("0 未知错误,接收参数失败(120)", answer.await().text);
        // When the reply is unusable, no account is saved and no user id is set.
        assertNull(AccountStore.find(app, "player2"));
        assertNull(session.getUserId());
    }
}
