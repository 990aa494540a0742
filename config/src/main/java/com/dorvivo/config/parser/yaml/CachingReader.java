package com.dorvivo.config.parser.yaml;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

/**
 * This just holds a reader with a {@link StringBuilder}
 * that is modified when the reader is read from
 */
final class CachingReader extends Reader {

    private final Reader reader;
    /**
     * Holds every character read so far, in order, so an index into the stream is the same index
     * here.
     */
    private final StringBuilder builder = new StringBuilder();

    public CachingReader(Reader reader) {
        this.reader = reader;
    }

    @Override
    public int read(char @NotNull [] cbuf, int off, int len) throws IOException {
        int lengthRead = reader.read(cbuf, off, len);
        // A -1 end-of-stream result must not be appended.
        if (lengthRead > 0) {
            builder.append(cbuf, off, lengthRead);
        }

        return lengthRead;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    public Reader getReader() {
        return reader;
    }

    public StringBuilder getBuilder() {
        return builder;
    }

}
