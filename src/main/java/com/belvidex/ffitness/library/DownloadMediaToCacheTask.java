package com.belvidex.ffitness.library;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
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
		File partial = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("Authorization", "Bearer " + RestClient.currentToken);
			if (connection.getResponseCode() != 200) {
				return false;
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			}
			return partial.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			partial.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		ConstantsNew.downloadMediaToCacheTaskList.remove(this);
		listener.onDownloaded(success);
	}
}
