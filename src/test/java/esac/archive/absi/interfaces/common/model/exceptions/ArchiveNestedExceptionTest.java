/*
 * Checks that both archive exceptions append each cause's message to their own as " [Nested:
 * ...]", with "No message" standing in for a null message. It also checks that their printed trace
 * is text stored when they were built. Each test builds a fresh plain cause chain, asserts on
 * messages directly, then captures printed traces through a writer, a stream and a swapped
 * System.err.
 */
package esac.archive.absi.interfaces.common.model.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Tests the folded message and the frozen trace text of both archive exceptions.
 */
public class ArchiveNestedExceptionTest {

	/**
	 * Expected message for "load failed" over chain(): one bracket per cause link, with the
	 * IllegalStateException's null message shown as "No message".
	 */
	private static final String FOLDED = "load failed [Nested: io error] [Nested: No message]";

	@Test
	public void checkedExceptionFoldsCauseChainIntoMessage() {
		assertFolded(new ArchiveNestedException("load failed", chain()), new ArchiveNestedException(),
				new ArchiveNestedException(chain()));
	}

	@Test
	public void runtimeExceptionFoldsCauseChainIntoMessage() {
		assertFolded(new RuntimeArchiveNestedException("load failed", chain()), new RuntimeArchiveNestedException(),
				new RuntimeArchiveNestedException(chain()));
	}

	@Test
	public void printsTraceFrozenAtConstruction() {
		ArchiveNestedException checked = new ArchiveNestedException("load failed", chain());
		RuntimeArchiveNestedException unchecked = new RuntimeArchiveNestedException("load failed", chain());

		assertPrintsStoredTrace(checked, checked.getGeneratedStackTrace());
		assertPrintsStoredTrace(unchecked, unchecked.getGeneratedStackTrace());
	}

	@Test
	public void nestedArchiveExceptionsAreFoldedInOnce() {
		Exception checked = new ArchiveNestedException("outer",
				new ArchiveNestedException("mid", new RuntimeArchiveNestedException("inner", chain())));
		Exception unchecked = new RuntimeArchiveNestedException("outer",
				new RuntimeArchiveNestedException("mid", new ArchiveNestedException("inner", chain())));

		for (Exception e : new Exception[] { checked, unchecked }) {
			assertEquals("outer [Nested: mid [Nested: inner [Nested: io error] [Nested: No message]]]", e.getMessage());
			String trace = printed(e);
			// The cause line must carry mid's whole folded message, and mid has the same class as
			// outer in both arrays.
			assertTrue(trace, trace.contains("\nCaused by: " + e.getClass().getName() + ": mid [Nested: inner"));
			// Splitting with limit -1 keeps trailing pieces, so the piece count minus one counts
			// occurrences; exactly one means the IOException block is printed once, not again for
			// each wrapping archive exception.
			assertEquals(trace, 1, trace.split("Caused by: java.io.IOException: io error\n\tat ", -1).length - 1);
		}
	}

	/** A plain cause chain whose second link has no message. */
	private static Throwable chain() {
		return new IOException("io error", new IllegalStateException());
	}

	private static void assertFolded(Exception folded, Exception bare, Exception withoutMessage) {
		assertEquals(FOLDED, folded.getMessage());
		assertEquals(FOLDED, folded.toString());
		// The cause is kept as passed, so its own message stays unfolded.
		assertEquals("io error", folded.getCause().getMessage());
		assertEquals("No message", bare.getMessage());
		// A cause-only constructor starts from "No message" and still folds the whole chain.
		assertEquals("No message [Nested: io error] [Nested: No message]", withoutMessage.getMessage());
	}

	private static void assertPrintsStoredTrace(Throwable e, String stored) {
		// The first frame must be the test method that built the exception, since the trace is
		// captured at construction.
		assertTrue(stored, stored.startsWith(e.getClass().getName() + ": " + FOLDED + "\n\tat "
				+ ArchiveNestedExceptionTest.class.getName() + ".printsTraceFrozenAtConstruction("));
		assertTrue(stored, stored.contains("\nCaused by: java.io.IOException: io error\n\tat "));
		assertTrue(stored, stored.contains("\nCaused by: java.lang.IllegalStateException: No message\n\tat "));

		// Clearing the live trace shows the output comes from the stored text, which uses \n
		// inside and gets one platform line separator at the end.
		e.setStackTrace(new StackTraceElement[0]);
		String expected = stored + System.lineSeparator();
		assertEquals(expected, printed(e));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(out, true));
		assertEquals(expected, out.toString());

		// System.err is restored in finally so a failed print cannot leave later output going into
		// the buffer.
		PrintStream err = System.err;
		out.reset();
		System.setErr(new PrintStream(out, true));
		try {
			e.printStackTrace();
		} finally {
			System.setErr(err);
		}
		assertEquals(expected, out.toString());
	}

	private static String printed(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

}
