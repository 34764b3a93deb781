/*
 * Loads an ICO file and returns its first image, or null when the file can't be read or holds no
 * images.
 */
package com.altara.util;

import com.ctreber.aclib.image.ico.ICOFile;

import java.awt.Image;
import java.io.IOException;
import java.util.List;

public class IconToImage {
	public static Image toImage(String iconFile) {
		ICOFile ico = null;
		try {
			ico = new ICOFile(iconFile);
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		List<Image> list = ico.getImages();
		Image image = null;
		if (!list.isEmpty()) {
			image = list.get(0);
		}
		return image;
	}
}
