package com.obdarel.filemanager.manager;

/**
 * Which file category the screens show. Grows with the file engine. currentCategory is the home
 * tile (0 images, 1 videos, 2 audio, 3 downloads, 4 archives, 5 apk, 6 bluetooth, 7 documents,
 * 8 favourites, 9 safe box), -1 when a folder is shown; categoryMode is 1 while the category's
 * list shows and 2 after a folder was opened from it.
 */
public class FileCategoryStats {

	public static int currentCategory = -1;
	public static int categoryMode = 0;
}
