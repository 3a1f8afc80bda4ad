package com.ibm.bluej.commonutil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers; text is read and written as UTF-8.
 */
public class FileUtil {

	/**
	 * 64 KiB, used both as the buffered stream's size and as the read loop's chunk size.
	 */
	private static final int BUFFER_SIZE = 1 << 16;

	/** The file's contents, or null when it does not exist. */
	public static String readFileAsString(String filename) {
		return readFileAsString(new File(filename));
	}

	/**
	 * Returns null only when the file does not exist; any failure while reading is rethrown as
	 * Error, not IOException.
	 */
	public static String readFileAsString(File file) {
		if (!file.exists()) {
			return null;
		}
		try (InputStream is = fastStream(file)) {
			return readAll(is);
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	/**
	 * A classpath resource's contents, named from the classpath root with or without a leading
	 * '/'; null when there is no such resource.
	 */
	public static String readResourceAsString(String resource) {
		// Class loaders take resource names without a leading '/', unlike
		// Class.getResourceAsStream, so one leading slash is dropped.
		String name = resource.startsWith("/") ? resource.substring(1) : resource;
		// The context loader is tried first. This class's own loader is the fallback, both when
		// there is no context loader and when it lacks the resource.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = FileUtil.class.getClassLoader();
		}
		InputStream is = cl.getResourceAsStream(name);
		if (is == null) {
			is = FileUtil.class.getClassLoader().getResourceAsStream(name);
		}
		if (is == null) {
			return null;
		}
		try {
			return readAll(is);
		} catch (IOException e) {
			throw new Error(e);
		} finally {
			// A failure to close is swallowed so it cannot hide the text already read or the Error
			// thrown while reading.
			try {
				is.close();
			} catch (IOException e) { /* ignore */
			}
		}
	}

	private static String readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[BUFFER_SIZE];
		int n;
		// read may fill less than the buffer, so only the n bytes read are copied.
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		// Decoding once at the end means a multi-byte UTF-8 character split across two chunks
		// still decodes whole.
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Writes text to the file, creating its directory if needed. */
	public static void writeFileAsString(File file, String text) {
		ensureWriteable(file);
		// FileOutputStream truncates an existing file, so the old contents are replaced, not
		// appended to.
		try (OutputStream os = new FileOutputStream(file)) {
			os.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	/** The directory name with a trailing separator. */
	public static String ensureSlash(String dir) {
		// Either separator counts, so "dir/" is left as it is on Windows too.
		if (dir.endsWith("/") || dir.endsWith(File.separator)) {
			return dir;
		}
		return dir + File.separator;
	}

	/** Makes the directories the file goes in, so it can be created. */
	public static void ensureWriteable(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		// mkdirs can fail because another process made the directory meanwhile; the second exists
		// check lets that case through.
		if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
			throw new Error("Could not create directory " + parent);
		}
	}

	/** Lets every user read the file. */
	public static void ensureWorldReadable(File file) {
		// ownerOnly false grants read to everyone, not just the owner; the boolean result is not
		// checked.
		file.setReadable(true, false);
	}

	public static boolean exists(String filename) {
		return new File(filename).exists();
	}

	public static String getCanonicalPath(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	/** The name without its last extension; a dot in a directory name does not count. */
	public static String removeExtension(String filename) {
		int dot = filename.lastIndexOf('.');
		int sep = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf(File.separatorChar));
		// Covers a last part with no dot or one that only starts with a dot: "dir/.cfg" and
		// "a.b/c" stay unchanged, while "a/c.txt" gives "a/c".
		if (dot <= sep + 1) {
			return filename;
		}
		return filename.substring(0, dot);
	}

	/** A buffered stream over the file. */
	public static InputStream fastStream(File file) throws IOException {
		return new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
	}
}
