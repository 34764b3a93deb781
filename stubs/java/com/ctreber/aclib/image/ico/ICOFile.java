/*
 * Stand-in for ICOFile of AC.lib-ICO, which no package registry serves. It keeps only what
 * com.altara.util.IconToImage calls and hands the decoding to image4j's ICODecoder.
 */
package com.ctreber.aclib.image.ico;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.sf.image4j.codec.ico.ICODecoder;

public class ICOFile {
	private final List<Image> images;

	/** Reads every image of the icon file; an unreadable file throws IOException. */
	public ICOFile(String fileName) throws IOException {
		images = new ArrayList<Image>(ICODecoder.read(new File(fileName)));
	}

	/** The icon's images, in file order. */
	public List<Image> getImages() {
		return images;
	}
}
