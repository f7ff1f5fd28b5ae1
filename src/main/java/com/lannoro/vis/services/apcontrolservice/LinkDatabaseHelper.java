/*
 * Keeps a SQLite table of link records, each holding user, IP, MAC, a type and a driver flag. Type
 * 1 marks the white list and type 2 the black list. The one- and four-argument constructors open a
 * writable database straight away and keep it in db, which every query, insert and delete uses.
 * Both list queries filter on type and turn each row into a LinkBean through one shared cursor
 * walk.
 */
package com.lannoro.vis.services.apcontrolservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannoro.vis.services.apcontrolservice.general.LinkBean;

import java.util.ArrayList;
import java.util.List;

public class LinkDatabaseHelper extends SQLiteOpenHelper {

    /**
     * This name is also the database file name in the app's database directory.
     */
    public static final String DB_NAME = "com.lannoro.apservice";
    private final static String RAW_IP = "ip";
    private final static String RAW_MAC = "mac";
    private final static String RAW_USERNAME = "user";
    private final static String RAW_TYPE = "type";
    private final static String RAW_IS_DRIVER = "driver";

    private SQLiteDatabase db;

    public static final String TABLE_NAME = "link";

    public LinkDatabaseHelper(Context context) {
        this(context, DB_NAME, null, 1);
    }

    public LinkDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Opening the database here makes SQLiteOpenHelper run onCreate the first time, so the
        // table exists before any query.
        db = this.getWritableDatabase();
    }

    public LinkDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {//创建表
        // _id autoincrements; there is no unique constraint on ip or mac, so the same address can
        // be stored more than once.
        String sql = "create table " + TABLE_NAME + " ("
                + "_id integer primary key autoincrement, "
                + RAW_USERNAME + " text, " +
                RAW_IP + " text, "
                + RAW_TYPE + " integer, "
                + RAW_IS_DRIVER + " integer, "
                + RAW_MAC + " text"
                + ")";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    //查询白名单
    public List<LinkBean> queryWhite() {
        // The string "1" is bound to the placeholder. SQLite applies the type column's integer
        // affinity when comparing, so it matches rows stored with integer 1.
        Cursor cursor = db.query(TABLE_NAME, null, RAW_TYPE + " = ?", new String[]{"1"}, null, null, null);
        return moveToNext(cursor);
    }

    //查询黑名单
    public List<LinkBean> queryBlack() {
        Cursor cursor = db.query(TABLE_NAME, null, RAW_TYPE + " = ?", new String[]{"2"}, null, null, null);
        return moveToNext(cursor);
    }

    //获取各类连接
    private List<LinkBean> moveToNext(Cursor cursor){
        int switchType;
        String IP;
        String MAC;
        String UserName;
        int drv;
        // Walks every row in cursor order into a new list, looking up each column index by name on
        // every row. A cursor with no rows gives an empty list.
        int count = cursor.getCount();
        List<LinkBean> qurList = new ArrayList<>();
        if (count > 0) {
            cursor.moveToFirst();
            // The body can run once before moveToNext because count > 0 guarantees a first row.
            do {
                switchType = cursor.getInt(cursor.getColumnIndex(RAW_TYPE));
                IP = cursor.getString(cursor.getColumnIndex(RAW_IP));
                MAC = cursor.getString(cursor.getColumnIndex(RAW_MAC));
                UserName = cursor.getString(cursor.getColumnIndex(RAW_USERNAME));
                drv = cursor.getInt(cursor.getColumnIndex(RAW_IS_DRIVER));
                qurList.add(new LinkBean(IP, MAC, UserName, switchType, drv));

            } while (cursor.moveToNext());
            cursor.close();
        }
        return qurList;
    }

    //根据ip地址删除
    public void delete(String ip){
        // Removes every row with this IP, whether it is on the white list or the black list.
        db.delete(TABLE_NAME,RAW_IP+"= ?",new String[]{ip});
    }

    //删除所有数据
    public void delete(){//删除表数据
        // A null where clause deletes every row but keeps the table.
        db.delete(TABLE_NAME,null,null);
    }

    //添加数据
    public void insert(LinkBean linkBean){
        ContentValues contentValues = new ContentValues();
        contentValues.put(RAW_IP, linkBean.getIp());
        contentValues.put(RAW_MAC, linkBean.getMac());
        contentValues.put(RAW_USERNAME, linkBean.getUserName());
        contentValues.put(RAW_TYPE, linkBean.getType());
        contentValues.put(RAW_IS_DRIVER, linkBean.getDriver());
        // All five columns are always put, so the values are never empty and the nullColumnHack
        // argument is never used. Each call adds a new row, even for an IP already stored.
        db.insert(TABLE_NAME, "", contentValues);
    }
}
