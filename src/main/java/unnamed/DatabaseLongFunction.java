/*
 * Binds a row id into a DatabaseFunction that, when applied to a SQLiteDatabase, returns
 * DatabaseStore.readLong for that row.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseLongFunction implements DatabaseStore.DatabaseFunction {
   private final long rowId;

   private DatabaseLongFunction(long rowId) {
      this.rowId = rowId;
   }

   public static DatabaseStore.DatabaseFunction create(long rowId) {
      return new DatabaseLongFunction(rowId);
   }

   @Override
   public Object apply(Object o) {
      // The argument must be a SQLiteDatabase, or the cast throws ClassCastException.
      return DatabaseStore.readLong(this.rowId, (SQLiteDatabase)o);
   }
}
