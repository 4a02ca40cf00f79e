/*
 * One-method contract that maps an adapter position to a label string.
 */
package fastscroll;

/** An adapter that names the section of each position, shown in the fast-scroll bubble. */
public interface SectionIndexer {
    String getSectionLabel(int position);
}
