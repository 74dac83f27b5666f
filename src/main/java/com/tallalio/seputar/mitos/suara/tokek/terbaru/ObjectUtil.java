package com.tallalio.seputar.mitos.suara.tokek.terbaru;

final class ObjectUtil {
	private ObjectUtil() {
	}

	/**
	 * Null-safe equals: two nulls are equal, a null never equals a non-null.
	 */
	static boolean equal(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}
}
