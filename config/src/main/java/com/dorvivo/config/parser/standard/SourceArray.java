/*
 * Parsed array whose element list is changed in place as references and spreads are resolved.
 */
package com.dorvivo.config.parser.standard;

import java.util.List;

final class SourceArray extends SourceValue<List<SourceData>> {
    SourceArray(List<SourceData> value, SourceContent source) {
        super(value, source);
    }
}
