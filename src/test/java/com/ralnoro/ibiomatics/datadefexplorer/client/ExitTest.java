/*
 * Checks that File > Exit and the window's close box both ask for confirmation and that No leaves
 * the frame showing, that an idle session warns and then ends the program, and that a start which
 * fails to reach its server still closes after asking. Each run that has to end the program starts
 * a second JVM on the test's own class path and judges it by its exit status and merged output
 * log. answerNo is shared by both routes in the first test.
 */
package com.ralnoro.ibiomatics.datadefexplorer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

/**
 * Exit and the session timeout. Saying Yes exits the JVM, so the closing path runs in a program
 * started as its own process.
 */
public class ExitTest
{
	@After
	public void tearDown() throws Exception
	{
		ProgramFixture.closeAll();
	}

	@Test
	public void exitAsksAndNoKeepsTheProgram() throws Exception
	{
		// No arguments beyond those ProgramFixture.start supplies itself.
		DDEAppLoader loader = ProgramFixture.start(new String[0]);

		// File > Exit
		final JMenuItem exit = loader.applicationFrame.getJMenuBar().getMenu(0).getItem(3);
		// The item is found by position: menu 0, item 3. The assertion makes a reordered menu fail
		// here instead of clicking the wrong item.
		assertEquals("Exit", exit.getText());
		// The click goes through ProgramFixture.later, so the test thread is free to find and
		// answer the modal confirmation it opens.
		ProgramFixture.later(new Runnable() {
			public void run() {
				exit.doClick();
			}
		});
		answerNo();
		assertTrue(loader.applicationFrame.isShowing());

		// The window's close box
		final Window frame = loader.applicationFrame;
		ProgramFixture.later(new Runnable() {
			public void run() {
				frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			}
		});
		answerNo();
		assertTrue(loader.applicationFrame.isShowing());
	}

	@Test
	public void idleSessionWarnsThenEndsTheProgram() throws Exception
	{
		// Runs the same JVM binary and class path as the test, with DDEAppLoader as the main
		// class.
		ArrayList command = new ArrayList();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(DDEAppLoader.class.getName());
		// A 16-second idle timeout, added to the fixture's usual arguments, keeps both the warning
		// and the shutdown well inside the 180-second wait below.
		String[] args = ProgramFixture.arguments(new String[] {"timeoutSeconds=16"});
		for (int i = 0; i < args.length; i++) {
			command.add(args[i]);
		}
		File output = File.createTempFile("exittest", ".log");
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.directory(new File(System.getProperty("user.dir")));
			// stubs/bin goes at the front of PATH, so programs the application runs by name are
			// looked up there first.
			builder.environment().put("PATH", new File("stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
			builder.redirectErrorStream(true);
			builder.redirectOutput(output);
			Process program = builder.start();
			// If the process is still running, it is killed and the test fails, showing whatever
			// it had logged.
			if (!program.waitFor(180, TimeUnit.SECONDS)) {
				program.destroyForcibly();
				throw new AssertionError("The program did not end by itself:\n" + new String(Files.readAllBytes(output.toPath())));
			}
			String log = new String(Files.readAllBytes(output.toPath()));
			assertEquals(log, 0, program.exitValue());
			int warning = log.indexOf("Timeout warning: idle ");
			int shutdown = log.indexOf("shutting down");
			// indexOf returns -1 when a text is missing, so this requires both lines and the
			// warning to come before the shutdown.
			assertTrue(log, warning >= 0 && shutdown > warning);
		} finally {
			output.delete();
		}
	}

	/** A start whose server cannot be reached leaves a window that still closes: it asks, and Yes ends the program. */
	@Test
	public void failedStartClosesAfterAsking() throws Exception
	{
		File output = File.createTempFile("exittest", ".log");
		try {
			Process program = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ExitTest.class.getName()).redirectErrorStream(true).redirectOutput(output).start();
			// After a forced kill, waitFor lets exitValue return without throwing. A killed
			// process does not report 0, so the assertion below fails.
			if (!program.waitFor(120, TimeUnit.SECONDS)) {
				program.destroyForcibly().waitFor();
			}
			String log = new String(Files.readAllBytes(output.toPath()));
			assertEquals(log, 0, program.exitValue());
			// Confirms that the start really failed on the unloadable server class, not for some
			// other reason.
			assertTrue(log, log.indexOf("ClassNotFoundException: com.example.NoSuchServer") >= 0);
		} finally {
			output.delete();
		}
	}

	/** The program of failedStartClosesAfterAsking: closes the window and says Yes; exit status 1 when that does not end it. */
	public static void main(String[] args)
	{
		try {
			// connectionClass names a class that is not on the class path, so the application
			// cannot create its server.
			final Window frame = ProgramFixture.start(new String[] {"connectionClass=com.example.NoSuchServer"}).applicationFrame;
			ProgramFixture.later(new Runnable() {
				public void run() {
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				}
			});
			// If Yes ends the program, its own exit status is what the test sees. Otherwise, after
			// 20 seconds, the exit(1) below makes the test fail.
			ProgramFixture.press(ProgramFixture.waitForWindow("Exit"), "Yes");
			Thread.sleep(20000);
		} catch (Throwable ex) {
			// The stack trace goes to the captured output, and control still falls through to
			// exit(1).
			ex.printStackTrace();
		}
		System.exit(1);
	}

	/** Waits for the Exit confirmation and answers No. */
	private static void answerNo() throws Exception
	{
		Window confirm = ProgramFixture.waitForWindow("Exit");
		assertEquals("Are you sure you want to exit?", ((JOptionPane) ProgramFixture.find(confirm, JOptionPane.class)).getMessage());
		ProgramFixture.press(confirm, "No");
		// Polls for up to 200 × 100 ms = 20 s for the dialog to close.
		for (int tries = 0; tries < 200 && confirm.isShowing(); tries++) {
			Thread.sleep(100);
		}
		assertTrue(!confirm.isShowing());
	}
}
