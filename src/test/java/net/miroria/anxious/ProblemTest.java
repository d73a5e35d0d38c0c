/*
 * Checks how Problem chooses among several correct answers and mixes the first answer into its
 * choices.
 */
package net.miroria.anxious;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ProblemTest {
	private Problem problem(String... answers) {
		Problem p = new Problem();
		p.setCorrectAnswers(Arrays.asList(answers));
		return p;
	}

	@Test
	public void theAnswerNearestTheTypedTextIsChosen() {
		Problem p = problem("abx", "abcd", "ab");
		assertEquals("ab", p.getCorrectAnswerFor("ab"));
		// "abc" gives "abcd", which shares three leading characters against two for the others;
		// "zzz" matches none and gets the first answer.
		assertEquals("abcd", p.getCorrectAnswerFor("abc"));
		assertEquals("abx", p.getCorrectAnswerFor("zzz"));
	}

	@Test
	public void choicesAreMixedWithTheFirstAnswer() {
		Problem p = problem("right", "also");
		p.addChoice("w1");
		p.addChoice("w2");
		String[] shown = p.getAnswerAndChoices();
		// Sorted because the mixed order is not fixed; only the first answer joins the choices.
		Arrays.sort(shown);
		assertEquals("[right, w1, w2]", Arrays.toString(shown));
		assertEquals("[right]", Arrays.toString(problem("right").getAnswerAndChoices()));
	}
}
