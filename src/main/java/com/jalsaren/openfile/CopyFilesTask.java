package com.jalsaren.openfile;

import android.util.Log;

import com.adobe.fre.FREContext;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Joins the parts into the "_temp" file that startTask opened, then renames it onto destFile, so
 * destFile only ever holds a whole copy. Ends with one status event, FILE_READY or
 * FILE_COPY_FAILED, whose level is the caller's loaderPath.
 */
class CopyFilesTask extends Thread {

	public static final String FILE_READY = "FILE_READY";
	public static final String FILE_COPY_FAILED = "FILE_COPY_FAILED";

	private final FREContext m_context;
	private final FileOptions m_fo;
	// Set here rather than in run(), so it already holds once start() has returned.
	private volatile boolean m_working = true;

	CopyFilesTask(FREContext context, FileOptions fo) {
		m_context = context;
		m_fo = fo;
	}

	public boolean isWorking() {
		return m_working;
	}

	@Override
	public void run() {
		// This must be the file that m_fo.fos writes to, or renameTo moves a file other than the
		// joined copy.
		File temp = new File(m_fo.destFile.getPath() + "_temp");
		boolean copied = false;
		try {
			byte[] buffer = new byte[8192];
			// Parts are written in array order, and a part that throws ends the whole copy as
			// failed.
			for (InputStream part : m_fo.parts) {
				int read;
				while ((read = part.read(buffer)) != -1) {
					m_fo.fos.write(buffer, 0, read);
				}
			}
			// Closed before the rename so that every byte is in the file. The second close in
			// finally then does nothing.
			m_fo.fos.close();
			copied = temp.renameTo(m_fo.destFile);
		} catch (IOException e) {
			Log.e("CopyFilesTask", "copy", e);
		} finally {
			close(m_fo.fos);
			for (InputStream part : m_fo.parts) {
				close(part);
			}
			// A failed read, write or rename deletes the partial temp file, and destFile is left
			// as it was.
			if (!copied) {
				temp.delete();
			}
			// This is cleared before the event is sent, so a caller reacting to the event already
			// sees the task as finished.
			m_working = false;
		}
		m_context.dispatchStatusEventAsync(copied ? FILE_READY : FILE_COPY_FAILED, m_fo.loaderPath);
	}

	private static void close(Closeable stream) {
		try {
			stream.close();
		} catch (IOException e) {
			Log.e("CopyFilesTask", "close", e);
		}
	}
}
