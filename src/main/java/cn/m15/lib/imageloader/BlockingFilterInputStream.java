/*
 * Wraps a stream so that bulk reads keep reading until the requested count is filled or the stream
 * ends. skip likewise keeps going until n bytes are skipped or the end is reached.
 */
package cn.m15.lib.imageloader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class BlockingFilterInputStream extends FilterInputStream {

    public BlockingFilterInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int result = super.read(b, offset + total, length - total);
            if (result == -1) {
                return total != 0 ? total : -1;
            }
            total += result;
        }
        return total;
    }

    @Override
    public int read(byte[] b) throws IOException {
        int total = 0;
        while (total < b.length) {
            int result = super.read(b, total, b.length - total);
            if (result == -1) {
                return total != 0 ? total : -1;
            }
            total += result;
        }
        return total;
    }

    @Override
    public long skip(long n) throws IOException {
        long total = 0;
        while (total < n) {
            final long inc = super.skip(n - total);
            if (inc == 0) {
                // skip made no progress: read one byte to detect end of stream
                int result = super.read();
                if (result < 0) {
                    return total;
                }
                total += 1;
            } else {
                total += inc;
            }
        }
        return total;
    }
}
