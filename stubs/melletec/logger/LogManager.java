/*
 * Stand-in for the maker's melletec.logger library (stubs/, not served by any registry):
 * hands on to java.util.logging.
 */
package melletec.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志管理
 */
public class LogManager {

	public static ILog getLogger(String name) {
		final Logger logger = Logger.getLogger(name);
		return new ILog() {
			@Override
			public void error(String message, Throwable ex) {
				logger.log(Level.SEVERE, message, ex);
			}
		};
	}
}
