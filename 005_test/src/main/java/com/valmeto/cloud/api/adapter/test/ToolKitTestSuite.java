package com.valmeto.cloud.api.adapter.test;

import org.junit.runners.Suite;
import org.junit.runners.model.InitializationError;

/**
 * Runs, as one JUnit suite, the test classes that TestSuite.suite() finds when the runner is
 * built.
 */
public class ToolKitTestSuite extends Suite {
	public ToolKitTestSuite(Class<?> setupClass) throws InitializationError {
		super(setupClass, TestSuite.suite());
	}
}
