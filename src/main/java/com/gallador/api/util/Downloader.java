/*
 * Downloads one URL into one file on a background thread and reports through an optional
 * DownloadListener. onPreExecute fires onDownloadStart, doInBackground runs downloadFile, and
 * onPostExecute maps the returned DownloadState to a success or failure callback followed by
 * onDownloadFinished. URL and target file are fixed at construction, so execute() takes no
 * arguments.
 */
package com.gallador.api.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 *
 * Class ini digunakan untuk download file,
 * menggunakan sistem kerja asynctask
 *
 * */

public class Downloader extends AsyncTask<Void, Void, Downloader.DownloadState> {

    public interface DownloadListener {
        public void onDownloadStart();
        public void onDownloadSuccess();
        public void onDownloadFailed();
        public void onDownloadCanceled();
        public void onDownloadFinished();
    }

    public enum DownloadState {
        Success,
        Canceled,
        Failed
    }

    private DownloadListener mDownloadListener;
    private String mUrl;
    private File mOutputFile;

    public Downloader(DownloadListener downloadListener, String url, File outputFile){
        this.mDownloadListener = downloadListener;
        this.mUrl = url;
        this.mOutputFile = outputFile;
    }

    /**
     * Reads the whole body into memory before opening the output file, so a failed read leaves the
     * target untouched; any exception, from a malformed URL to a write error, becomes Failed with
     * no detail.
     */
    private DownloadState downloadFile(String url, File outputFile) {
        try {
            URL u = new URL(url);
            URLConnection conn = u.openConnection();
            // The length comes from this connection while the body is read through openStream(),
            // which opens its own; -1 means no length was sent.
            int contentLength = conn.getContentLength();

            DataInputStream stream = new DataInputStream(u.openStream());

            byte[] buffer;
            try {
                // Known length, e.g. 5000: a 5000-byte buffer is filled by readFully, which throws
                // if the stream ends sooner. Unknown length: 8 KB chunks accumulate until read
                // returns -1.
                if (contentLength >= 0) {
                    buffer = new byte[contentLength];
                    stream.readFully(buffer);
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = stream.read(chunk)) != -1) {
                        bos.write(chunk, 0, n);
                    }
                    buffer = bos.toByteArray();
                }
            } finally {
                stream.close();
            }

            // FileOutputStream creates or truncates the file, so existing content is replaced.
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile));
            try {
                fos.write(buffer);
                fos.flush();
            } finally {
                fos.close();
            }

            return DownloadState.Success;
        } catch (Exception e) {
            return DownloadState.Failed;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mDownloadListener != null) {
            mDownloadListener.onDownloadStart();
        }
    }

    protected DownloadState doInBackground(Void... voids) {
        return downloadFile(mUrl, mOutputFile);
    }

    @Override
    protected void onPostExecute(DownloadState isSuccess) {
        super.onPostExecute(isSuccess);

        // Without a listener the result is dropped; otherwise onDownloadFinished follows the
        // outcome callback.
        if (mDownloadListener != null) {
            if (isSuccess == DownloadState.Success) {
                mDownloadListener.onDownloadSuccess();

            } else if (isSuccess == DownloadState.Failed) {
                mDownloadListener.onDownloadFailed();

            } else if(isCancelled()) {
                mDownloadListener.onDownloadCanceled();
            }

            mDownloadListener.onDownloadFinished();
        }
    }
}
