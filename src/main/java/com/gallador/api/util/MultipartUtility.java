/*
 * Sends one multipart/form-data POST request, part by part, over a single HttpURLConnection. The
 * constructor opens the connection's output stream, so each add call writes its part into the
 * request body as it runs, and parts appear in the order of those calls. Text headers go through
 * the PrintWriter, while file bytes go to the raw OutputStream under it. The writer is flushed
 * around each file so the two stay in order. finish() must be the last call, made once: after it
 * closes the body, no more parts can be added.
 */
package com.gallador.api.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST over HttpURLConnection: form fields and files are written as parts,
 * finish() closes the body and returns the server's answer line by line.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    /**
     * Built from the current time in milliseconds between "===" marks. The same string goes into
     * the Content-Type header and into every delimiter line, which is how the server splits the
     * body into parts.
     */
    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    /**
     * Created with auto-flush on, and it wraps outputStream in the given charset. Header text and
     * field values are encoded with that charset, while file bytes bypass it.
     */
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        boundary = "===" + System.currentTimeMillis() + "===";

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Opening the output stream here starts the request, and every later call writes into it.
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        // Each part starts with "--" and the boundary. Its header lines end with an empty line
        // (CRLF CRLF) before the value.
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // This flush pushes the header text out of the writer before the file's raw bytes go to
        // the same stream; without it the bytes could reach the server ahead of their headers.
        writer.flush();

        InputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // Copies the file in 4096-byte chunks until read returns -1. An empty file gives a
            // part with headers and no body.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }
        // The CRLF after the bytes ends the part, so the next boundary starts on its own line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /** Ends the body and reads the answer; a status other than 200 throws. */
    public List<String> finish() throws IOException {
        List<String> response = new ArrayList<String>();
        // The closing delimiter has "--" on both sides of the boundary. Closing the writer also
        // closes the connection's output stream, which completes the request so the response can
        // be read.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        // Blocks until the server answers; only HTTP 200 goes on to read the body.
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        } finally {
            reader.close();
            httpConn.disconnect();
        }
        return response;
    }
}
