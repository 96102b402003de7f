/*
 * Background task that downloads one announcement image to the external files directory as
 * imageName plus ".png" and reports back on the UI thread. On HTTP 200 it streams the body to the
 * file and posts ImageSuccessRunnable. Any IOException, including a non-200 status, deletes the
 * file and posts onFailed with code "-1" and the default name as the message.
 */
package app.announcement;

import app.logging.SdkLogger;

import android.app.Activity;
import android.content.Context;

import tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask extends Task {
    public final String url;
    public final Context context;
    public final String imageName;
    public final long startTime;
    /**
     * May be null; both result paths check it before calling.
     */
    public final ResultCallback callback;
    public final String defaultName;

    public ImageDownloadTask(String tag, String url, Context context, String imageName, long startTime, ResultCallback callback, String defaultName) {
        super(tag);
        this.url = url;
        this.context = context;
        this.imageName = imageName;
        this.startTime = startTime;
        this.callback = callback;
        this.defaultName = defaultName;
    }

    @Override
    public void execute() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file = null;

        try {
            URL mURL = new URL(url);
            connection = (HttpURLConnection) mURL.openConnection();
            // Only the connect phase is bounded, at 5 seconds; no read timeout is set here.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            inputStream = connection.getInputStream();
            File dir = context.getExternalFilesDir(null);
            file = new File(dir, imageName + ".png");
            // The file is created before the status is checked, so a failed response leaves a file
            // that the catch block has to remove.
            outputStream = new FileOutputStream(file);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                SdkLogger.logDebug("COM-AnnouncementProvider", "gap:" + (System.currentTimeMillis() - startTime));
                ((Activity) context).runOnUiThread(new ImageSuccessRunnable(this));
            } else {
                // Thrown so that a bad status shares the cleanup and failure path below.
                throw new IOException("response code " + connection.getResponseCode());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting matters because loadImage treats any existing file of this name as a cached
            // image.
            if (file != null) {
                file.delete();
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed("-1", "" + defaultName);
                    }
                }
            });
        } finally {
            // Streams are closed here on both paths, and a failure to close is only printed.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
