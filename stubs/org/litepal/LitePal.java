/*
 * Stand-in for the LitePal ORM library: holds the one SQLite database behind every
 * DataSupport model. Tables are made from the models' fields when a model is first used.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {
    /**
     * File name of the database, under the Context's database directory.
     */
    public static final String DB_NAME = "litepal.db";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    /**
     * Must run before any model is used, normally from Application.onCreate. A call with another
     * application context closes the database opened for the previous one.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == sContext) {
            return;
        }
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sContext = app;
    }

    /**
     * The writable database. Opening it creates the file; tables are added by the models.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(sContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
