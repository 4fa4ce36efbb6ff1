/*
 * Downloads a URL into a temporary file next to the target path and resumes from whatever bytes
 * that temp file already holds. The constructor measures the temp file, and getHeaders turns that
 * length into a Range header. parseNetworkResponse computes the total size, streams the body
 * through writeToFile and checks the MD5. deliverResponse then renames the file into place, while
 * deliverError tells pause, cancel and other failures apart. The public cancelled and paused flags
 * are read inside the write loop, so setting them from outside stops a running transfer at the
 * next chunk. existingLength is reset when the server answers without a partial response.
 */
package app.download2;

import android.text.TextUtils;

import com.android.volley1.CancelHandle;
import com.android.volley1.PauseHandle;
import com.android.volley1.ServerError;
import com.android.volley1.VolleyError;

import com.android.volley1.DefaultRetryPolicy;
import com.android.volley1.NetworkResponse;
import com.android.volley1.Request;
import com.android.volley1.Response;
import com.android.volley1.util.TempFiles;

import app.dispatch.log.Logger;
import com.android.volley1.download2.listener.DownloadListener;
import app.file.util.Md5Verifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

import okio.BufferedSource;
import okio.Okio;

public class FileDownloadRequest extends Request<Void> {
    /**
     * Each read fills at most 10 KiB, and each read chunk produces one write and one progress
     * callback.
     */
    private static final int BUFFER_SIZE = 10 * 1024;

    public DownloadListener listener;

    public String expectedMd5;
    /**
     * Checked once per chunk in writeToFile; setting it makes the next chunk throw CancelHandle.
     */
    public boolean cancelled;
    /**
     * Checked once per chunk in writeToFile; setting it makes the next chunk throw PauseHandle.
     */
    public boolean paused;

    /**
     * Stays 0 except on an MD5 mismatch, where it becomes 1; it is passed unchanged to onError.
     */
    public int errorType;

    public File targetFile;
    public File tempFile;
    public int statusCode;

    /**
     * Bytes already in the temp file; the download resumes from here.
     */
    public long existingLength;

    /**
     * Total size: Content-Length plus existingLength, 0 when the header is missing.
     */
    public long contentLength;


