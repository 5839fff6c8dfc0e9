/*
 * Logging contract with error, warning, info, debug and verbose levels, each tagged with a class
 * name; error and warning can also take a Throwable.
 */
package unnamed;

public interface Logger2 {
    void logError(String classForLogging, String tag, Throwable throwable);

    void logError(String classForLogging, String tag);

    void logWarning(String classForLogging, String message, Throwable throwable);

    void logWarning(String classForLogging, String message);

    void logInfo(String classForLogging, String message);

    void logDebug(String classForLogging, String message);

    void logVerbose(String classForLogging, String message);
}
