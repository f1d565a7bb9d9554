/*
 * Works only on path strings and never touches the file system. getPrefixLength classifies the
 * root part, which can be a drive, a network share, a home prefix "~" or a leading separator.
 * normalizeWith, getParentPath, getPathPart, concat and getRootPrefix all start from that length.
 * Both '/' and '\\' count as separators everywhere, whatever the platform. Extension helpers read
 * only the text after the last dot in the last path segment. NORMALIZED_SEPARATOR is set once in
 * the static block, and no other shared state changes.
 */
package cube.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 路径操作工具类。
 *
 */
public class PathUtils {

    private static final char UNIX_SEPARATOR = '/';

    private static final char WINDOWS_SEPARATOR = '\\';

    public static final char EXTENSION_SEPARATOR = '.';

    public static final String EXTENSION_SEPARATOR_STRING = Character.toString(EXTENSION_SEPARATOR);

    /**
     * Separator of the running platform, for example '/' on Android.
     */
    private static final char SYSTEM_SEPARATOR = File.separatorChar;

    /**
     * Holds the separator that is not the system one, for example '\\' on a '/' system;
     * normalizeWith converts it when normalizing to the system separator.
     */
    private static char NORMALIZED_SEPARATOR;

    static {
        if (isWindowsSeparatorSystem()) {
            NORMALIZED_SEPARATOR = UNIX_SEPARATOR;
        } else {
            NORMALIZED_SEPARATOR = WINDOWS_SEPARATOR;
        }
    }

    /**
     * 正常化路径。
     *
     * @param filename
     * @return
     */
    public static String normalize(final String filename) {
        // Normalizes to the system separator and keeps a trailing separator only if the input
        // ended with one or ended in "." or "..".
        return normalizeWith(filename, SYSTEM_SEPARATOR, true);
    }

