/*
 * open() checks its arguments, clears the directory when the stored version stamp differs, and
 * trims. Readers then call get() and close the Snapshot; writers call edit(), write each index
 * through newOutputStream, then commit() or abort(). No entry table is kept in memory, so size and
 * recency are re-read from the directory listing on every trim. Public methods and commit() lock
 * on the cache, while the editor's streams and abort() do not.
 */
package cache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A small size-bounded disk cache. Each entry is valueCount files named "key.index" in the cache
 * directory; an edit writes "key.index.tmp" files that commit() renames into place. When the
 * files pass maxSize, the least recently used entries (oldest modification time; get() touches
 * the files it reads) are deleted. A cache opened with another appVersion starts empty.
 */
public final class DiskCache implements Closeable {
    /**
     * Holds "appVersion,valueCount"; trimToSize skips it, so it is never evicted.
     */
    private static final String VERSION_FILE = "version";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /**
     * Once close() sets this, get, edit and flush throw IllegalStateException, and a second
     * close() returns at once.
     */
    private boolean closed;

    private DiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File directory, int appVersion, int valueCount, int maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize <= 0 or valueCount <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        // appVersion 3 with valueCount 2 gives "3,2"; changing either one wipes the directory on
        // the next open.
        String version = appVersion + "," + valueCount;
        // A missing or unreadable stamp reads as null, so a fresh directory is also cleared and
        // stamped.
        if (!version.equals(readString(versionFile))) {
            deleteContents(directory);
            writeString(versionFile, version);
        }
        DiskCache cache = new DiskCache(directory, valueCount, maxSize);
        // Trims at once so that a maxSize smaller than the last run's applies before first use.
        cache.trimToSize();
        return cache;
    }

    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        InputStream[] ins = new InputStream[valueCount];
        long now = System.currentTimeMillis();
        try {
            for (int i = 0; i < valueCount; i++) {
                File f = cleanFile(key, i);
                ins[i] = new FileInputStream(f);
                f.setLastModified(now);
            }
        } catch (FileNotFoundException e) {
            // If index 1 is missing, index 0 was already opened and touched; its stream is closed
            // here, and closeQuietly skips the null slots never reached.
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        return new Snapshot(ins);
    }

    public synchronized DiskLruCacheEditor edit(String key) throws IOException {
        checkNotClosed();
        return new DiskLruCacheEditor(key);
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        trimToSize();
        closed = true;
    }

    /** Closes the cache and deletes everything in its directory. */
    public void delete() throws IOException {
        // This also removes the version file, so the next open() finds no stamp and writes a new
        // one.
        close();
        deleteContents(directory);
    }

    private File cleanFile(String key, int index) {
        // The key goes into the name verbatim, so key "quote" at index 1 is the file "quote.1"; a
        // key must be a legal file name.
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * Evicts file by file, not entry by entry, so one index of an entry can go while another
     * stays, after which get() returns null for that key.
     */
    private synchronized void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> entries = new ArrayList<File>();
        long size = 0;
        for (File f : files) {
            // The version file, in-flight .tmp files and subdirectories don't count toward size.
            if (f.isFile() && !f.getName().equals(VERSION_FILE) && !f.getName().endsWith(".tmp")) {
                entries.add(f);
                size += f.length();
            }
        }
        if (size <= maxSize) {
            return;
        }
        // Oldest first: with maxSize 100 and files of 60, 50 and 30 bytes from oldest to newest,
        // the total of 140 drops to 80 once the 60-byte file is deleted, and the loop stops.
        File[] sorted = entries.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : sorted) {
            if (size <= maxSize) {
                break;
            }
            size -= f.length();
            f.delete();
        }
    }

    private static void deleteContents(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            if (!f.delete() && f.exists()) {
                throw new IOException("failed to delete " + f);
            }
        }
    }

    private static String readString(File f) {
        if (!f.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] buf = new byte[(int) f.length()];
            int n = in.read(buf);
            return n <= 0 ? "" : new String(buf, 0, n, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeString(File f, String s) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(s.getBytes("UTF-8"));
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The values of one entry, open for reading. */
    public final class Snapshot implements Closeable {
        private final InputStream[] ins;

        private Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        /**
         * index must be below valueCount, or this throws ArrayIndexOutOfBoundsException.
         */
        public InputStream getInputStream(int index) {
            return ins[index];
        }

        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /** Writes the values of one entry; commit() publishes them, abort() drops them. */
    public final class DiskLruCacheEditor {
        private final String key;

        private DiskLruCacheEditor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Opening truncates that index's .tmp file; the caller writes and closes the stream.
            return new FileOutputStream(dirtyFile(key, index));
        }

        public void commit() throws IOException {
            synchronized (DiskCache.this) {
                // Indexes commit in order, so if index 2 was never written, indexes 0 and 1 are
                // already in place when abort() drops the rest and the exception is thrown.
                for (int i = 0; i < valueCount; i++) {
                    File dirty = dirtyFile(key, i);
                    if (!dirty.exists()) {
                        abort();
                        throw new IOException("value " + i + " of " + key + " was not written");
                    }
                    File clean = cleanFile(key, i);
                    // The old file goes first because File.renameTo onto an existing target
                    // behaves differently by platform.
                    clean.delete();
                    if (!dirty.renameTo(clean)) {
                        throw new IOException("cannot commit " + clean);
                    }
                }
                trimToSize();
            }
        }

        /**
         * Deleting an absent .tmp is ignored, so abort() after a finished commit changes nothing.
         */
        public void abort() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                dirtyFile(key, i).delete();
            }
        }
    }
}
