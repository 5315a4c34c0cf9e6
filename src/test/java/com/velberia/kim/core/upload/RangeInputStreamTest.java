/*
 * Checks that RangeInputStream exposes only a window of an underlying stream, chosen by an offset
 * and a length. A window that runs past the end stops where the stream ends. With false as the
 * last argument, closing the window leaves the underlying stream open.
 */
package com.velberia.kim.core.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velberia.kim.core.upload.model.stream.RangeInputStream;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RangeInputStreamTest {

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 3-byte buffer forces several reads per window, so a window of 5 is read as 3 bytes and
        // then 2, and the window must carry its position across calls.
        byte[] buf = new byte[3];
        int n;
        while ((n = in.read(buf, 0, buf.length)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void aPartReadsOnlyItsWindowOfTheFile() throws IOException {
        byte[] file = new byte[32];
        for (int i = 0; i < file.length; i++) file[i] = (byte) i;

        byte[] part = readAll(new RangeInputStream(new ByteArrayInputStream(file), 10, 5, true));

        assertArrayEquals(new byte[]{10, 11, 12, 13, 14}, part);
    }

    @Test
    public void theLastPartStopsAtTheEndOfTheFileAndLeavesTheFileOpenWhenAsked() throws IOException {
        final boolean[] closed = {false};
        InputStream file = new ByteArrayInputStream(new byte[]{1, 2, 3, 4}) {
            @Override public void close() { closed[0] = true; }
        };
        RangeInputStream part = new RangeInputStream(file, 2, 10, false);

        // Offset 2 and length 10 over 4 bytes leaves only 2 bytes, so the window ends early with 3
        // and 4, and later reads give -1.
        assertArrayEquals(new byte[]{3, 4}, readAll(part));
        assertEquals(-1, part.read());
        part.close();
        assertFalse(closed[0]);
    }
}