    /**
     * Works in place on a char array: it converts separators, appends a separator, collapses
     * duplicates and removes "." and ".." segments. The result keeps the trailing separator only
     * when isEnding and withEndingSeparator are both true. Example with '/': "a//b/./c/../d"
     * becomes "a//b/./c/../d/", then "a/b/./c/../d/", then "a/b/c/../d/", then "a/b/d/", and the
     * returned value is "a/b/d".
     */
    private static String normalizeWith(String filename, char separator, boolean withEndingSeparator) {
        if (filename == null) {
            return null;
        }

        int size = 0;
        if ((size = filename.length()) == 0) {
            return filename;
        }

        // An invalid prefix, such as a leading ':' or "//" with no server name, makes the whole
        // result null.
        int prefix = getPrefixLength(filename);
        if (prefix < 0) {
            return null;
        }

        // One of the two extra slots takes the separator appended below, so size + 1 never
        // overruns the array.
        char[] array = new char[size + 2]; // 多余2个以备后用。
        filename.getChars(0, filename.length(), array, 0);

        // 转换路径分隔符为指定的分隔符。
        char otherSeparator = separator == SYSTEM_SEPARATOR ? NORMALIZED_SEPARATOR : SYSTEM_SEPARATOR;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == otherSeparator) {
                array[i] = separator;
            }
        }

        boolean isEnding = false;

        // 如果末尾位置的字符不等于分隔符，则必须要手工添加一个目录分隔符。
        if (array[size - 1] != separator) {
            array[size++] = separator;
        } else {
            isEnding = true;
        }

        // 剔除重复的分隔符。
        for (int i = prefix + 1; i < size; i++) {
            // 如果是子路径分隔符，并且前一个字符也是分隔符，则剔除。
            if (array[i] == separator && array[i - 1] == separator) {
                // Scanning starts after the prefix, so a network prefix such as "//server/" keeps
                // its leading double separator; each hit shifts the rest left by one and checks
                // the same index again.
                System.arraycopy(array, i, array, i - 1, size - i);
                size--;
                i--;
            }
        }

        // 剔除单点路径。
        for (int i = prefix + 1; i < size; i++) {
            // Matches a "./" segment at the start of the remainder or right after a separator, so
            // "a./" is kept. The two characters are removed by shifting the tail left by two.
            if (array[i] == separator && array[i - 1] == '.' && (i == prefix + 1 || array[i - 2] == separator)) {
                if (i == size - 1) {
                    isEnding = true;
                }
                System.arraycopy(array, i + 1, array, i - 1, size - i);
                size -= 2;
                i--;
            }
        }

        // 剔除双点路径。
        for (int i = prefix + 2; i < size; i++) {
            // Matches a "../" segment; one directly after the prefix has no parent to climb to, so
            // "../a" and "/../a" return null.
            if (array[i] == separator && array[i - 1] == '.' && array[i - 2] == '.'
                    && (i == prefix + 2 || array[i - 3] == separator)) {
                if (i == prefix + 2) {
                    return null;
                }
                if (i == size - 1) {
                    isEnding = true;
                }
                int j = 0;
                // Searches back from before the preceding segment for its separator, then removes
                // "name/../" by shifting the tail to just after that separator. Example:
                // "a/b/c/../d/" becomes "a/b/d/".
                loop: for (j = i - 4; j >= prefix; j--) {
                    if (array[j] == separator) { // 找到更上一级的子路径分隔符
                        System.arraycopy(array, i + 1, array, j + 1, size - i);
                        size -= i - j;
                        i = j + 1;
                        break loop;
                    }
                }

                // With no separator left of the segment, as in "a/../b/", everything from the
                // prefix up to and including "../" is dropped, giving "b/".
                if (j < prefix) {
                    System.arraycopy(array, i + 1, array, prefix, size - i);
                    size -= i + 1 - prefix;
                    i = prefix + 1;
                }
            }
        }

        // A result no longer than the prefix, for example "/" or "C:", is returned whole, with no
        // trailing character removed.
        if (size <= 0) { // 剩余路径为空
            return "";
        } else if (size <= prefix) { // 剩余路径仅仅是前缀路径。
            return new String(array, 0, size);
        } else {
            // Otherwise the last character is always the separator appended above, and it is cut
            // unless trailing separators are wanted and the input ended with one.
            if (isEnding && withEndingSeparator) {
                return new String(array, 0, size); // 保留最后一个字符
            } else {
                return new String(array, 0, size - 1);
            }
        }
    }

    /**
     * 从路径中获取去除前缀后的目录部分（不包含文件名）。
     *
     * @param filename
     * @param level
     * @return
     */
    private static String getPathPart(String filename, int level) {
        // level 1 keeps the separator at the last separator index and level 0 drops it. Example:
        // for "a/b/c.txt" the last separator is at 3, giving "a/b/" or "a/b". The prefix is always
        // cut off, and an input with no separator gives "".
        if (filename == null) {
            return null;
        }

        String result = null;
        int prefix = getPrefixLength(filename);
        if (prefix >= 0) {
            int index = lastSeparatorIndex(filename);
            int end = index + level;
            result = (prefix >= filename.length() || index < 0 || prefix >= end) ? "" : filename.substring(prefix,
                    end);
        }

        return result;
    }

    /**
     * 拼接路径。
     *
     * @param parent
     * @param child
     * @return
     */
    public static String concat(String parent, String child) {
        // A child with a non-zero prefix, such as "/x", "C:x" or "~/x", replaces the parent. An
        // invalid child, or a null parent with a relative child, returns null. Otherwise the two
        // are joined with '/' and normalized, so concat("/home", "x") gives "/home/x" on a '/'
        // system.
        String result = null;
        int prefix = getPrefixLength(child);
        if (prefix >= 0) { // 该路径是有效的路径形式
            if (prefix > 0) {
                result = normalize(child);
            } else {
                if (parent != null) {
                    int size = parent.length();
                    if (size == 0) {
                        result = normalize(child);
                    } else {
                        char ch = parent.charAt(size - 1);
                        if (isSeparator(ch)) {
                            result = normalize(parent + child);
                        } else {
                            result = normalize(parent + UNIX_SEPARATOR + child);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * 正常化路径为给定的分隔符所区分的路径。
     *
     * @param filename
     * @param unixSeparator
     * @return
     */
    public static String normalizeToSeparator(String filename, boolean unixSeparator) {
        // Same normalization as normalize, except the caller picks '/' or '\\' instead of the
        // system separator.
        char separator = unixSeparator ? UNIX_SEPARATOR : WINDOWS_SEPARATOR;
        return normalizeWith(filename, separator, true);
    }

    static boolean isWindowsSeparatorSystem() {
        return SYSTEM_SEPARATOR == WINDOWS_SEPARATOR;
    }

    private static boolean isSeparator(char ch) {
        return (ch == UNIX_SEPARATOR || ch == WINDOWS_SEPARATOR);
    }

    /**
     * 判断文件的扩展名是否属于给定的集合。
     *
     * @param filename
     * @param validNames
     *            如果是 {null} 或空集合，则仅匹配没有扩展名的文件
     * @return
     */
    public static boolean isNameInCollection(String filename, Collection<String> validNames) {
        // Compares the text after the last dot exactly and case-sensitively, so "a.TXT" does not
        // match "txt"; entries are written without the dot.
        if (filename == null) {
            return false;
        } else if (validNames == null || validNames.isEmpty()) {
            return lastExtensionIndex(filename) == -1;
        } else {
            String extension = getExtension(filename);
            for (String str : validNames) {
                if (extension.equals(str)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 判断文件名是否是给定的文件扩展名。
     *
     * @param filename
     * @param validExtensions
     *            如果是{@code null}或0，则仅匹配没有扩展名的文件
     * @return
     */
    public static boolean isNameInArray(String filename, String[] validExtensions) {
        // Same rule as isNameInCollection, applied to an array.
        if (filename == null) {
            return false;
        } else if (validExtensions == null || validExtensions.length == 0) {
            return lastExtensionIndex(filename) == -1;
        } else {
            String extension = getExtension(filename);
            for (String str : validExtensions) {
                if (extension.equals(str)) {
                    return true;
                }
            }
            return false;
        }
    }

    // ------------------------------------------------------------------------
    /**
     * 规范化文件名，但不包含尾部的分隔符。
     *
     * @param filename
     * @return
     */
    public static String normalizeNoTrailing(String filename) {
        // Example: "a/b/" gives "a/b", while normalize gives "a/b/".
        return normalizeWith(filename, SYSTEM_SEPARATOR, false);
    }

    /**
     * 使用指定的分隔符规范化文件路径，但不包含尾部的分隔符。
     *
     * @param filename
     * @param unixSeparator
     * @return
     */
    public static String normalizeNoTrailingToSeparator(String filename, boolean unixSeparator) {
        char separator = unixSeparator ? UNIX_SEPARATOR : WINDOWS_SEPARATOR;
        return normalizeWith(filename, separator, false);
    }

    /**
     * 判断路径名是否带有给定的扩展名
     *
     * @param filename
     * @param extension
     *            如果是 {@code null}或0，则匹配非扩展名的文件
     * @return
     */
    public static boolean isExtension(String filename, String extension) {
        // Exact, case-sensitive comparison of the extension without its dot; a null or empty
        // extension matches names whose last segment has no dot.
        if (filename == null) {
            return false;
        } else if (extension == null || extension.length() == 0) {
            return lastExtensionIndex(filename) == -1;
        } else {
            String fileExt = getExtension(filename);
            return fileExt.equals(extension);
        }
    }

    /**
     * 转换分隔符为 Unix 风格
     *
     * @param path
     * @return
     */
    public static String toUnixSeparators(String path) {
        // Returns the same string when there is nothing to replace, and null for null.
        return (path == null || path.indexOf(WINDOWS_SEPARATOR) == -1) ? path : path.replace(WINDOWS_SEPARATOR,
                UNIX_SEPARATOR);
    }

    /**
     * 获取父路径。
     *
     * @param filename
     * @param fullyQualified
     * @return
     */
    private static String getParentPath(String filename, boolean fullyQualified) {
        // Cuts at the last separator, including it when fullyQualified and excluding it otherwise.
        // A name that is only a prefix returns the prefix, and a name with no separator returns
        // the prefix part, for example "C:" for "C:a.txt".
        if (filename == null) {
            return null;
        }

        int prefix = getPrefixLength(filename);
        if (prefix < 0) { // 前缀无效
            return null;
        }

        // Covers names that are all prefix, such as "~" (prefix 2 > length 1); the qualified form
        // goes through getRootPrefix and becomes "~/".
        if (prefix >= filename.length()) {
            if (fullyQualified) {
                return getRootPrefix(filename);
            } else {
                return filename;
            }
        }

        int index = lastSeparatorIndex(filename);
        if (index < 0) {
            return filename.substring(0, prefix);
        }

        index += fullyQualified ? 1 : 0;
        // A separator at index 0, as in "/a", would leave an empty result in the unqualified form,
        // so the index moves to 1 and both forms give "/".
        if (index == 0) {
            index++;
        }

        return filename.substring(0, index);
    }

    /**
     * 转换分隔符为 Windows 风格。
     *
     * @param path
     * @return
     */
    public static String toWindowsSeparators(String path) {
        return (path == null || path.indexOf(UNIX_SEPARATOR) == -1) ? path : path.replace(UNIX_SEPARATOR,
                WINDOWS_SEPARATOR);
    }

    /**
     * 转换路径分隔符为当前系统的分隔符。
     *
     * @param path
     * @return
     */
    public static String toSystemSeparators(String path) {
        if (path == null) {
            return null;
        }

        // Chooses the direction from the platform separator; only one kind of separator is
        // replaced.
        return isWindowsSeparatorSystem() ? toWindowsSeparators(path) : toUnixSeparators(path);
    }

    /**
     * 获取路径的前缀长度。
     *
     * <pre>
     * 路径如果是以冒号开头则是无效的路径。
     * 以'~/'开头的路径，属于相对用户目录路径。
     * 路径如果是单个冒号，则是无效的路径。
     * 如果路径以冒号结尾，则是一个驱动器名字；如<code>C:</code>。
     * 驱动器名字大小写无关紧要。
     * 路径如果是单个的'/'或'\'，则属于绝对路径。
     * 其余的情况表示相对路径名。
     * </pre>
     *
     * <table border="1" style="font-family: Monospaced;font-size: 12px;-webkit-text-size-adjust: none;background-color: #FFF;">
     * <tr>
     * <th>输入路径</th>
     * <th>返回值</th>
     * <th>解释说明</th>
     * </tr>
     * <tr>
     * <td>null</td>
     * <td>-1</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>""</td>
     * <td>0</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>":"</td>
     * <td>-1</td>
     * <td>无效的路径形式</td>
     * </tr>
     * <tr>
     * <td>"~"</td>
     * <td>2</td>
     * <td>用户目录</td>
     * </tr>
     * <tr>
     * <td>"~user"</td>
     * <td>6</td>
     * <td>用户主机目录</td>
     * </tr>
     * <tr>
     * <td>"~/"</td>
     * <td>2</td>
     * <td>用户目录</td>
     * </tr>
     * <tr>
     * <td>"~user/"</td>
     * <td>6</td>
     * <td>用户主机目录</td>
     * </tr>
     * <tr>
     * <td>"C:"</td>
     * <td>2</td>
     * <td>windows驱动器</td>
     * </tr>
     * <tr>
     * <td>"C:\"</td>
     * <td>3</td>
     * <td>windows驱动器</td>
     * </tr>
     * <tr>
     * <td>"\\"</td>
     * <td>1</td>
     * <td>绝对路径</td>
     * </tr>
     * <tr>
     * <td>"\\\\\\a\\b\\"</td>
     * <td>-1</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>"\\\\a"</td>
     * <td>-1</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>"\\\\a\\"</td>
     * <td>4</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>"\\\\a\\b"</td>
     * <td>4</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>"/"</td>
     * <td>1</td>
     * <td>绝对路径</td>
     * </tr>
     * <tr>
     * <td>"/a"</td>
     * <td>1</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>"/a/"</td>
     * <td>1</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>"a"</td>
     * <td>0</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>"a/"</td>
     * <td>0</td>
     * <td> </td>
     * </tr>
     * <tr>
     * <td>"a:"</td>
     * <td>2</td>
     * <td>驱动器相对路径</td>
     * </tr>
     * <tr>
     * <td>"a:/"</td>
     * <td>3</td>
     * <td> </td>
     * </tr>
     * </table>
     *
     * @param filename
     *            文件名称
     * @return
     */
    public static int getPrefixLength(String filename) {
        // Returns the length of the root part, -1 for an invalid form, or length + 1 for a bare
        // home prefix with no separator, as if a separator had been appended. Callers treat a
        // negative value as invalid and a value above the length as "prefix only".
        if (filename == null) {
            return -1;
        }

        int length = filename.length();
        if (length == 0) {
            return 0;
        }

        char ch0 = filename.charAt(0);
        if (ch0 == ':') {
            return -1;
        }

        if (length == 1) {
            if (ch0 == '~') {
                return 2;
            }

            return isSeparator(ch0) ? 1 : 0;
        } else {
            // For "~user/a" the first separator after index 0 is at 5, so the prefix is 6; "~user"
            // alone gives 6 through the length + 1 rule.
            if (ch0 == '~') {
                int posUnix = filename.indexOf(UNIX_SEPARATOR, 1);
                int posWin = filename.indexOf(WINDOWS_SEPARATOR, 1);
                if (posUnix == -1 && posWin == -1) {
                    return length + 1; // 对等于扩展后的前缀长度。
                }

                // When only one kind of separator occurs, the missing position is copied from the
                // other so that Math.min picks the one present.
                posUnix = posUnix == -1 ? posWin : posUnix;
                posWin = posWin == -1 ? posUnix : posWin;
                return Math.min(posUnix, posWin) + 1;
            } else {
                char ch1 = filename.charAt(1);
                // A letter followed by ':' is a drive: 2 when no separator follows, as in "C:a",
                // and 3 with one, as in "C:/a". A non-letter before ':' is invalid.
                if (ch1 == ':') {
                    ch0 = Character.toUpperCase(ch0);
                    if (ch0 >= 'A' && ch0 <= 'Z') {
                        if (length == 2 || isSeparator(filename.charAt(2)) == false) {
                            return 2;
                        }

                        return 3;
                    }

                    return -1;

                } else if (isSeparator(ch0) && isSeparator(ch1)) {
                    // A name starting with two separators is a network path whose prefix ends
                    // after the server name, for example 9 for "//server/a". No following
                    // separator, or a third separator at index 2, gives -1.
                    int posUnix = filename.indexOf(UNIX_SEPARATOR, 2);
                    int posWin = filename.indexOf(WINDOWS_SEPARATOR, 2);
                    if (posUnix == -1 && posWin == -1 || posUnix == 2 || posWin == 2) {
                        return -1;
                    }

                    posUnix = posUnix == -1 ? posWin : posUnix;
                    posWin = posWin == -1 ? posUnix : posWin;
                    return Math.min(posUnix, posWin) + 1;
                } else {
                    return isSeparator(ch0) ? 1 : 0;
                }
            }
        }
    }

    /**
     * 查找路径中最后一个分隔符的位置。
     *
     * @param filename
     * @return
     */
    public static int lastSeparatorIndex(String filename) {
        if (filename == null) {
            return -1;
        }

        // Both separator kinds are checked on every platform, so "a\\b/c" gives 3.
        int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
        int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * 返回文件扩展名分隔符的位置。
     *
     * <pre>
     * +----------------------------+------------+------------------------------------------------+
     * | filename                   | extension  | output                                         |
     * +----------------------------+------------+------------------------------------------------+
     * | "a/b/c.txt"                | "txt"      | 5                                              |
     * | "a.txt"                    | "txt"      | 1                                              |
     * | "a/b/c"                    | ""         | -1                                             |
     * | "a/b/c/"                   | ""         | -1                                             |
     * | "a/b.notextension/c"       | ""         | -1                                             |
     * | "a/b.notextension/"        | ""         | -1                                             |
     * +----------------------------+------------+------------------------------------------------+
     * </pre>
     *
     * @param filename
     * @return
     */
    public static int lastExtensionIndex(String filename) {
        if (filename == null) {
            return -1;
        }

        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = lastSeparatorIndex(filename);

        // A dot that lies before the last separator belongs to a directory, so "a/b.x/c" has no
        // extension. A leading dot counts, so ".cfg" gives 0.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * 从一个完整的路径名中获取其前缀的路径名<br>
     *
     * <pre>
     * +-------------------------+-------------------------+
     * |        filename         |         prefix          |
     * +-------------------------+-------------------------+
     * |           null          |          null           |
     * |          "/"            |          "/"            |
     * |         "//"            |          null           |
     * | "C:"                    | "C:"                    |
     * | "a.txt"                 | ""                      |
     * | "a/a.txt"               | ""                      |
     * | "a/b/a.txt"             | ""                      |
     * | "a/b/c"                 | ""                      |
     * +-------------------------+-------------------------+
     * </pre>
     *
     * @param filename
     * @return
     */
    public static String getRootPrefix(String filename) {
        if (filename == null) {
            return null;
        }

        String result = null;
        int prefixLength = getPrefixLength(filename);
        if (prefixLength >= 0) {
            // Only a bare home prefix has a length greater than the string; it gets '/' appended,
            // so "~user" gives "~user/".
            result = (prefixLength > filename.length()) ? filename + '/' : filename.substring(0, prefixLength);
        }

        return result;
    }

    /**
     * 从一个完整的路径名中获取其路径（不含前缀，含末尾的分隔符，不包含文件名）<br>
     *
     * <pre>
     * +----------------------------+--------------------------------+
     * | filename                   | result                         |
     * +----------------------------+--------------------------------+
     * | null                       | null                           |
     * | ""                         | ""                             |
     * | "a/b/c.txt"                | "a/b/"                         |
     * | "a.txt"                    | ""                             |
     * | "a/b/c"                    | "a/b/"                         |
     * | "a/b/c/"                   | "a/b/c/"                       |
     * | "C:/a"                     | ""                             |
     * | "//server/a"               | ""                             |
     * | "~/a/b/c.txt"              | "a/b/"                         |
     * +----------------------------+--------------------------------+
     * </pre>
     *
     * @param filename
     * @return
     */
    public static String getFullPath(String filename) {
        return getPathPart(filename, 1);
    }

    /**
     * 从一个完整的路径名中获取路径（不含前缀和末尾的分隔符，不包含文件名）<br>
     *
     * <pre>
     * +----------------------------+-------------------------------+
     * | filename                   | result                        |
     * +----------------------------+-------------------------------+
     * | null                       | null                          |
     * | ""                         | ""                            |
     * | "a/b/c.txt"                | "a/b"                         |
     * | "a.txt"                    | ""                            |
     * | "a/b/c"                    | "a/b"                         |
     * | "a/b/c/"                   | "a/b/c"                       |
     * | "C:a.txt"                  | ""                            |
     * | "//server/a.txt"           | ""                            |
     * | "~/a.txt"                  | ""                            |
     * | "~user/a.txt"              | ""                            |
     * +----------------------------+-------------------------------+
     * </pre>
     *
     * @param filename
     * @return
     */
    public static String getPath(String filename) {
        return getPathPart(filename, 0);
    }

    /**
     * 从一个完整的路径名获取其父路径（包含末尾的分隔符）<br>
     *
     * <pre>
     * +--------------------------+---------------------------+------------+
     * | filename                 | fullyQualified == true    | == false   |
     * +--------------------------+---------------------------+------------+
     * | null                     | null                      | null       |
     * | ""                       | ""                        | ""         |
     * | "a/b/c.txt"              | "a/b/"                    | "a/b"      |
     * | "a.txt"                  | ""                        | ""         |
     * | "a/b/c"                  | "a/b/"                    | "a/b"      |
     * | "a/b/c/"                 | "a/b/c/"                  | "a/b/c"    |
     * | "C:a.txt"                | "C:"                      | "C:"       |
     * | "C:/a.txt"               | "C:/"                     | "C:"       |
     * | "//server/a.txt"         | "//server/"               | "//server" |
     * | "~/a.txt"                | "~/"                      | "~"        |
     * | "~user/a.txt"            | "~user/"                  | "~user"    |
     * +--------------------------+---------------------------+------------+
     * </pre>
     *
     * @param filename
     * @return
     */
    public static String getFullPrefix(String filename) {
        return getParentPath(filename, true);
    }

    // ------------------------------------------------------------------------
    /**
     * 从一个完整的路径名中获取除文件名称之外的路径（不包含末尾的分隔符）<br>
     *
     * <pre>
     * +----------------------------+-------------------------------+
     * | filename                   | result                        |
     * +----------------------------+-------------------------------+
     * | null                       | null                          |
     * | ""                         | ""                            |
     * | "a/b/c.txt"                | "a/b"                          |
     * | "a.txt"                    | ""                            |
     * | "a/b/c"                    | "a/b"                          |
     * | "a/b/c/"                   | "a/b/c"                        |
     * | "C:a.txt"                  | "C:"                           |
     * | "C:/a.txt"                 | "C:"                           |
     * | "//server/a.txt"           | "//server"                     |
     * | "~/a.txt"                  | "~"                            |
     * | "~user/a.txt"              | "~user"                        |
     * +----------------------------+-------------------------------+
     * </pre>
     *
     * @param filename
     *            文件名
     * @return
     */
    public static String getPrefix(String filename) {
        return getParentPath(filename, false);
    }

    /**
     * 从一个完整的文件名中获取文件名（含扩展名）
     *
     * <pre>
     * +----------------------------+----------------------------------+
     * | filename                   | result                           |
     * +----------------------------+----------------------------------+
     * | null                       | null                             |
     * | ""                         | ""                               |
     * | "a/b/c.txt"                | "c.txt"                          |
     * | "a.txt"                    | "a.txt"                          |
     * | "a/b/c"                    | "c"                              |
     * | "a/b/c/"                   | ""                               |
     * +----------------------------+----------------------------------+
     * </pre>
     *
     * @param filename
     * @return
     */
    public static String getName(String filename) {
        if (filename == null) {
            return null;
        }

        // Everything after the last separator, or the whole string when there is none; a trailing
        // separator gives "".
        int index = lastSeparatorIndex(filename);
        return filename.substring(index + 1);
    }

    /**
     * 获取给定路径的扩展名字。
     *
     * <pre>
     * +----------------------------+------------+-------------------------+
     * | filename                   | extension  | result                  |
     * +----------------------------+------------+-------------------------+
     * | null                       | "" or null | null                    |
     * | "a.txt"                    | ""         | "txt"                   |
     * | "a.b.txt"                  | ""         | "txt"                   |
     * | "a/b/c.jpg"                | ""         | "jpg"                   |
     * | "a/b.txt/c"                | ""         | ""                      |
     * | "a/b/c"                    | ""         | ""                      |
     * +----------------------------+------------+-------------------------+
     * </pre>
     *
     * @param filename
     *            文件名。
     * @return 扩展名字。
     */
    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }

        // Text after the extension dot, "" when there is none, so "a.b.txt" gives "txt" and ".cfg"
        // gives "cfg".
        int index = lastExtensionIndex(filename);
        if (index == -1) {
            return "";
        } else {
            return filename.substring(index + 1);
        }
    }

    // ------------------------------------------------------------------------
    /**
     * 基于文件模式分割文件名模式。
     *
     * @param wildcardMatcher
     *            通配符
     * @return 分割好的路径
     */
    static String[] splitWildcard(String wildcardMatcher) {
        // Splits a pattern into literal runs and single "?" and "*" tokens. A pattern with neither
        // wildcard comes back as one element, and a null pattern throws on the first indexOf.
        if (wildcardMatcher.indexOf('?') == -1 && wildcardMatcher.indexOf('*') == -1) {
            return new String[] { wildcardMatcher };
        }

        char[] wdcs = wildcardMatcher.toCharArray();
        List<String> list = new ArrayList<String>();
        StringBuilder chks = new StringBuilder();
        int i = 0;
        while (i < wdcs.length) {
            // A wildcard first flushes any pending literal, so literal text and wildcards never
            // share one element.
            if (wdcs[i] == '?' || wdcs[i] == '*') {
                if (chks.length() != 0) {
                    list.add(chks.toString());
                    chks.setLength(0);
                }

                if (wdcs[i] == '?') {
                    list.add("?");
                } else {
                    // 连续的 '*' 只保留一个
                    if (list.isEmpty() || (i > 0 && !list.get(list.size() - 1).equals("*"))) {
                        list.add("*");
                    }
                }
            } else {
                chks.append(wdcs[i]);
            }
            i++;
        }

        // Flushes a literal that runs to the end of the pattern.
        if (chks.length() != 0) {
            list.add(chks.toString());
        }

        return list.toArray(new String[list.size()]);
    }
}
