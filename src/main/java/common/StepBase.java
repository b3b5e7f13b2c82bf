/*
 * Turns test-step lines into actions using the maps StoreBase fills. Opening builds a browser
 * driver from a stored url variable, clicking and typing only print the resolved locator, and
 * sleeping pauses for a number of seconds.
 */
package common;

import org.openqa.selenium.WebDriver;

public class StepBase extends MethodBase {
	public WebDriver stepOpen(String line) {

		// Without ${ no driver is created and null is returned. The :{...} browser name is
		// lowercased before BrowserBase receives it; the looked-up url is kept as written.
		if (line.contains("${")) {
			System.out.println("Opening # " + giveBetween(line, ":{", "}") + " # "
					+ variables.get(giveBetween(line, "${", "}")));
			return new BrowserBase(giveBetween(line, ":{", "}").toLowerCase(),
					variables.get(giveBetween(line, "${", "}"))).getDriver();
		}
		return null;

	}

	public void stepClick(String line) {
		if (line.contains("${")) {
			System.out.println("Clicking >> " + locators.get(giveBetween(line, "${", "}")));
		}

	}

	public void stepType(String line) {
		if (line.contains("${")) {
			System.out.println("Typing >> " + locators.get(giveBetween(line, "${", "}")) + " >> "
					+ giveBetween(line, "#{", "}"));
		}

	}

	/**
	 * Seconds come from a stored variable when the line has ${name}, else from a literal #{n}:
	 * "#{3}" sleeps 3000 ms. A value that is not a number throws NumberFormatException.
	 */
	public void stepSleep(String line) {
		if (line.contains("${")) {
			try {
				Thread.sleep(1000 * Integer.parseInt(variables.get(giveBetween(line, "${", "}"))));
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		} else if (line.contains("#{")) {
			try {
				Thread.sleep(1000 * Integer.parseInt(giveBetween(line, "#{", "}")));
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}

	}

}
