/*
 * Fetches HTTP resources in three ways: download returns a whole response body as one string,
 * getInputStreamFromURL opens a raw response stream and records its length, and downFile combines
 * that stream with FileManager to write a file while reporting to a DownloadWatcher. The field
 * fileLength is state shared between the last two. getInputStreamFromURL sets it and downFile
 * passes it on right after, so both must run on the same instance in that order. Failures are
 * printed, not thrown.
 */
package com.lorredor.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;


public class HttpDownloader {
    /**
     * Content length from the most recent getInputStreamFromURL call; HttpURLConnection reports -1
     * when the server sends no length.
     */
    public int fileLength = 0;


    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;

        BufferedReader bf = null;
        try {
            URL url = new URL(urlStr);

            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();

            bf = new BufferedReader(new InputStreamReader(
                    urlConn.getInputStream()));
            // readLine strips line terminators, so the returned text has its lines joined with no
            // separators; on any failure the text read so far, possibly empty, is returned.
            while (null != (line = bf.readLine())) {
                sb.append(line);
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public InputStream getInputStreamFromURL(String urlStr) {
        InputStream inputStream = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url
                    .openConnection();

            fileLength = urlConn.getContentLength();

            inputStream = urlConn.getInputStream();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public int downFile(String urlStr, String filename,
                        DownloadWatcher watcher) {
        InputStream inputStream = null;

        int resultCode = -1;

        // Any file already at the target path is deleted first, so an old copy never survives a
        // new download attempt.
        File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }

        try {

            inputStream = getInputStreamFromURL(urlStr);

            if (inputStream == null) {
                watcher.onFailed();
                return resultCode;
            } else {
                watcher.onGetLength(fileLength);
            }

            File resultFile = FileManager.write2SDFromInput(filename, inputStream, watcher);
            if (resultFile == null) {
                return resultCode;
            } else {
                // Result codes: 0 once FileManager returned a file, -1 for every failure.
                resultCode = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return resultCode;

    }
}
