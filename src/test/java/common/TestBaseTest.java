/*
 * Tests run steps through TestBase and check what they print or return. withPage loads a single
 * page file so that steps can refer to "Form.name". output captures System.out while a block runs.
 * For Open, a local HttpServer serves pages whose title echoes the requested path, so a test can
 * compare the title with the URL it used.
 */
package common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;
import static org.testng.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.openqa.selenium.WebDriver;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Steps, the browser and runTestCase, run through TestBase as TestRunner runs them.
 */
public class TestBaseTest {

	static TestBase withPage(String page) throws IOException {
		Path dir = Files.createTempDirectory("pages");
		Files.writeString(dir.resolve("Form.kmdv"), page);
		TestBase base = new TestBase();
		base.preparePage(dir.toFile());
		return base;
	}

	static String output(Runnable steps) {
		// The finally block restores the original stream even when a step throws. Without it,
		// later tests would print into a discarded buffer.
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			steps.run();
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void typeClickAndCustomStepsPrintWhatTheyDo() throws IOException {
		TestBase base = withPage("|Find--> ${user} :{id} #{user}\n|Find--> ${go} :{css} #{form button}\n");
		assertEquals(output(() -> {
			base.stepProcess("|Type--> ${Form.user} #{admin}");
			base.stepProcess("|click--> ${Form.go}");
			// Keywords are matched regardless of case. ".{a}.{b}.{c}" prints "abc", and a step
			// with no argument prints "Name is none".
			base.stepProcess("|TEST1--> .{a}.{b}.{c}");
			base.stepProcess("|Test1-->");
		}), "Typing >> By.id: user >> admin\nClicking >> By.cssSelector: form button\nabc\nName is none\n");
	}

	@Test
	public void sleepWaitsTheGivenAndTheVariableSeconds() throws IOException {
		TestBase base = withPage("|Variable--> ${wait} #{1}\n");
		long start = System.currentTimeMillis();
		// A literal "#{1}" and the variable Form.wait, which also holds 1, should together wait at
		// least 2000 ms.
		base.stepProcess("|Sleep--> #{1}");
		base.stepProcess("|Sleep--> ${Form.wait}");
		assertTrue(System.currentTimeMillis() - start >= 2000);
	}

	HttpServer server;

	/** Serves every path as a page whose title is that path. */
	@BeforeClass
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, which withUrl reads back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("<title>" + exchange.getRequestURI().getPath() + "</title>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/**
	 * alwaysRun stops the server even when tests fail or are skipped.
	 */
	@AfterClass(alwaysRun = true)
	public void stopServer() {
		server.stop(0);
	}

	String titleOpened(TestBase base) {
		WebDriver driver = base.stepOpen("|Open--> ${Form.url} :{Chrome}");
		try {
			return driver.getTitle();
		} finally {
			// Quitting in finally closes the browser even if getTitle throws.
			driver.quit();
		}
	}

	TestBase withUrl(String path) throws IOException {
		return withPage("|Variable--> ${url} #{http://127.0.0.1:" + server.getAddress().getPort() + path + "}\n");
	}

	@Test
	public void openGivesADriverOnThePageAndCloseQuitsIt() throws IOException {
		TestBase base = withUrl("/form");
		assertEquals(titleOpened(base), "/form");
		base.testCaseMap.put("Web", "|Open--> ${Form.url} :{Chrome}\n|Close-->\n");
		// readTestCases runs Open and then Close from the map. Only the last printed line, the
		// closing message, is checked.
		assertTrue(output(() -> base.readTestCases("Web")).endsWith("Closing Browser Instance - # null #\n"));
	}

	@Test
	public void openKeepsTheUrlAsWritten() throws IOException {
		// The server echoes the path it received, so a matching title shows that the mixed-case
		// path arrived unchanged.
		assertEquals(titleOpened(withUrl("/Login.html")), "/Login.html");
	}

	@Test
	public void runTestCaseRunsTheStepsOfThatFile() throws IOException {
		TestBase base = withPage("|Find--> ${user} :{name} #{user}\n");
		Path dir = Files.createTempDirectory("cases");
		Files.writeString(dir.resolve("Steps.kmdv"), "|Type--> ${Form.user} #{x}\n|Test1--> .{done}\n");
		base.TestCaseDir = dir.toString();
		// The name is resolved against TestCaseDir. A missing file surfaces as
		// UncheckedIOException instead of a checked exception.
		assertEquals(output(() -> base.runTestCase("Steps.kmdv")), "Typing >> By.name: user >> x\ndone\n");
		assertThrows(UncheckedIOException.class, () -> base.runTestCase("Missing.kmdv"));
	}

}
