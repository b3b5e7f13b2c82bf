/*
 * Each invocation hands one test case name to the inherited readTestCases, which runs its steps.
 */
package common;

import org.testng.annotations.Test;

/**
 * Runs every test case of the suite: one invocation per key of the data provider "path".
 */
public class TestRunner extends TestBase {

	@Test(dataProvider = "path")
	public void runTestCases(String path) {
		readTestCases(path);
	}

}
