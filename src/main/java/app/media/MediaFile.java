/*
 * Serializable record of a media file's path, size, modification time and group id. getKey folds
 * these into a hex key, and isUnsupportedType decides from the group, the time and the path
 * extension.
 */
package app.media;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;

public class MediaFile implements Serializable {
	/**
	 * Lowercase extensions checked by isUnsupportedType.
	 */
	HashSet<String> supportedExtensions = new HashSet<String>() {{add("jpg"); add("jpeg"); add("png"); add("gif"); add("bmp"); add("tif"); add("tiff"); add("mp4"); add("3gp"); add("avi");}};

	public String path;
	public int p, s, size;
	public long modifiedTime;
	public int groupId;

	public MediaFile(String path, int p, int s) {
		this.path = path;
		// Read from disk and cast to int; a missing file gives 0.
		this.size = (int)new File(path).length();
		this.p = p;
		this.s = s;
		this.modifiedTime = -1;
		this.groupId = -1;
	}

	public MediaFile(String path, int p, int s, int groupId) {
		this.path = path;
		this.size = (int)new File(path).length();
		this.p = p;
		this.s = s;
		this.modifiedTime = -1;
		this.groupId = groupId;
	}

	/**
	 * Size and time come from the caller, and the file is not read.
	 */
	public MediaFile(String path, int p, int s, long modifiedTime, int size) {
		this.path = path;
		this.p = p;
		this.s = s;
		this.modifiedTime = modifiedTime;
		this.size = size;
		this.groupId = -1;
	}

	public String getKey() {
		// Sums with int wraparound and prints unpadded hex, so different field mixes can yield the
		// same key.
		return Integer.toHexString(this.path.hashCode() + this.size * 0x21 + ((int)this.modifiedTime) * 7 + this.groupId);
	}
	
	/**
	 * A positive group id means supported; a positive modification time means unsupported.
	 * Otherwise the extension is checked case-insensitively, e.g. "clip.MKV" is unsupported, while
	 * a path without an extension passes.
	 */
	public boolean isUnsupportedType() {
		if (this.groupId > 0) {
			return false;
		}
		
		if (this.modifiedTime > 0) {
			return true;
		}
		
		int pos = this.path.lastIndexOf('.');
		
		if (pos > -1 && pos < this.path.length() - 1) {
			String extension = this.path.substring(pos + 1).toLowerCase();
			
			if (!supportedExtensions.contains(extension)) {
				return true;
			}
		}

		return false;
	}
}
