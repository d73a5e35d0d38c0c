/*
 * Holds one quiz item: its question text, a collection of accepted answers, optional extra choices
 * and a hint. isValid requires a non-empty question and at least one answer. The answers feed both
 * typed-input matching and the shuffled choice list.
 */
package net.miroria.anxious;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/*
 * class Problem
 * 問題1つを表すクラス
 */
public class Problem
{
	private String		question		= null;
	private Collection	correctAnswers	= null;
	private Collection	choices			= null;
	private String		hint			= null;
	
	
	public String getQuestion()
	{
		return question;
	}
	public void setQuestion(String value)
	{
		question = value;
	}
	public Collection getCorrectAnswers()
	{
		return correctAnswers;
	}
	public void setCorrectAnswers(Collection value)
	{
		correctAnswers = value;
	}
	public Collection getChoices()
	{
		return choices;
	}
	public void setChoices(Collection value)
	{
		choices = value;
	}
	public String getHint()
	{
		return hint;
	}
	public void setHint(String value)
	{
		hint = value;
	}
	
	public void addChoice(String value)
	{
		if (choices == null) choices = new ArrayList();
		choices.add(value);
	}
	
	public boolean isValid()
	{
		if (question != null
				&& correctAnswers != null
				&& !question.equals("")
				&& !correctAnswers.isEmpty())
			return true;
		
		return false;
	}
	
	
	/*
	 * 入力された文字と完全に一致する答えを返す。
	 * 無ければ入力と最も長く前方一致する答えを返す。
	 * 正解が1つも無ければnull
	 */
	public String getCorrectAnswerFor(String answer)
	{
		// hitpos carries over between answers, so a later answer replaces ret only by matching a
		// longer prefix of the input. With input "abc", "abd" leaves hitpos at 3, then "abcx"
		// matches "abc" and wins; the length check keeps substring inside the input.
		int hitpos = 0;
		String ret = null;
		
		Iterator it = correctAnswers.iterator();
		while (it.hasNext())
		{
			String str = it.next().toString();
			
			if (str.equals(answer))
				return str; //完全に一致してた
			
			//以下は一致してなかった場合に可能性を隅々まで検索する場合。
			//ヘタをすると文字列全部をチェックするのでリソースを食う
			while(answer.length() >= hitpos
					&& str.startsWith(answer.substring(0, hitpos)))
			{
				hitpos++;
				ret = str;
			}
			
		}
		return ret;
	}
	
	
	/*
	 * 表示用に、正解と選択肢を混ぜて返す
	 */
	public String[] getAnswerAndChoices()
	{
		Collection col = new ArrayList();
		if (choices != null) col.addAll(choices);
		// Only the first correct answer is mixed in with the choices, and the combined array is
		// shuffled in place.
		col.add(correctAnswers.iterator().next());
		return (String[])Manager.Shuffle(col.toArray(new String[col.size()]));
	}
}
