/*
 * Parsed object holding its entries keyed by SourceText, plus textMap keyed by plain strings,
 * which reference lookups use.
 */
package com.dorvivo.config.parser.standard;

import java.util.Map;

final class SourceObject extends SourceValue<Map<SourceText, SourceData>> {
    final Map<String, SourceData> textMap;

    SourceObject(Map<SourceText, SourceData> value, Map<String, SourceData> textMap, SourceContent source) {
        super(value, source);
        this.textMap = textMap;
    }
}
