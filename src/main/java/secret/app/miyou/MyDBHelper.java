/*
 * Opens or creates a SQLite database whose table schema is passed in as a single SQL statement.
 * onCreate executes DB_Content once, when the database file is first created. onUpgrade leaves an
 * existing database unchanged when the version number rises.
 */
package secret.app.miyou;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDBHelper extends SQLiteOpenHelper {
    public Context context;
    public int version = 1;
    public String DB_Content = "";

    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String DB_Content) {
        super(context, name, factory, version);
        this.context = context;
        this.version = version;
        this.DB_Content = DB_Content;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //创建表结构
        sqLiteDatabase.execSQL(DB_Content);
        Log.d("DB_secret", "创建数据库: "+ DB_Content);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
