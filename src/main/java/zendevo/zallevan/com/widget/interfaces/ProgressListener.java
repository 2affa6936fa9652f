/*
 * Callback that receives the bytes read so far, the total length and a completion flag.
 */
package zendevo.zallevan.com.widget.interfaces;

public interface ProgressListener
{
    public void onProgress(long bytesRead, long contentLength, boolean done);
}
