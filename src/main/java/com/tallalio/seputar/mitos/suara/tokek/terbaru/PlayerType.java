package com.tallalio.seputar.mitos.suara.tokek.terbaru;

/**
 * How the audio player gets its tracks. The ordinal travels as the PLAYER_TYPE extra, where 0 is
 * STREAM: the player reads each track straight from its asset, file or URL.
 */
public enum PlayerType {
	STREAM
}
