/*
 * Parsed number, held as a BigDecimal.
 */
package com.dorvivo.config.parser.standard;

import java.math.BigDecimal;

final class SourceNumber extends SourceValue<BigDecimal> {
    SourceNumber(BigDecimal value, SourceContent source) {
        super(value, source);
    }
}
