/*
 * Picks the parser whose extensions contain the file's extension, parses the file into an
 * ObjectNode, converts that to AppConfig and prints the record. A parse or conversion failure
 * prints its message, which ends with the position, and exits with status 1; I/O errors propagate
 * out of main.
 */
package com.dorvivo.example;

import com.dorvivo.config.ConfigLoadException;
import com.dorvivo.config.conversion.ConfigurationNodeConverter;
import com.dorvivo.config.node.ObjectNode;
import com.dorvivo.config.parser.ConfigurationNodeParser;
import com.dorvivo.config.parser.ParseException;
import com.dorvivo.config.parser.standard.StandardParser;
import com.dorvivo.config.parser.yaml.YamlParser;
import com.dorvivo.config.validation.number.AtLeast;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the .conf or YAML file named on the command line into an AppConfig and prints it.
 */
public final class ExampleMain {
    public enum Mode { LIGHT, DARK_RED }

    public record AppConfig(String name, @AtLeast(1) int port, List<String> tags, Mode mode) {}

    public static void main(String[] args) throws IOException {
        Path file = Path.of(args[0]);
        // The greedy pattern removes everything up to the last dot, so app.prod.yaml gives yaml; a
        // name without a dot is kept whole.
        String extension = file.getFileName().toString().replaceAll(".*\\.", "");
        // StandardParser is checked first, so it wins if both parsers list the same extension.
        ConfigurationNodeParser parser = List.of(new StandardParser(), new YamlParser()).stream()
                .filter(p -> Arrays.asList(p.getExtensions()).contains(extension))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No parser for ." + extension + " files"));
        try (Reader reader = Files.newBufferedReader(file)) {
            ObjectNode root = parser.parse(reader);
            // AppConfig is a record, so it converts without a registered converter, and
            // @AtLeast(1) rejects a port below 1.
            AppConfig config = new ConfigurationNodeConverter().convert(root, AppConfig.class);
            System.out.println(config);
        } catch (ConfigLoadException | ParseException e) {
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
