/*
 * Looks up a cell in a two-dimensional array by a pair of keys, one for each dimension. Tables
 * come from arrays or from separated text lines such as a tab-separated asset file. Every factory
 * returns null when the input is too small or inconsistent. The X key picks the second array index
 * and the Y key the first, so getCell and setCell take y before x.
 */
package util.quote;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridTable<X, Y, T> {
    /**
     * Needs at least two keys on each side, ys.length equal to the number of rows and xs.length
     * equal to the length of row 0; otherwise it returns null. Only row 0's length is checked.
     * With duplicate keys, the later index wins.
     */
    public static <X, Y, T> GridTable<X, Y, T> fromArrays(final X[] xs, final Y[] ys, final T[][] vs) {
        GridTable<X, Y, T> result = null;
        if (xs.length >= 2 && ys.length >= 2 && vs.length >= 2 && vs[0].length >= 2 && ys.length == vs.length && xs.length == vs[0].length) {
            result = new GridTable<X, Y, T>();
            result.rowIndices = new HashMap<>();
            result.columnIndices = new HashMap<>();
            // The caller's array is stored as is, so setCell writes into it and the caller's later
            // writes show up in the table.
            result.cells = vs;
            for (int i = 0; i < xs.length; ++i) {
                result.rowIndices.put(xs[i], i);
            }
            for (int i = 0; i < ys.length; ++i) {
                result.columnIndices.put(ys[i], i);
            }
        }
        return result;
    }

    public static GridTable<String, String, String> fromAssetFile(final Context context, final String filename) {
        // Tab is the separator. If the asset cannot be read, the null list makes this return null.
        return GridTable.fromStringList(GridTable.loadAssetAsStringList(context, filename), "\t");
    }

    public static GridTable<String, String, String> fromStringList(final List<String> strings, final String separator) {
        GridTable<String, String, String> result = null;
        // A null list, or one with no data line after the header, gives null.
        if (strings != null && strings.size() >= 2) {
            final String header = strings.get(0);
            // String.split treats the separator as a regex and drops trailing empty fields, so
            // trailing blanks leave null cells.
            final String[] headerIDs = header.split(separator);
            if (headerIDs.length < 2) {
                return result;
            }
            result = new GridTable<>();
            result.rowIndices = new HashMap<>();
            for (int i = 1; i < headerIDs.length; ++i) {
                result.rowIndices.put(headerIDs[i], i - 1);
            }
            result.columnIndices = new HashMap<>();
            // One row per data line, even for lines skipped below; those rows stay all null and
            // get no key.
            result.cells = new String[strings.size() - 1][headerIDs.length - 1];
            for (int i = 1; i < strings.size(); ++i) {
                final String row = strings.get(i);
                final String[] rowIDs = row.split(separator);
                if (rowIDs.length < 2) {
                    continue;
                }
                result.columnIndices.put(rowIDs[0], i - 1);
                // A data line needs no more fields than the header; an extra field would index
                // past the row and throw ArrayIndexOutOfBoundsException.
                for (int j = 1; j < rowIDs.length; ++j) {
                    result.cells[i - 1][j - 1] = rowIDs[j];
                }
            }
        }
        return result;
    }

    public static List<String> loadAssetAsStringList(final Context context, final String filename) {
        // Try-with-resources closes the reader. Lines are decoded with the platform default
        // charset.
        try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)))) {
            final List<String> result = new ArrayList<>();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                result.add(line);
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an unknown key on either side, the same as for a cell that holds null.
     */
    public T getCell(final Y y, final X x) {
        final Integer yIndex = this.columnIndices.get(y);
        if (yIndex == null) {
            return null;
        }
        final Integer xIndex = this.rowIndices.get(x);
        if (xIndex == null) {
            return null;
        }
        return this.cells[yIndex][xIndex];
    }

    /**
     * Unknown keys are ignored silently; the key set is fixed when the table is built.
     */
    public void setCell(final Y y, final X x, final T value) {
        final Integer yIndex = this.columnIndices.get(y);
        if (yIndex == null) {
            return;
        }
        final Integer xIndex = this.rowIndices.get(x);
        if (xIndex == null) {
            return;
        }
        this.cells[yIndex][xIndex] = value;
    }

    /**
     * Maps each X key to its index within a row, that is, the second array index.
     */
    private Map<X, Integer> rowIndices;
    /**
     * Maps each Y key to a row number, that is, the first array index.
     */
    private Map<Y, Integer> columnIndices;
    private T[][] cells;

    /**
     * Private, so the static factories are the only way to create a table.
     */
    private GridTable() {}
}
