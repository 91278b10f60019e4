/*
 * Fetches an HTTPS address into a local file under a byte limit, and provides the file steps the
 * caches build on. key names the cached file, download writes it, readBytes reads it back and
 * replace moves it into place. RemoteMedia downloads to a temporary file and only then calls
 * replace, so a failed fetch leaves no half-written saved copy.
 */
package com.miretro.iconpack.data;

import com.miretro.iconpack.Navigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** HTTPS downloads to files, capped in size, and the file steps the repositories share. */
public final class RemoteFiles {
    private RemoteFiles() {}

    /** Fails for anything but HTTPS, a status other than 200, or a body over maxBytes. */
    public static void download(String url, File destination, long maxBytes) throws IOException {
        if (!Navigator.safeUrl(url)) throw new IOException("Only HTTPS addresses are fetched");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 15 s and each read may wait up to 20 s before an exception
        // ends the fetch.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // An unknown length is -1 and passes here; the running count in the loop then enforces
            // the cap.
            if (connection.getContentLengthLong() > maxBytes) throw new IOException("Download too large");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[16384];
                long total = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    total += read;
                    // With maxBytes 65536, the read that brings the total past 65536 fails before
                    // that chunk is written.
                    if (total > maxBytes) throw new IOException("Download too large");
                    out.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** A file-name-safe key for an address: the hex SHA-256 of it. */
    public static String key(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8));
            // Padding to 64 hex digits keeps leading zero bytes, so every key is 64 characters
            // long.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        }
    }

    /** Moves a finished download over the saved copy. */
    public static void replace(File temporary, File destination) throws IOException {
        if (!temporary.renameTo(destination)) throw new IOException("Cannot save " + destination.getName());
    }
}
