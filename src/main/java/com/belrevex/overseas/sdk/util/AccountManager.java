/*
 * Persists the accounts used on this device as JSON in a private preferences file, together with
 * the last login type and per-channel binding names. Every read parses the stored JSON afresh
 * through getAccounts, and every change writes the whole list back. init must run before any other
 * method.
 */
package com.belrevex.overseas.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that logged in on this device, kept in the app's preferences: the last login first,
 * with the type of the last login and the third-party bindings shown after a bind.
 */
public class AccountManager {
    /** how a guest account is shown */
    public static final String SP_GUEST_CN = "Guest";

    /**
     * Null until init runs.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("belrevexAccounts", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the account first in the list, in place of an earlier entry of the same uid, and its
     * login type as the last one.
     */
    public static void storeAccount(Long uid, String account, String password, int loginType) {
        List<AccountInfo> accounts = getAccounts();
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked. Every entry with the uid is removed, and a null uid matches none. Example: [uid
        // 1, uid 2] stored with uid 2 becomes [new uid 2, uid 1].
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).uid != null && accounts.get(i).uid.equals(uid)) {
                accounts.remove(i);
            }
        }
        AccountInfo info = new AccountInfo();
        info.uid = uid;
        info.account = account;
        info.password = password;
        info.loginType = loginType;
        accounts.add(0, info);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // list for the next read.
        preferences.edit().putString("accounts", new Gson().toJson(accounts)).putInt("loginType", loginType).apply();
    }

    public static int getmCount() {
        return getAccounts().size();
    }

    /** the accounts as the drop-down shows them */
    public static List<String> getmUserNames() {
        List<String> names = new ArrayList<>();
        for (AccountInfo info : getAccounts()) {
            // Replaces the stored account name guest with the display label; other names pass
            // through unchanged.
            names.add("guest".equals(info.account) ? SP_GUEST_CN : info.account);
        }
        return names;
    }

    /** null when there is no such account */
    public static AccountInfo getAccountByIndex(int index) {
        List<AccountInfo> accounts = getAccounts();
        return index >= 0 && index < accounts.size() ? accounts.get(index) : null;
    }

    public static void removeAccountByIndex(int index) {
        List<AccountInfo> accounts = getAccounts();
        if (index >= 0 && index < accounts.size()) {
            accounts.remove(index);
            // Only the list is rewritten; the stored last login type stays as it was.
            preferences.edit().putString("accounts", new Gson().toJson(accounts)).apply();
        }
    }

    /** the type of the last login, LoginTypeConstants.defaultType when none is kept */
    public static int getLoginType() {
        return preferences.getInt("loginType", LoginTypeConstants.defaultType);
    }

    public static void clearLoginType() {
        // Writes the default instead of removing the key; getLoginType reads the same value either
        // way.
        preferences.edit().putInt("loginType", LoginTypeConstants.defaultType).apply();
    }

    /** the name shown for the user's binding of that third party */
    public static void saveBindInfo(Context context, Long uid, String channel, String showName) {
        // The key joins uid and channel, so uid 42 and channel google give bind_42_google; a
        // second save for the same pair overwrites the name.
        preferences.edit().putString("bind_" + uid + "_" + channel, showName).apply();
    }

    private static List<AccountInfo> getAccounts() {
        List<AccountInfo> accounts = new Gson().fromJson(preferences.getString("accounts", "[]"),
                new TypeToken<List<AccountInfo>>() {}.getType());
        // Returns a fresh list on each call, so callers must save any changes back. The null check
        // covers stored JSON that parses to null.
        return accounts == null ? new ArrayList<AccountInfo>() : accounts;
    }

    public static class AccountInfo {
        private Long uid;
        private String account;
        private String password;
        /**
         * Gson builds entries through the no-argument constructor, so this default holds for
         * stored JSON that lacks loginType.
         */
        private int loginType = LoginTypeConstants.defaultType;

        public Long getUid() {
            return uid;
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }

        public int getLoginType() {
            return loginType;
        }
    }
}
