/*
 * Builds a checked exception whose message and printable stack trace are both fixed at
 * construction and include its cause chain. The three shorter constructors all delegate to the
 * two-argument one. That constructor turns a null message into "No message", appends a bracketed
 * note for each nested cause, and renders this exception's frames followed by the causes' frames
 * into one string. The printStackTrace overloads and getGeneratedStackTrace emit that stored
 * string, so an outer archive exception can embed it whole.
 */
package esac.archive.absi.interfaces.common.model.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ArchiveNestedException extends Exception {

	private static final long serialVersionUID = -8961696337740762428L;

	private String message;

	private String stackTrace;

	public ArchiveNestedException() {
		this(null, null);
	}

	public ArchiveNestedException(String message) {
		this(message, null);
	}

	public ArchiveNestedException(Throwable nestedException) {
		this(null, nestedException);
	}

	public ArchiveNestedException(String message, Throwable nestedException) {
		super(message == null ? "No message" : message, nestedException);

		// Example: message "load failed" with an IOException("disk") cause that has no cause of
		// its own becomes "load failed [Nested: disk]".
		this.message = message == null ? "No message" : message;

		if (nestedException != null) {
			this.message += getInnerMessage(nestedException);
		}

		StringBuffer buffer = new StringBuffer();

		buffer.append(getClass().getName() + ": " + this.message + "\n");

		// Frames come from getStackTrace, already filled in by the superclass constructor; a later
		// setStackTrace does not change the stored text.
		for (int i = 0; i < getStackTrace().length; i++) {
			buffer.append("\tat " + getStackTrace()[i].toString() + "\n");
		}

		if (nestedException != null) {
			buffer.append(getInnerStackTrace(nestedException));
		}

		this.stackTrace = buffer.toString();
	}

	private String getInnerMessage(Throwable exception) {
		if (exception != null) {
			String message = " [Nested: " + (exception.getMessage() == null ? "No message" : exception.getMessage()) + "]";
			// Recurses through getCause up to a nested archive exception, whose message already holds
			// its chain; a cause chain that loops back on itself would not end.
			return message + (exception instanceof ArchiveNestedException
					|| exception instanceof RuntimeArchiveNestedException ? "" : getInnerMessage(exception.getCause()));
		} else {
			return "";
		}
	}

	private String getInnerStackTrace(Throwable exception) {
		if (exception != null) {

			// An archive cause already carries its own causes in its stored trace, so it is
			// appended as is and recursion stops here.
			if (exception instanceof ArchiveNestedException) {
				return "Caused by: " + ((ArchiveNestedException) exception).getGeneratedStackTrace();
			} else if (exception instanceof RuntimeArchiveNestedException) {
				return "Caused by: " + ((RuntimeArchiveNestedException) exception).getGeneratedStackTrace();
			} else {
				StringBuffer buffer = new StringBuffer();

				buffer.append("Caused by: " + exception.getClass().getName() + ": "
						+ (exception.getMessage() == null ? "No message" : exception.getMessage()) + "\n");

				for (int i = 0; i < exception.getStackTrace().length; i++) {
					buffer.append("\tat " + exception.getStackTrace()[i].toString() + "\n");
				}

				return buffer.toString() + getInnerStackTrace(exception.getCause());
			}
		} else {
			return "";
		}
	}

	/**
	 * Returns the combined message with nested notes, not the plain one given to the superclass.
	 */
	public String getMessage() {
		return message;
	}

	public String toString() {
		return getMessage();
	}

	public void printStackTrace() {
		System.err.println(stackTrace);
		System.err.flush();
	}

	public void printStackTrace(PrintStream s) {
		s.println(stackTrace);
		s.flush();
	}

	public void printStackTrace(PrintWriter s) {
		s.println(stackTrace);
		s.flush();
	}

	public String getGeneratedStackTrace() {
		return stackTrace;
	}

}
