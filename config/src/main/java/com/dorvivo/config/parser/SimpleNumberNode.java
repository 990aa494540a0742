/*
 * Number value node holding a BigDecimal. Equality comes from BaseValueNode and so from
 * BigDecimal.equals, which counts scale, so nodes for 1.0 and 1.00 are not equal.
 */
package com.dorvivo.config.parser;

import com.dorvivo.config.node.ConfigurationNode;
import com.dorvivo.config.node.NodePath;
import com.dorvivo.config.node.NumberNode;
import com.dorvivo.config.parser.standard.SourceContent;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimpleNumberNode extends BaseValueNode<BigDecimal> implements NumberNode {
    public SimpleNumberNode(@NotNull BigDecimal value, @NotNull NodePath path, @Nullable ConfigurationNode parent, @Nullable SourceContent originalSource) {
        super(value, path, parent, originalSource);
    }
}
