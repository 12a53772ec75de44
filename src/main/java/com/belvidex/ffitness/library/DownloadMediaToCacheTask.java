/*
 * Downloads one file into the cache folder as an AsyncTask. onPreExecute adds the task to
 * ConstantsNew.downloadMediaToCacheTaskList on the UI thread. doInBackground fetches the URL with
 * the current bearer token and writes it to the file. It deletes the file when the download fails
 * or the body is a short refusal. onPostExecute removes the task from the list and reports the
 * result to the listener.
 */
package com.belvidex.ffitness.library;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one of the member's content files into the cache folder; while it runs it is listed
 * in ConstantsNew.downloadMediaToCacheTaskList.
 */
public class DownloadMediaToCacheTask extends AsyncTask<Void, Void, Boolean> {

	public interface Listener {
		void onDownloaded(boolean success);
	}

	private final String url;
	private final File file;
	private final Listener listener;

	public DownloadMediaToCacheTask(String url, File file, Listener listener) {
		this.url = url;
		this.file = file;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		ConstantsNew.downloadMediaToCacheTaskList.add(this);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// The parent folders are created first, so FileOutputStream can open a file in a new
			// cache folder.
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The token is read from the shared RestClient field when the task runs, not when it
			// was created.
			connection.setRequestProperty("Authorization", "Bearer " + RestClient.currentToken);
			// For any status other than 200 nothing is written and an existing file is left as it
			// was.
			if (connection.getResponseCode() != 200) {
				return false;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			// A refused token is answered with a short body such as {"status":401} instead of the file.
			if (file.length() < 1024 && refused(file)) {
				file.delete();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception deletes the partly written file so a broken copy is not left in the
			// cache.
			file.delete();
			return false;
		}
	}

	private static boolean refused(File file) throws IOException {
		// The int cast holds because refused is only called on files under 1024 bytes.
		byte[] body = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(body);
		}
		try {
			// A missing status defaults to 200 and counts as success.
			int status = new JSONObject(new String(body, "UTF-8")).optInt("status", 200);
			return status < 200 || status > 299;
		} catch (JSONException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// This runs on the UI thread once the download has finished, so the list and the listener
		// are touched only there.
		ConstantsNew.downloadMediaToCacheTaskList.remove(this);
		listener.onDownloaded(success);
	}
}
