/*
 * Holds one Selenium WebDriver that is already showing the url by the time the constructor
 * returns.
 */
package common;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;

/**
 * Starts the named browser and opens the url in it. Any other name is only reported and gives no
 * driver.
 */
public class BrowserBase {
	private WebDriver driver;

	public BrowserBase(String browser, String url) {
		// A String switch matches exactly and case-sensitively, so "Chrome" falls to default, and
		// a null browser throws NullPointerException.
		switch (browser) {
		case "chrome":
			driver = new ChromeDriver();
			break;
		case "firefox":
			driver = new FirefoxDriver();
			break;
		default:
			System.out.println(browser + " is not Valid Browser");
			return;
		}
		driver.get(url);
	}

	public WebDriver getDriver() {
		return driver;
	}

}
