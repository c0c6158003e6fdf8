/*
 * Tests the rule that matches one product id against another, each read as a name and a version
 * separated by a space.
 */
package name.belvaza.libraries.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProductMatcherTest {

    @Test
    public void installedNameMayExtendTheRequestedOneButVersionsMustBeEqual() {
        // The first id's name "MyFile-evaluation" extends the second's "MyFile" and the versions
        // agree, so they match; swapped, as two lines down, they don't.
        assertTrue(ProductMatcher.matches("MyFile-evaluation v1.0.2-RC", "MyFile v1.0.2-RC"));
        assertTrue(ProductMatcher.matches("My File v1.0", "My File v1.0"));
        assertFalse(ProductMatcher.matches("MyFile v1.0.2-RC", "MyFile-evaluation v1.0.2-RC"));
        assertFalse(ProductMatcher.matches("MyFile v1.0.3", "MyFile v1.0.2"));
        // Without a "v" before the version there is no match, even between identical ids.
        assertFalse(ProductMatcher.matches("MyFile 1.0", "MyFile 1.0"));
    }

    @Test
    public void mainPrintsTheGroupsOfTheExample() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            ProductMatcher.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // main prints the example id, then its name group, then its version group, each on its own
        // line.
        assertEquals(String.format("MyFile-evaluation v1.0.2-RC%nMyFile-evaluation%nv1.0.2-RC%n"), out.toString());
    }
}
