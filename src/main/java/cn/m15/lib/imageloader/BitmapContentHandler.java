/*
 * Decodes an image fetched through a URLConnection into a Bitmap, reading through
 * BlockingFilterInputStream and closing the stream whether or not decoding succeeds.
 */
package cn.m15.lib.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

public class BitmapContentHandler extends ContentHandler {

    @Override
    public Bitmap getContent(URLConnection conn) throws IOException {
        InputStream in = conn.getInputStream();
        try {
            in = new BlockingFilterInputStream(in);
            Log.v("aaaaaa", conn.getContentLength()+"");
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode; throwing IOException lets
            // callers treat that like a failed download.
            if (bitmap == null) {
                throw new IOException("Image could not be decoded");
            }
            return bitmap;
        } finally {
            // Closing the wrapper also closes the connection's stream, on both success and
            // failure.
            in.close();
        }
    }

}
