package com.syririx.nine.shouxie.data;

/**
 * Canned strokes: the gestures the handwriting recogniser returns as gestures (shown by the
 * gesture help) and a sample for the pen preview. Each array holds x,y pairs; a pair with x -1
 * lifts the pen, and -1,-1 ends the array. Every gesture is one stroke of at most two straight
 * legs in a 200 x 200 area: SPACE a line to the right, BACKSPACE a line to the left, and the
 * others a right angle: ENTER down then left, TAB down then right, COPY left then down, PASTE up
 * then right, CUT up then left, SELECTALL left then up, UNDO right then up.
 */
public final class StrokeData {

	/**
	 * The order is that of the gesture titles (gesture_shower entries from "space" on); DRATON,
	 * the pen sample, comes last.
	 */
	public enum StrokeType {
		SPACE, TAB, BACKSPACE, ENTER, COPY, PASTE, CUT, UNDO, SELECTALL, DRATON
	}

	private static final int[][][] SHAPES = {
		{{20, 100, 180, 100}},
		{{60, 20, 60, 160, 180, 160}},
		{{180, 100, 20, 100}},
		{{160, 20, 160, 160, 30, 160}},
		{{170, 40, 40, 40, 40, 170}},
		{{40, 170, 40, 40, 170, 40}},
		{{160, 170, 160, 40, 30, 40}},
		{{30, 170, 160, 170, 160, 40}},
		{{170, 170, 40, 170, 40, 30}},
		// the pen sample: 天 in a 160 x 160 box
		{{35, 45, 125, 45}, {20, 85, 140, 85}, {80, 15, 80, 85, 55, 120, 20, 145}, {82, 88, 110, 120, 145, 140}},
	};

	private StrokeData() {
	}

	/**
	 * The strokes of the type with a point every 8 pixels along each leg.
	 */
	public static short[] pointsFor(StrokeType type) {
		int[][] strokes = SHAPES[type.ordinal()];
		short[] buffer = new short[4096];
		int n = 0;
		for (int[] corners : strokes) {
			buffer[n++] = (short) corners[0];
			buffer[n++] = (short) corners[1];
			for (int i = 2; i + 1 < corners.length; i += 2) {
				int x0 = corners[i - 2], y0 = corners[i - 1], x1 = corners[i], y1 = corners[i + 1];
				int steps = Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 8);
				for (int s = 1; s <= steps; s++) {
					buffer[n++] = (short) (x0 + (x1 - x0) * s / steps);
					buffer[n++] = (short) (y0 + (y1 - y0) * s / steps);
				}
			}
			buffer[n++] = -1;
			buffer[n++] = 0;
		}
		buffer[n++] = -1;
		buffer[n++] = -1;
		short[] points = new short[n];
		System.arraycopy(buffer, 0, points, 0, n);
		return points;
	}
}
