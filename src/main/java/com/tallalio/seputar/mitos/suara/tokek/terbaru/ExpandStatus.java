package com.tallalio.seputar.mitos.suara.tokek.terbaru;

/**
 * Progress of Audio293081_PlaylistManager, stored by name under "STATUS" in its preferences.
 */
public enum ExpandStatus {
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, CANCELLED_LOADING, ERROR_LOADING,
	EXPANDING, EXPANDED, CANCELLED_EXPANDING, ERROR_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
