package com.elnovex.util.zip.impl;

/**
 * Signatures of the zip records that FilterReader and FilterWriter read and write.
 */
public interface ZipConstants {
	/** local file header "PK\3\4" */
	public static final long LOCSIG = 0x04034b50L;

	/** central directory file header "PK\1\2" */
	public static final long CENSIG = 0x02014b50L;

	/** end of central directory record "PK\5\6" */
	public static final long ENDSIG = 0x06054b50L;
}
