/*
 * Converts a resolved tree of parsed elements into configuration nodes, starting at the root
 * object with no parent and an empty path. For arrays and objects the container node is created
 * first so that each child can be given it as parent; each child gets a path extended by an entry
 * naming that node and the child's index or key node, and the children are attached once all are
 * built. References and spreads have no case here, so they must be resolved beforehand or an
 * IllegalArgumentException is thrown.
 */
package com.dorvivo.config.parser.standard;

import com.dorvivo.config.node.ArrayNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.node.TextNode;
import com.dorvivo.config.parser.SimpleArrayNode;
import com.dorvivo.config.parser.SimpleBooleanNode;
import com.dorvivo.config.parser.SimpleNodePath;
import com.dorvivo.config.parser.SimpleNumberNode;
import com.dorvivo.config.parser.SimpleObjectNode;
import com.dorvivo.config.parser.SimplePathEntry;
import com.dorvivo.config.parser.SimpleTextNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SourceToNodeMapper {
    private SourceToNodeMapper() {
        // Do nothing
    }

    /**
     * Dispatches on the element type: containers recurse, scalars become leaf nodes carrying their
     * source.
     */
    private static ConfigurationNode map(SourceData data, ConfigurationNode parent, NodePath path) {
        if (data instanceof SourceArray)
            return mapArray((SourceArray)data, parent, path);
        else if (data instanceof SourceObject)
            return mapObject((SourceObject)data, parent, path);
        else if (data instanceof SourceBoolean)
            return new SimpleBooleanNode(((SourceBoolean)data).getValue(), path, parent, data.getSource());
        else if (data instanceof SourceNumber)
            return new SimpleNumberNode(((SourceNumber)data).getValue(), path, parent, data.getSource());
        else if (data instanceof SourceText)
            return new SimpleTextNode(((SourceText)data).getValue(), path, parent, data.getSource());
        else
            throw new IllegalArgumentException("Unknown type " + data.getClass().getSimpleName());
    }

    private static ArrayNode mapArray(SourceArray source, ConfigurationNode parent, NodePath path) {
        SimpleArrayNode node = new SimpleArrayNode(new ArrayList<>(), path, parent, source.getSource());

        // map all the nodes
        List<ConfigurationNode> nodes = new ArrayList<>(source.getValue().size());

        for (int i = 0; i < source.getValue().size(); i++)
            nodes.add(map(source.getValue().get(i), node, new SimpleNodePath(path, new SimplePathEntry(node, i))));

        node.setChildren(nodes);

        return node;
    }

    private static ObjectNode mapObject(SourceObject source, ConfigurationNode parent, NodePath path) {
        SimpleObjectNode node = new SimpleObjectNode(new LinkedHashMap<>(), path, parent, source.getSource());

        // map all the nodes
        Map<TextNode, ConfigurationNode> nodes = new LinkedHashMap<>(source.getValue().size());

        source.getValue().forEach((key, value) ->
        {
            // Keys are mapped with the object's own parent and path, not under the new node; the
            // cast relies on a SourceText mapping to a TextNode.
            TextNode keyNode = (TextNode)map(key, parent, path);
            nodes.put(keyNode, map(value, node, new SimpleNodePath(path, new SimplePathEntry(node, keyNode))));
        });

        node.setNodes(nodes);

        return node;
    }

    /**
     * The root object has no parent, hence null here and an empty path.
     */
    public static ObjectNode mapFromSource(SourceObject object) {
        return mapObject(object, null, new SimpleNodePath(new ArrayList<>()));
    }
}
