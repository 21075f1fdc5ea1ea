/*
 * Keeps each account as a JSON string of password and autoToken in the weldeno_accounts
 * preferences file, keyed by username. find rebuilds an Account from that string, and add simply
 * overwrites the entry, as update does.
 */
package com.weldeno.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldeno.moduel.login.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的账号，按用户名存放
 */
public class AccountStore {
    private static final String PREFS = "weldeno_accounts";

    public static Account find(Context context, String username) {
        String saved = prefs(context).getString(username, null);
        // An unknown username gives null, and so does a saved value that fails to parse.
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            Account account = new Account();
            account.username = username;
            // In update, put with a null value drops that key, and optString's null fallback turns
            // the absent key back into null, so null fields survive a round trip.
            account.password = json.optString("password", null);
            account.autoToken = json.optString("autoToken", null);
            return account;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void add(Context context, Account account) {
        update(context, account);
    }

    public static void update(Context context, Account account) {
        JSONObject json = new JSONObject();
        try {
            json.put("password", account.password);
            json.put("autoToken", account.autoToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putString(account.username, json.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
