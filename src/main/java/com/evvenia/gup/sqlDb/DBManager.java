/*
 * Keeps the accounts that logged in on this device in one SQLite table, one row per uid. Each row
 * stores the whole AccountBean as Gson JSON, with the auth code and login count also in their own
 * columns. Reading a row parses the JSON and then overwrites those two fields from the columns.
 * Rows are listed by rowid. save and addList delete a uid before inserting it again, so a re-saved
 * account gets a new row and moves to the end.
 */
package com.evvenia.gup.sqlDb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvenia.gup.mvpBean.AccountBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device, oldest login first (the last row is the last login).
 */
public class DBManager extends SQLiteOpenHelper {
    private static final String TABLE = "giant_accounts";
    private static DBManager instance;
    private final Gson gson = new Gson();

    private DBManager(Context context) {
        super(context, "giant_gup_account.db", null, 1);
    }

    /**
     * There is one instance per process, built on the application context so that an Activity
     * passed in is not held.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT PRIMARY KEY, auth_code TEXT, login_count INTEGER, bean TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<AccountBean> queryAll() {
        List<AccountBean> list = new ArrayList<>();
        // Rows are only ever deleted and inserted, never updated, so rowid order follows insertion
        // order.
        Cursor c = getReadableDatabase().rawQuery("SELECT bean, auth_code, login_count FROM " + TABLE + " ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public AccountBean query(String uid) {
        Cursor c = getReadableDatabase().rawQuery("SELECT bean, auth_code, login_count FROM " + TABLE + " WHERE uid = ?", new String[]{uid});
        try {
            return c.moveToNext() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    public String queryAuthCode(String uid) {
        AccountBean bean = query(uid);
        // An unknown uid gives an empty string rather than null.
        return bean == null ? "" : bean.getAuthCode();
    }

    /** Saves one more login of the account: it moves to the end and its login count goes up. */
    public void save(AccountBean bean) {
        AccountBean old = query(bean.getUid());
        // Example: an account stored with a count of 3 is saved with 4; a first login gets 1.
        bean.loginCount = (old == null ? 0 : old.getLoginCount()) + 1;
        getWritableDatabase().delete(TABLE, "uid = ?", new String[]{bean.getUid()});
        insert(bean);
    }

    /** Saved accounts read back from the account file. */
    public void addList(List<AccountBean> list) {
        for (AccountBean bean : list) {
            // Delete then insert, so an account already on the device is replaced and moved after
            // the others; the login count is taken from the bean as given, not incremented.
            getWritableDatabase().delete(TABLE, "uid = ?", new String[]{bean.getUid()});
            insert(bean);
        }
    }

    public void deleteByUID(String uid) {
        getWritableDatabase().delete(TABLE, "uid = ?", new String[]{uid});
    }

    private void insert(AccountBean bean) {
        ContentValues values = new ContentValues();
        values.put("uid", bean.getUid());
        values.put("auth_code", bean.getAuthCode());
        values.put("login_count", bean.getLoginCount());
        values.put("bean", gson.toJson(bean));
        getWritableDatabase().insert(TABLE, null, values);
    }

    private AccountBean read(Cursor c) {
        // Column indexes follow the SELECT lists: 0 is the bean JSON, 1 auth_code, 2 login_count.
        AccountBean bean = gson.fromJson(c.getString(0), AccountBean.class);
        bean.authCode = c.getString(1);
        bean.loginCount = c.getInt(2);
        return bean;
    }
}
