/*
 * Each test writes .kmdv text into a fresh temporary directory, passes it to a new StoreBase, and
 * checks the public fields that StoreBase fills. Those fields are the setup values, the locators
 * and variables keyed "File.name", and the test case bodies keyed by generated names. The
 * storeTestCases helper sets the fields that storeTestCases depends on before it walks the folder.
 */
package common;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.openqa.selenium.By;
import org.testng.annotations.Test;

/**
 * Settings, pages and test cases as StoreBase reads them from .kmdv files in temporary folders.
 */
public class StoreBaseTest {

	@Test
	public void setupIsReadAndAMissingOneIsWrittenWithDefaults() throws IOException {
		Path dir = Files.createTempDirectory("setup");
		Path setup = dir.resolve("setup.kmdv");
		// Setup lines have the form "Key ={value}", one per line, and Tags holds a comma-separated
		// list.
		Files.writeString(setup, "PageDir ={" + dir + "/P}\nTestCaseDir ={" + dir + "/T}\nParallel ={4}\nTags ={smoke,ui}\n");
		StoreBase store = new StoreBase();
		store.prepareSetup(setup.toString());
		// Putting the four fields in one list means a single assertion reports all of them.
		// Parallel must come back as the Integer 4 for List equality to hold.
		assertEquals(List.of(store.PageDir, store.TestCaseDir, store.parallelCount, store.tags),
				List.of(dir + "/P", dir + "/T", 4, List.of("smoke", "ui")));

		// For a missing file, prepareSetup writes the default file first and then reads those
		// defaults back.
		Path missing = dir.resolve("missing.kmdv");
		store.prepareSetup(missing.toString());
		assertEquals(Files.readString(missing),
				"PageDir ={src/test/resources/Pages}\nTestCaseDir ={src/test/resources/TestCases}\nParallel ={2}\nTags ={}");
		// An empty "Tags ={}" becomes a one-element list holding "", not an empty list.
		assertEquals(List.of(store.PageDir, store.TestCaseDir, store.parallelCount, store.tags),
				List.of("src/test/resources/Pages", "src/test/resources/TestCases", 2, List.of("")));
	}

	@Test
	public void setupTagsLoseTheirSpaces() {
		StoreBase store = new StoreBase();
		// storeSetup takes the lines directly. The tag " ui" must be stored trimmed for getTag to
		// match "@Tags={ui}".
		store.storeSetup(new String[] { "Tags ={smoke, ui}" });
		assertTrue(store.getTag("@Tags={ui}"));
	}

	@Test
	public void pageLinesBecomeLocatorsAndVariables() throws IOException {
		Path dir = Files.createTempDirectory("pages");
		// Each line has the form "|Keyword--> ${name} :{strategy} #{value}". The unknown strategy
		// "label" is expected to produce no locator, and a Variable line stores only a value.
		Files.writeString(dir.resolve("Shop.page.kmdv"), String.join("\n", "|Find--> ${a} :{id} #{a1}",
				"|Find--> ${b} :{Name} #{b1}", "|Find--> ${c} :{className} #{c1}", "|Find--> ${d} :{linkText} #{d1}",
				"|FindAll--> ${e} :{xpath} #{//e1}", "|FindAll--> ${f} :{partialLinkText} #{f1}",
				"|FindAll--> ${g} :{css} #{.g1}", "|FindAll--> ${h} :{tagName} #{h1}", "|Find--> ${bad} :{label} #{x}",
				"|Variable--> ${url} #{http://127.0.0.1/shop}"));
		// Files in the Hooks subfolder are expected to be left out of the page maps.
		Files.createDirectories(dir.resolve("Hooks"));
		Files.writeString(dir.resolve("Hooks/Hook.kmdv"), "|Find--> ${x} :{id} #{x}");
		StoreBase store = new StoreBase();
		store.preparePage(dir.toFile());

		// The key prefix is the file name up to its first dot, so "Shop.page.kmdv" gives "Shop.a"
		// and so on.
		assertEquals(List.of("a", "b", "c", "d", "e", "f", "g", "h").stream().map(n -> store.locators.get("Shop." + n)).toList(),
				List.of(By.id("a1"), By.name("b1"), By.className("c1"), By.linkText("d1"), By.xpath("//e1"),
						By.partialLinkText("f1"), By.cssSelector(".g1"), By.tagName("h1")));
		assertEquals(store.variables.get("Shop.url"), "http://127.0.0.1/shop");
		assertFalse(store.locators.containsKey("Shop.bad"));
		assertFalse(store.locators.containsKey("Hook.x"));
	}

	@Test
	public void getElementGivesTheKeywordAndLocatorOfAName() throws IOException {
		Path dir = Files.createTempDirectory("pages");
		Files.writeString(dir.resolve("Member.kmdv"), "|Find--> ${user} :{id} #{user}\n|FindAll--> ${pass} :{id} #{pass}\n");
		StoreBase store = new StoreBase();
		store.preparePage(dir.toFile());
		// getElement joins the keyword, a colon and the By's toString, for example "Find:By.id:
		// user".
		assertEquals(List.of(store.getElement("Member.user"), store.getElement("Member.pass")),
				List.of("Find:By.id: user", "FindAll:By.id: pass"));
	}

	static StoreBase storeTestCases(List<String> tags) throws IOException {
		Path dir = Files.createTempDirectory("cases");
		// One file can hold several "-TestCase::Name-" … "-TestEnd-" blocks. A file with no block
		// counts as a single case.
		Files.writeString(dir.resolve("Suite.kmdv"),
				"-TestCase::One-\n|Click--> ${a}\n-TestEnd-\n-TestCase::Two-\n@Tags={ui}\n|Click--> ${a}\n-TestEnd-\n");
		Files.createDirectories(dir.resolve("shop/cart"));
		// The name is built from the file name followed by its folders, innermost first:
		// shop/cart/Add.kmdv becomes "Add_cart_shop".
		Files.writeString(dir.resolve("shop/cart/Add.kmdv"), "@Tags={other, smoke}\n|Click--> ${a}\n");
		Files.writeString(dir.resolve("Skip.kmdv"), "@Tags={other}\n|Click--> ${a}\n");
		StoreBase store = new StoreBase();
		// Clearing first keeps the asserted key sets limited to this directory's cases, even if
		// the map already held entries.
		store.testCaseMap.clear();
		store.TestCaseDir = dir.toString();
		store.tags = tags;
		store.storeTestCases(dir.toFile());
		return store;
	}

	@Test
	public void testCasesAreNamedAndFilteredByTags() throws IOException {
		StoreBase store = storeTestCases(List.of("ui", "smoke"));
		// "One" has no tags and "Skip" has only "other", so both are dropped. "Add" is kept
		// through "smoke".
		assertEquals(store.testCaseMap.keySet(), Set.of("Two_Suite", "Add_cart_shop"));
		// The stored body is the text between the header and the end marker, so it begins with
		// that newline.
		assertEquals(store.testCaseMap.get("Two_Suite"), "\n@Tags={ui}\n|Click--> ${a}\n");
	}

	@Test
	public void allTestCasesRunWhenSetupTagsAreEmptyOrMissing() throws IOException {
		// Both [""] and null disable filtering. A root file without blocks keeps its bare name,
		// "Skip".
		assertEquals(storeTestCases(List.of("")).testCaseMap.keySet(), Set.of("One_Suite", "Two_Suite", "Add_cart_shop", "Skip"));
		assertEquals(storeTestCases(null).testCaseMap.keySet(), Set.of("One_Suite", "Two_Suite", "Add_cart_shop", "Skip"));
	}

}
