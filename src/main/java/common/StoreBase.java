/*
 * Loads a setup file and then the page and test-case files it points to into shared maps. The
 * constructor runs prepareSetup, which reads "key ={value}" lines for the page folder, test-case
 * folder, parallel count and tags, writing a default file when reading fails. Page files then fill
 * variables and locators keyed pageName.element, and test-case files fill testCaseMap, filtered by
 * tags. giveBetween, which extracts text between two markers, drives all of this parsing.
 */
package common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.By;

public class StoreBase {
	protected String SetupFileLoc = "src/test/resources/setup.kmdv";

	/**
	 * Kept when the setup's Parallel value is empty or the line is absent.
	 */
	protected int parallelCount = 2;
	protected String PageDir;
	protected String TestCaseDir;

	protected List<String> tags;

	protected TreeMap<String, String> pagesMap = new TreeMap<String, String>();
	protected TreeMap<String, String> variables = new TreeMap<String, String>();
	protected TreeMap<String, By> locators = new TreeMap<String, By>();
	/**
	 * Keys are testName_fileName_folders for files holding several tests and fileName_folders
	 * otherwise; values are the test bodies.
	 */
	TreeMap<String, String> testCaseMap = new TreeMap<String, String>();

	TreeMap<String, Integer> testResultMap = new TreeMap<String, Integer>();

	public StoreBase() {
		prepareSetup(SetupFileLoc);
	}

	public String getTestCase(String testCaseName) {

		File testCaseFile = new File(TestCaseDir + "/" + testCaseName);

		return testCaseFile.getAbsolutePath();
	}

	public void prepareSetup(String SetupFileLoc) {
		try {
			File setupFile = new File(SetupFileLoc);

			String[] lines = Files.readString(Path.of(setupFile.getAbsolutePath())).split("\n");

			storeSetup(lines);

		} catch (IOException e) {
			// No readable setup file: write a default one and read it back
			try {
				// The default holds the same four keys storeSetup reads, with relative folders
				// resolved against the working directory.
				FileWriter writer = new FileWriter(SetupFileLoc);

				writer.write("PageDir ={src/test/resources/Pages}");
				writer.write("\n");
				writer.write("TestCaseDir ={src/test/resources/TestCases}");
				writer.write("\n");
				writer.write("Parallel ={2}");
				writer.write("\n");
				writer.write("Tags ={}");
				writer.close();
				File setupFile = new File(SetupFileLoc);

				String[] lines = Files.readString(Path.of(setupFile.getAbsolutePath())).split("\n");
				storeSetup(lines);

			} catch (IOException e1) {

				e1.printStackTrace();
			}
		}

		// Preparing Pages Dir.....
		File pageFolder = new File(PageDir + "/");
		if (!pageFolder.isDirectory()) {

			pageFolder.mkdir();
		}
		preparePage(pageFolder);

		// Preparing TestCases Dir....
		File testFolder = new File(TestCaseDir + "/");
		if (!testFolder.isDirectory()) {

			testFolder.mkdir();
		}
		// Runs after storeSetup, so tags are already known when test cases are filtered.
		storeTestCases(testFolder);

	}

	/**
	 * Keys are found by substring of the lowercased line, tested in this order, so a line holding
	 * both "page" and "tag" sets PageDir; "Tags ={a, b}" becomes [a, b].
	 */
	public void storeSetup(String[] lines) {
		for (String line : lines) {

			if (line.toLowerCase().contains("page")) {

				PageDir = giveBetween(line, "={", "}");
			} else if (line.toLowerCase().contains("testcase")) {

				TestCaseDir = giveBetween(line, "={", "}");
			} else if (line.toLowerCase().contains("tag")) {

				// "Tags ={}" gives a one-element list holding "", which prepareTestCases reads as
				// no filter.
				tags = Arrays.asList(giveBetween(line, "={", "}").replace(" ", "").split(","));
			} else if (line.toLowerCase().contains("parallel")) {
				if (!"".equals(giveBetween(line, "={", "}"))) {
					parallelCount = Integer.parseInt(giveBetween(line, "={", "}"));
				}

			}
		}
	}

