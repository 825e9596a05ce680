/*
 * Logs in and opens connections against one local OdooStandIn server reporting version 19.0+e,
 * started before the tests and closed after them. Each test builds a Context whose options
 * override the server's defaults, turns it into a Connection through ConnectionResolver, and calls
 * OdooDataSource.login or the OdooUtils setup steps. Failures are ParseException2 values whose
 * message, code and properties are compared.
 */
package IxriZa;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OdooConnectTest {

    /**
     * Shared by all tests; servers reporting other versions are opened in try-with-resources
     * inside the tests that need them.
     */
    static OdooStandIn odoo19;

    @BeforeAll
    static void start() throws Exception {
        odoo19 = new OdooStandIn("--version", "19.0+e");
    }

    @AfterAll
    static void stop() {
        odoo19.close();
    }

    /**
     * Resolves the connection the OdooUtils calls work on from a context's options.
     */
    static Connection connection(Context context) {
        return new ConnectionResolver(context).resolve();
    }

    @Test
    void loginFindsTheUserByLogin() {
        assertDoesNotThrow(() -> new OdooDataSource().login(odoo19.context()));
    }

    /**
     * An unknown user fails login, but with CheckPermissions false the same user gets through.
     */
    @Test
    void loginFailsForAnUnknownUserOnlyWhenPermissionsAreChecked() throws Exception {
        ParseException2 e = assertThrows(ParseException2.class, () -> new OdooDataSource().login(odoo19.context("User", "nobody")));
        assertEquals("Unable to login to Odoo, please check username and password", e.getMessage());
        assertEquals(327683, e.getCode());
        new OdooDataSource().login(odoo19.context("User", "nobody", "CheckPermissions", "false"));
    }

    /**
     * A trailing slash on Url is accepted. A key the server does not accept or a database it does
     * not have is refused, each with its own message.
     */
    @Test
    void requestsCarryTheKeyAndDatabaseTheServerChecks() throws Exception {
        // With no APIToken the password is the bearer value.
        new OdooDataSource().login(odoo19.context("APIToken", "", "Password", OdooStandIn.API_KEY, "Url", odoo19.url + "/"));
        // The HTTP status of the refusal is kept in the http.status_code property.
        ParseException2 wrongKey = assertThrows(ParseException2.class, () -> new OdooDataSource().login(odoo19.context("APIToken", "other")));
        assertEquals("Invalid apikey", wrongKey.getMessage());
        assertEquals(262146, wrongKey.getCode());
        assertEquals("401", wrongKey.getProperty("http.status_code"));
        ParseException2 wrongDatabase = assertThrows(ParseException2.class, () -> new OdooDataSource().login(odoo19.context("Database", "other")));
        assertEquals("Database other not found", wrongDatabase.getMessage());
    }

    /**
     * An empty User, or an empty key together with an empty password, fails with one message
     * naming all the required options; an empty Database fails with its own message.
     */
    @Test
    void missingOptionsAreRefused() {
        Context noUser = odoo19.context("User", "");
        ParseException2 e = assertThrows(ParseException2.class, () -> OdooUtils.initConnection(noUser, connection(noUser)));
        assertEquals("The User, Password (or APIToken), Database and Url options are required", e.getMessage());
        Context noDatabase = odoo19.context("Database", "");
        e = assertThrows(ParseException2.class, () -> OdooUtils.initConnection(noDatabase, connection(noDatabase)));
        assertEquals("The Database option is required for Odoo OnPremise Edition", e.getMessage());
        Context noKey = odoo19.context("APIToken", "", "Password", "");
        e = assertThrows(ParseException2.class, () -> new OdooDataSource().login(noKey));
        assertEquals("The User, Password (or APIToken), Database and Url options are required", e.getMessage());
    }

    /**
     * For the online edition the database is the first label of the host, and _url keeps scheme,
     * host and port but drops the /web/ path, so mydb becomes the database.
     */
    @Test
    void odooOnlineTakesTheDatabaseFromTheHost() throws Exception {
        Context context = odoo19.context("Url", "https://mydb.odoo.com:8443/web/", "Database", "", "OdooEdition", "odoo online");
        Connection connection = connection(context);
        OdooUtils.initConnection(context, connection);
        assertEquals("mydb", connection.getProperty("_database"));
        assertEquals("https://mydb.odoo.com:8443", connection.getProperty("_url"));
        assertEquals("true", connection.getProperty("_localtime"));
    }

    /**
     * A German default locale checks that reading the version does not depend on locale; the old
     * locale is restored in finally.
     */
    @Test
    void jsonTwoIsUsedFrom19InEveryLocaleAndTheAnswerIsCached() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Context context = odoo19.context();
            Connection connection = connection(context);
            assertTrue(OdooUtils.checkJsonSupport(context, connection));
            assertEquals("19.0+e", connection.getProperty("_version"));
            // After Url is pointed at a port with no server, isJsonSupported still answers true,
            // so the first answer is kept on the connection rather than asked again.
            connection.setProperty("Url", "http://127.0.0.1:1");
            assertTrue(OdooUtils.isJsonSupported(connection));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A 17.4 version gives false, so XML-RPC is used.
     */
    @Test
    void earlierVersionsUseXmlRpc() throws Exception {
        try (OdooStandIn saas = new OdooStandIn("--version", "saas~17.4+e")) {
            Context context = saas.context();
            assertFalse(OdooUtils.checkJsonSupport(context, connection(context)));
            // A connection resolved again from the same context carries the recorded version.
            assertEquals("saas~17.4+e", connection(context).getProperty("_version"));
        }
    }

    /**
     * With no server answering, the version falls back to 18.0, which does not enable JSON.
     */
    @Test
    void anUnreadVersionCountsAs18() throws Exception {
        Context context = odoo19.context("Url", "http://127.0.0.1:1");
        assertFalse(OdooUtils.checkJsonSupport(context, connection(context)));
        assertEquals("18.0", connection(context).getProperty("_version"));
    }

    /**
     * The server's error text and code are passed on as they are.
     */
    @Test
    void databaseStateErrorsArePassedOn() throws Exception {
        try (OdooStandIn locked = new OdooStandIn("--locked", "This database is currently locked")) {
            Context context = locked.context();
            ParseException2 e = assertThrows(ParseException2.class, () -> OdooUtils.checkJsonSupport(context, connection(context)));
            assertEquals("This database is currently locked", e.getMessage());
            assertEquals(262149, e.getCode());
        }
    }
}
