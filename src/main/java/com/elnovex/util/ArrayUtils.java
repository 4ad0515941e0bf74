/*
 * Rounds a needed element count up to the most elements that fit the next such block; past every
 * block it falls back to the count itself.
 */
package com.elnovex.util;

/**
 * Sizes for growing arrays: an allocation of 2^n - 12 bytes fills a heap block.
 */
public final class ArrayUtils {

	private ArrayUtils() {
	}

	private static int idealByteArraySize(int need) {
		for (int i = 4; i < 32; i++) {
			// Finds the smallest fitting block. For a need of 100 bytes that is 116 (2^7 - 12).
			// For idealIntArraySize(20), 80 bytes round up to 116, which gives 29 ints.
			if (need <= (1 << i) - 12) {
				return (1 << i) - 12;
			}
		}
		return need;
	}

	public static int idealCharArraySize(int need) {
		return idealByteArraySize(need * 2) / 2;
	}

	public static int idealIntArraySize(int need) {
		return idealByteArraySize(need * 4) / 4;
	}
}
