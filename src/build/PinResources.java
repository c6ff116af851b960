/*
 * Reads resource numbers from a generated R.java, copies a res tree into an emptied output folder,
 * and writes values/public.xml and values/ids.xml there. readR maps each nested class of R.java to
 * its field names and numbers, in file order. The copy loop, together with readValues, collects
 * which names each resource type defines. main then walks R's map once, so both files follow
 * R.java's order. The arguments are R.java, the source res and the output folder, in that order.
 */
import java.io.IOException;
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
 * Build step: copies res/ and adds values/public.xml, which pins every resource that res/ defines
 * to the number the committed R.java gives it, and values/ids.xml, which declares every id of R.java.
 * Run with: java PinResources.java R.java src/main/res target/res
 */
public class PinResources {

	/**
	 * Each match starts a nested class; its name becomes the resource type of the field lines
	 * after it.
	 */
	private static final Pattern CLASS = Pattern.compile("static final class (\\w+)");
	/**
	 * Matches single int constants only; a static final int[] line fails at the brackets.
	 */
	private static final Pattern FIELD = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
	/**
	 * string-array and integer-array come before string and integer because \b also holds before a
	 * hyphen, so the shorter name would match first. Group 2 is the attribute text.
	 */
	private static final Pattern NAMED = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|array|attr|drawable|item|bool|integer)\\b([^>]*)>");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	private static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, Long>> r = readR(Paths.get(args[0]));
		Path res = Paths.get(args[1]);
		Path out = Paths.get(args[2]);
		if (Files.exists(out)) {
			try (Stream<Path> s = Files.walk(out)) {
				// Reverse path order puts each file before its parent directory, so every
				// directory is empty when its turn comes.
				s.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
		Map<String, Set<String>> defined = new LinkedHashMap<>();
		try (Stream<Path> s = Files.walk(res)) {
			// The walk yields res itself first; it relativizes to an empty path, so out is created
			// again.
			for (Path p : (Iterable<Path>) s::iterator) {
				Path target = out.resolve(res.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
					continue;
				}
				Files.copy(p, target);
				// The qualifier is dropped: drawable-hdpi becomes drawable and values-v21 becomes
				// values.
				String folder = p.getParent().getFileName().toString().split("-")[0];
				String file = p.getFileName().toString();
				if (folder.equals("values")) {
					readValues(Files.readString(p), defined);
				} else {
					// The name stops at the first dot, so icon.9.png counts as icon.
					defined.computeIfAbsent(folder, k -> new TreeSet<>()).add(file.substring(0, file.indexOf('.')));
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, Map<String, Long>> type : r.entrySet()) {
			for (Map.Entry<String, Long> e : type.getValue().entrySet()) {
				boolean isId = type.getKey().equals("id");
				if (isId) {
					ids.append("  <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
				}
				// Ids are always pinned; other types are pinned only when res defines the name.
				// The TreeSet collapses duplicate definitions.
				if (isId || defined.getOrDefault(type.getKey(), Set.of()).contains(e.getKey())) {
					// %08x pads the number to eight hex digits; 2131034112 prints as 0x7f050000.
					pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type.getKey(), e.getKey(), e.getValue()));
				}
			}
		}
		Files.createDirectories(out.resolve("values"));
		Files.writeString(out.resolve("values/public.xml"), pub.append("</resources>\n"));
		Files.writeString(out.resolve("values/ids.xml"), ids.append("</resources>\n"));
	}

	private static Map<String, Map<String, Long>> readR(Path file) throws IOException {
		Map<String, Map<String, Long>> r = new LinkedHashMap<>();
		String type = null;
		for (String line : Files.readAllLines(file)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
				continue;
			}
			Matcher f = FIELD.matcher(line);
			// Fields before the first class are skipped, and so is every styleable field.
			if (type != null && !type.equals("styleable") && f.find()) {
				// Long.decode takes both 0x7f050000 and plain decimal text.
				r.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(f.group(1), Long.decode(f.group(2)));
			}
		}
		return r;
	}

	private static void readValues(String xml, Map<String, Set<String>> defined) {
		Matcher m = NAMED.matcher(xml);
		while (m.find()) {
			Matcher n = NAME.matcher(m.group(2));
			// Tags without a name, and names starting with android:, such as style items, are not
			// resources of this app.
			if (!n.find() || n.group(1).startsWith("android:")) {
				continue;
			}
			String type = m.group(1);
			// string-array, integer-array and array all count as the one type array.
			if (type.endsWith("array")) {
				type = "array";
			} else if (type.equals("item")) {
				// An item counts only with a type attribute; <item type="id" name="x"/> counts as
				// an id.
				Matcher t = TYPE.matcher(m.group(2));
				if (!t.find()) {
					continue;
				}
				type = t.group(1);
			}
			// Dots become underscores as in R.java field names, so Theme.App is matched as
			// Theme_App.
			defined.computeIfAbsent(type, k -> new TreeSet<>()).add(n.group(1).replace('.', '_'));
		}
	}
}
