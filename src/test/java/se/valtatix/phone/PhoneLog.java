/*
 * Captures every line printed to System.err, so tests can wait for lines the phone logs. Capture
 * begins when the class is first used. A test therefore calls mark before the action and searches
 * only lines from that index on.
 */
package se.valtatix.phone;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the lines that the phone logs, tapped from System.err where slf4j-simple writes
 * them; the pjsua stand-in's lines come through the phone's logging callback ("|N| stand-in: ...").
 */
final class PhoneLog {

	static final List<String> LINES = new CopyOnWriteArrayList<String>();

	static {
		// Only println(String) is recorded; autoflush keeps the console output as before.
		System.setErr(new PrintStream(System.err, true) {
			@Override public void println(String line) {
				LINES.add(line);
				super.println(line);
			}
		});
	}

	/** The index from which later lines are searched. */
	static int mark() {
		return LINES.size();
	}

	/** The first group of the pattern (or the match) in a line logged from index on, waiting up to 5 s. */
	static String await(int from, String regex) throws InterruptedException {
		Pattern p = Pattern.compile(regex);
		// Rescans every line from the start index every 20 ms until the 5 s deadline, so a match
		// logged before the call is also found.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			for (int i = from; i < LINES.size(); i++) {
				Matcher m = p.matcher(LINES.get(i));
				if (m.find()) {
					// A pattern with a group, such as "port (\\d+)", gives the digits; one without
					// a group gives the whole match.
					return m.groupCount() > 0 ? m.group(1) : m.group();
				}
			}
		}
		throw new AssertionError("not logged: " + regex);
	}

	static boolean logged(int from, String fragment) {
		// Looks once, without waiting.
		return LINES.subList(from, LINES.size()).stream().anyMatch(l -> l.contains(fragment));
	}
}