	public void preparePage(File pageFolder) {
		for (File file : pageFolder.listFiles()) {

			if (file.isFile()) {
				if (file.getAbsolutePath().contains(".kmdv")) {

					// Any path containing hooks, in any case, is skipped, including files inside
					// folders with that name.
					if (!(file.getAbsolutePath().toLowerCase().contains("hooks"))) {
						try {
							String filePath = file.getAbsolutePath();

							String fileAsString = Files.readString(Path.of(file.getAbsolutePath()));

							// Only files holding at least one "|...-->" step are kept.
							if (giveBetween(fileAsString, "|", "-->") != null) {
								pagesMap.put(filePath, fileAsString);
							}

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			} else if (file.isDirectory()) {
				preparePage(file);
			}
		}
		// Runs at the end of every recursive level, so pages gathered so far are parsed again and
		// their keys overwritten with the same values.
		storePage();

	}

	public void storePage() {

		for (String pageLoc : pagesMap.keySet()) {
			String[] pageLocParts = pageLoc.replace("\\", "/").split("/");
			// The page name is the file name up to its first dot: .../Pages/Login.kmdv gives
			// Login.
			String pageName = pageLocParts[pageLocParts.length - 1].split("\\.")[0];
			String[] pageObjLines = pagesMap.get(pageLoc).split("\n");

			for (String line : pageObjLines) {

				// A locator line needs ${name}, :{strategy} and #{value}; in Login,
				// "|Find-->${user}:{id}#{uname}" stores variable Login.user = Find and locator
				// Login.user = By.id("uname").
				if ((line.contains("|Find-->") || line.contains("|FindAll-->")) && line.contains("${")
						&& line.contains(":{") && line.contains("#{")) {

					variables.put(pageName + "." + giveBetween(line, "${", "}"), giveBetween(line, "|", "-->"));
					// Strategy names match lowercased, so ID or XPath also work; an unknown one is
					// printed and gets no locator, though its variable was already stored above.
					switch (giveBetween(line, ":{", "}").toLowerCase()) {
					case "id":

						locators.put(pageName + "." + giveBetween(line, "${", "}"), By.id(giveBetween(line, "#{", "}")));

						break;
					case "name":

						locators.put(pageName + "." + giveBetween(line, "${", "}"),
								By.name(giveBetween(line, "#{", "}")));

						break;
					case "classname":

						locators.put(pageName + "." + giveBetween(line, "${", "}"),
								By.className(giveBetween(line, "#{", "}")));

						break;
					case "linktext":

						locators.put(pageName + "." + giveBetween(line, "${", "}"),
								By.linkText(giveBetween(line, "#{", "}")));

						break;
					case "xpath":

						locators.put(pageName + "." + giveBetween(line, "${", "}"),
								By.xpath(giveBetween(line, "#{", "}")));

						break;
					case "partiallinktext":

						locators.put(pageName + "." + giveBetween(line, "${", "}"),
								By.partialLinkText(giveBetween(line, "#{", "}")));

						break;
					case "css":

						locators.put(pageName + "." + giveBetween(line, "${", "}"),
								By.cssSelector(giveBetween(line, "#{", "}")));

						break;
					case "tagname":

						locators.put(pageName + "." + giveBetween(line, "${", "}"),
								By.tagName(giveBetween(line, "#{", "}")));

						break;

					default:
						System.out.println(giveBetween(line, ":{", "}") + " is not Valid Locator");
						break;
					}
				}
				// Variable lines store the #{...} text itself: "|Variable-->${url}#{x}" in Login
				// gives Login.url = x, the kind of key stepOpen looks up.
				if (line.contains("|Variable-->") && line.contains("${") && line.contains("#{")) {

					variables.put(pageName + "." + giveBetween(line, "${", "}"), giveBetween(line, "#{", "}"));
				}

			}
		}
	}

	public void storeTestCases(File testFolder) {
		for (File file : testFolder.listFiles()) {

			if (file.isFile()) {
				if (file.getAbsolutePath().contains(".kmdv")) {

					if (!(file.getAbsolutePath().toLowerCase().contains("hooks"))) {
						try {
							String filePath = file.getAbsolutePath();

							String fileAsString = Files.readString(Path.of(filePath));

							prepareTestCases(filePath, fileAsString);

						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			} else if (file.isDirectory()) {
				storeTestCases(file);
			}
		}

	}

	public void prepareTestCases(String filePath, String fileAsString) {

		// Each test is marked "-TestCase::name-" ... "-TestEnd-"; names are read up to the next
		// dash, so a name containing "-" is cut short. Files lacking either marker are handled as
		// a single test below.
		if (fileAsString.contains("-TestCase::") && fileAsString.contains("-TestEnd-")) {

			String[] testCaseNames = StringUtils.substringsBetween(fileAsString, "-TestCase::", "-");

			for (String testCaseName : testCaseNames) {

				String[] testCaseBodies = StringUtils.substringsBetween(fileAsString, "-TestCase::" + testCaseName + "-",
						"-TestEnd-");

				for (String testCaseBody : testCaseBodies) {
					if (giveBetween(testCaseBody, "|", "-->") != null) {
						// Filtering is skipped when no Tags line was read or the first tag is empty.
						if (tags != null && !"".equals(tags.get(0))) {
							if (getTag(testCaseBody)) {
								testCaseMap.put(testCaseName + "_" + modifyTestName(filePath), testCaseBody);

							}
						} else {
							testCaseMap.put(testCaseName + "_" + modifyTestName(filePath), testCaseBody);

						}
					}
				}
			}

		} else {
			if (giveBetween(fileAsString, "|", "-->") != null) {

				// Filtering is skipped when no Tags line was read or the first tag is empty.
				if (tags != null && !"".equals(tags.get(0))) {
					if (getTag(fileAsString)) {

						testCaseMap.put(modifyTestName(filePath), fileAsString);

					}
				} else {

					testCaseMap.put(modifyTestName(filePath), fileAsString);

				}
			}

		}

	}

	public boolean getTag(String line) {
		if (line.contains("@Tags={")) {

			// Spaces are removed from the test's own tags, as from the setup tags.
			for (String tag : giveBetween(line, "@Tags={", "}").replace(" ", "").split(",")) {

				if (tags.contains(tag)) {
					return true;

				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * With TestCaseDir src/test/resources/TestCases, .../TestCases/login/smoke/Valid.kmdv becomes
	 * login_smoke_Valid and then Valid_smoke_login; underscores already in names are split and
	 * reordered too.
	 */
	public String modifyTestName(String path) {
		String[] splits = path.replace("\\", "/").split(TestCaseDir + "/");
		String testNames = splits[1].split("\\.")[0].replace("/", "_");
		String[] nameParts = testNames.split("_");
		// Reverse the path parts: file name first, then its folders
		String tName = nameParts[nameParts.length - 1];
		for (int i = nameParts.length - 2; i >= 0; i--) {
			tName += "_" + nameParts[i];
		}

		return tName;
	}

	/**
	 * Returns null when either marker is missing, which callers use to test for markers; only the
	 * first occurrence is returned.
	 */
	public String giveBetween(String line, String before, String after) {
		return StringUtils.substringBetween(line, before, after);

	}

	public String[] giveAllBetween(String line, String before, String after) {
		return StringUtils.substringsBetween(line, before, after);

	}

	/**
	 * A name missing from either map appears as null in the joined text.
	 */
	public String getElement(String elementName) {
		return variables.get(elementName) + ":" + locators.get(elementName);

	}

}
