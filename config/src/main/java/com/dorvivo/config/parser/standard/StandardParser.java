/*
 * Parses a configuration from a Reader in three steps: Lexer and Parser build a tree of parsed
 * elements, ReferenceResolver replaces references and spreads in it, and SourceToNodeMapper turns
 * the result into an ObjectNode.
 */
package com.dorvivo.config.parser.standard;

import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.parser.ConfigurationNodeParser;
import com.dorvivo.config.parser.ParseException;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;

public final class StandardParser implements ConfigurationNodeParser {
    private static final String[] EXTENSIONS = { "conf" };

    @Override
    public String[] getExtensions() {
        return EXTENSIONS;
    }

    @Override
    @NotNull
    public ObjectNode parse(@NotNull Reader reader) throws IOException, ParseException {
        Parser parser = new Parser(new Lexer(reader));

        SourceObject object = parser.parse();

        // Must run before mapping, since the mapper throws on references and spreads.
        ReferenceResolver.resolve(object);

        return SourceToNodeMapper.mapFromSource(object);
    }
}
