package unnamed;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Steps run against an open database.
 */
public final class DatabaseStore {

    private DatabaseStore() {
    }

    /** One step: takes the open database and gives its result. */
    public interface DatabaseFunction {
        Object apply(Object o);
    }

    /** The long value read back through the database. */
    static Long readLong(long value, SQLiteDatabase db) {
        return DatabaseUtils.longForQuery(db, "SELECT ?", new String[]{String.valueOf(value)});
    }
}
