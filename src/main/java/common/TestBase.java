/*
 * Runs keyword-driven browser test cases under TestNG, one parallel invocation per key of
 * testCaseMap. A test case's text is split into lines, and each line is routed on the keyword that
 * giveBetween yields for "|" and "-->". Open starts a WebDriver, Close quits it, and any other
 * keyword goes to stepProcess. The before-method hook stores each invocation's key as a per-thread
 * test name, the after-method hook records the run's status under that name, and the after-suite
 * hook prints a count for each status.
 */
package common;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import org.openqa.selenium.WebDriver;
import org.testng.ITest;
import org.testng.ITestContext;
import org.testng.ITestResult;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.DataProvider;

/**
 * ITest lets TestNG label each invocation through getTestName, which returns the key stored for
 * the current thread.
 */
public class TestBase extends StepBase implements ITest {

    public void stepProcess(String line) {
        // The keyword is lowercased, so matching ignores case; for example "Click" and "CLICK"
        // both reach stepClick.
        switch (giveBetween(line, "|", "-->").toLowerCase()) {
            case "type":
                stepType(line);
                break;
            case "click":
                stepClick(line);
                break;
            case "sleep":
                stepSleep(line);
                break;
            default:
                // Any other keyword goes to customMethod, lowercased. When giveAllBetween finds a
                // ".{" … "}" section, that result is passed as a second argument.
                if (giveAllBetween(line, ".{", "}") != null) {
                    customMethod(giveBetween(line, "|", "-->").toLowerCase(), giveAllBetween(line, ".{", "}"));
                } else {
                    customMethod(giveBetween(line, "|", "-->").toLowerCase());
                }
        }
    }

    @BeforeSuite
    public void setupSuite(ITestContext context) {
        // parallelCount caps how many data-provider rows, and so how many test cases, run at once.
        context.getCurrentXmlTest().getSuite().setDataProviderThreadCount(parallelCount);// Parallelism
        context.getCurrentXmlTest().getSuite().setPreserveOrder(false);// Test cases need not run in the given order
    }

    @DataProvider(name = "path", parallel = true)
    public Object[] pathLocations() {
        // Each key becomes one row and one invocation, in the order of the map's key set.
        return testCaseMap.keySet().toArray();
    }

    /**
     * Parallel invocations share this instance, so the name is kept per thread; each thread reads
     * only the name its own BeforeMethod set.
     */
    private ThreadLocal<String> testName = new ThreadLocal<String>();

    @BeforeMethod(alwaysRun = true)
    public void BeforeMethod(Object[] testData) {
        // The first element of the data-provider row is the test case key. With no parameters, the
        // thread keeps whatever name it held before.
        if (testData.length > 0)
            testName.set(testData[0].toString());
    }

    @AfterMethod(alwaysRun = true)
    public synchronized void AfterMethod(ITestResult result) {
        // Results are keyed by test name, so a repeated name keeps only the last status. Parallel
        // test cases end at the same time, and a TreeMap takes one put at a time.
        if (getTestName() != null)
            testResultMap.put(getTestName(), result.getStatus());
    }

    @AfterSuite(alwaysRun = true)
    public void AfterSuite() {
        Collection<Integer> values = testResultMap.values();
        // A TreeSet yields each distinct status once, in ascending order, while frequency counts
        // over all values. For example, statuses [1, 2, 1] print SUCCESS = 2 and then FAILURE = 1.
        TreeSet<Integer> copy = new TreeSet<Integer>();
        copy.addAll(values);

        for (int resultStatus : copy) {
            // Statuses other than success, failure and skip print nothing.
            switch (resultStatus) {
                case ITestResult.SUCCESS:
                    System.out.println("SUCCESS = " + Collections.frequency(values, resultStatus));
                    break;
                case ITestResult.FAILURE:
                    System.out.println("FAILURE  = " + Collections.frequency(values, resultStatus));
                    break;
                case ITestResult.SKIP:
                    System.out.println("SKIP  = " + Collections.frequency(values, resultStatus));
                    break;
            }
        }
    }


    public String getTestName() {

        return testName.get();
    }

    public void readTestCases(String path) {
        // The test case text comes from testCaseMap by key, whereas runTestCase reads it from a
        // file on disk.
        String testCase = testCaseMap.get(path);

        WebDriver driver = null;
        String[] testObjLines = testCase.split("\n");

        try {
            for (String line : testObjLines) {
                // Lines for which giveBetween returns null are skipped.
                if (giveBetween(line, "|", "-->") != null) {
                    if (giveBetween(line, "|", "-->").equalsIgnoreCase("open"))
                        driver = stepOpen(line);
                    else if (giveBetween(line, "|", "-->").equalsIgnoreCase("close")) {
                        driver.quit();
                        System.out.println("Closing Browser Instance - # " + this.getTestName() + " #");
                    } else
                        stepProcess(line);
                }
            }
        } catch (RuntimeException e) {
            // A failing step quits the browser that Open started, then fails the test.
            if (driver != null)
                driver.quit();
            throw e;
        }
    }

    public void runTestCase(String testCaseName) {
        WebDriver driver = null;
        try {
            // The name resolves under TestCaseDir, and Files.readString decodes the file as UTF-8.
            File file = new File(TestCaseDir + "/" + testCaseName);
            String filePath = file.getAbsolutePath();
            String testCase = Files.readString(Path.of(filePath));

            String[] testObjLines = testCase.split("\n");

            for (String line : testObjLines) {
                if (giveBetween(line, "|", "-->") != null) {
                    if (giveBetween(line, "|", "-->").equalsIgnoreCase("open"))
                        driver = stepOpen(line);
                    else if (giveBetween(line, "|", "-->").equalsIgnoreCase("close")) {
                        driver.quit();
                        System.out.println("Closing Browser Instance - # " + this.getTestName() + " #");
                    } else
                        stepProcess(line);
                }
            }
        } catch (IOException e) {
            // A test case file that cannot be read fails the step that runs it.
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            // A failing step quits the browser that Open started, then fails the test.
            if (driver != null)
                driver.quit();
            throw e;
        }
    }



}
