/*
 * Checks many small helpers one test at a time, each building its object directly: keyword and
 * element parsing, named lists, privilege sets, string interning, bundled schema scripts, profile
 * and jar lookup, class resolution, help text and a local linear predictor. Tests that change
 * static state (ElementRegistry, FeatureFlags, System.out) undo the change in a finally block, so
 * later tests start from the default. Files are written to a temporary directory for each test.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the misc part: grant object types, named lists, privileges, script elements, string
 * interning, schema scripts, driver info, global profile, type and class lookup, help, prediction.
 */
class MiscPartTest {

    /**
     * JUnit creates this directory before each test and deletes it afterwards, so files written by
     * one test never reach another.
     */
    @TempDir
    Path dir;

    /**
     * When the first token is a type keyword it is consumed and names the type, leaving the
     * tokenizer on f1; otherwise the type is TABLE and nothing is consumed, so the current token
     * is still db.
     */
    @Test
    void objectTypeIsReadOnlyWhenItsKeywordIsThere() throws Exception {
        Tokenizer tokens = new Tokenizer("FUNCTION f1");
        ObjectTypeParser parser = new ObjectTypeParser(tokens);
        parser.parseObjectType();
        assertEquals(ObjectType.FUNCTION, parser.getObjectType());
        assertEquals("f1", tokens.currentToken().getText());

        tokens = new Tokenizer("db.t");
        parser = new ObjectTypeParser(tokens);
        parser.parseObjectType();
        assertEquals(ObjectType.TABLE, parser.getObjectType());
        assertEquals("db", tokens.currentToken().getText());
    }

    /**
     * NamedItem has a single abstract method, so a lambda returning the fixed name is enough.
     */
    static NamedItem item(String name) {
        return () -> name;
    }

    /**
     * indexOfName ignores case and returns the first match, so "beta" finds Beta at 0 rather than
     * BETA at 2. A missing name gives -1, and an index past the end throws ProcessException.
     */
    @Test
    void namedListFindsByNameAndIndexAndSortsByName() throws Exception {
        NamedObjectList list = new NamedObjectList(new NamedItem[] {item("Beta"), item("alpha"), item("BETA")});
        assertEquals(0, list.indexOfName("beta"));
        assertEquals(-1, list.indexOfName("gamma"));
        assertEquals("alpha", list.getItem(1).getName());
        assertThrows(ProcessException.class, () -> list.getItem(3));

        // Sorting ignores case and leaves Beta ahead of BETA, as they stood before.
        list.sort();
        NamedItem[] sorted = list.toArray();
        assertEquals(List.of("alpha", "Beta", "BETA"), List.of(sorted[0].getName(), sorted[1].getName(), sorted[2].getName()));
        // compare places null before an item.
        assertEquals(-1, list.compare(null, sorted[0]));
        // The expectations pin indexOf with a null, a "catalogname" and a "SchemaName" second
        // argument: "beta" at 1 after sorting, "ALPHA" at 0, and an empty name with SchemaName at
        // 0.
        assertEquals(1, list.indexOf("beta", null));
        assertEquals(0, list.indexOf("ALPHA", "catalogname"));
        assertEquals(0, list.indexOf("", "SchemaName"));
    }

    /**
     * Privileges never set read NO. The clone owns its own privilege table, so granting Insert on
     * the copy leaves the original at NO, while the copy keeps Select and the database name.
     */
    @Test
    void privilegesDefaultToNoAndCloneApart() {
        PrivilegeHolder holder = new PrivilegeHolder("db");
        holder.setPrivilege(PrivilegeType.Select_priv, PrivilegeLevel.YES);
        PrivilegeHolder copy = (PrivilegeHolder) holder.clone();
        copy.setPrivilege(PrivilegeType.Insert_priv, PrivilegeLevel.YES);
        assertEquals(PrivilegeLevel.NO, holder.getPrivilege(PrivilegeType.Insert_priv));
        assertEquals(PrivilegeLevel.YES, copy.getPrivilege(PrivilegeType.Insert_priv));
        assertEquals(PrivilegeLevel.YES, copy.getPrivilege(PrivilegeType.Select_priv));
        assertEquals("db", copy.getDatabaseName());
    }

    /**
     * Records every context it is told about, so a test can check that creating a child element
     * notifies the element stored on the parent context.
     */
    static class Listener extends ParseElement implements ParseContextListener {
        final List<ParseContext> told = new ArrayList<>();

        Listener(ParseContext context) {
            super(context);
        }

        public void onElement(ParseContext context) {
            told.add(context);
        }
    }

