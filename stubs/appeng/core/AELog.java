// Stand-in for AE2's AELog: logging with String.format patterns.
package appeng.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AELog {
    private static final Logger LOGGER = LoggerFactory.getLogger("AE2");

    private AELog() {
    }

    public static void warn(String format, Object... args) {
        LOGGER.warn(args.length == 0 ? format : String.format(format, args));
    }
}
