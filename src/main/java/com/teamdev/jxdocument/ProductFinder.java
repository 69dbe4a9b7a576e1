/*
 * Gathers product entries from class-path resources that sit at a decoded directory joined with a
 * configurable suffix, and turns the entries that name this finder's product into ProductInfo
 * records. findProductResources wraps each matching URL in a ProductManifestReader. That reader
 * splits the resource text into entries, parses each entry with StringDecoder, and keeps those
 * whose decoded key holds productName. The suffix is resolved once per class load. As a
 * FileFilter, the class accepts paths that end with the suffix.
 */
package com.teamdev.jxdocument;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

final class ProductFinder implements ProductSource, FileFilter {

    /**
     * Resolved once at class initialization, so a change to the property after that has no effect.
     */
    private static final String suffix = readSuffixProperty();

    private static String readSuffixProperty() {
        String defaultSuffix = StringDecoder.decode("-3pfdgyy7iw30e180852lch6dp");
        try {
            // The property's name and its default are the same decoded string. A failure reading
            // the property, such as a SecurityException, falls back to that default.
            return System.getProperty(defaultSuffix, defaultSuffix);
        } catch (Exception e) {
            return defaultSuffix;
        }
    }

    private final String productName;

    /**
     * A null productName is not rejected here. ProductManifestReader rejects it, but only once a
     * resource is found.
     */
    ProductFinder(String productName) {
        this.productName = productName;
    }

    @Override
    public final List getProducts() {
        // Holds one ProductInfo per matching entry, in resource order and then in entry order
        // within each resource.
        List products = new LinkedList();
        Collection<ProductManifestReader> productResources = this.findProductResources(suffix);
        for (ProductManifestReader manifest : productResources) {
            for (StringDecoder entry : manifest.readMatchingEntries()) {
                // Each record carries the URL of the resource it came from, as a string.
                products.add(new ProductInfo(entry, manifest.url.toString()));
            }
        }

        return products;
    }

    @Override
    public final boolean accept(File pathname) {
        // Only the path is lower-cased before the suffix test.
        return pathname.getAbsolutePath().toLowerCase().endsWith(suffix);
    }

    private Collection<ProductManifestReader> findProductResources(String productSuffix) {
        Collection resources = new LinkedList();

        // The resource path is the decoded directory, then '/', then the suffix.
        StringBuilder fullPathBuilder = new StringBuilder(StringDecoder.decode("-asu0f8zb2yey"));
        fullPathBuilder.append('/').append(productSuffix);

        try {

            // getResources returns every match on the class path, for example one for each JAR
            // that holds this path.
            Enumeration entries = this.getClass().getClassLoader().getResources(fullPathBuilder.toString());
            while (entries.hasMoreElements()) {

                URL productUrl = (URL) entries.nextElement();
                resources.add(new ProductManifestReader(productName, productUrl));
            }
        } catch (IOException ex) {
            // Resources found so far are returned.
        }

        return resources;
    }

    /**
     * Holds one resource URL and the product name to match. Nothing is read until
     * readMatchingEntries is called.
     */
    private static final class ProductManifestReader {
        /**
         * The pattern has the shape of Date.toString output. parse(String) reads from the start of
         * the line, so text that follows the date is ignored.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);
        private final URL url;
        private final String productName;

        private ProductManifestReader(String productName, URL url) {
            if (productName == null) {
                throw new IllegalArgumentException("The productName parameter cannot be null.");
            }
            if (url == null) {
                throw new IllegalArgumentException("The url parameter cannot be null.");
            }

            this.url = url;
            this.productName = productName;
        }

        /**
         * Any IOException discards the entries read so far and returns an empty list.
         */
        private Iterable<StringDecoder> readMatchingEntries() {
            Collection entries = new ArrayList();
            try {


                InputStream inputStream = this.url.openStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    StringDecoder manifest;
                    // A line that parses as a date starts a fixed-length entry. Any other line
                    // starts an entry that ends at a blank line.
                    Date date = parseDate(line);
                    if (date == null) {
                        // Entry runs until the next empty line.
                        StringBuilder manifestBuilder = new StringBuilder();
                        // Stops at the first empty line or at the end of the stream. The blank
                        // line itself is then consumed by the outer loop's readLine.
                        while (line != null && !line.isEmpty()) {
                            manifestBuilder.append(line).append('\n');
                            line = reader.readLine();
                        }
                        // getBytes uses the platform default charset.
                        ByteArrayInputStream manifestInputStream = new ByteArrayInputStream(manifestBuilder.toString().getBytes());
                        manifest = new StringDecoder(manifestInputStream);
                    } else {
                        // Entry starting with a date has a fixed number of lines.
                        StringBuilder manifestBuilder = new StringBuilder();
                        // Reads 11 lines, counting the date line. Each line that starts with the
                        // decoded marker adds 2, so one such line makes the entry 13 lines long.
                        // Reading stops early at the end of the stream.
                        int j = 11;
                        for (int i = 0; i < j && line != null; ++i) {
                            if (line.startsWith(StringDecoder.decode("-1klba9o9enzdhkxsqlsitm8cm"))) {
                                j += 2;
                            }
                            manifestBuilder.append(line).append('\n');
                            line = reader.readLine();
                        }
                        ByteArrayInputStream manifestInputStream = new ByteArrayInputStream(manifestBuilder.toString().getBytes());
                        manifest = new StringDecoder(manifestInputStream);
                    }

                    // Because productName is non-null, an entry without the decoded key gives null
                    // here and is skipped.
                    String currentProductName = manifest.getValue(StringDecoder.decode("1q7n272qd84"));
                    if (!this.productName.equals(currentProductName)) continue;
                    entries.add(manifest);
                }
            } catch (IOException ex) {
                return new ArrayList();
            }

            return entries;
        }

        private static Date parseDate(String date) {
            try {
                return dateFormat.parse(date);
            } catch (ParseException ex) {
                // Null tells readMatchingEntries to read the line as the start of a
                // blank-line-ended entry.
                return null;
            }
        }
    }

}
