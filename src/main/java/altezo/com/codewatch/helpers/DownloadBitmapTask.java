/*
 * Opens the URL's stream on the AsyncTask worker thread and decodes it into a Bitmap.
 * onPostExecute then sends the result to the handler on the main thread.
 */
package altezo.com.codewatch.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a picture and hands the Bitmap (null on failure) to the handler in msg.obj.
 */
public class DownloadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
	private String url;
	private Handler handler;

	public DownloadBitmapTask(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			InputStream in = new URL(url).openStream();
			// decodeStream returns null when the bytes are no picture, so the handler can get null
			// without any exception.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// msg.what stays 0, so the handler finds its result only in msg.obj.
		Message msg = new Message();
		msg.obj = bitmap;
		handler.sendMessage(msg);
	}
}
