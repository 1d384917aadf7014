/*
 * Unchecked counterpart of the checked archive exception, with the same logic: construction fixes
 * both a combined message and a rendered stack trace. All constructors funnel into the
 * two-argument one. It substitutes "No message" for null, adds a " [Nested: ...]" note for the
 * cause and each plain cause below it, and writes this exception's frames followed by "Caused by:"
 * sections. Printing and getGeneratedStackTrace only return that stored text.
 */
package esac.archive.absi.interfaces.common.model.exceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

public class RuntimeArchiveNestedException extends RuntimeException {

	private static final long serialVersionUID = -3154014899148296585L;

	private String message;

	private String stackTrace;

	public RuntimeArchiveNestedException() {
		this(null, null);
	}

	public RuntimeArchiveNestedException(String message) {
		this(message, null);
	}

	public RuntimeArchiveNestedException(Throwable nestedException) {
		this(null, nestedException);
	}

	public RuntimeArchiveNestedException(String message, Throwable nestedException) {
		// The superclass keeps the plain message, but the cause is still registered, so getCause
		// returns it.
		super(message == null ? "No message" : message, nestedException);

		this.message = message == null ? "No message" : message;

		if (nestedException != null) {
			this.message += getInnerMessage(nestedException);
		}

		StringBuffer buffer = new StringBuffer();

		// getClass names the runtime subclass, so a subclass prints under its own name.
		buffer.append(getClass().getName() + ": " + this.message + "\n");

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
			// Recursion follows getCause until null or a nested archive exception, whose message
			// already holds its chain; a cyclic cause chain would never return.
			return message + (exception instanceof ArchiveNestedException
					|| exception instanceof RuntimeArchiveNestedException ? "" : getInnerMessage(exception.getCause()));
		} else {
			return "";
		}
	}

	private String getInnerStackTrace(Throwable exception) {
		if (exception != null) {

			// Either archive type already holds its whole chain in its stored trace, so that trace
			// is appended verbatim and the walk ends. Other causes are rendered frame by frame and
			// followed down getCause.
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

	public String getMessage() {
		return message;
	}

	public String toString() {
		return getMessage();
	}

	/**
	 * Writes only the stored text; these overloads never use the superclass's own trace
	 * formatting.
	 */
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
