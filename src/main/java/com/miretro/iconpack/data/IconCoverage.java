/*
 * Loads the set of component names listed in the pack's appfilter asset and answers whether a
 * launcher component is among them. load parses the XML once into canonical strings, and covers
 * canonicalizes its argument the same way, so "ComponentInfo{a/.B}" and "a/a.B" match one entry.
 */
package com.miretro.iconpack.data;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/** The components the pack draws, read from its appfilter (assets/appfilter.xml). */
public final class IconCoverage {
    private final Set<String> components;

    private IconCoverage(Set<String> components) { this.components = components; }

    public static IconCoverage load(Context context) {
        Set<String> components = new HashSet<>();
        try (InputStream in = context.getAssets().open("appfilter.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Every item tag is read, at any depth; duplicates collapse in the set, and items
            // whose component is missing or malformed are skipped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String component = canonical(parser.getAttributeValue(null, "component"));
                    if (!component.isEmpty()) components.add(component);
                }
            }
        } catch (Exception e) {
            // Any read or parse failure throws, so a caller never gets a partial set.
            throw new IllegalStateException("Cannot read the pack's appfilter", e);
        }
        return new IconCoverage(components);
    }

    public boolean covers(String component) { return components.contains(canonical(component)); }

    /**
     * The one form that coverage, drafts and archives compare: "package/full.Class", without the
     * ComponentInfo{…} wrapper and with a short ".Class" name expanded. Anything else gives "".
     */
    public static String canonical(String component) {
        if (component == null) return "";
        String value = component.trim();
        if (value.startsWith("ComponentInfo{") && value.endsWith("}")) {
            value = value.substring("ComponentInfo{".length(), value.length() - 1).trim();
        }
        int slash = value.indexOf('/');
        // A slash at the start, a slash at the end or no slash at all gives "", as for "/x", "a/"
        // or "a".
        if (slash <= 0 || slash == value.length() - 1) return "";
        String pkg = value.substring(0, slash), cls = value.substring(slash + 1);
        // Example: "com.a/.Main" becomes "com.a/com.a.Main", while a full class name is kept as
        // is.
        return pkg + "/" + (cls.startsWith(".") ? pkg + cls : cls);
    }
}
