package com.jalridex.ufo_radio.imageService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded cache of files in one directory. Each entry has valueCount values, stored as the
 * files "key.0", "key.1", ... (written as "key.N.tmp" and renamed on commit), so a key may be any
 * file name, such as "x.jpg" or "OlisFB123". When the total size passes maxSize the least recently
 * used entries are deleted. The use order lives in memory and in the files' modification times,
 * which rebuild it on open. The file "version" holds the app version and value count; a mismatch
 * empties the directory.
 *
 * Files deleted from outside (DiskCacheTools deletes by file name) simply make their entry a miss.
 */
public final class DiskLruCache {

	private static final String VERSION_FILE = "version";
	private static final String TMP_SUFFIX = ".tmp";

	private final File directory;
	private final int valueCount;
	private final long maxSize;
	private long size = 0;
	private boolean closed = false;
	/** In access order: the eldest entry comes first. */
	private final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<String, Entry>(0, 0.75f, true);

	private DiskLruCache(File directory, int valueCount, long maxSize) {
		this.directory = directory;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		if (maxSize <= 0)
			throw new IllegalArgumentException("maxSize <= 0");
		if (valueCount <= 0)
			throw new IllegalArgumentException("valueCount <= 0");
		if (!directory.isDirectory() && !directory.mkdirs())
			throw new IOException("cannot create " + directory);

		String version = appVersion + " " + valueCount;
		File versionFile = new File(directory, VERSION_FILE);
		if (versionFile.exists() && !version.equals(readText(versionFile)))
			deleteContents(directory);
		writeText(versionFile, version);

		DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
		cache.readEntries();
		cache.trimToSize();
		return cache;
	}

