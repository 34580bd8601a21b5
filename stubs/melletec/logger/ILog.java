/*
 * Stand-in for the maker's melletec.logger library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.logger;

/**
 * 日志接口
 */
public interface ILog {
	void error(String message, Throwable ex);
}
