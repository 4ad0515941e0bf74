/*
 * Reads the stretch and padding marks from the border pixels and packs them into the binary chunk
 * NinePatchDrawable takes. It then crops the border away, so the drawable is built at run time
 * from the image alone. A stream that doesn't decode gives null.
 */
package com.elnovex.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Decodes a raw nine-patch image (a .9.png whose 1-pixel border marks the stretchable areas in
 * black) into a NinePatchDrawable of the image inside the border.
 */
public final class NinePatchTool {

	private NinePatchTool() {
	}

	public static Drawable decodeDrawableFromStream(InputStream in, String srcName) {
		Bitmap raw = BitmapFactory.decodeStream(in);
		if (raw == null) {
			return null;
		}
		// Size of the inner image, without the one-pixel border on each side.
		int w = raw.getWidth() - 2;
		int h = raw.getHeight() - 2;
		// The top row and left column mark the stretch areas. The bottom row (h + 1) and right
		// column (w + 1) mark the content area, which becomes the padding.
		ArrayList<Integer> xDivs = marks(raw, true, 0);
		ArrayList<Integer> yDivs = marks(raw, false, 0);
		ArrayList<Integer> xPad = marks(raw, true, h + 1);
		ArrayList<Integer> yPad = marks(raw, false, w + 1);
		// Padding is the distance from each edge to the content run. With w = 8 and bottom marks
		// [1, 7], left is 1 and right is 8 - 7 = 1. With no marks, the padding is zero.
		Rect padding = new Rect(xPad.isEmpty() ? 0 : xPad.get(0), yPad.isEmpty() ? 0 : yPad.get(0),
				xPad.isEmpty() ? 0 : w - xPad.get(1), yPad.isEmpty() ? 0 : h - yPad.get(1));
		// One colour slot per cell of the stretch grid: two x divs and two y divs give 3 x 3 = 9.
		int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
		// 32 bytes of header (4 single bytes and 7 ints), then one int per div and per colour.
		// Four divs and 9 colours make 32 + 4 x 13 = 84 bytes.
		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
				.order(ByteOrder.nativeOrder());
		chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
		// The two div offsets here and the colour offset below stay 0. Padding goes in as left,
		// right, top, bottom, which is not Rect's order.
		chunk.putInt(0).putInt(0);
		chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
		chunk.putInt(0);
		for (int x : xDivs) {
			chunk.putInt(x);
		}
		for (int y : yDivs) {
			chunk.putInt(y);
		}
		for (int i = 0; i < colors; i++) {
			chunk.putInt(1); // no color
		}
		Bitmap bitmap = Bitmap.createBitmap(raw, 1, 1, w, h);
		return new NinePatchDrawable(bitmap, chunk.array(), padding, srcName);
	}

	/**
	 * The starts and ends of the black runs along one border line, in the inner image's
	 * coordinates.
	 */
	private static ArrayList<Integer> marks(Bitmap raw, boolean horizontal, int line) {
		ArrayList<Integer> divs = new ArrayList<Integer>();
		int n = (horizontal ? raw.getWidth() : raw.getHeight()) - 2;
		boolean in = false;
		// Runs one step past the end, so a run that touches the far edge is closed there.
		for (int i = 0; i <= n; i++) {
			// Only fully opaque pure black counts; any other colour ends a run. Black inner pixels
			// 2 to 4 on a line of 8 give [2, 5]: each run adds its start and one past its end.
			boolean black = i < n && (horizontal ? raw.getPixel(i + 1, line) : raw.getPixel(line, i + 1)) == 0xFF000000;
			if (black != in) {
				divs.add(i);
				in = black;
			}
		}
		return divs;
	}
}
