/*
 * Boolean value node. Equality and hashing come from BaseValueNode, so two true nodes are equal
 * whatever their path or source.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.BooleanNode;
import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.parser.standard.SourceContent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimpleBooleanNode extends BaseValueNode<Boolean> implements BooleanNode {
    /**
     * The primitive parameter is boxed, so the stored value can never be null.
     */
    public SimpleBooleanNode(boolean value, @NotNull NodePath path, @Nullable ConfigurationNode parent, @Nullable SourceContent originalSource) {
        super(value, path, parent, originalSource);
    }
}
