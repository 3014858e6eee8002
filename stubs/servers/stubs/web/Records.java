/*
 * The replacements' data: semicolon-separated records read from stubs/data, or from the folder
 * the system property stubs.data names.
 */
package stubs.web;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Records {

    private Records() {
    }

    public static File folder() {
        return new File(System.getProperty("stubs.data", "stubs/data"));
    }

    public static File file(String name) {
        return new File(folder(), name);
    }

    /** The lines of a data file split on ';', blank lines and lines starting with '#' left out. */
    public static List<String[]> read(String name) {
        List<String[]> records = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    records.add(line.split(";", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stub data " + name, e);
        }
        return records;
    }
}