    /**
     * createElement chooses the element class from the keyword after the prefix and stores the new
     * element on the context.
     */
    @Test
    void scriptElementsAreBuiltByKeyword() throws Exception {
        ParseContext script = new ParseContext(null, "api:script");
        assertInstanceOf(ParseElementGtc.class, KeywordElementFactory.createElement(script));
        Listener listener = new Listener(script);
        // The listener becomes the script context's element, so elements created under this
        // context report to it.
        script.element = listener;

        ParseContext push = new ParseContext(script, "api:push");
        push.attributes.add(new ParseAttribute("item", "toout"));
        push.attributes.add(new ParseAttribute("OP", "coreListIndexes"));
        // With both the item and OP attributes, the push keyword yields a ParseElementCall marked
        // fromPush, and the parent's element hears of it exactly once.
        ParseElement element = KeywordElementFactory.createElement(push);
        assertTrue(((ParseElementCall) element).fromPush);
        assertSame(element, push.element);
        assertEquals(List.of(push), listener.told);
        // A second call on a context that already holds an element returns null.
        assertNull(KeywordElementFactory.createElement(push));

        // Without those attributes the same keyword builds a plain ParseElementPush, and a call
        // keyword with no parent builds a ParseElementCall not marked fromPush.
        assertInstanceOf(ParseElementPush.class, KeywordElementFactory.createElement(new ParseContext(script, "api:push")));
        assertFalse(((ParseElementCall) KeywordElementFactory.createElement(new ParseContext(null, "rsb:call"))).fromPush);
    }

    /**
     * The message names the text after the colon, or the whole name when there is no colon, and a
     * failed call leaves the context's element null.
     */
    @Test
    void unknownKeywordsFailUnlessRegistered() throws Exception {
        ParseContext unknown = new ParseContext(null, "api:nosuch");
        ParseException e = assertThrows(ParseException.class, () -> KeywordElementFactory.createElement(unknown));
        assertEquals("Could not recognize the keyword 'nosuch'. Please verify the keyword name.", e.getMessage());
        assertNull(unknown.element);
        e = assertThrows(ParseException.class, () -> KeywordElementFactory.createElement(new ParseContext(null, "attr")));
        assertEquals("Could not recognize the keyword 'attr'. Please verify the keyword name.", e.getMessage());

        // ElementRegistry's map is static and shared, so the entry is removed in finally to keep
        // nosuch unknown for later tests.
        ElementRegistry.getElements().put("nosuch", ParseElementGeneric.class);
        try {
            assertInstanceOf(ParseElementGeneric.class, KeywordElementFactory.createElement(unknown));
        } finally {
            ElementRegistry.getElements().remove("nosuch");
        }
    }

    /**
     * intern takes a start and an exclusive end, so ("xabcx", 1, 4) gives "abc". Equal text from
     * another builder returns the same instance, and an empty range gives "".
     */
    @Test
    void internerSharesOneStringPerText() {
        StringInterner interner = new StringInterner();
        String abc = interner.intern(new StringBuilder("xabcx"), 1, 4);
        assertEquals("abc", abc);
        assertSame(abc, interner.intern(new StringBuilder("abc"), 0, 3));
        assertEquals("", interner.intern(new StringBuilder("abc"), 2, 2));
        List<String> first = new ArrayList<>();
        // Forty distinct strings are interned, and each must come back as the very instance first
        // returned, so no entry is lost as the interner fills.
        for (int i = 0; i < 40; i++) {
            first.add(interner.intern(new StringBuilder("s" + i), 0, ("s" + i).length()));
        }
        for (int i = 0; i < 40; i++) {
            assertSame(first.get(i), interner.intern(new StringBuilder("s" + i), 0, ("s" + i).length()));
        }
    }

    /**
     * The odoo provider bundles eleven scripts, among them sys_connect.rsd, and views whose first
     * entry has fifteen items. Another provider has no scripts and no views, and hasScript reports
     * false for the connect script.
     */
    @Test
    void odooSchemaScriptsByProvider() throws Exception {
        RsdSchema odoo = RsdSchema.forProvider("odoo");
        assertEquals(11, odoo.getScriptNames().length);
        assertTrue(odoo.getScript("sys_connect.rsd").contains("op=\"odooadoTestConnection\""));
        assertEquals(15, odoo.getViews().get(0).length);
        RsdSchema other = RsdSchema.forProvider("Other");
        assertEquals(0, other.getScriptNames().length + other.getViews().size());
        assertFalse(other.hasScript("SYS_CONNECT.RSD"));
    }

    /**
     * newFactory builds a new CloudSqlDriverInfo, a distinct object on each call.
     */
    @Test
    void cloudSqlDriverIsDescribed() {
        CloudSqlDriverInfo info = new CloudSqlDriverInfo();
        assertEquals("com.google.cloud.sql.Driver", info.getDriverClassName());
        DriverDescriptor next = info.newFactory();
        assertInstanceOf(CloudSqlDriverInfo.class, next);
        assertNotSame(next, info.newFactory());
    }

