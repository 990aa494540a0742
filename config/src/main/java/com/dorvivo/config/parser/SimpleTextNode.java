/*
 * Gives a string value the text-node type, passing its path, optional parent and optional source
 * content unchanged to the shared value-node base.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.node.TextNode;
import com.dorvivo.config.parser.standard.SourceContent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimpleTextNode extends BaseValueNode<String> implements TextNode {
    public SimpleTextNode(@NotNull String value, @NotNull NodePath path, @Nullable ConfigurationNode parent, @Nullable SourceContent originalSource) {
        super(value, path, parent, originalSource);
    }


}
