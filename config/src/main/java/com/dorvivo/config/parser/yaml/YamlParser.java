package com.dorvivo.config.parser.yaml;

import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.parser.ConfigurationNodeParser;
import com.dorvivo.config.parser.ParseException;
import com.dorvivo.config.parser.standard.SourceContent;
import com.dorvivo.config.parser.standard.SourcePosition;

import java.io.Reader;

import org.jetbrains.annotations.NotNull;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.nodes.Node;

/**
 * An implementation of the {@link ConfigurationNodeParser} interface that handles
 * reading YAML data
 */
public final class YamlParser implements ConfigurationNodeParser {

    private static final String[] EXTENSIONS = {
            "yml",
            "yaml"
    };

    @SuppressWarnings("FieldCanBeLocal")
    private static final Yaml yaml = new Yaml();

    /**
     * Returns an array of strings containing possible extensions of the
     * configuration file. A standard configuration file will contain one
     * extension.
     *
     * @return An array of strings to represent the file's possible extensions
     */
    @Override
    public String[] getExtensions() {
        return EXTENSIONS;
    }

    @Override
    @NotNull
    public ObjectNode parse(@NotNull Reader reader) throws ParseException {
        // A reader has been used to be able to cache the characters being read
        // the caching is to create a ConfigurationNode tree with source information
        CachingReader cachingReader = new CachingReader(reader);
        // The lambda reads the builder when called, so after compose it sees all the text
        // consumed.
        YamlConverter converter = new YamlConverter(
                (from, to) -> cachingReader.getBuilder().substring(from, to)
        );
        Node node;

        try {
            // compose builds the node tree without constructing Java objects, so tags and marks
            // stay available for source positions.
            node = yaml.compose(cachingReader);
        } catch (MarkedYAMLException e) {
            SourcePosition start = converter.getPosition(e.getProblemMark());
            // The error span runs from the problem index to the next line break or the end of the
            // text read. Index 40 with a line break at 52 gives 12 characters, and end column =
            // start column + 12.
            int startIndex = e.getProblemMark().getIndex(),
                    endIndex = startIndex;
            String content = cachingReader.getBuilder().toString();
            // the rest of the line from the problem position is used as the
            // source text
            for (; endIndex < content.length(); endIndex++) {
                if (content.charAt(endIndex) == '\n' || content.charAt(endIndex) == '\r') {
                    break;
                }
            }
            SourcePosition end = new SourcePosition(
                    start.getLine(),
                    start.getColumn() + (endIndex - startIndex)
            );

            throw new ParseException(
                    new SourceContent(content.substring(startIndex, endIndex), start, end),
                    e.getProblem()
            );
        }

        return converter.convert(node);
    }

}
