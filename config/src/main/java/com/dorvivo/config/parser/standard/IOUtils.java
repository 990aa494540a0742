package com.dorvivo.config.parser.standard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers for packing int arrays into a compact byte form: run-length coding, big-endian bytes and
 * gzip.
 */
class IOUtils {

    /**
     * Decodes run length encoded data (from {@link #encodeRunLength(int[])})
     *
     * @param data the encoded data
     * @return the decoded data
     */
    static int[] decodeRunLength(int[] data) {
        // Layout: element 0 is the decoded length, followed by (count, value) pairs. For example,
        // {3, 2,7, 1,3} decodes to {7,7,3}.
        int length = data[0];
        int[] result = new int[length];

        int j = 0;
        for(int i = 1; i < data.length; i++) {
            // i moves forward here and again in the loop header, so each pass consumes one whole
            // pair.
            int count = data[i++];
            int value = data[i];

            for(int l = 0; l < count; l++) {
                result[j++] = value;
            }
        }
        return result;
    }

    /**
     * Encodes data using run length encoding
     *
     * @param data the data to encode
     * @return the encoded data
     */
    static int[] encodeRunLength(int[] data) {
        int max = 0;
        List<Integer> result = new ArrayList<>();

        // current stays null until the first element, so the first value always starts a run. An
        // empty input encodes to {0}.
        Integer current = null;
        int count = 0;
        for(int numb : data) {
            if(current != null && current == numb) {
                count++;
                max = Math.max(max, count);
            }
            else {
                if(count > 0) {
                    result.add(count);
                    result.add(current);
                }
                count = 1;
                current = numb;
            }
        }

        // The loop only writes a run when the value changes, so the last run is written here.
        if(count > 0) {
            result.add(count);
            result.add(current);
        }

        int[] arrayResult = new int[result.size() + 1];
        // The original length goes first so decodeRunLength can size its result before reading any
        // pairs.
        arrayResult[0] = data.length;

        for(int i = 0; i < result.size(); i++) {
            arrayResult[i+1] = result.get(i);
        }

        return arrayResult;
    }

    /**
     * Writes the given int data into binary format
     *
     * @param data the data to be written
     * @return the raw byte form
     */
    static byte[] intToBytes(int[] data) {
        // ByteBuffer is big-endian by default, so each int becomes four bytes, high byte first: 1
        // becomes 00 00 00 01. bytesToInt reads the same order.
        ByteBuffer buffer = ByteBuffer.allocate(data.length * Integer.BYTES);
        buffer.asIntBuffer().put(data);
        buffer.rewind();
        byte[] result = new byte[data.length * Integer.BYTES];
        buffer.get(result);
        return result;
    }

    /**
     * Takes the given raw byte form data and converts it to int form
     *
     * @param data the raw form
     * @return the converted data
     */
    static int[] bytesToInt(byte[] data) {
        IntBuffer buffer = ByteBuffer.wrap(data).asIntBuffer();
        buffer.rewind();
        // Only whole ints are read. Any trailing bytes past a multiple of four are ignored.
        int[] result = new int[data.length / Integer.BYTES];
        buffer.get(result);
        return result;
    }

    /**
     * Decompresses the given data
     *
     * @param data the input data
     * @return the output
     */
    static byte[] decompress(byte[] data) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try(GZIPInputStream zipStream = new GZIPInputStream(new ByteArrayInputStream(data))) {
            copy(zipStream, outputStream);
        } catch (IOException e) {
            // With in-memory streams, an IOException here comes from input that is not valid gzip
            // data. It is rethrown unchecked.
            throw new RuntimeException(e);
        }
        return outputStream.toByteArray();
    }

    /**
     * Compresses the given data
     *
     * @param data the input data
     * @return the output
     */
    static byte[] compress(byte[] data) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try(GZIPOutputStream zipStream = new GZIPOutputStream(outputStream)) {
            copy(new ByteArrayInputStream(data), zipStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The bytes are taken only after the try block has closed the gzip stream, because closing
        // finishes the stream and writes its trailer.
        return outputStream.toByteArray();
    }

    /**
     * Copies until read returns -1. Flushes the output but closes neither stream.
     */
    static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        while(true) {
            int len = input.read(buffer);
            if(len < 0) {
                break;
            }
            output.write(buffer, 0, len);
        }
        output.flush();
    }
}
