package com.ibm.bluej.commonutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that also reads objects written when these utilities stood in the
 * package com.ibm.bluej.util.common: such class names are read as com.ibm.bluej.commonutil.
 */
public class RefactoringObjectInputStream extends ObjectInputStream {
	private static final String OLD_PACKAGE = "com.ibm.bluej.util.common.";
	private static final String NEW_PACKAGE = "com.ibm.bluej.commonutil.";

	public RefactoringObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		ObjectStreamClass desc = super.readClassDescriptor();
		String name = desc.getName();
		// contains rather than startsWith also catches array names such as
		// "[Lcom.ibm.bluej.util.common.Pair;".
		if (name.contains(OLD_PACKAGE)) {
			// With initialize false, the class is only looked up; its static initializers do not
			// run here.
			Class<?> c = Class.forName(name.replace(OLD_PACKAGE, NEW_PACKAGE), false,
					RefactoringObjectInputStream.class.getClassLoader());
			ObjectStreamClass local = ObjectStreamClass.lookup(c);
			// lookup gives null when the renamed class is not serializable, and the descriptor
			// that was read is then kept.
			if (local != null) {
				return local;
			}
		}
		return desc;
	}
}
