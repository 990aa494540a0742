package com.dorvivo.config.parser;

import com.dorvivo.config.node.ObjectNode;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

/**
 * Reads one configuration format into a node tree whose root is an object.
 */
public interface ConfigurationNodeParser {

    /**
     * The file extensions of this format, without a dot.
     */
    String[] getExtensions();

    @NotNull
    ObjectNode parse(@NotNull Reader reader) throws IOException, ParseException;
}
