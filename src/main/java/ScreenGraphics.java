/*
 * Wraps the javax.microedition Graphics held in the public graphics field, which callers must
 * assign before any draw call, and forwards drawing, clipping, font and colour calls to it.
 * Positions and sizes pass through scale, which returns its input unchanged, so drawn coordinates
 * equal the arguments. The one shift is that text is drawn 2 pixels above the requested y. The
 * static mode, set through setMode, decides whether image positions go through scale.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenGraphics {
	public Graphics graphics;
	/**
	 * Starts at 73; only the value 1 turns off scaling of image positions.
	 */
	private static int mode = 73;

	/**
	 * Only basis is stored; the scale argument is not kept anywhere.
	 */
	public static void setMode(int basis, int scale) {
		mode = basis;
	}

	// Coordinates are not scaled in this build.
	private static int scale(int value) {
		return value;
	}

	public static int adjust(int v) {
		return v;
	}

	public final void drawImage(Image img, int x, int y, int anchor) {
		if (mode != 1) {
			x = scale(x);
			y = scale(y);
		}
		graphics.drawImage(img, x, y, anchor);
	}

	public final void drawImageRegion(Image img, int srcX, int srcY, int w,
			int h, int transform, int x, int y, int anchor) {
		if (mode != 1) {
			x = scale(x);
			y = scale(y);
		}
		// With transform 0 the whole image is drawn at x, y and the source rectangle is not used;
		// any other transform draws only the srcX, srcY, w by h region through drawRegion.
		if (transform == 0)
			graphics.drawImage(img, x, y, anchor);
		else
			graphics.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
	}

	public final void drawText(String text, int x, int y, int anchor) {
		int sx = scale(x), sy = scale(y);
		// Text is lifted 2 pixels, so y = 50 draws at 48.
		graphics.drawString(text, sx, sy - 2, anchor);
	}

	/**
	 * With doScale false the coordinates reach drawString as given, apart from the same 2-pixel
	 * lift.
	 */
	public final void drawText(String text, int x, int y, int anchor,
			boolean doScale) {
		if (doScale) {
			x = scale(x);
			y = scale(y);
		}
		graphics.drawString(text, x, y - 2, anchor);
	}

	public final void fillRect(int x, int y, int w, int h) {
		int sx = scale(x), sy = scale(y), sw = scale(w), sh = scale(h);
		graphics.fillRect(sx, sy, sw, sh);
	}

	public final void fillRect(int x, int y, int w, int h, boolean doScale) {
		if (doScale) {
			x = scale(x);
			y = scale(y);
			w = scale(w);
			h = scale(h);
		}
		graphics.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) {
		int sx = scale(x), sy = scale(y), sw = scale(w), sh = scale(h);
		graphics.drawRect(sx, sy, sw, sh);
	}

	public final void drawRect(int x, int y, int w, int h, boolean doScale) {
		if (doScale) {
			x = scale(x);
			y = scale(y);
			w = scale(w);
			h = scale(h);
		}
		graphics.drawRect(x, y, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		int sx1 = scale(x1), sy1 = scale(y1), sx2 = scale(x2), sy2 = scale(y2);
		graphics.drawLine(sx1, sy1, sx2, sy2);
	}

	public final void translate(int x, int y) {
		graphics.translate(x, y);
	}

	public final int getTranslateY() {
		return graphics.getTranslateY();
	}

	public final void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	public final void setFont(Font font) {
		graphics.setFont(font);
	}

	public final void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	public final void setColor(int r, int g, int b) {
		graphics.setColor(r, g, b);
	}
}