    /**
     * The reader looks for the profile under WEB-INF in its base directory and sees a file written
     * after it was built. With no file the profile is empty, names match regardless of case
     * ("LOGFILE" finds LogFile), and an unknown name gives null.
     */
    @Test
    void globalProfileIsReadFromWebInf() throws Exception {
        GlobalProfileReader reader = new GlobalProfileReader(dir.toString());
        assertTrue(reader.loadProfile().isEmpty());
        Files.createDirectories(dir.resolve("WEB-INF"));
        Files.writeString(dir.resolve("WEB-INF/RSSBus.xml"),
                "<RSSBusGlobalProfile><LogFile>a.log</LogFile><Timeout>30</Timeout></RSSBusGlobalProfile>");
        assertEquals("a.log", reader.getProfileValue("LOGFILE"));
        assertEquals(2, reader.loadProfile().size());
        assertNull(reader.getProfileValue("x"));

        // Read as the byte-order mark or the XML declaration says.
        String xml = "<RSSBusGlobalProfile><City>Z\u00fcrich</City></RSSBusGlobalProfile>";
        for (Charset charset : List.of(StandardCharsets.UTF_8, StandardCharsets.UTF_16LE, StandardCharsets.UTF_16BE)) {
            Files.writeString(dir.resolve("WEB-INF/RSSBus.xml"), "\ufeff" + xml, charset);
            assertEquals("Z\u00fcrich", reader.getProfileValue("city"), charset.name());
        }
        // With no byte-order mark, the encoding in the XML declaration decides, so the single
        // ISO-8859-1 byte for ü still reads back as ü.
        Files.writeString(dir.resolve("WEB-INF/RSSBus.xml"), "<?xml version='1.0' encoding='ISO-8859-1'?>" + xml, StandardCharsets.ISO_8859_1);
        assertEquals("Z\u00fcrich", reader.getProfileValue("city"));
    }

