package com.jalsaren.openfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * What a CopyFilesTask needs: the parts to join, in order, the temp file's stream to join them
 * into, the file that it becomes, and the level of the status event that ends the copy.
 */
class FileOptions {

	final File destFile;
	final FileOutputStream fos;
	final String loaderPath;
	/**
	 * The task closes every part after the copy, whether the copy succeeded or failed.
	 */
	final InputStream[] parts;

	FileOptions(File destFile, FileOutputStream fos, String loaderPath, InputStream[] parts) {
		this.destFile = destFile;
		this.fos = fos;
		this.loaderPath = loaderPath;
		this.parts = parts;
	}
}
