package su.caltetia.logging;

import java.util.Collection;

/**
 * Builds the text of a collection when toString is called. Only the reference is stored, so later
 * changes to the collection show in the output.
 */
public class CollectionContentPrinter<E> {
	private final Collection<E> collection;
	private final boolean multiline;
	private static String newline = System.getProperty("line.separator");
	
	public CollectionContentPrinter(final Collection<E> collection, final boolean multiline) {
		if(null == collection) {
			throw new NullPointerException();
		}
		this.collection = collection;
		this.multiline = multiline;
	}
	
	/**
	 * Lists the collection's class name and elements, one per line if multiline.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(collection.getClass().getName());
		b.append(" [");
		for (E element : collection) {
			if (multiline) {
				b.append(newline);
				b.append("\t");
			}
			b.append(element).append(", ");
		}
		// drop the trailing ", " separator
		if (!collection.isEmpty()) {
			// Removes the trailing ", ". For example "java.util.ArrayList [a, b, " becomes
			// "java.util.ArrayList [a, b". A null element prints as "null".
			b.setLength(b.length() - 2);
		}
		if (multiline) {
			b.append(newline);
		}
		b.append("]");
		return b.toString();
	}
}
