/*
 * Collects every R.txt under the unpacked-AAR directory, then rewrites each generated R.java in
 * place. The first pass records each styleable's declared ids and child names, plus every other
 * symbol as a "type name" key. The second pass indexes which fields each nested R.java class
 * declares. For each styleable present but missing children, it rebuilds the id array in ascending
 * order, renumbers the existing index constants and appends constants for the restored children.
 * Any inconsistency throws and aborts the run.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * java PatchR.java <gen-dir> <unpacked-aars-dir>
 *
 * aapt v1 links against framework-res API 29, so styleable children that are newer framework
 * attrs (android:lStar, 0x01010647, API 31) were dropped from the libraries' values. Library
 * bytecode still reads e.g. R.styleable.ColorStateListItem_android_lStar, so put such children
 * back into every generated R.java: the framework id comes from the AAR's R.txt, the array is
 * re-sorted by id (obtainStyledAttributes needs ascending ids) and the indexes are renumbered.
 * Other R.txt symbols missing from the generated R (dropped by newer library versions) are only reported.
 */
public class PatchR {
  /**
   * children are gathered in the order their lines follow the int[] line, and the restore step
   * pairs children.get(i) with ids[i], so both must list entries in the same order.
   */
  record Styleable(String name, long[] ids, List<String> children) {}

