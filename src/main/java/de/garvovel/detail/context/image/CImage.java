/*
 * Image attached to a job: its names and file, thumbnail handling and file deletion.
 */
package de.garvovel.detail.context.image;

import android.graphics.Bitmap;

import java.io.File;

public interface CImage {

	public String getAnnouncementName();
	
	public String getImageName();
	
	public File getImageFile();
	
	public Bitmap getThumbnail();
	
	public void recycleThumbnail();

	public void deleteFiles();
	
}
