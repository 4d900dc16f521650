/*
 * A cursor view that presents rows of another cursor in the order given by a list of ids. The
 * constructor indexes the wrapped cursor by the named column's value. It then builds a list of row
 * positions following the order array, and records the ids that matched no row. Moving this cursor
 * moves the wrapped cursor to the mapped row, and every getter reads the wrapped cursor's current
 * row. Closing this cursor closes both.
 */
package app.music.loader;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortedCursor extends AbstractCursor {

    /**
     * positions.get(i) is the wrapped cursor's row index for row i of this cursor.
     */
    private ArrayList<Integer> positions;
    /**
     * Items from data kept in step with positions, one per matched id.
     */
    private ArrayList<Object> extras;
    private final Cursor cursor;
    private HashMap<Long, Integer> indexMap;
    /**
     * Ids from order that matched no row, or that repeat an id already used.
     */
    private ArrayList<Long> missingIds;

    public SortedCursor(Cursor cursor, long[] order, String columnName, List<? extends Object> data) {
        if (cursor == null) {
            throw new IllegalArgumentException("Non-null cursor is needed");
        }
        this.cursor = cursor;
        missingIds = buildIndex(order, columnName, data);

    }

    /**
     * Example: wrapped rows with ids [10, 20, 30] and order [30, 10, 99] give positions [2, 0], a
     * count of 2 and missingIds [99]. When data is non-null it must be at least as long as order,
     * since data.get(i) is read for each matched index.
     */
    private ArrayList<Long> buildIndex(long[] order, String columnName, List<? extends Object> data) {
        ArrayList<Long> missingIds = new ArrayList<>();


        positions = new ArrayList<>(cursor.getCount());

        extras = new ArrayList<>();

        indexMap = new HashMap<Long, Integer>(cursor.getCount());


        int columnIndex = cursor.getColumnIndex(columnName);


        if (cursor.moveToFirst()) {
            do {
                // If two rows share an id, the later row's position overwrites the earlier one.
                indexMap.put(cursor.getLong(columnIndex), cursor.getPosition());
            } while (cursor.moveToNext());
            for (int i = 0; order != null && i < order.length; i++) {
                long id = order[i];
                if (indexMap.containsKey(id)) {
                    positions.add(indexMap.get(id));
                    // Removing the id means a repeated id in order is treated as missing the
                    // second time.
                    indexMap.remove(id);

                    if (data != null) {
                        extras.add(data.get(i));

                    }
                } else {
                    missingIds.add(id);
                }
            }
            // Puts the wrapped cursor back on its first row after the scan. An empty wrapped
            // cursor leaves every list empty.
            cursor.moveToFirst();
        }
        return missingIds;
    }

    @Override
    public void close() {
        cursor.close();
        super.close();
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public int getCount() {
        // Only matched ids count; unmatched rows of the wrapped cursor are hidden.
        return positions.size();
    }

    @Override
    public double getDouble(int column) {
        // All getters read whichever wrapped row onMove last selected, using the wrapped cursor's
        // column indexes.
        return cursor.getDouble(column);
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public int getInt(int column) {
        return cursor.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return cursor.getLong(column);
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public String getString(int column) {
        return cursor.getString(column);
    }

    @Override
    public boolean isNull(int column) {
        return cursor.isNull(column);
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Rejecting out-of-range positions lets AbstractCursor report the move as failed.
        if (newPosition < 0 || newPosition >= getCount()) {
            return false;
        }
        cursor.moveToPosition(positions.get(newPosition));
        return true;
    }


}
