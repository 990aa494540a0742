/*
 * Turns a SnakeYAML composed node tree into the configuration node tree, attaching to every node
 * the slice of source text and the start and end positions it came from. convert checks the root
 * and hands it to map, which sends sequences to mapArray and mappings to mapObject and handles
 * scalars itself by their resolved tag. mapArray and mapObject call back into map for each child.
 * Containers are built empty first so their children can name them as parent, then filled.
 */
package com.dorvivo.config.parser.yaml;

import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.node.TextNode;
import com.dorvivo.config.parser.ParseException;
import com.dorvivo.config.parser.SimpleArrayNode;
import com.dorvivo.config.parser.SimpleBooleanNode;
import com.dorvivo.config.parser.SimpleNodePath;
import com.dorvivo.config.parser.SimpleNumberNode;
import com.dorvivo.config.parser.SimpleObjectNode;
import com.dorvivo.config.parser.SimplePathEntry;
import com.dorvivo.config.parser.SimpleTextNode;
import com.dorvivo.config.parser.standard.SourceContent;
import com.dorvivo.config.parser.standard.SourcePosition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;

class YamlConverter {

    private final BiFunction<Integer, Integer, String> getSource;

    /**
     * @param getSource A function to retrieve an original source section from a string.
     *                  The first parameter is the beginning index (inclusive), second
     *                  is the end index (exclusive)
     */
    public YamlConverter(BiFunction<Integer, Integer, String> getSource) {
        this.getSource = getSource;
    }

    public ObjectNode convert(Node node) {
        if (node == null) {
            return new SimpleObjectNode(
                    Collections.emptyMap(),
                    new SimpleNodePath(Collections.emptyList()),
                    null,
                    new SourceContent("", new SourcePosition(0, 0), new SourcePosition(0, 0))
            );
        }

        // Scalars and sequences at the top level are rejected, so callers can rely on an object
        // root.
        if (!(node instanceof MappingNode)) {
            throw new ParseException(getSourceContent(node), "Root node must be an object");
        } else {
            return (ObjectNode) map(node, null, new SimpleNodePath(new ArrayList<>()));
        }
    }

    private ConfigurationNode map(Node node, ConfigurationNode parent, NodePath path) {
        if (node instanceof SequenceNode) {
            return mapArray((SequenceNode) node, parent, path);
        } else if (node instanceof MappingNode) {
            return mapObject((MappingNode) node, parent, path);
        } else if (!(node instanceof ScalarNode)) {
            throw new ParseException(getSourceContent(node), "Unknown node type '" + node.getClass().getName() + "'");
        }

        ScalarNode scalarNode = (ScalarNode) node;
        Tag tag = scalarNode.getTag();

        // The scalar type follows the tag the YAML resolver chose, not the text, so a quoted "5"
        // is text while a bare 5 is a number.
        if (tag.equals(Tag.STR)) {
            return new SimpleTextNode(scalarNode.getValue(), path, parent, getSourceContent(node));
        } else if (tag.equals(Tag.BOOL)) {
            String value = scalarNode.getValue();
            boolean bool;
            // Only true or false in any letter case are accepted; any other text carrying the bool
            // tag fails here.
            if (value.equalsIgnoreCase("true")) {
                bool = true;
            } else if (value.equalsIgnoreCase("false")) {
                bool = false;
            } else {
                throw new ParseException(getSourceContent(scalarNode), "Invalid boolean. Must specify true or false");
            }

            return new SimpleBooleanNode(bool, path, parent, getSourceContent(node));
        } else if (tag.equals(Tag.INT) || tag.equals(Tag.FLOAT)) {
            try {
                // BigDecimal keeps the exact written digits for both integers and floats; text it
                // cannot parse, such as 0x1F or 1_000, ends in the ParseException below.
                return new SimpleNumberNode(new BigDecimal(scalarNode.getValue()), path, parent, getSourceContent(scalarNode));
            } catch (NumberFormatException e) {
                throw new ParseException(getSourceContent(node), "Invalid number (" + e.getMessage() + ")");
            }
        } else {
            // Any other tag, for example null or timestamp, is unsupported.
            throw new ParseException(getSourceContent(scalarNode), "Unsupported node tag type '" + tag.getClassName() + '\'');
        }
    }

    private ArrayNode mapArray(SequenceNode node, ConfigurationNode parent, NodePath path) {
        // Created with an empty list so each child can reference it as parent; the real children
        // are set after the loop.
        SimpleArrayNode arrayNode = new SimpleArrayNode(
                new ArrayList<>(),
                path,
                parent,
                getSourceContent(node)
        );

        List<Node> childNodes = node.getValue();
        List<ConfigurationNode> nodes = new ArrayList<>(childNodes.size());

        for (int i = 0; i < childNodes.size(); i++) {
            // Each element's path extends the array's path with its index, so the third element of
            // an array at path p gets p plus the entry (arrayNode, 2).
            nodes.add(map(
                    childNodes.get(i),
                    arrayNode,
                    new SimpleNodePath(path, new SimplePathEntry(arrayNode, i))
            ));
        }

        arrayNode.setChildren(nodes);

        return arrayNode;
    }

    private ObjectNode mapObject(MappingNode node, ConfigurationNode parent, NodePath path) {
        SimpleObjectNode objectNode = new SimpleObjectNode(
                new HashMap<>(),
                path,
                parent,
                getSourceContent(node)
        );

        List<NodeTuple> tupleList = node.getValue();
        // The LinkedHashMap keeps keys in their YAML order and replaces the placeholder map once
        // all entries are mapped.
        Map<TextNode, ConfigurationNode> nodes = new LinkedHashMap<>(tupleList.size());

        for (NodeTuple tuple : tupleList) {
            Node keyNode = tuple.getKeyNode();

            // A merge key (<<) must point at a single mapping; its entries are mapped with this
            // object's parent and path and copied into this object's map where the merge key
            // appears.
            if (keyNode.getTag().equals(Tag.MERGE)) {
                Node valueNode = tuple.getValueNode();
                if (!(valueNode instanceof MappingNode)) {
                    throw new ParseException(getSourceContent(valueNode), "Must specify an object when merging");
                }

                ObjectNode toMerge = mapObject((MappingNode) valueNode, parent, path);
                toMerge.forEach(nodes::put);
            } else if (keyNode.getTag().equals(Tag.STR) && keyNode instanceof ScalarNode) {
                // String keys are mapped as text nodes under the enclosing parent and path, while
                // their values get this object as parent and a path ending in the key.
                TextNode textKeyNode = (TextNode) map(keyNode, parent, path);
                nodes.put(
                        textKeyNode,
                        map(tuple.getValueNode(), objectNode, new SimpleNodePath(path, new SimplePathEntry(objectNode, textKeyNode)))
                );
            } else {
                // Keys with any other tag, such as a bare 1 resolved as an integer, are rejected.
                throw new ParseException(getSourceContent(keyNode), "Invalid key type " + keyNode.getTag().getClassName());
            }
        }

        objectNode.setNodes(nodes);

        return objectNode;
    }

    public SourceContent getSourceContent(Node node) {
        return getSourceContent(node.getStartMark(), node.getEndMark());
    }

    /**
     * Line and column come straight from the marks, which SnakeYAML counts from zero.
     */
    public SourceContent getSourceContent(Mark start, Mark end) {
        return new SourceContent(
                getSource.apply(start.getIndex(), end.getIndex()),
                getPosition(start),
                getPosition(end)
        );
    }

    public SourcePosition getPosition(Mark mark) {
        return new SourcePosition(mark.getLine(), mark.getColumn());
    }

}
