import esac.archive.absi.interfaces.common.model.exceptions.ArchiveNestedException;
import esac.archive.absi.interfaces.common.model.exceptions.RuntimeArchiveNestedException;

/**
 * Wraps a plain exception chain in both archive exceptions and prints the folded message and trace.
 */
public class NestedExample {

	public static void main(String[] args) {
		Exception plain = new java.io.IOException("disk unreadable", new IllegalStateException());
		RuntimeArchiveNestedException inner = new RuntimeArchiveNestedException("read failed", plain);
		ArchiveNestedException outer = new ArchiveNestedException("load failed", inner);

		// Prints load failed [Nested: read failed [Nested: disk unreadable] [Nested: No message]],
		// where the archive cause is folded in once.
		System.out.println(outer.getMessage());
		outer.printStackTrace();
	}

}