    /**
     * Compiles a class that exists only inside lib/x.jar, so any lookup that finds it must go
     * through the jar.
     */
    @Test
    void jarsAreFoundOncePerResolvedPath() throws Exception {
        Files.createDirectories(dir.resolve("lib"));
        Files.writeString(dir.resolve("OnlyInJar.java"), "public class OnlyInJar {}");
        // With no output directory given, the compiler writes OnlyInJar.class next to the source,
        // which is where the next lines read it.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, dir.resolve("OnlyInJar.java").toString());
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(dir.resolve("lib/x.jar").toFile()))) {
            out.putNextEntry(new ZipEntry("OnlyInJar.class"));
            out.write(Files.readAllBytes(dir.resolve("OnlyInJar.class")));
        }
        // Relative jar paths resolve against the base directory given here, and the factory builds
        // the class loader for a jar.
        TypeFinder finder = new TypeFinder(dir.toString(), URLClassLoader::new);
        TypeLocator jar = finder.findJar("lib/x.jar");
        // The relative and absolute forms name the same file, so the same locator comes back.
        assertSame(jar, finder.findJar(dir.resolve("lib/x.jar").toString()));
        assertEquals("OnlyInJar", jar.findClass("OnlyInJar", 0).javaClass.getName());
        // The finder's own lookup does not see classes inside a jar it has opened.
        assertNull(finder.findClass("OnlyInJar", 0));
        // The jar's lookup keeps the kind and feature checks: kind 1 needs feature 2.
        assertNull(jar.findClass("OnlyInJar", 1));

        // Built with File so the separators match the path shown in the message.
        String missing = new File(dir.toFile(), "lib/none.jar").getPath();
        ParseException2 e = assertThrows(ParseException2.class, () -> finder.findJar("lib/none.jar"));
        assertTrue(e.getMessage().startsWith("Could not load Jar file '" + missing + "'. Reason: "), e.getMessage());
    }

    /**
     * Kind 0 needs no feature, kind 1 is found only while feature 2 is enabled, and kind 3 stays
     * unresolved even then. FeatureFlags.enabled is static, so the flag is removed in finally.
     */
    @Test
    void classesAreFoundWhenTheirKindIsSwitchedOn() throws Exception {
        TypeFinder finder = new TypeFinder(".", null);
        assertSame(String.class, finder.findClass("java.lang.String", 0).javaClass);
        assertNull(finder.findClass("no.Such", 0));
        assertNull(finder.findClass("java.lang.String", 1));
        FeatureFlags.enabled.add(2);
        try {
            assertSame(String.class, finder.findClass("java.lang.String", 1).javaClass);
            assertNull(finder.findClass("java.lang.String", 3));
        } finally {
            FeatureFlags.enabled.remove(2);
        }
    }

    /**
     * The locator is asked with slashes for dots, as java/lang/String; a hit becomes the
     * ResolvedClass's type without calling the fallback, while a miss or a null locator hands the
     * dotted name and the mode to the fallback.
     */
    @Test
    void classesResolveThroughTheLocatorElseTheFallback() throws Exception {
        List<String> asked = new ArrayList<>();
        ResolvedClass fallback = new ResolvedClass();
        FallbackResolver resolver = (name, mode) -> {
            asked.add(name + "/" + mode);
            return fallback;
        };
        ClassResolver classes = new ClassResolver(resolver, name -> name.equals("java/lang/String") ? String.class : null);
        assertSame(String.class, classes.resolveClass("java.lang.String", 7).type);
        assertTrue(asked.isEmpty());
        assertSame(fallback, classes.resolveClass("a.B", 7));
        assertSame(fallback, new ClassResolver(resolver, null).resolveClass("java.lang.String", 2));
        assertEquals(List.of("a.B/7", "java.lang.String/2"), asked);
    }

    /**
     * Options are sorted by name (f, help, v), and descriptions share one column: " -f,--file
     * <path>" is 17 characters, so every description starts at column 20, and a long-only option
     * leaves four spaces where " -f," would stand.
     */
    @Test
    void helpListsTheOptionsSortedAlignedAndWrapped() {
        OptionGroup options = new OptionGroup()
                .addOption(new Option("v", null, false, null, "verbose output, printed for every step taken"))
                .addOption(new Option("f", "file", true, "path", "input file"))
                .addOption(new Option(null, "help", false, null, "show help"));
        HelpFormatter help = new HelpFormatter();
        help.lineSeparator = "\n";
        // Width 40 wraps the v text: "verbose output," ends at column 35, and " printed" would
        // reach 43, so the rest continues on lines indented to column 20.
        help.width = 40;
        // printHelp writes to System.out, so the stream is swapped for a buffer and restored in
        // finally.
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            help.printHelp("tool [options]", options);
        } finally {
            System.setOut(out);
        }
        // The usage line and the closing blank line end with the platform separator, while the
        // option lines use help.lineSeparator.
        String nl = System.lineSeparator();
        assertEquals("tool [options]" + nl
                + " -f,--file <path>   input file\n"
                + "    --help          show help\n"
                + " -v                 verbose output,\n"
                + "                    printed for every\n"
                + "                    step taken\n" + nl, text.toString());
    }

    /**
     * addSample returns the number of samples held. The samples lie on y = 2x + 1, so the fit
     * gives 4 at 1.5; the plane points lie on 3x - 2y + 1, giving 1.5 - 1 + 1 = 1.5 at (0.5, 0.5).
     */
    @Test
    void predictsByALocalLinearFit() throws Exception {
        LocalLinearPredictor line = new LocalLinearPredictor(2);
        line.addSample(new double[] {0}, 1);
        line.addSample(new double[] {1}, 3);
        assertEquals(3, line.addSample(new double[] {2}, 5));
        assertEquals(4.0, line.compute(new double[] {1.5}), 1e-6);

        LocalLinearPredictor plane = new LocalLinearPredictor(4);
        double[][] points = {{0, 0}, {1, 0}, {0, 1}, {1, 1}, {2, 1}};
        for (double[] p : points) {
            plane.addSample(p, 3 * p[0] - 2 * p[1] + 1);
        }
        assertEquals(1.5, plane.compute(new double[] {0.5, 0.5}), 1e-6);
    }

    /**
     * 150 neighbours, more than a hundred, are asked for. All 200 samples lie on y = 2x + 1, so
     * any neighbourhood fits exactly: 2 × 50.5 + 1 = 102 and 2 × 10.5 + 1 = 22.
     */
    @Test
    void moreThanAHundredNeighboursArePredictedFromAgain() throws Exception {
        LocalLinearPredictor wide = new LocalLinearPredictor(150);
        for (int i = 0; i < 200; i++) {
            wide.addSample(new double[] {i}, 2 * i + 1);
        }
        assertEquals(102, wide.compute(new double[] {50.5}), 1e-6);
        assertEquals(22, wide.compute(new double[] {10.5}), 1e-6);
    }

    @Test
    void predictionFailsWithoutEnoughOrIndependentData() {
        // One sample against five wanted neighbours fails as insufficient data.
        LocalLinearPredictor five = new LocalLinearPredictor(5);
        five.addSample(new double[] {1}, 1);
        assertEquals("Insufficient optimization data.", assertThrows(ParseException2.class, () -> five.compute(new double[] {1})).getMessage());
        // Two samples at the same point give no spread to fit a slope, so the system is singular.
        LocalLinearPredictor same = new LocalLinearPredictor(2);
        same.addSample(new double[] {1, 1}, 1);
        same.addSample(new double[] {1, 1}, 2);
        assertEquals("Singular optimization matrix.", assertThrows(ParseException2.class, () -> same.compute(new double[] {1, 1})).getMessage());
    }
}
