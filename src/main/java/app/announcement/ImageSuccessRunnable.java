/*
 * Posted to the UI thread after a successful download; passes the task's image name to its
 * callback if one is set.
 */
package app.announcement;

public class ImageSuccessRunnable implements Runnable {
    public final ImageDownloadTask task;

    public ImageSuccessRunnable(ImageDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.callback != null) {
            task.callback.onSuccess(task.imageName);
        }
    }
}
