package com.ibm.bluej.commonutil.upgradable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the program's classes afresh from their class files, so an upgrade runs the code as it
 * is now on disk. The classes the Initialized object marks as exposed, Upgradable and
 * Initialized (through which the old and the new version meet) and the platform's classes come
 * from the parent loader, so they keep their static state.
 */
public class UpgradeClassLoader extends ClassLoader {
	private final Initialized initialized;

	public UpgradeClassLoader(Initialized initialized) {
		// The parent is this class's own loader, which also supplies the class file bytes in
		// findClass.
		super(UpgradeClassLoader.class.getClassLoader());
		this.initialized = initialized;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		// These are delegated so that old and new code share one Class object for them. A fresh
		// copy would be a separate type, and casts between versions would fail.
		if (initialized.isExposedClass(name) || name.equals(Upgradable.class.getName())
				|| name.equals(Initialized.class.getName())) {
			return super.loadClass(name, resolve);
		}
		// Uses ClassLoader's per-name lock, so concurrent loads of one name do not define it
		// twice.
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				try {
					// Platform classes come from the platform loader. Everything else is defined
					// here, even when the parent has already loaded it.
					c = getPlatformClassLoader().loadClass(name);
				} catch (ClassNotFoundException notPlatform) {
					c = findClass(name);
				}
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
		if (in == null) {
			throw new ClassNotFoundException(name);
		}
		try (InputStream classFile = in) {
			byte[] bytes = classFile.readAllBytes();
			return defineClass(name, bytes, 0, bytes.length);
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
