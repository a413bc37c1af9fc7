/*
 * Keeps alarms in a SQLite table behind a content provider and gives callers a static helper that
 * reads only their ids. Every provider method ignores the uri and passes the caller's selection,
 * arguments and values straight to the one table, so a null selection in delete or update reaches
 * every row.
 */
package alarm;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The app's alarm clock store: table alarms(_id, hour, minute, enabled) in alarms.db. */
public class AlarmProvider extends ContentProvider {
    private static final String AUTHORITY = "yo.app.alarms";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarms");
    private static final String TABLE = "alarms";
    private SQLiteOpenHelper helper;

    /**
     * Asks the resolver for the _id column only and collects the ids in cursor order. A
     * RuntimeException while querying or reading ends the loop and returns the ids read so far, so
     * a failure mid-cursor yields a partial list.
     */
    public static List<Long> query(ContentResolver resolver, String selection, String[] args, String sortOrder) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = resolver.query(CONTENT_URI, new String[]{"_id"}, selection, args, sortOrder)) {
            while (c != null && c.moveToNext()) ids.add(c.getLong(0));
        } catch (RuntimeException e) {
            // Provider missing or not readable: no alarms.
        }
        return ids;
    }

    @Override
    public boolean onCreate() {
        // The database file is opened on the first query or write, not here; version 1 makes
        // onCreate build the table the first time the file is made.
        helper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER, minute INTEGER, enabled INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + AUTHORITY;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        return id < 0 ? null : Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return helper.getWritableDatabase().delete(TABLE, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return helper.getWritableDatabase().update(TABLE, values, selection, args);
    }
}