  public static void main(String[] a) throws IOException {
    Path gen = Paths.get(a[0]);
    Path un = Paths.get(a[1]);
    Map<String, Styleable> styleables = new HashMap<>();
    // A TreeSet keeps the reported sample of missing symbols in sorted order.
    Set<String> plain = new TreeSet<>(); // "type name"
    List<Path> rtxts;
    // Depth 2 only finds R.txt at most two levels below the directory, for example un/lib/R.txt.
    try (Stream<Path> s = Files.walk(un, 2)) {
      rtxts = s.filter(p -> p.getFileName().toString().equals("R.txt")).collect(Collectors.toList());
    }
    for (Path r : rtxts) {
      Styleable cur = null;
      for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
        // The limit of 4 keeps the whole brace body in f[3], so "int[] styleable Name { ... }"
        // gives f[1]=styleable and f[2]=Name.
        String[] f = line.trim().split("\\s+", 4);
        if (f.length < 3) continue;
        if (f[0].equals("int[]")) {
          String body = line.substring(line.indexOf('{') + 1, line.lastIndexOf('}')).trim();
          long[] ids = body.isEmpty() ? new long[0]
              : Arrays.stream(body.split(",")).map(String::trim).mapToLong(x -> Long.decode(x)).toArray();
          cur = new Styleable(f[2], ids, new ArrayList<>());
          Styleable old = styleables.get(f[2]);
          // When several AARs declare the same styleable, the longest id array wins and ties keep
          // the first one seen.
          if (old == null || old.ids.length < ids.length) styleables.put(f[2], cur);
        } else if (f[1].equals("styleable") && cur != null && f[2].startsWith(cur.name + "_")) {
          cur.children.add(f[2].substring(cur.name.length() + 1));
        } else {
          // Any other line ends the current styleable run.
          cur = null;
          plain.add(f[1] + " " + f[2]);
        }
      }
    }
    List<Path> rjavas;
    try (Stream<Path> s = Files.walk(gen)) {
      rjavas = s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList());
    }
    int patched = 0;
    for (Path rj : rjavas) {
      String src = Files.readString(rj);
      Set<String> have = new HashSet<>();
      Matcher cls = Pattern.compile("public static final class (\\w+) \\{").matcher(src);
      List<int[]> spans = new ArrayList<>();
      List<String> types = new ArrayList<>();
      // A class's fields are searched from its header to the next class header, which assumes the
      // nested classes are not interleaved.
      while (cls.find()) { spans.add(new int[] {cls.start()}); types.add(cls.group(1)); }
      for (int i = 0; i < types.size(); i++) {
        int end = i + 1 < spans.size() ? spans.get(i + 1)[0] : src.length();
        Matcher fm = Pattern.compile("public static final int(?:\\[\\])? (\\w+)\\s*=")
            .matcher(src.substring(spans.get(i)[0], end));
        while (fm.find()) have.add(types.get(i) + " " + fm.group(1));
      }
      List<String> missingPlain = plain.stream().filter(k -> !have.contains(k)).collect(Collectors.toList());
      // The plain set is the same for every R.java, so the note is printed only for the first
      // file.
      if (!missingPlain.isEmpty() && rjavas.indexOf(rj) == 0) {
        // symbols an AAR's R.txt inherited from an older dependency version that the newer one dropped;
        // AGP drops them as well (library R = R.txt symbols present in the final table)
        System.out.println("PatchR: note: " + missingPlain.size() + " R.txt symbols absent from the linked table, e.g. "
            + missingPlain.subList(0, Math.min(5, missingPlain.size())));
      }
      for (Styleable st : styleables.values()) {
        if (!have.contains("styleable " + st.name)) continue; // same as above
        List<String> missing = st.children.stream()
            .filter(c -> !have.contains("styleable " + st.name + "_" + c)).collect(Collectors.toList());
        if (missing.isEmpty()) continue;
        Matcher am = Pattern.compile("(public static final int\\[\\] " + st.name + "\\s*=\\s*\\{)([^}]*)(\\};)")
            .matcher(src);
        if (!am.find()) throw new IllegalStateException("array " + st.name);
        long[] cur = Arrays.stream(am.group(2).split(",")).map(String::trim).filter(x -> !x.isEmpty())
            .mapToLong(Long::decode).toArray();
        // For example, 3 ids in R.java plus 1 missing child must equal 4 children in R.txt.
        if (cur.length + missing.size() != st.children.size())
          throw new IllegalStateException(st.name + ": R.java has " + cur.length + " + missing " + missing
              + " != R.txt " + st.children.size());
        // child -> id
        TreeMap<Long, String> byId = new TreeMap<>();
        // Existing children take their id from the current array at their current index. For
        // example, {0x0101031f, 0x7f040030} plus a missing android_lStar 0x01010647 sorts to
        // 0x0101031f, 0x01010647, 0x7f040030, so lStar gets index 1 and the app attr moves to 2.
        for (int i = 0; i < st.children.size(); i++) {
          String c = st.children.get(i);
          long id;
          if (missing.contains(c)) {
            if (!c.startsWith("android_") || st.ids[i] == 0)
              throw new IllegalStateException("cannot restore " + st.name + "_" + c);
            id = st.ids[i];
          } else {
            Matcher im = Pattern.compile("public static final int " + st.name + "_" + c + "\\s*=\\s*(\\d+);").matcher(src);
            if (!im.find()) throw new IllegalStateException("index " + st.name + "_" + c);
            id = cur[Integer.parseInt(im.group(1))];
          }
          byId.put(id, c);
        }
        StringBuilder arr = new StringBuilder();
        StringBuilder added = new StringBuilder();
        int idx = 0;
        for (Map.Entry<Long, String> e : byId.entrySet()) {
          arr.append(idx == 0 ? "\n            " : ", ").append(String.format("0x%08x", e.getKey()));
          String c = e.getValue();
          if (missing.contains(c)) {
            added.append("\n        /** restored by PatchR (framework attr newer than aapt's framework-res) */")
                 .append("\n        public static final int ").append(st.name).append('_').append(c)
                 .append(" = ").append(idx).append(';');
          } else {
            // Existing index constants are rewritten with their new sorted position.
            src = src.replaceFirst("(public static final int " + st.name + "_" + c + "\\s*=\\s*)\\d+;",
                "$1" + idx + ";");
          }
          idx++;
        }
        // The array is matched again because the index rewrites have shifted the earlier match
        // offsets.
        am = Pattern.compile("(public static final int\\[\\] " + st.name + "\\s*=\\s*\\{)([^}]*)(\\};)").matcher(src);
        am.find();
        // The restored constants are inserted directly after the rebuilt array.
        src = src.substring(0, am.start()) + am.group(1) + arr + "\n        };" + added + src.substring(am.end());
        patched++;
      }
      // Every R.java is written back, even when nothing changed.
      Files.writeString(rj, src);
    }
    System.out.println("PatchR: checked " + rjavas.size() + " R.java against " + rtxts.size() + " R.txt, "
        + patched + " styleable patches");
  }
}
