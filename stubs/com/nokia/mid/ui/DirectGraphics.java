/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves:
 * written for this project from its callers, it draws through MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/** Sets the colour; MIDP Graphics has no alpha, so only the RGB part is used. */
	public void setARGBColor(int argb) {
		g.setColor(argb & 0xffffff);
	}

	/** Fills the polygon of nPoints corners, as triangles fanned from the first corner. */
	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argb) {
		setARGBColor(argb);
		// Correct for convex polygons only; Nokia's fills any polygon.
		for (int i = 1; i + 1 < nPoints; i++) {
			g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
					xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
		}
	}
}
