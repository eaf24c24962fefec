/*
 * Persists string values in a local SQLite database, keyed either by a single key or by a pair of
 * keys in two separate tables. Every public method takes one class-wide lock, creates the shared
 * helper on first use, opens a database for that one operation and closes it in finally. Reads
 * return an empty string when the key is absent or the query fails. Writes replace any row with
 * the same key, and failures are only printed, never thrown to callers.
 */
package co.brivonix.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.support.annotation.NonNull;

import java.io.File;

/**
 * Rankers用のファイルベース永続化ストア
 */
public final class KeyValueStore {
    /**
     * 排他制御に使うロック
     */
    private final static Class<KeyValueDbHelper> lock = KeyValueDbHelper.class;
    /**
     * Created lazily by init under the lock and kept for the life of the process; every operation
     * reads it only while holding the lock.
     */
    private static KeyValueDbHelper helper = null;


    /**
     * Repeated calls are harmless: only the first call that finds no helper builds it, using the
     * default database file.
     */
    public static final void init(@NonNull Context context) {
        synchronized (lock) {
            if (helper == null) {
                helper = KeyValueDbHelper.create(context);
            }
        }
    }


    @NonNull
    public final static String getValue(@NonNull Context context, String key) {

        synchronized (lock) {
            if (helper == null) {
                // The lock is re-entrant for the same thread, so calling init while already
                // holding it does not deadlock.
                init(context);
            }


            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = helper.getReadableDatabase();

                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("tbl_key_value");
                // The key is bound as a selection argument rather than spliced into the SQL text.
                cursor = builder.query(db, new String[]{"c_value"}, "c_key = ?", new String[]{key}, null, null, null);

                String result = "";

                // c_key is the primary key, so at most one row matches; when none does, the empty
                // string is kept.
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("c_value"));
                }

                return result;

            } catch (Exception e) {
                e.printStackTrace();
                return "";

            } finally {
                // The cursor and the database are closed on every path, including the early
                // returns above.
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }


        }

    }

    /**
     * 値を保存
     */
    public final static void putValue(@NonNull Context context, String key, String value) {
        synchronized (lock) {
            if (helper == null) {
                init(context);
            }

            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                // The write runs in a transaction; endTransaction in finally commits it only if
                // setTransactionSuccessful was reached, and otherwise rolls it back.
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("c_key", key);
                values.put("c_value", value);

                // REPLACE deletes any row with the same c_key and inserts the new one, so putting
                // a key twice keeps only the latest value. A null value breaks the NOT NULL
                // constraint and throws; the exception is caught below and nothing is stored.
                long result = db.replaceOrThrow("tbl_key_value", null, values);
                if (result == -1) {
                }

                db.setTransactionSuccessful();

                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }

        }

    }

    /**
     * 値を削除
     */
    public final static void removeValue(@NonNull Context context, String key) {
        synchronized (lock) {
            if (helper == null) {
                init(context);
            }

            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();


                // Deleting a key that is not stored changes no rows and is not an error.
                db.delete("tbl_key_value", "c_key = ? ", new String[]{key});

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }

        }

    }

    /**
     * 値を取得
     */
    public final static String getValue(@NonNull Context context, @NonNull String key1, @NonNull String key2) {
        synchronized (lock) {
            if (helper == null) {
                init(context);
            }


            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = helper.getReadableDatabase();

                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("tbl_key_key_value");
                // Both keys must match, and the pair forms the table's primary key, so at most one
                // row is returned.
                cursor = builder.query(db, new String[]{"c_value"}, "c_key1 = ? AND c_key2 = ?", new String[]{key1, key2},
                        null, null, null);

                String result = "";

                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("c_value"));
                }

                return result;

            } catch (Exception e) {
                e.printStackTrace();
                return "";

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }


        }
    }

    /**
     * 値を保存
     */
    public final static void putValue(@NonNull Context context, @NonNull String key1, @NonNull String key2, @NonNull String value) {
        synchronized (lock) {
            if (helper == null) {
                init(context);
            }

            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("c_key1", key1);
                values.put("c_key2", key2);
                values.put("c_value", value);

                // Replaces on the (c_key1, c_key2) pair, so the same key1 can hold different
                // values under different key2s.
                long result = db.replaceOrThrow("tbl_key_key_value", null, values);
                if (result == -1) {
                }

                db.setTransactionSuccessful();

                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }

        }
    }

    /**
     * データベースヘルヴァ
     */
    private final static class KeyValueDbHelper extends SQLiteOpenHelper {

        public final static KeyValueDbHelper create(Context context) {
            return create(context, null);
        }

        /**
         * A null or empty path uses the default database name in the app's database directory;
         * otherwise rankers.sqlite is placed inside the given directory.
         */
        public final static KeyValueDbHelper create(Context context, String path) {
            KeyValueDbHelper helper = null;

            if (path == null || path.length() == 0) {
                helper = new KeyValueDbHelper(context);
            } else {
                path = new File(path, "rankers.sqlite").getPath();
                helper = new KeyValueDbHelper(context, path);
            }

            return helper;
        }


        public KeyValueDbHelper(Context context) {
            // Schema version 2: opening a version-1 file triggers onUpgrade, and a new file
            // triggers onCreate.
            super(context, "rankers.sqlite", null, 2);
        }

        public KeyValueDbHelper(Context context, String path) {
            super(context, path, null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // New installs get both tables directly at version 2.
            db.execSQL("CREATE TABLE tbl_key_value (c_key TEXT NOT NULL, c_value TEXT NOT NULL, PRIMARY KEY(c_key));");

            db.execSQL("CREATE TABLE tbl_key_key_value (c_key1 TEXT NOT NULL, c_key2 TEXT NOT NULL, c_value TEXT NOT NULL, PRIMARY KEY(c_key1, c_key2));");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion == newVersion) {
                return;
            }

            switch (oldVersion) {
                // Version 1 had only tbl_key_value, so the paired-key table is added here; this
                // case falls through to default, which ends the switch.
                case 1: {
                    // tbl_key_key_value ｜｜ 作成
                    db.execSQL("CREATE TABLE tbl_key_key_value (c_key1 TEXT NOT NULL, c_key2 TEXT NOT NULL, c_value TEXT NOT NULL, PRIMARY KEY(c_key1, c_key2));");
                }
                default: {
                    break;
                }
            }

        }
    }
}
