package unnamed;

public class LogUtil {
  public static String tagFor(Class clazz) {
    return "Togo." + clazz.getSimpleName();
  }

  public static String makeLogTag(Class clazz) {
    return tagFor(clazz);
  }

  public static String makeTag(Class clazz) {
    return tagFor(clazz);
  }

  public static String getTag(Class clazz) {
    return tagFor(clazz);
  }

  public static String tag(Class clazz) {
    return tagFor(clazz);
  }
}
