/*
 * Tests JdbcConnectionStringSplitter against one sample Oracle thin URL. Each of getServer,
 * getPort and getSID, and splitCS, which collects all three into a map, is checked for the
 * expected value. Each is also checked for IllegalArgumentException on a null string or null
 * regex, and for empty-string results when a supplied regex does not match.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.persistence.JdbcConnectionStringSplitter;

import java.util.HashMap;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Test class for {@link JdbcConnectionStringSplitter}
 */
public class JdbcConnectionStringSplitterTest {
  /**
   * JUnit 4 creates a new test instance for each test method, so every test gets its own splitter
   * and the same sample string.
   */
  JdbcConnectionStringSplitter splitter = new JdbcConnectionStringSplitter();
  /**
   * The expected values in the assertions are the host, the port, and the text after the port's
   * colon.
   */
  String connectionString = "jdbc:oracle:thin:@dbhost.example:1521:/O/R/C/L";

  @Test
  public void testGetServer() {
    Assert.assertEquals(splitter.getServer(connectionString), "dbhost.example");
  }

  @Test(expected = IllegalArgumentException.class)
  public void testGetServerNullCS() {
    splitter.getServer(null);
  }

  @Test(expected = IllegalArgumentException.class)
  public void testGetServerNullRegex() {
    splitter.getServer(connectionString, null);
  }

  @Test
  public void testGetServerRegexFail() {
    // A regex that does not match yields an empty string instead of an exception, and the port and
    // SID tests below expect the same.
    Assert.assertEquals(splitter.getServer(connectionString, "Dummy Regex"), "");
  }

  @Test
  public void testGetPort() {
    Assert.assertEquals(splitter.getPort(connectionString), "1521");
  }

  @Test(expected = IllegalArgumentException.class)
  public void testGetPortNullCS() {
    splitter.getPort(null);
  }

  @Test(expected = IllegalArgumentException.class)
  public void testGetPortNullRegex() {
    splitter.getPort(connectionString, null);
  }

  @Test
  public void testGetPortRegexFail() {
    Assert.assertEquals(splitter.getPort(connectionString, "Dummy Regex"), "");
  }

  @Test
  public void testGetSID() {
    Assert.assertEquals(splitter.getSID(connectionString), "/O/R/C/L");
  }

  @Test(expected = IllegalArgumentException.class)
  public void testGetSidNullCS() {
    splitter.getSID(null);
  }

  @Test(expected = IllegalArgumentException.class)
  public void testGetSidNullRegex() {
    splitter.getSID(connectionString, null);
  }

  @Test
  public void testGetSidRegexFail() {
    Assert.assertEquals(splitter.getSID(connectionString, "Dummy Regex"), "");
  }

  @Test
  public void testSplitCSMapHasAllAttributes() {
    HashMap map = splitter.splitCS(connectionString);
    // splitCS must produce exactly three entries, keyed server, port and sid.
    Assert.assertTrue(map.size() == 3);
    Assert.assertTrue(map.containsKey("server"));
    Assert.assertTrue(map.containsKey("port"));
    Assert.assertTrue(map.containsKey("sid"));
  }

  @Test
  public void testSplitCSMap() {
    HashMap map = splitter.splitCS(connectionString);
    Assert.assertTrue(map.get("server").equals("dbhost.example"));
    Assert.assertTrue(map.get("port").equals("1521"));
    Assert.assertTrue(map.get("sid").equals("/O/R/C/L"));
  }

  @Test(expected = IllegalArgumentException.class)
  public void testSplitCSMapNullCS() {
    splitter.splitCS(null);
  }

  @Test(expected = IllegalArgumentException.class)
  public void testSplitCSMapNullRegex() {
    splitter.splitCS(connectionString, null);
  }

  @Test
  public void testSplitCSMapRegexFail() {
    // With a non-matching regex, all three keys are still present, each mapped to an empty string.
    HashMap map = splitter.splitCS(connectionString, "Dummy Regex");
    Assert.assertTrue(map.get("server").equals(""));
    Assert.assertTrue(map.get("port").equals(""));
    Assert.assertTrue(map.get("sid").equals(""));
  }
}
