/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

public enum DbCommandType {
	InsertCommand, UpdateCommand
}
