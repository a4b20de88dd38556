/*
 * Reads R.java's numeric ids, finds which resources the res folder defines, and writes an overlay
 * values folder so aapt reuses those ids. main first maps each R inner class to its fields and hex
 * values in source order. It then walks res to build a set of "type/name" keys. Last, it writes a
 * public entry for each field whose key is in that set, and every id field into both files.
 * Existing public.xml and ids.xml in the output folder are overwritten.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: makes aapt give each resource the id that R.java holds.
 * Writes values/public.xml (resources that res/ defines) and values/ids.xml (every R.id) into an
 * overlay folder. Usage: java PublicIds.java R.java res-dir out-dir
 */
public class PublicIds {

    public static void main(String[] args) throws IOException {
        String r = Files.readString(Paths.get(args[0]));
        Path res = Paths.get(args[1]);
        Path out = Paths.get(args[2], "values");
        Files.createDirectories(out);

        Map<String, Map<String, String>> ids = new LinkedHashMap<>();
        // Each match is one inner class such as "class string { ... }". The body stops at the
        // first closing brace, and the class name becomes the resource type.
        Matcher type = Pattern.compile("class (\\w+) \\{([^}]*)\\}").matcher(r);
        while (type.find()) {
            Map<String, String> entries = new LinkedHashMap<>();
            // Only fields written as "int name=0x..." with lowercase hex match. Array fields fail
            // because "int " must be followed directly by the name.
            Matcher e = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
            while (e.find()) {
                entries.put(e.group(1), e.group(2));
            }
            ids.put(type.group(1), entries);
        }

        Set<String> defined = new TreeSet<>();
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The folder name up to its first dash gives the type, so "drawable-hdpi/icon.png"
                // and "drawable/icon.png" both yield "drawable/icon". The name drops everything
                // from its first dot, so "icon.9.png" gives "icon".
                String folder = file.getParent().getFileName().toString().split("-")[0];
                String name = file.getFileName().toString().replaceAll("\\..*$", "");
                if (!folder.equals("values")) {
                    defined.add(folder + "/" + name);
                    continue;
                }
                // In values files the tag name gives the type, or the type attribute for item
                // tags. Dots become underscores to match R field names, so style "Theme.App" is
                // recorded as "style/Theme_App".
                Matcher m = Pattern.compile("<(string|color|dimen|style|item type=\"(\\w+)\")\\s+name=\"([\\w.]+)\"")
                        .matcher(Files.readString(file));
                while (m.find()) {
                    String t = m.group(2) != null ? m.group(2) : m.group(1);
                    defined.add(t + "/" + m.group(3).replace('.', '_'));
                }
            }
        }

        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Copies the XML header so both files start the same way.
        StringBuilder idXml = new StringBuilder(pub);
        for (Map.Entry<String, Map<String, String>> t : ids.entrySet()) {
            for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                String key = t.getKey() + "/" + e.getKey();
                // Id fields are written to ids.xml and then fall through to public.xml without the
                // defined check. Any other field is published only if res defines its key. For
                // example, string app_name=0x7f050000 with a matching string tag yields a public
                // entry carrying 0x7f050000.
                if (t.getKey().equals("id")) {
                    idXml.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                } else if (!defined.contains(key)) {
                    continue;
                }
                pub.append("  <public type=\"").append(t.getKey()).append("\" name=\"")
                        .append(e.getKey()).append("\" id=\"").append(e.getValue()).append("\"/>\n");
            }
        }
        Files.writeString(out.resolve("public.xml"), pub + "</resources>\n", StandardCharsets.UTF_8);
        Files.writeString(out.resolve("ids.xml"), idXml + "</resources>\n", StandardCharsets.UTF_8);
    }
}
