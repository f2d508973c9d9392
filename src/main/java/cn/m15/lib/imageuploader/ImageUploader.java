/*
 * Uploads a bitmap to a URL as a multipart/form-data POST and returns the server's reply as text.
 * upload writes each Bundle entry as a form part, then the bitmap compressed to JPEG as a file
 * part, then closes the body. It next adds the JPEG's byte count to a running total in private
 * SharedPreferences and reads the reply through getResponse. Caught failures are logged and yield
 * null, and the finally block releases everything through close. The preferences handle is cached
 * in a static field shared by all instances.
 */
package cn.m15.lib.imageuploader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Simple image uploader
 *
 * Execute time-consuming network operations.  It should not be used on UI thread
 */
public final class ImageUploader {

    public static enum ImageType {PHOTO, AVATAR}

    private static final String TAG = "ImageLoader";

    private static final String ENCODING = "UTF-8";
    private static final String STRING_BOUNDARY = "IFUCK--IFUCK--";
    private static final String USER_AGENT = "trover";

    private static final String PREF_NAME = "daozher_pref";
    /**
     * Filled from the given Context the first time upload reaches the counter step, then reused.
     */
    private static SharedPreferences sPref;

    public class Rect {
        public int x, y, w, h;

        @Override
        public String toString() {
            return "(x, y, w, h): " + x + "," + y + "," + w + "," + h;
        }
    }

    /**
     * Returns the response body, or null when a caught exception occurs. A missing or non-String
     * Bundle value makes getString return null, so getBytes throws a NullPointerException, which
     * is caught and gives null.
     */
    public String upload(Context context, String urlString, Bitmap bitmap, Rect rect, Bundle params) {
        HttpURLConnection con = null;
        DataOutputStream dos = null;
        InputStream imageInput = null;
        InputStream is = null;
        String response = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setDefaultUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + STRING_BOUNDARY);
            con.connect();

            dos = new DataOutputStream(con.getOutputStream());

            //write params
            dos.writeBytes("--" + STRING_BOUNDARY + "\r\n");
            // The first boundary line is written once before the loop, and every part ends with a
            // fresh boundary line, so the file part can begin directly after the loop.
            for (String key : params.keySet()) {
                dos.writeBytes("Content-Disposition: form-data; name=" + key + "\r\n\r\n");
                dos.write(params.getString(key).getBytes(ENCODING));

                dos.writeBytes("\r\n--" + STRING_BOUNDARY + "\r\n");
            }

            //write file
            dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\"; filename=\"avatar.jpg\"\r\n");
            dos.writeBytes("Content-type:iamge/jpg" + "\r\n\r\n");
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The whole JPEG at quality 65 is held in memory, which is why OutOfMemoryError is
            // among the caught errors.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, bao);
            byte[] imageInByte = bao.toByteArray();
            imageInput = new ByteArrayInputStream(imageInByte);

            // For example, a 20000-byte JPEG is read as 8192, 8192 and 3616 bytes; times only
            // reaches 3, so no flush happens inside the loop.
            byte[] byteBuf = new byte[8192];
            int index = 0;
            int times = 0;
            // flush after every fourth written chunk
            while ((index = imageInput.read(byteBuf)) != -1) {
                dos.write(byteBuf, 0, index);
                times++;
                if (times % 4 == 0) {
                    dos.flush();
                }
            }
            // Closing delimiter that ends the multipart body.
            dos.writeBytes("\r\n--" + STRING_BOUNDARY + "----\r\n");

            dos.flush();
            
            dos.close();
            
            // The counter is updated only once the whole body has been written, so an upload still
            // counts even if reading the response fails. For example, a stored 1000 plus a
            // 500-byte JPEG gives 1500.
            SharedPreferences prefs = sPref;
            if (prefs == null) {
                sPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                prefs = sPref;
            } 
            int bytes = prefs.getInt(ConstantValues.UPLOAD_IMAGE, 0);
            prefs.edit().putInt(ConstantValues.UPLOAD_IMAGE, bytes + imageInByte.length).commit();

            is = con.getInputStream();

            response = getResponse(is).toString();
        } catch (MalformedURLException e) {
            Log.e(TAG, "Invalid URL ", e);
        } catch (IOException e) {
            Log.e(TAG, "IO exception ", e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Oom exception ", e);
        } catch (NullPointerException e) {
            Log.e(TAG, "nullPoint exception ", e);
        } finally {
            close(imageInput);
            close(is);
            close(dos);
            if (con != null) {
                con.disconnect();
            }
        }
        return response;
    }

    /**
     * l starts at 0, so the first pass appends nothing; reading stops when read returns -1, and
     * bytes are decoded as UTF-8.
     */
    private StringBuilder getResponse(InputStream responseStream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, ENCODING));
        StringBuilder builder = new StringBuilder();
        char[] buf = new char[1000];
        int l = 0;
        while (l >= 0) {
            builder.append(buf, 0, l);
            l = br.read(buf);
        }
        return builder;
    }

    /**
     * Skips null and logs an IOException instead of throwing, so one failed close in upload's
     * finally block does not stop the others.
     */
    private void close(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                Log.e(TAG, "Got IOException when close stream.", e);
            }
        }
    }
}
