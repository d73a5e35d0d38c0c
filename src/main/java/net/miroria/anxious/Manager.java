/*
 * Runs one quiz session. OpenFile loads problems through Reader, shuffles them unless the file
 * asks for fixed order, and resets every counter. After that, nextProblem serves one problem per
 * call, and solved records each answer in the history and, when failed, in a retry list. When a
 * round runs out, its failed problems become the next round, and the session ends once a round has
 * no failures. goBack and goNext walk the history without recording answers, and they share
 * historyPos and isInHistory with nextProblem.
 */
package net.miroria.anxious;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Manager
{
	private static Random rnd = new Random();

	private boolean	studying			= false;	// 勉強中かどうか
	Problem[]		unsolvedData		= null;		// 未回答の問題
	int				unsolvedPos			= 0;		// 未回答問題中の現在位置
	ArrayList		historyData			= null;		// これまで解いた問題
	int				historyPos			= 0;		// 解いた問題中の現在位置
	boolean			isInHistory			= false;	// 今履歴表示中かどうか
	ArrayList		retryData			= null;		// もう一度回答すべきもの
	String			fileName			= null;
	boolean			useFixedOrder;
	boolean			useReversal			= false;
	int				timelimit;
	/**
	 * Gets one entry per finished round: the number of that round's problems that were not failed.
	 */
	ArrayList		goodCounter			= null;
	int				goodCount			= 0;
	int				badCount			= 0;

	public Manager()
	{
		studying = false;
		unsolvedData = null;
		useReversal = false;
	}


	public boolean isStudying()
	{
		return studying;
	}
	
	
	/*
	 * パス部分を削除し、ファイル名だけを返す
	 */
	String removePath(String filepath)
	{
		// With no separator, lastIndexOf gives -1, so the whole string is kept; "a/b.txt" with '/'
		// as the separator gives "b.txt".
		int pos = filepath.lastIndexOf(File.separatorChar);
		return filepath.substring(pos + 1);
	}
	
	
	/*
	 * クイズを出題と解答を入れ替えて出す/出さないのフラグセット
	 */
	void setReversal(boolean value)
	{
		useReversal = value;
	}

	/*
	 * 問題ファイルを開く
	 */
	public void OpenFile(BufferedReader br, String filename) throws IOException
	{
		// 問題を読み込む
		Reader anxreader = new Reader();
		// The reader takes the reversal flag before read, so setReversal only affects files opened
		// after it is called.
		anxreader.setReversal(useReversal);
		unsolvedData = anxreader.read(br, filename);
		
		useFixedOrder = anxreader.getUseFixedOrder();
		timelimit = anxreader.getTimeLimit();
		
		// 固定順序フラグが無ければシャッフル
		if (!useFixedOrder) Shuffle(unsolvedData);

		unsolvedPos = 0;
		historyData = new ArrayList();
		isInHistory = false;
		retryData = new ArrayList();
		fileName = removePath(filename);
		goodCounter = new ArrayList();
		goodCount = 0;
		badCount = 0;
		studying = true;
	}

	/*
	 * 次に出題する問題を返す
	 */
	public Problem nextProblem()
	{
		// 履歴の先送りだった場合はまず履歴を進める
		if (isInHistory) return goNext();

		isInHistory = false;

		if (unsolvedData == null || unsolvedData.length <= unsolvedPos)
		{
			// 回答すべき問題が終わっていた場合。
			// 一周終了の報告＆retry分のセットを行う。
			if (unsolvedData == null) return null;
			// At the end of a round, for example 10 problems with 3 failed, 7 is recorded for that
			// round.
			int termgoodcount = unsolvedData.length - retryData.size();
			goodCounter.add(new Integer(termgoodcount));

			// 再出題の必要があるデータが無ければ終了
			if (retryData == null || retryData.size() == 0)
			{
				studying = false;
				return null;
			}

			// 解くべき問題が無かったので、間違った問題を解くべき問題にセット
			unsolvedData = new Problem[retryData.size()];
			Iterator it = retryData.iterator();
			for (int i = 0; i < retryData.size(); i++)
				unsolvedData[i] = (Problem) it.next();
			retryData.clear();
			// 固定順序フラグが無ければシャッフル
			if (!useFixedOrder) Shuffle(unsolvedData);

			unsolvedPos = 0;
		}

		// 問題をセット。次の要素を出す準備をして返す
		Problem p = unsolvedData[unsolvedPos];
		unsolvedPos++;
		return p;
	}

	/*
	 * 回答済みとして、今出題した問題をセットする
	 */
	public void solved(Problem problem, boolean failed)
	{
		// Answers given while browsing the history are neither stored nor counted again.
		if (!isInHistory)
		{
			// 履歴にセットする
			historyData.add(problem);

			if (failed)
			{
				// 再出題リストにセットする
				retryData.add(problem);
				badCount++;
			}
			else
				goodCount++;
		}
	}

	/*
	 * 出題が未済のものの数を返す
	 */
	public int getRemainingCount()
	{
		int ret = 0;
		// Counts what is left in the current round plus the retries already queued for the next
		// round.
		if (unsolvedData != null) ret += unsolvedData.length - unsolvedPos;
		if (retryData != null) ret += retryData.size();
		return ret;
	}
	
	public Problem goBack(Problem prob)
	{
		if (!isInHistory)
		{
			// If the problem on screen is the one just served, the position steps back so
			// nextProblem serves it again after the history walk.
			if (unsolvedPos > 0 && unsolvedData[unsolvedPos - 1] == prob)
					unsolvedPos--;
			// Starts one past the end so that the decrement below lands on the newest history
			// entry.
			historyPos = historyData.size();
		}
		isInHistory = true;
		historyPos--;
		if (historyPos >= 0)
			return (Problem) historyData.get(historyPos);

		return null;
	}
	public Problem goNext()
	{
		if (!isInHistory) return null;
		historyPos++;
		// Stepping past the newest entry leaves history mode and resumes normal serving.
		if (historyPos >= historyData.size())
		{
			isInHistory = false;
			return nextProblem();
		}
		return (Problem) historyData.get(historyPos);
	}
	public boolean canGoBack()
	{
		if (!studying)
			return false;
		else if (isInHistory)
		{
			if (0 < historyPos) return true;
		}
		else
		{
			if (0 < historyData.size()) return true;
		}
		return false;
	}
	public boolean canGoNext()
	{
		if (studying && isInHistory) return true;
		return false;
	}
	public String getFileName()
	{
		return fileName;
	}
	
	/*
	 * これまでの進捗状況を返す
	 */
	public ArrayList getGoodCounter()
	{
		return goodCounter;
	}
	
	/*
	 * 終了直前の正解率を返す
	 */
	public int getPercentage()
	{
		if (goodCount <= 0 && badCount <= 0) return 0;
		// Uses integer division: 3 right and 1 wrong gives 300 / 4 = 75.
		return goodCount * 100 / (goodCount + badCount);
	}

	/*
	 * 配列要素をシャッフルする
	 */
	public static Object[] Shuffle(Object[] arr)
	{
		// Fisher-Yatesアルゴリズムをちょっと改変
		for (int i = arr.length - 1; i >= 0; i--)
		{
			// arr[0]からarr[i]までの値をランダムに選択する
			int j = rnd.nextInt(i + 1);

			// 要素の入れ替え
			Object temp = arr[i];
			arr[i] = arr[j];
			arr[j] = temp;
		}
		return arr;
	}
	
	
	
	/*
	 * 文字列が何文字一致してるかを返す。
	 * hitLength("AB","AC")は1,
	 * hitLength("ABX","AC")は1, 
	 * hitLength("ABXY","ACB")は1, 
	 */
	public static int hitLength(String str1, String str2)
	{
		int i;
		
		// Stops at the first mismatch or at the end of the shorter string, so ("ABC", "AB") gives
		// 2.
		for(i=0; i<str1.length() && i<str2.length(); i++)
		{
			if(str1.charAt(i) != str2.charAt(i)) return i;
		}
		
		return i;
	}
	
	
	
	public static String getVersion()
	{
		return "2.0.1";
	}
	
	public static String getReleaseDate()
	{
		return "2005/04/04";
	}
}
