/*
 * Stores chat messages, contacts and login records in three tables of one local SQLite file under
 * the app's files directory, using Android's SQLiteOpenHelper. The constructor also removes the
 * file an older location on external storage held. Each method opens the database itself through
 * getReadableDatabase or getWritableDatabase, so calls need no set order. Every insert or update
 * stamps the row with the current time. Query methods hand back open cursors, which callers must
 * close.
 */
package com.lannoro.vis.applications.resources.mq.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.lannoro.foundation.utils.StringX;
import com.lannoro.vis.applications.resources.App;

import java.io.File;
import java.sql.Timestamp;
import java.util.Date;

/**
 * sqLite 数据库工具类
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Only used by the constructor, which deletes this file and its journal if they still exist.
     */
    private static final String DATABASE_NAME_OLD = Environment.getExternalStorageDirectory().getPath() + "/" + "ChatLibrary.db";
    /**
     * Built when the class loads, so App.getInstance() must already return a live application
     * object before SQLiteHelper is first touched. The result is a full path, not a bare name, so
     * the file is opened in the files directory.
     */
    private static final String DATABASE_NAME = StringX.endOfSeparator(App.getInstance().getFilesDir().getAbsolutePath()) + "/" + "ChatLibrary.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file, which only
     * adds missing tables.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "Chat";
    private static final String CONTACTS_TABLE_NAME = "Contacts";
    private static final String LOGIN_TABLE_NAME = "LoginRecord";

    @Override
    public void onCreate(SQLiteDatabase sqldb) {

        // _id INTEGER PRIMARY KEY is SQLite's row id, so the id that insert returns is the one
        // that delete(long) and update expect.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY, " +
                "chatPeopleId TEXT	NOT NULL, chatContextPeople TEXT , chatContextMy TEXT , " +
                "time " + " TIMESTAMP " + " " + ")");

        sqldb.execSQL("CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME + "(_id INTEGER PRIMARY KEY, " +
                "fid TEXT	NOT NULL, contactContext TEXT	NOT NULL, " +
                "time " + " TIMESTAMP " + " " + ")");

        // The login table is keyed by lannoroId, so it holds at most one row per user.
        sqldb.execSQL("CREATE TABLE IF NOT EXISTS " + LOGIN_TABLE_NAME + "(lannoroId TEXT	PRIMARY KEY, " +
                "userBeanContext TEXT	NOT NULL, " +
                "time " + " TIMESTAMP " + " " + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the CREATE TABLE IF NOT EXISTS statements: the tables already there and their rows
        // stay, and a table the older version lacked is added.
        onCreate(db);
    }

    public SQLiteHelper(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        // Failures while deleting the old file are only printed, so constructing the helper never
        // fails because of them.
        try {
            // 删除外部存储中旧的数据库文件
            File sqlExternal = new File(DATABASE_NAME_OLD);
            File sqlExternalJournal = new File(DATABASE_NAME_OLD + "-journal");
            // The journal is deleted only when the main file is found; a leftover journal on its
            // own stays.
            if (sqlExternal.exists()) {
                sqlExternal.delete();
                sqlExternalJournal.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns every chat row with no filter and no ORDER BY.
     */
    public Cursor select() {
        SQLiteDatabase db = this.getReadableDatabase();

        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * 插入MQ消息
     *
     * @param chatPeopleId      会话对方id(用于区分不同聊天室)
     * @param chatContextPeople 对方消息
     * @param chatContextMy     己方消息
     * @return it returns the row ID of the inserted row on success.
     * A value of -1 indicates that an error occurred.
     */
    public long insert(String chatPeopleId, String chatContextPeople, String chatContextMy) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chatPeopleId", chatPeopleId);
        values.put("chatContextPeople", chatContextPeople);
        values.put("chatContextMy", chatContextMy);
        // The time is stored as text in Timestamp.toString's local-time form, yyyy-mm-dd
        // hh:mm:ss.f with up to nine fraction digits.
        Timestamp date = new Timestamp(new Date().getTime());
        String strDate = date.toString();
        values.put("time", strDate);
        return db.insert(TABLE_NAME, null, values);
    }

    public long insertContacts(String fid, String contactContext) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fid", fid);
        values.put("contactContext", contactContext);
        Timestamp date = new Timestamp(new Date().getTime());
        String strDate = date.toString();
        values.put("time", strDate);
        return db.insert(CONTACTS_TABLE_NAME, null, values);
    }

    /**
     * 保存用户登录信息
     *
     * @param lannoroId        用户id lannoroId
     * @param userBeanContext 用户登录信息
     * @return it returns the row ID of the inserted row on success.
     */
    public long insertUserBean(String lannoroId, String userBeanContext) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("lannoroId", lannoroId);
        values.put("userBeanContext", userBeanContext);
        Timestamp date = new Timestamp(new Date().getTime());
        String strDate = date.toString();
        values.put("time", strDate);
        // lannoroId is the primary key, so inserting an id that already exists returns -1; use
        // updateUserBean for an existing login.
        return db.insert(LOGIN_TABLE_NAME, null, values);
    }

    /**
     * 查询MQ 消息，返回cursor
     *
     * @param chatPeopleId 消息对方id
     */
    public Cursor query(String[] chatPeopleId) {
        // 搜索
        return this.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE chatPeopleId LIKE ?", chatPeopleId);
    }

    /**
     * 获取最后一条记录
     */
    public Cursor queryOnlyOne(String[] chatPeopleId) {
        // The array is bound to both placeholders, so it must hold the same id twice. With 5 rows
        // for that id the offset is 4 and the fifth row in SQLite's scan order comes back. With no
        // rows the result is empty.
        return this.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE chatPeopleId = ? LIMIT 1 OFFSET (SELECT COUNT(*) - 1 FROM " + TABLE_NAME + " WHERE chatPeopleId = ?)", chatPeopleId);
    }

    /**
     * 查询通讯录
     */
    public Cursor queryContacts(String fid) {
        String sql = "SELECT * FROM " + CONTACTS_TABLE_NAME;
        // The id is wrapped in wildcards for a substring match, so "ab" matches any fid that
        // contains "ab".
        String[] args = new String[]{"%" + fid + "%"};

        // A null or empty fid drops both the WHERE clause and the bound argument, and every
        // contact is returned.
        if (null == fid || "".equals(fid)) {
            args = null;
        } else {
            sql += " WHERE fid LIKE ?";
        }
        return this.getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * 查询登录信息 by lannoroId
     */
    public Cursor queryUserBean(String lannoroId) {
        String sql = "SELECT * FROM " + LOGIN_TABLE_NAME;
        String[] args = new String[]{lannoroId};
        sql += " WHERE lannoroId = ?";
        // This is an exact match on the primary key, so the cursor holds zero or one row.
        return this.getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * 查询所有登录的人信息
     */
    public Cursor queryUserBeanAll() {
        // Returns every saved login, one row per lannoroId.
        return this.getReadableDatabase().query(LOGIN_TABLE_NAME, null, null, null, null, null, null);
    }

    /**
     * mq聊天信息 删除
     */
    public void delete(String chatPeopleId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every message of that conversation, matching the id exactly rather than with
        // LIKE.
        db.delete(TABLE_NAME, "chatPeopleId = ?", new String[]{chatPeopleId});
    }

    public void delete(long _id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the single row whose id insert returned. An unknown id removes nothing.
        db.delete(TABLE_NAME, "_id = ?", new String[]{Long.toString(_id)});
    }

    public void deleteContacts(String fid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // This is an exact match, unlike queryContacts, which matches fids that contain the text.
        db.delete(CONTACTS_TABLE_NAME, "fid = ?", new String[]{fid});
    }

    /**
     * Overwrites all three text columns and resets time to now for the row with this _id. An
     * unknown _id changes nothing.
     */
    public void update(long _id, String chatPeopleId, String chatContextPeople, String chatContextMy) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("chatPeopleId", chatPeopleId);
        values.put("chatContextPeople", chatContextPeople);
        values.put("chatContextMy", chatContextMy);
        Timestamp date = new Timestamp(new Date().getTime());
        String strDate = date.toString();
        values.put("time", strDate);
        db.update(TABLE_NAME, values, "_id = ?", new String[]{Long.toString(_id)});
    }

    /**
     * 修改 登录信息
     *
     * @param lannoroId        用户id
     * @param userBeanContext 用户登录信息
     */
    public void updateUserBean(String lannoroId, String userBeanContext) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userBeanContext", userBeanContext);
        Timestamp date = new Timestamp(new Date().getTime());
        String strDate = date.toString();
        values.put("time", strDate);
        // Only existing rows are changed; an unknown lannoroId creates no row.
        db.update(LOGIN_TABLE_NAME, values, "lannoroId = ?", new String[]{lannoroId});
    }

    public void deleAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Drops the Chat table and creates it again empty, so later messages can still be stored;
        // Contacts and LoginRecord are left untouched.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

}
