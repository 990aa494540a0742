/*
 * Checks that OptionsLoader fills the @ConfigValue fields of a SimpleOptions class, inherited ones
 * included, keeps field initializers as defaults for absent keys, and calls validate after
 * loading.
 */
package com.dorvivo.config.conversion;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.node.ObjectNode;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

import static com.dorvivo.config.conversion.ConversionTest.parse;
import static org.junit.jupiter.api.Assertions.*;

class OptionsLoaderTest {

    /**
     * Declared in the superclass to show that inherited fields load too; required makes an absent
     * name fail instead of staying null.
     */
    static class BaseOptions implements SimpleOptions {
        @ConfigValue(required = true)
        String name;
    }

    static class AppOptions extends BaseOptions {
        @ConfigValue
        int port = 8080;
        @ConfigValue
        List<String> tags;
        @ConfigValue
        @ConfigName("log-level")
        String logLevel = "info";
        String checked;

        @Override
        public void validate(ObjectNode node, ConverterContext context) {
            if (port == 0) {
                throw new ConfigLoadException(node.get("port"), "Port 0 is reserved");
            }
            // Runs after the fields are filled, so checked becomes "app:8080" from the loaded name
            // and the default port.
            checked = name + ":" + port;
        }
    }

    private final OptionsLoader loader = new OptionsLoader(new ConfigurationNodeConverter());

    @Test
    void loadsOwnAndInheritedFieldsThenValidates() throws IOException {
        AppOptions options = loader.loadFromNode(parse("name: app\ntags: [a, b]\nlog-level: debug"), AppOptions.class);
        assertEquals("app", options.name);
        assertEquals(8080, options.port);
        assertEquals(List.of("a", "b"), options.tags);
        assertEquals("debug", options.logLevel);
        assertEquals("app:8080", options.checked);
    }

    @Test
    void missingRequiredOrInvalidValuesFail() {
        ConfigLoadException missing = assertThrows(ConfigLoadException.class, () -> loader.loadFromNode(parse("port: 1"), AppOptions.class));
        assertEquals("Must specify a value for property 'name' at line 1, column 1", missing.getMessage());
        ConfigLoadException invalid = assertThrows(ConfigLoadException.class, () -> loader.loadFromNode(parse("name: a\nport: 0"), AppOptions.class));
        // Column 7 is the 0 in "port: 0", the node that validate passes to the exception.
        assertEquals("Port 0 is reserved at line 2, column 7", invalid.getMessage());
    }
}
