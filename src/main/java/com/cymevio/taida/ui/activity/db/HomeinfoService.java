/*
 * Caches a HomeAllInfo in the homeinfo table as a Java-serialized byte array in the classtabledata
 * column. saveInfo inserts a row, getObject reads rows back until one deserializes, upDate
 * overwrites the stored bytes and deleAll empties the table. Each method opens the database
 * through DbHelper. saveInfo, upDate and deleAll close it after their statement runs.
 */
package com.cymevio.taida.ui.activity.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvino.library.util.ToastUtil;
import com.cymevio.taida.entity.home.HomeAllInfo;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HomeinfoService {

    Context context;

    public HomeinfoService(Context context) {
        this.context = context;
    }

    /**
     * 将homeinfo数据，序列化保存
     */
    public void saveInfo(HomeAllInfo bean2) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 序列化，将对象转成byte数组
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(bean2);
            out.flush();
            byte[] bytes = baos.toByteArray();
            out.close();
            baos.close();

            // 存入数据库
            DbHelper dbHelper = DbHelper.getInstens(context);
            SQLiteDatabase database1 = dbHelper.getWritableDatabase();

            // Every call inserts a new row, so repeated saves add rows rather than replacing one.
            database1.execSQL("insert into homeinfo (classtabledata) values(?)", new Object[]{bytes});

            database1.close();
        } catch (IOException e) {
            Logger.e(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 取出homeinfo Object对象
     */
    public HomeAllInfo getObject() {
        HomeAllInfo bean = null;
        ObjectInputStream in;

        DbHelper dbHelper = DbHelper.getInstens(context);
        SQLiteDatabase database2 = dbHelper.getReadableDatabase();

        // Returns the first row, in query order, that deserializes; a row that fails is logged and
        // the next one is tried, and the result is null if the table is empty or no row succeeds.
        Cursor cursor = database2.rawQuery("select * from homeinfo", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                byte[] b = cursor.getBlob(cursor.getColumnIndex("classtabledata"));// 通过Cursor类的getXXX()方法取出数据
                Logger.e(b.length + "");
                ByteArrayInputStream bais = new ByteArrayInputStream(b);
                try {
                    //反序列化取出数据
                    in = new ObjectInputStream(bais);
                    bean = (HomeAllInfo) in.readObject();
                    in.close();
                    bais.close();
                    return bean;
                } catch (Exception e1) {
                    Logger.e(e1.toString());
                    e1.printStackTrace();
                }
            }
        }
        return bean;
    }

    public void upDate(HomeAllInfo b) {
        DbHelper dbHelper = DbHelper.getInstens(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // 序列化
            ObjectOutputStream out1 = new ObjectOutputStream(baos);
            out1.writeObject(b);
            out1.flush();
            byte[] bytes = baos.toByteArray();
            out1.close();
            baos.close();

            // There is no WHERE clause, so every row gets the same bytes; on an empty table
            // nothing is written, yet the success toast still shows.
            database.execSQL("update homeinfo set classtabledata=?", new Object[]{bytes});

            database.close();
            ToastUtil.toast("修改成功");
        } catch (IOException e) {
            ToastUtil.toast("修改失败");
            e.printStackTrace();
        }
    }

    public void deleAll() {
        DbHelper dbHelper = DbHelper.getInstens(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Removes every cached row, so getObject returns null until saveInfo runs again.
        database.execSQL("delete from homeinfo");

        database.close();
    }
}
