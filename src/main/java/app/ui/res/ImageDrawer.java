/*
 * Declares one draw operation taking Graphics, an Image, position, anchor, rectangle and transform
 * values.
 */
package app.ui.res;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface ImageDrawer
{
	/**
	 * Faz o desenho da imagem
	 */
	public void draw( Graphics g, Image image, int x, int y, int anchor, int rect_x, int rect_y, int rect_w, int rect_h, int transform );
}
