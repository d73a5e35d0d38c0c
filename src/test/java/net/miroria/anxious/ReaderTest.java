/*
 * Feeds text through Reader.read with a file name and checks the Problems built. A name ending in
 * .TXT, in any case, alternates question and answer lines; other names split each line at commas
 * or tabs, with CSV quoting. "///" lines set order, time limit, layout, data version and escapes;
 * show flattens a problem as question=[answers], plus S choices and H hint when present.
 */
package net.miroria.anxious;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Test;

public class ReaderTest {
	private Reader reader = new Reader();

	private Problem[] read(String name, String text) throws Exception {
		return reader.read(new BufferedReader(new StringReader(text)), name);
	}

	private static String show(Problem p) {
		return p.getQuestion() + "=" + p.getCorrectAnswers() + (p.getChoices() == null ? "" : "S" + p.getChoices())
				+ (p.getHint() == null ? "" : "H" + p.getHint());
	}

	@Test
	public void txtFileTakesQuestionLineThenAnswerLine() throws Exception {
		// "//" lines are skipped and blank lines separate pairs; "half" has no answer line and is
		// dropped.
		Problem[] p = read("words.TXT", "// a comment\nred\n赤\n\nblue,sky\nlonely\n\nhalf\n");
		assertEquals(2, p.length);
		assertEquals("red=[赤]", show(p[0]));
		assertEquals("blue,sky=[lonely]", show(p[1]));
	}

	@Test
	public void otherFilesTakeCsvLines() throws Exception {
		// A quoted field keeps its comma and doubled quotes; "noanswer" and the quoted "//" line
		// are both dropped.
		Problem[] p = read("en", "\"a,\"\"b\"\"\",c\nx\ty\nnoanswer\n\"// quoted comment\",z\n");
		assertEquals("a,\"b\"=[c]", show(p[0]));
		assertEquals("x=[y]", show(p[1]));
		assertEquals(2, p.length);
	}

	@Test
	public void twoWordCommandsTakeEffect() throws Exception {
		read("en.csv", "/// order fixed\n/// timelimit 30\nq,a\n");
		assertTrue(reader.getUseFixedOrder());
		assertEquals(30, reader.getTimeLimit());
		// A third word after "order fixed" is ignored; a non-numeric limit still reads the file
		// and leaves 0.
		read("en.csv", "/// order fixed x\nq,a\n");
		assertTrue(reader.getUseFixedOrder());
		assertEquals(1, read("en.csv", "/// timelimit abc\nq,a\n").length);
		assertEquals(0, reader.getTimeLimit());
	}

	@Test
	public void dataVersionsSetLayoutAndEscapes() throws Exception {
		// ver.0 puts the answer line first, ver.1 the question; ver.1.1 turns \_ into a space but
		// keeps braces, ver.1.2 also expands {x|y}.
		assertEquals("q=[a]", show(read("en.csv", "/// data ver.0\na\nq\n")[0]));
		assertEquals("q=[a]", show(read("en.csv", "/// data ver.1\nq\na\n")[0]));
		assertEquals("q a=[{x|y}]", show(read("en.csv", "/// data ver.1.1\nq\\_a,{x|y}\n")[0]));
		assertEquals("q a=[x, y]", show(read("en.csv", "/// data ver.1.2\nq\\_a,{x|y}\n")[0]));
	}

	@Test
	public void layoutPlacesHintsAndChoicesOverLines() throws Exception {
		// Question on one line; answer, hint and choices on the next; q2 is followed by a blank
		// line, so it is dropped.
		Problem[] p = read("en.csv", "/// data Q/A,H,S\nq1\na1,h1,s1,s2\nq2\n\nq3\na3\n");
		assertEquals(2, p.length);
		assertEquals("q1=[a1]S[s1, s2]Hh1", show(p[0]));
		assertEquals("q3=[a3]", show(p[1]));
	}

	@Test
	public void escapesAndAnswerGroupsExpand() throws Exception {
		Problem p = read("en.csv", "/// use \\|\n\\q\\n\\t\\c\\_\\\\,x{a|b{1|2}}y{c|d}\n")[0];
		assertEquals("\"\r\n\t, \\", p.getQuestion());
		ArrayList expected = new ArrayList();
		// Groups multiply left to right: a, b1, b2 times c, d gives six answers.
		for (String s : new String[] { "xayc", "xayd", "xb1yc", "xb1yd", "xb2yc", "xb2yd" })
			expected.add(s);
		assertEquals(expected, p.getCorrectAnswers());
		assertEquals("[ab\\n]", read("en.csv", "/// use \\\nq,a\\nb\\\\n\n")[0].getCorrectAnswers().toString());
	}

	@Test
	public void reversalSwapsQuestionAndAnswerOnly() throws Exception {
		reader.setReversal(true);
		// Only question and answer swap; choices stay.
		assertEquals("a=[q]S[s]", show(read("en.csv", "/// data Q,A,S\nq,a,s\n")[0]));
	}
}
