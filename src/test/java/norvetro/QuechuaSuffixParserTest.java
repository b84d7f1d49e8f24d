/*
 * Tests for QuechuaSuffixParser, which load the shipped stem and suffix data before each test and
 * check analyses three ways: by calling parseWord directly, through the stdin-to-stdout loop with
 * System.in and System.out swapped, and by running main in a child JVM and reading back its exit
 * status and output. Custom or malformed data files are written into the per-test temporary
 * folder.
 */
package norvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuechuaSuffixParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private QuechuaSuffixParser parser;

	//---------- load the shipped data files, as main does ------------------------------
	@Before
	public void loadShippedData() {
		parser = new QuechuaSuffixParser();
		parser.readStemDataFile("data/stems.txt");
		parser.readSuffixDataFile("data/suffixes.txt");
	}

	// the f-structures of each parse, joined as parseWordFromStdinToStdout prints them
	private String analyses(String word) {
		StringBuilder out = new StringBuilder();
		// Each parse is a raw Vector whose element 0 is the Stem and whose later elements are its
		// Suffixes in order, and the casts depend on this. Every parse ends with "; ", so a word
		// with no parse yields an empty string.
		for (Vector parse : parser.parseWord(word)) {
			out.append(((QuechuaSuffixParser.Stem) parse.get(0)).fstructure);
			for (int i = 1; i < parse.size(); i++) {
				out.append(", ").append(((QuechuaSuffixParser.Suffix) parse.get(i)).fstructure);
			}
			out.append("; ");
		}
		return out.toString();
	}

	// runs main in a child JVM on the input; returns its exit status and, after it, what it printed
	private String run(String input, String... args) throws Exception {
		Vector<String> command = new Vector<String>();
		// The child uses the running JVM's own java binary and class path, so it loads the same
		// compiled classes, and it inherits the working directory, so the relative data paths
		// resolve.
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("norvetro.QuechuaSuffixParser");
		for (String arg : args) {
			command.add(arg);
		}
		// Merging stderr into stdout lets the error-path test find the messages in the returned
		// text.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		// Closing the child's stdin gives it end of input, so it cannot block waiting for more.
		process.getOutputStream().close();
		// All output is drained before waitFor so the child cannot stall on a full pipe.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor() + "\n" + output;
	}

	private String write(String name, String text) throws Exception {
		// newFile fails if the name already exists, but each test gets a fresh folder.
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	//---------- jobs ------------------------------
	@Test
	public void startsOnTheShippedDataAndAnalysesStdin() throws Exception {
		String result = run("wasikuna\n**EXIT**\n", "data/stems.txt", "data/suffixes.txt");
		assertTrue(result, result.startsWith("0\n"));
		assertTrue(result, result.contains("[PRED 'house'], [NUM PL]; "));
	}

	@Test
	public void parsesAWordIntoStemAndSuffixes() {
		assertEquals("[PRED 'house'], [NUM PL], [CASE GEN]; ", analyses("wasikunapa"));
	}

	@Test
	public void streamsOneLineAWordUntilExit() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			// Trace: paray has two analyses on one line, wasini has none and so gives an empty
			// line, and the loop stops at **EXIT**, so wasi is never parsed.
			System.setIn(new ByteArrayInputStream("paray\nwasini\n**EXIT**\nwasi\n".getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(buffer, true, "UTF-8"));
			parser.parseWordFromStdinToStdout();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String nl = System.lineSeparator();
		assertEquals("[PRED 'rain'], [POSS [PERS 1]]; [PRED 'rain'], [MOOD IMP]; " + nl + nl,
			     buffer.toString("UTF-8"));
	}

	//---------- rules the jobs rest on ------------------------------
	@Test
	public void suffixAgreesWithTheStemPOSUnlessItHasNone() {
		// wasini gets no parse although the same stem takes -y, while -man attaches both to a bare
		// stem and after a person suffix.
		assertEquals("", analyses("wasini"));
		assertEquals("[PRED 'house'], [POSS [PERS 1]]; ", analyses("wasiy"));
		assertEquals("[PRED 'person'], [CASE ALL]; ", analyses("runaman"));
		assertEquals("[PRED 'walk'], [SUBJ [PERS 3]], [CASE ALL]; ", analyses("purinman"));
	}

	@Test
	public void keepsEveryAnalysisAndTheBareStem() {
		assertEquals("[PRED 'rain'], [POSS [PERS 1]]; [PRED 'rain'], [MOOD IMP]; ", analyses("paray"));
		// A bare stem is one parse holding only element 0.
		assertEquals("[PRED 'house']; ", analyses("wasi"));
	}

	@Test
	public void skipsCommentAndBlankLines() throws Exception {
		parser = new QuechuaSuffixParser();
		// A # after leading spaces still marks a comment and a whitespace-only line is skipped, so
		// only the third line defines a stem.
		parser.readStemDataFile(write("stems.txt", "  #sara, N, [PRED 'maize']\n \t \nsara, N, [PRED 'maize']\n"));
		assertEquals(0, parser.parseWord("#sara").size());
		assertEquals(1, parser.parseWord("sara").size());
	}

	@Test
	public void exitsWithStatusOneOnEachErrorPath() throws Exception {
		// This line has no commas between its fields.
		String bad = write("bad.txt", "wasi N [PRED 'house']\n");
		// Passing only one data file is also an error.
		assertTrue(run("", "data/stems.txt").startsWith("1\n"));
		String result = run("", bad, "data/suffixes.txt");
		// The message names the file and quotes the offending line between bars.
		assertTrue(result, result.startsWith("1\n") && result.contains(bad) && result.contains("|wasi N [PRED 'house']|"));
		result = run("", "data/stems.txt", bad);
		assertTrue(result, result.startsWith("1\n") && result.contains("suffix data file: " + bad));
	}
}
