/*
 * Tests Manager without any UI: open prepends "/// order fixed" so nextProblem follows file order,
 * and each step pairs nextProblem with solved as the form does.
 */
package net.miroria.anxious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

public class ManagerTest {
	private Manager manager = new Manager();

	private void open(String text) throws Exception {
		// Only the last path component is kept as the file name.
		manager.OpenFile(new BufferedReader(new StringReader("/// order fixed\n" + text)), "/some/dir/en.csv");
	}

	@Test
	public void missedProblemsComeBackInLaterRounds() throws Exception {
		// Round one: a right, b wrong, c right gives 2 remaining and 33%; a and c return, and a
		// comes back again after c is missed, ending at [1, 1, 1] and 50%.
		open("a,1\nb,2\nc,3\n");
		assertEquals("en.csv", manager.getFileName());
		Problem a = manager.nextProblem();
		manager.solved(a, true);
		manager.solved(manager.nextProblem(), false);
		Problem c = manager.nextProblem();
		manager.solved(c, true);
		assertEquals(2, manager.getRemainingCount());
		assertEquals(33, manager.getPercentage());

		assertSame(a, manager.nextProblem());
		manager.solved(a, true);
		assertSame(c, manager.nextProblem());
		manager.solved(c, false);
		assertSame(a, manager.nextProblem());
		manager.solved(a, false);
		assertNull(manager.nextProblem());
		assertFalse(manager.isStudying());
		assertEquals("[1, 1, 1]", manager.getGoodCounter().toString());
		assertEquals(50, manager.getPercentage());
	}

	@Test
	public void historyStepsBackAndForwardWithoutCountingTwice() throws Exception {
		open("a,1\nb,2\n");
		Problem a = manager.nextProblem();
		assertFalse(manager.canGoBack());
		manager.solved(a, false);
		Problem b = manager.nextProblem();
		assertTrue(manager.canGoBack());
		// goBack returns the previous problem without changing the remaining count of 1; solving a
		// again then leads forward to b.
		assertSame(a, manager.goBack(b));
		assertEquals(1, manager.getRemainingCount());
		assertFalse(manager.canGoBack());
		assertTrue(manager.canGoNext());
		manager.solved(a, true);
		assertSame(b, manager.nextProblem());
		assertFalse(manager.canGoNext());
		manager.solved(b, false);
		assertNull(manager.nextProblem());
		assertEquals("[2]", manager.getGoodCounter().toString());
	}
}
