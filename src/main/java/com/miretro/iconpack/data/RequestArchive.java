/*
 * Packages icons and an appfilter.xml mapping for the chosen uncovered apps into one zip in the
 * cache folder, and returns a content Uri for it. create checks every selection against a fresh
 * list of installed candidates. It then gets a distinct drawable name per component from names,
 * which builds on readableName. Each icon is rendered as a 256×256 PNG entry while a matching item
 * is added to the XML, and the XML is written last. Any failure deletes the partial zip.
 */
package com.miretro.iconpack.data;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Xml;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public final class RequestArchive {

    private RequestArchive() {
    }

    public static Uri create(Context context, List<JSONObject> selected) throws Exception {
        // Lookups below use the canonical form of each selected component, so an installed entry
        // matches only when its stored component string equals that form.
        Map<String, JSONObject> installed = new HashMap<>();
        for (JSONObject app : RequestCandidates.installed(context, IconCoverage.load(context))) {
            installed.put(app.getString("component"), app);
        }
        // A TreeMap keyed by canonical component sorts entries and items by component and
        // collapses duplicate selections into one.
        Map<String, JSONObject> approved = new TreeMap<>();
        for (JSONObject app : selected) {
            String component = IconCoverage.canonical(app.optString("component"));
            // A selection no longer among the installed uncovered apps fails the whole request
            // instead of being skipped.
            if (!installed.containsKey(component)) {
                throw new IOException("Selection changed. Review the uncovered apps again.");
            }
            approved.put(component, installed.get(component));
        }
        if (approved.isEmpty()) {
            throw new IOException("No uncovered apps selected.");
        }
        Map<String, String> names = names(new ArrayList<>(approved.values()));
        File directory = new File(context.getCacheDir(), "icon-requests");
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create request folder.");
        }
        File[] existing = directory.listFiles();
        if (existing != null) {
            for (File file : existing) {
                // Files older than 30 days (30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms) are
                // removed, and a failed delete is ignored.
                if (file.isFile() && file.lastModified() < System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000) {
                    file.delete();
                }
            }
        }
        File output = new File(directory,
                "icon_request_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".zip");
        // Stays false until the Uri is obtained, so the finally block deletes the zip after any
        // exception, including both size-limit ones.
        boolean completed = false;
        try {
            StringWriter xml = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(xml);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "resources");
            // The XML is built in memory while icons stream into the zip, because appfilter.xml
            // can only be written once every item is known.
            try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(output)))) {
                for (Map.Entry<String, JSONObject> entry : approved.entrySet()) {
                    String drawable = names.get(entry.getKey());
                    Drawable icon = context.getPackageManager().getActivityIcon(ComponentName.unflattenFromString(entry.getKey()));
                    Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    try {
                        icon.setBounds(0, 0, 256, 256);
                        icon.draw(new Canvas(bitmap));
                        zip.putNextEntry(new ZipEntry("drawable-nodpi/" + drawable + ".png"));
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, zip)) {
                            throw new IOException("Cannot export an app icon.");
                        }
                        zip.closeEntry();
                    } finally {
                        // Recycled even when compression throws, so bitmap memory is released for
                        // each app before the next one.
                        bitmap.recycle();
                    }
                    serializer.startTag(null, "item");
                    // The component is wrapped as ComponentInfo{...} and paired with the same
                    // drawable name used for the PNG entry above.
                    serializer.attribute(null, "component", "ComponentInfo{" + entry.getKey() + "}");
                    serializer.attribute(null, "drawable", drawable);
                    serializer.endTag(null, "item");
                    // Flushing pushes buffered bytes to the file so output.length() tracks the zip
                    // so far and large requests stop early; the limit is 20 × 1024 × 1024 =
                    // 20,971,520 bytes.
                    zip.flush();
                    if (output.length() > 20L * 1024 * 1024) throw new IOException("Request exceeds 20 MB. Select fewer apps.");
                }
                serializer.endTag(null, "resources");
                serializer.endDocument();
                zip.putNextEntry(new ZipEntry("appfilter.xml"));
                zip.write(xml.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            // Checked again after close, because appfilter.xml and the zip's closing records only
            // reach the file here.
            if (output.length() > 20L * 1024 * 1024) throw new IOException("Request exceeds 20 MB. Select fewer apps.");
            completed = true;
            // The authority is the package name plus .requestfiles and must match a FileProvider
            // declared with that authority.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".requestfiles", output);
        } finally {
            if (!completed) output.delete();
        }
    }


    /**
     * Maps each canonical component to a distinct drawable name. Iterating a TreeMap ties the
     * outcome to component order only. Example: components a, b, c with bases mail, mail, mail_2
     * give a→mail and b→mail_3, because mail_2 is skipped as another app's base. c then gets
     * mail_2.
     */
    public static Map<String, String> names(List<JSONObject> selected) {
        Map<String, String> bases = new TreeMap<>();
        for (JSONObject app : selected) {
            bases.put(IconCoverage.canonical(app.optString("component")), readableName(app));
        }
        Set<String> baseNames = new HashSet<>(bases.values());
        Set<String> assigned = new HashSet<>();
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, String> entry : bases.entrySet()) {
            String base = entry.getValue();
            String name = base;
            int suffix = 2;

            // A taken name gets a numeric suffix that also avoids other apps' base names.
            while (assigned.contains(name)) {
                name = base + "_" + suffix++;
                while (baseNames.contains(name)) name = base + "_" + suffix++;
            }
            assigned.add(name);
            result.put(entry.getKey(), name);
        }
        return result;
    }

    public static String readableName(JSONObject app) {
        // NFD splits accented letters into a base letter plus combining marks, which \p{M} strips,
        // so Greek ά reaches the table as α and é becomes e.
        String value = Normalizer.normalize(app.optString("label"), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
        // Greek letters are transliterated to Latin.
        String greek = "αβγδεζηθικλμνξοπρσςτυφχψω";
        String[] latin = {"a", "v", "g", "d", "e", "z", "i", "th", "i", "k", "l", "m", "n", "x", "o", "p",
                "r", "s", "s", "t", "y", "f", "ch", "ps", "o"};
        StringBuilder mapped = new StringBuilder();
        for (char letter : value.toCharArray()) {
            int index = greek.indexOf(letter);
            mapped.append(index < 0 ? String.valueOf(letter) : latin[index]);
        }
        // Example: label "Café ω!" becomes "cafe o!" after mapping, then "cafe_o_", and finally
        // "cafe_o" once edge underscores are trimmed.
        value = mapped.toString().replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        // A label with nothing usable, such as one made only of symbols, falls back to the package
        // name and then to app.
        if (value.isEmpty()) {
            value = app.optString("packageName").toLowerCase(Locale.ROOT)
                    .replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
        }
        if (value.isEmpty()) value = "app";

        Set<String> reserved = new HashSet<>(Arrays.asList(("abstract assert boolean break byte case catch char class const continue default do double else enum extends final finally float for goto if implements import instanceof int interface long native new package private protected public return short static strictfp super switch synchronized this throw throws transient try void volatile while true false null"
                + " con prn aux nul").split(" ")));
        // Names starting with a digit, equal to a Java keyword or literal, or equal to a Windows
        // device name (con, prn, aux, nul, com1–9, lpt1–9) get the app_ prefix, e.g. 2048 →
        // app_2048.
        if (Character.isDigit(value.charAt(0)) || reserved.contains(value) || value.matches("(?:com|lpt)[1-9]")) {
            value = "app_" + value;
        }
        // Truncation to 100 characters happens before names appends any numeric suffix.
        return value.length() > 100 ? value.substring(0, 100) : value;
    }
}