    /**
     * Method code 0 is sent as GET by HttpUrlStack.applyMethod. The retry policy uses a 60 s
     * timeout, up to 5 retries and a backoff multiplier of 1.0, so the timeout does not grow
     * between tries.
     */
    public FileDownloadRequest(String url, String filePath, String expectedMd5, DownloadListener listener) {
        super(0, url, null);
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 5, 1.0f));
        this.targetFile = new File(filePath);
        this.listener = listener;
        this.expectedMd5 = expectedMd5;
        this.paused = false;
        this.cancelled = false;
        this.tempFile = new File(TempFiles.getTempPath(filePath));
        this.updateExistingLength(tempFile);
    }

    @Override
    public Response<Void> parseNetworkResponse(NetworkResponse response) {
        statusCode = response.statusCode;
        // HTTP_PARTIAL is 206, the only status that keeps the resumed offset.
        if (statusCode != HttpURLConnection.HTTP_PARTIAL) {
            // the server ignored the Range and sends the whole file: it replaces the temp file
            existingLength = 0;
        }
        try {
            // The header map comes from HttpUrlStack.parseHeaders with keys as the server sent
            // them, so both spellings are tried; the lookup is case-sensitive.
            String length = response.headers.get("Content-Length");
            if (length == null) {
                length = response.headers.get("content-length");
            }
            // parseHeaders ends every value with ";", which is stripped here. For example, "1000;"
            // with existingLength 500 gives contentLength 1500. A value that does not parse throws
            // NumberFormatException, which is caught below and becomes a ServerError.
            if (!TextUtils.isEmpty(length) && length.endsWith(";")) {
                contentLength = Long.parseLong(length.substring(0, length.length() - 1)) + existingLength;
            } else {
                contentLength = 0l;
                Logger.warn("FileDownLoadRequest", "get Content-Length fail");
            }
            Logger.debug("FileDownLoadRequest", "long:" + contentLength);
            // CancelHandle and PauseHandle thrown while writing land in the catch below, are
            // wrapped in ServerError, and deliverError inspects that cause.
            writeToFile(Okio.buffer(Okio.source(response.body)), contentLength);
        } catch (Exception e) {
            return Response.error(new ServerError(e));
        }

        // An empty or null expected MD5 skips verification; otherwise the whole temp file,
        // including resumed bytes, is hashed.
        if (TextUtils.isEmpty(expectedMd5)
                || Md5Verifier.verifyFile(expectedMd5, tempFile)) {
            // The result is null because the output is the file on disk.
            return Response.success(null, null);
        } else {
            errorType = 1;
            return Response.error(new ServerError("file md5 not match"));
        }
    }

    //刷新本地缓存大小，如果文件不存在，则为0，下载的时候就不会有range
    public final void updateExistingLength(File file) {
        // When the file is missing, existingLength keeps its previous value rather than being set
        // to 0.
        if (file != null && file.exists()) {
            existingLength = file.length();
        }
    }

    @Override
    public void deliverResponse(Void response) {
        // Moves the verified temp file to the target path and then reports the target path to the
        // listener.
        tempFile.renameTo(targetFile);
        if (listener != null) {
            listener.onSuccess(this, targetFile);
        }
    }

    /**
     * Progress counts resumed bytes too. For example, with existingLength 500 and reads of 10240
     * then 200 bytes, onProgress reports 10740 and then 10940, and onComplete reports 10940.
     */
    public final void writeToFile(BufferedSource in, long total) throws CancelHandle, PauseHandle, IOException {
        FileOutputStream fos = null;
        try {
            if (tempFile.exists() == false) {
                tempFile.createNewFile();
            }

            // The file is opened in append mode when resuming. After a full non-206 response
            // existingLength is 0, so the old bytes are overwritten from the start.
            fos = new FileOutputStream(tempFile, existingLength != 0);
            listener.onStart(total);
            byte[] buffer = new byte[BUFFER_SIZE];
            int readLength;
            long count = 0;

            // BufferedSource.read returns -1 at end of stream, which ends the loop.
            while ((readLength = in.read(buffer)) > 0) {
                // The flags are checked after a chunk is read but before it is written, so that
                // chunk is dropped and the temp file holds only earlier chunks for a later resume.
                if (cancelled) {
                    throw new CancelHandle("this request is cancel");
                }

                if (paused) {
                    throw new PauseHandle("this request is pause");
                }

                count += readLength;
                fos.write(buffer, 0, readLength);
                listener.onProgress(this, count + existingLength, total, tempFile);
                fos.flush();
            }
            listener.onComplete(count + existingLength);

        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            // Both streams are closed on every path, including pause and cancel. Close failures
            // are only printed, so the exception already in flight still propagates.
            try {
                if (fos != null) {
                    fos.close();
                }

                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // On pause the temp file is kept, so a new request for the same path resumes from its
        // length.
        if (error.getCause() instanceof PauseHandle) {
            if (listener != null) {
                listener.onPause();
            }
        } else if (error.getCause() instanceof CancelHandle) {
            // Cancel discards the partial data, and the listener is not notified.
            tempFile.delete();
        } else {
            String err = error.getClass().getSimpleName() + "--" + error.getMessage();
            if (error.networkResponse != null) {
                err = error.getClass().getSimpleName() + " code=  " + error.networkResponse.statusCode + "   msg=  " + error.getMessage();
                //删除掉缓存，防止localsize>filesize
                if (error.networkResponse.statusCode == 416) {
                    tempFile.delete();
                }
            }
            Logger.debug("FileDownLoadRequest", "errMsg= " + err + "; errType " + errorType);
            if (listener != null) {
                // An MD5 mismatch reaches this call with errorType 1, and the temp file is left in
                // place.
                listener.onError(this, errorType, err, tempFile);
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = super.getHeaders();
        // An empty map from the base class is replaced with a new TreeMap before Range is added; a
        // non-empty one is added to directly.
        if (params.isEmpty()) {
            params = new TreeMap<>();
        }
        if (existingLength != 0) {
            // For example, existingLength 500 gives "bytes=500-", which asks for byte 500 through
            // the end.
            params.put("Range", String.format("bytes=%d-", existingLength));
        }
        return params;

    }

    @Override
    public Priority getPriority() {
        // LOW priority lets other queued requests be taken ahead of downloads.
        return Request.Priority.LOW;
    }
}
