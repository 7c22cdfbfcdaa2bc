// Stand-in for the server's learning-card content store: reads the folder stubs/content, zips it
// for loadAsset.json and searches its cards for search.json.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StubContent {

    /** Release data of the content (version, update_strategy); not served. */
    static final String VERSION_FILE = "version.properties";

    private static final Pattern CARD_OBJECT = Pattern.compile("\\{[^{}]*\\}");
    private static final Pattern XID = Pattern.compile("\"xid\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern TITLE = Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"");

    final File dir;

    StubContent(File dir) {
        this.dir = dir;
    }

    /** The content folder as a zip; every directory entry comes before the entries inside it. */
    byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        addChildren(zos, dir, "");
        zos.close();
        return bytes.toByteArray();
    }

    private void addChildren(ZipOutputStream zos, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (prefix.isEmpty() && child.getName().equals(VERSION_FILE)) {
                continue;
            }
            if (child.isDirectory()) {
                zos.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zos.closeEntry();
                addChildren(zos, child, prefix + child.getName() + "/");
            } else {
                zos.putNextEntry(new ZipEntry(prefix + child.getName()));
                zos.write(Files.readAllBytes(child.toPath()));
                zos.closeEntry();
            }
        }
    }

    /** Xids of the cards in lcmeta.json whose title or card text contains the query (any case). */
    List<String> search(String query) throws IOException {
        String q = query.toLowerCase(Locale.GERMAN);
        List<String> result = new ArrayList<>();
        Matcher cards = CARD_OBJECT.matcher(read(new File(dir, "lcmeta.json")));
        while (cards.find()) {
            Matcher xid = XID.matcher(cards.group());
            Matcher title = TITLE.matcher(cards.group());
            if (!xid.find()) {
                continue;
            }
            String text = title.find() ? title.group(1) : "";
            File html = new File(dir, "cards/" + xid.group(1) + ".html");
            if (html.isFile()) {
                text += " " + read(html).replaceAll("<!--.*?-->|<[^>]*>", " ");
            }
            if (text.toLowerCase(Locale.GERMAN).contains(q)) {
                result.add(xid.group(1));
            }
        }
        return result;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
