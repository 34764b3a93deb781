/*
 * Resizes an image file through the nutz image library; main makes a 40 by 40 copy of one PNG,
 * saved beside it with ".ico" appended.
 */
import java.awt.Color;
import java.io.File;
import java.io.IOException;

import org.nutz.img.Images;

public class MyImages {

	public static void zoom(String src, String dest, int newW, int newH) {
		try {
			Images.zoomScale(src, dest, newW, newH, Color.gray);

		} catch (IOException e) {
			// An I/O failure is only printed, and zoom returns normally either way.
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		File f = new File("F:\\workspace\\eclipse\\sqlserverBackup\\images",
				"data.png");
		MyImages
				.zoom(f.getAbsolutePath(), f.getAbsolutePath() + ".ico", 40, 40);

	}

}