	/** Rebuilds the entries from the files: complete ones are kept, oldest use first. */
	private void readEntries() {
		File[] files = directory.listFiles();
		if (files == null)
			return;
		Map<String, File[]> found = new HashMap<String, File[]>();
		for (File file : files) {
			String name = file.getName();
			if (name.endsWith(TMP_SUFFIX)) {
				file.delete();
				continue;
			}
			int dot = name.lastIndexOf('.');
			int index = dot > 0 ? parseIndex(name.substring(dot + 1)) : -1;
			if (index < 0 || index >= valueCount || !file.isFile())
				continue;
			String key = name.substring(0, dot);
			File[] values = found.get(key);
			if (values == null) {
				values = new File[valueCount];
				found.put(key, values);
			}
			values[index] = file;
		}

		final Map<String, Long> lastUsed = new HashMap<String, Long>();
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, File[]> item : found.entrySet()) {
			boolean complete = true;
			long time = 0;
			for (File file : item.getValue()) {
				if (file == null)
					complete = false;
				else
					time = Math.max(time, file.lastModified());
			}
			if (complete) {
				keys.add(item.getKey());
				lastUsed.put(item.getKey(), time);
			} else {
				for (File file : item.getValue())
					if (file != null)
						file.delete();
			}
		}
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return lastUsed.get(a).compareTo(lastUsed.get(b));
			}
		});
		for (String key : keys) {
			Entry entry = new Entry(key);
			entry.readable = true;
			for (int i = 0; i < valueCount; i++) {
				entry.lengths[i] = entry.getCleanFile(i).length();
				size += entry.lengths[i];
			}
			lruEntries.put(key, entry);
		}
	}

	private static int parseIndex(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Null, empty and names with a path separator or NUL cannot be file names. */
	private static boolean isValidKey(String key) {
		return key != null && key.length() > 0 && key.indexOf('/') < 0 && key.indexOf('\\') < 0
				&& key.indexOf('\0') < 0;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	/**
	 * A snapshot of the entry, or null when there is none, it is being created, a file of it has
	 * gone, or the key cannot name a file. The streams are opened here, so the values stay readable
	 * if the entry is evicted afterwards.
	 */
	public synchronized Snapshot get(String key) throws IOException {
		checkNotClosed();
		if (!isValidKey(key))
			return null;
		Entry entry = lruEntries.get(key);
		if (entry == null || !entry.readable)
			return null;

		FileInputStream[] ins = new FileInputStream[valueCount];
		try {
			for (int i = 0; i < valueCount; i++)
				ins[i] = new FileInputStream(entry.getCleanFile(i));
		} catch (FileNotFoundException e) {
			for (FileInputStream in : ins)
				closeQuietly(in);
			if (entry.currentEditor == null)
				removeEntry(entry);
			return null;
		}
		long now = System.currentTimeMillis();
		for (int i = 0; i < valueCount; i++)
			entry.getCleanFile(i).setLastModified(now);
		return new Snapshot(ins);
	}

	/** An editor for the entry, or null while another edit of it is open or the key cannot name a file. */
	public synchronized Editor edit(String key) throws IOException {
		checkNotClosed();
		if (!isValidKey(key))
			return null;
		Entry entry = lruEntries.get(key);
		if (entry == null) {
			entry = new Entry(key);
			lruEntries.put(key, entry);
		} else if (entry.currentEditor != null) {
			return null;
		}
		Editor editor = new Editor(entry);
		entry.currentEditor = editor;
		return editor;
	}

	/** Aborts the open edits and closes the cache; the files stay. */
	public synchronized void close() {
		if (closed)
			return;
		for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
			if (entry.currentEditor != null)
				completeEdit(entry.currentEditor, false);
		}
		trimToSize();
		closed = true;
	}

	private void checkNotClosed() {
		if (closed)
			throw new IllegalStateException("cache is closed");
	}

	private synchronized void completeEdit(Editor editor, boolean success) {
		Entry entry = editor.entry;
		if (entry.currentEditor != editor)
			throw new IllegalStateException("edit already completed");

		if (success && !entry.readable) {
			for (int i = 0; i < valueCount; i++) {
				if (!editor.written[i] || !entry.getDirtyFile(i).exists()) {
					success = false;
					break;
				}
			}
		}

		for (int i = 0; i < valueCount; i++) {
			File dirty = entry.getDirtyFile(i);
			if (success && dirty.exists()) {
				File clean = entry.getCleanFile(i);
				clean.delete();
				if (!dirty.renameTo(clean)) {
					dirty.delete();
					continue;
				}
				long newLength = clean.length();
				size += newLength - entry.lengths[i];
				entry.lengths[i] = newLength;
			} else {
				dirty.delete();
			}
		}

		entry.currentEditor = null;
		if (entry.readable || success)
			entry.readable = true;
		else
			lruEntries.remove(entry.key);
		trimToSize();
	}

	private void removeEntry(Entry entry) {
		for (int i = 0; i < valueCount; i++) {
			entry.getCleanFile(i).delete();
			size -= entry.lengths[i];
			entry.lengths[i] = 0;
		}
		lruEntries.remove(entry.key);
	}

	/** Deletes the least recently used entries that are not being edited until the size fits. */
	private void trimToSize() {
		Iterator<Entry> it = lruEntries.values().iterator();
		while (size > maxSize && it.hasNext()) {
			Entry entry = it.next();
			if (entry.currentEditor != null)
				continue;
			for (int i = 0; i < valueCount; i++) {
				entry.getCleanFile(i).delete();
				size -= entry.lengths[i];
			}
			it.remove();
		}
	}

	/** Deletes everything in dir, recursively; dir itself stays. */
	public static void deleteContents(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null)
			throw new IOException("not a readable directory: " + dir);
		for (File file : files) {
			if (file.isDirectory())
				deleteContents(file);
			if (!file.delete() && file.exists())
				throw new IOException("failed to delete file: " + file);
		}
	}

	private static String readText(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[64];
			int n = in.read(buffer);
			return n > 0 ? new String(buffer, 0, n, "UTF-8") : "";
		} finally {
			in.close();
		}
	}

	private static void writeText(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** The values of an entry as they were when get was called. */
	public final class Snapshot {
		private final FileInputStream[] ins;

		private Snapshot(FileInputStream[] ins) {
			this.ins = ins;
		}

		/** The stream of value index; it is a FileInputStream. */
		public InputStream getInputStream(int index) {
			return ins[index];
		}
	}

	/** Writes the values of an entry; they replace the old ones on commit. */
	public final class Editor {
		private final Entry entry;
		private final boolean[] written;

		private Editor(Entry entry) {
			this.entry = entry;
			this.written = new boolean[valueCount];
		}

		/**
		 * An unbuffered stream to the value's new file: what is written is in the file even if
		 * commit comes before the stream is closed.
		 */
		public OutputStream newOutputStream(int index) throws IOException {
			synchronized (DiskLruCache.this) {
				if (entry.currentEditor != this)
					throw new IllegalStateException("edit already completed");
				written[index] = true;
				File dirty = entry.getDirtyFile(index);
				try {
					return new FileOutputStream(dirty);
				} catch (FileNotFoundException e) {
					// The directory may have been removed from outside.
					directory.mkdirs();
					return new FileOutputStream(dirty);
				}
			}
		}

		/** Publishes the written values; a new entry with a value left unwritten is dropped. */
		public void commit() throws IOException {
			completeEdit(this, true);
		}

		/** Drops the written values, unless the edit was already committed. */
		public void abort() {
			synchronized (DiskLruCache.this) {
				if (entry.currentEditor == this)
					completeEdit(this, false);
			}
		}
	}

	private final class Entry {
		private final String key;
		private final long[] lengths;
		private boolean readable;
		private Editor currentEditor;

		private Entry(String key) {
			this.key = key;
			this.lengths = new long[valueCount];
		}

		File getCleanFile(int index) {
			return new File(directory, key + "." + index);
		}

		File getDirtyFile(int index) {
			return new File(directory, key + "." + index + TMP_SUFFIX);
		}
	}
}
