/*
 * Compares product strings of the form name, whitespace, version, where the version is v, digits,
 * a dot and any non-space rest; strings not of that form never match.
 */
package name.belvaza.libraries.license;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductMatcher {
    private static final Pattern extractor = Pattern.compile("(.+)\\s+(v\\d+\\.\\S*)");

    public static boolean matches(String onRecord, String requested) {
        Matcher mat1 = extractor.matcher(onRecord);
        Matcher mat2 = extractor.matcher(requested);

        if (mat1.matches() && mat2.matches()) {
            String name1 = mat1.group(1);
            String name2 = mat2.group(1);
            String version1 = mat1.group(2);
            String version2 = mat2.group(2);

            // Versions must be equal and the installed name must begin with the requested one, so
            // MyFile-evaluation v1.0.2-RC covers MyFile v1.0.2-RC but not the reverse.
            if (version1.equals(version2) && name1.startsWith(name2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static void main(String[] args) {
        Matcher mat = extractor.matcher("MyFile-evaluation v1.0.2-RC");

        mat.matches();

        // Prints the whole match, then the name and the version of the sample string.
        for (int i = 0; i <= mat.groupCount(); ++i) {
            System.out.println(mat.group(i));
        }
    }
}
