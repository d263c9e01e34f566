/*
 * Opens a filtered connection for a given message filter.
 */
package prirono;

public interface ConnectionProvider {

   FilteredConnection open(MessageFilter filter);
}
