// Plain stand-in helper shared by the device SDK stand-ins in stubs/sdk (not vendor code): it reads
// the RFID tags and barcodes that a run gives them. No tags or codes are built in.
package stub;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class StubInput {

    private StubInput() {
    }

    /**
     * Lines of the file named by the system property stub.rfid.tags, each EPC[,TID[,RSSI]]. Every
     * entry has three slots; a missing or empty TID or RSSI is null. No property gives no tags.
     */
    public static List<String[]> rfidTags() {
        List<String[]> tags = new ArrayList<>();
        for (String line : lines("stub.rfid.tags")) {
            String[] parts = line.split(",");
            String[] tag = new String[3];
            for (int i = 0; i < tag.length && i < parts.length; i++) {
                String part = parts[i].trim();
                tag[i] = part.isEmpty() ? null : part;
            }
            tags.add(tag);
        }
        return tags;
    }

    /**
     * Lines of the file named by the system property stub.barcodes, one barcode a line.
     */
    public static List<String> barcodes() {
        return lines("stub.barcodes");
    }

    private static List<String> lines(String property) {
        List<String> lines = new ArrayList<>();
        String path = System.getProperty(property);
        if (path == null || path.isEmpty()) {
            return lines;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(path))) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }
}
