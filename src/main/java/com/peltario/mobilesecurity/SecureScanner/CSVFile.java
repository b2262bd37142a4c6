/*
 * Splits the whole stream into one flat list of values. Each line is cut at commas, each field is
 * trimmed, and blank fields are dropped, so line boundaries are not kept in the result.
 */
package com.peltario.mobilesecurity.SecureScanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a comma-separated list (raw/fishing_db): every field of every line, trimmed, in order.
 */
public class CSVFile {
    private final InputStream inputStream;

    public CSVFile(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public List<String> read() {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the reader and with it the constructor's stream, so a second
        // read finds the stream closed.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                for (String field : line.split(",")) {
                    // Example: the line " a, ,b" gives a and b; the blank middle field is skipped.
                    if (!field.trim().isEmpty()) {
                        values.add(field.trim());
                    }
                }
            }
        } catch (IOException e) {
            // IOException is rethrown unchecked, so callers get either the full list or an
            // exception, never a partial list.
            throw new RuntimeException("Error reading CSV file: " + e);
        }
        return values;
    }
}
