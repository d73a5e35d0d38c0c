/*
 * Turns quiz text into Problem objects. read(BufferedReader, String) picks a layout from the file
 * name, opening and closing the file itself when given no reader, then read(BufferedReader) walks
 * the lines. The layout gives each data line of a problem a row and each cell a role by its first
 * letter: Q question, A answer, S choice, H hint. Lines starting with "///" go to readCommand,
 * which can change the layout and flags while reading continues. Cell text passes through
 * unescape, then expand, which turns brace groups into every alternative.
 */
package net.miroria.anxious;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class Reader {
	/**
	 * Kept between calls: read(BufferedReader) creates one only when none is set, so commands from
	 * one input carry into the next unless read(BufferedReader, String) replaces it.
	 */
	Format format;
	boolean useFixedOrder;
	int timelimit;
	boolean useReversal;
	
	private class Format{
		/**
		 * One row per data line of a problem, one cell per column; only each cell's first
		 * character is read. With "Q,A/H" a problem takes two lines: question and answer on the
		 * first, hint on the second.
		 */
		String[][] data;
		boolean useEscape;
		boolean useMultiAnswer;
		
		public void setData(String data) {
			String[] lines = data.split("/");
			this.data = new String[lines.length][];
			for(int i=0;i<lines.length;i++){
				this.data[i] = lines[i].split(",");
			}
		}
		
		public Format(String data){
			this.setData(data);
			useEscape = false;
			useMultiAnswer = false;
		}
	}

	public boolean getUseFixedOrder(){
		return useFixedOrder;
	}
	
	public int getTimeLimit(){
		return timelimit;
	}
	
	public void setReversal(boolean value){
		useReversal = value;
	}
	
	public Reader() {
	}
	
	public Problem[] read(BufferedReader br, String filename) throws IOException{
		// A ".txt" file (any case; a name shorter than four characters is never one) gets one line
		// for the question and the next for the answer, anything else gets both on one
		// comma-separated line.
		if(filename.regionMatches(true, filename.length()-4, ".txt", 0, 4)){
			format = new Format("Q/A");
		}else{
			format = new Format("Q,A");
		}

		if(br != null)
			return read(br);
		
		FileReader fr = new FileReader(filename);
		br = new BufferedReader(fr);
		try{
			return read(br);
		}finally{
			br.close();
			fr.close();
		}
	}
	
	public Problem[] read(BufferedReader br) throws IOException{
		if(format == null){
			format = new Format("Q,A");
		}
		useFixedOrder = false;
		timelimit = 0;
		// Layout row the next data line fills; it returns to 0 at a blank line or after the last
		// row.
		int formatpos = 0;
		ArrayList ls = new ArrayList();
		Problem prob = new Problem();
		String[] cells;
		char qash;
		try{
			String line;
			while((line=br.readLine())!=null){
				// A blank line closes a problem before all rows are read, so trailing rows such as
				// a hint line may be left out; Problem.isValid decides whether it is kept.
				if(line.equals("")) {
					formatpos = 0;
					if(prob.isValid()){
						ls.add(prob);		// 空行が来たら問題を打ち切り
					}
					prob = new Problem();
				}else if(line.startsWith("///") || line.startsWith("\"///")){
					readCommand(line);			// 特別コメント（コマンド）
				}else if(line.startsWith("//") || line.startsWith("\"//")){
					;							// コメントだったら処理しない
				}else{
					int formatlen = format.data[formatpos].length;
					if(formatlen > 1)
						cells = splitCSV(line);	// CSV解析
					else{
						cells = new String[1];
						cells[0] = line;
					}
					for(int i=0;i<cells.length;i++){
						if(i < formatlen){
							qash = format.data[formatpos][i].charAt(0);
						}else{
							// Cells past the layout become extra choices only when the last role
							// is S: under "Q,A,S" the line "dog,犬,x,y" gives choices x and y,
							// while under "Q,A" a third cell is dropped.
							if(format.data[formatpos][formatlen-1].charAt(0) == 'S')
								qash = 'S';						// 複数項目は選択肢として使う
							else
								continue;
						}
						if(useReversal){
							if(qash == 'Q') 		qash = 'A';
							else if(qash == 'A')	qash = 'Q';
						}
						if(qash == 'Q'){
							// Questions keep line breaks and tabs from escapes; when brace groups
							// expand to several texts only the first is shown.
							prob.setQuestion(getQAList(cells[i], "\r\n", "\t").get(0).toString());
						}else if(qash == 'A'){
							prob.setCorrectAnswers(getQAList(cells[i], "", ""));
						}else if(qash == 'S'){
							prob.addChoice(cells[i]);
						}else if(qash == 'H'){
							prob.setHint(cells[i]);
						}
					}
					if(++formatpos >= format.data.length){
						formatpos = 0;
						if(prob.isValid()){
							ls.add(prob);		// フォーマットの長さ分きたら問題を打ち切り
						}
						prob = new Problem();
					}
				}
			}
		}catch(IOException e){
			throw e;
		}

		Problem[] ret = new Problem[ls.size()];
		ls.toArray(ret);
		return ret;
	}
	
	/**
	 * Splits at commas or tabs outside double quotes; a quote only toggles quoting and is not
	 * kept, but a doubled quote inside quotes yields one, so "a""b",c gives a"b and c. With
	 * useEscape a backslash and its next character are copied unchanged for unescape. An empty
	 * last cell is dropped: "a," gives one cell, "a,,b" three.
	 */
	String[] splitCSV(String line){
		ArrayList ls = new ArrayList();
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		boolean quoted = false;
		while(pos < line.length()){
			if(line.charAt(pos) == '"'){
				if(quoted && pos < line.length()-1 && line.charAt(pos+1) == '"'){
					sb.append('"');		// ""（quote中）をエスケープ解除
				}
				quoted = !quoted;
				pos++;
			}else if(!quoted && (line.charAt(pos) == ',' || line.charAt(pos) == '\t')){
				ls.add(sb.toString());
				sb = new StringBuffer();
				pos++;
			}else if(format.useEscape && line.charAt(pos) == '\\'){
				sb.append(line.charAt(pos));
				if(++pos < line.length()){
					sb.append(line.charAt(pos));
					pos++;
				}
			}else{
				sb.append(line.charAt(pos));
				pos++;
			}
		}
		if(sb.length() > 0)
			ls.add(sb.toString());
		String[] ret = new String[ls.size()];
		ls.toArray(ret);
		return ret;
	}

	void readCommand(String line){
		if(line.startsWith("\""))    // 拡張予約部分を読み飛ばす
			line = line.substring(1);
		if(line.startsWith("///"))
			line = line.substring(3);
		if(line.startsWith(" "))
			line = line.substring(1);
		String[] com = line.split(" ");
		// A command takes its name and one argument; any further words are ignored.
		if(com.length > 1 && com[0].equals("data")){
			// ver.0 puts the answer line before the question, ver.1 uses two lines, ver.1.1 and
			// ver.1.2 use one comma line with escapes, and ver.1.2 adds brace groups; any other
			// version changes nothing.
			if(com[1].startsWith("ver")){
				if(com[1].equals("ver.0")){
					format.setData("A/Q");
					format.useEscape = false;                    
					format.useMultiAnswer = false;
				}else if(com[1].equals("ver.1")){
					format.setData("Q/A");
					format.useEscape = false;
					format.useMultiAnswer = false;
				}else if(com[1].equals("ver.1.1")){
					format.setData("Q,A");
					format.useEscape = true;
					format.useMultiAnswer = false;
				}else if(com[1].equals("ver.1.2")){
					format.setData("Q,A");
					format.useEscape = true;
					format.useMultiAnswer = true;
				}
			}else{
				// A non-version argument is taken as a layout, e.g. "data Q,A,H".
				format.setData(com[1]);
			}
		}else if(com.length > 1 && com[0].equals("use")){
			// Both flags are set from this one argument, so a feature absent from it is turned
			// off: "use \" enables escapes and disables brace groups.
			format.useEscape = (com[1].indexOf('\\') >= 0);                    
			format.useMultiAnswer = (com[1].indexOf('|') >= 0);
		}else if(com.length > 1 && com[0].equals("order")){
			if(com[1].equals("fixed"))       useFixedOrder = true;
			else if(com[1].equals("random")) useFixedOrder = false;
		}else if(com.length > 1 && com[0].equals("timelimit")){       
			// A non-numeric limit is ignored, as an unknown argument of any other command is.
			try{
				timelimit = Integer.parseInt(com[1]);
			}catch(NumberFormatException e){
			}
		}
	}

	/**
	 * Stand for unescaped {, | and } when brace groups are on, so expand only sees real group
	 * syntax; an escaped \{ comes out as a plain brace and is never split.
	 */
	private static final char LT = 0x10;
	private static final char PIPE = 0x11; 
	private static final char GT = 0x12;

	String unescape(String value, String strnewline, String strtab){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<value.length();i++){
			if(value.charAt(i) == '{' && format.useMultiAnswer){
				sb.append(LT);
			}else if(value.charAt(i) == '|' && format.useMultiAnswer){
				sb.append(PIPE);
			}else if(value.charAt(i) == '}' && format.useMultiAnswer){
				sb.append(GT);
			}else if(value.charAt(i) == '\\' && format.useEscape){
				if(i >= value.length()-1){
					sb.append('\\');
					break;
				}
				switch(value.charAt(i+1)){
				case '_':
					sb.append(' ');
					break;
				case 'c':
					sb.append(',');
					break;
				case 'n':
					sb.append(strnewline);
					break;
				case 'q':
					sb.append('"');
					break;
				case 't':
					sb.append(strtab);
					break;
				default:
					sb.append(value.charAt(i+1));
					break;
				}
				i++;
			}else if(value.charAt(i) == '\r'){
				;
			}else if(value.charAt(i) == '\n'){
				sb.append(strnewline);
			}else if(value.charAt(i) == '\t'){
				sb.append(strtab);
			}else{
				sb.append(value.charAt(i));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Finds the first top-level group, splits it at depth-1 pipes, expands each alternative and
	 * the text after the group recursively, then joins left + alternative + right for every pair.
	 * Trace: {a|b}c{d|e} gives left "", alternatives a and b, right [cd, ce], hence acd, ace, bcd,
	 * bce. Text with no closed group comes back alone in a one-item list.
	 */
	ArrayList expand(String value){
		String left = null;
		ArrayList center = new ArrayList();
		ArrayList right = null;
		int brackets = 0;
		int ltpos = 0;
		for(int i=0;i<value.length();i++){
			if(value.charAt(i) == LT && format.useMultiAnswer){
				if(brackets == 0){
					left = value.substring(0, i);
					ltpos = i;
				}
				brackets++;
			}else if(value.charAt(i) == PIPE && brackets == 1){
				center.addAll(expand(value.substring(ltpos+1,i)));
				ltpos = i;
			}else if(value.charAt(i) == GT && format.useMultiAnswer){
				if(--brackets == 0){
					center.addAll(expand(value.substring(ltpos+1,i)));
					right = expand(value.substring(i+1));
					break;
				}
			}
		}
	
		ArrayList ret = new ArrayList();
		if(right == null || left == null){
			ret.add(value);
		}else{
			for(int i=0;i<center.size();i++){
				for(int j=0;j<right.size();j++){
					ret.add(new StringBuffer(String.valueOf(left))
						.append(center.get(i))
						.append(right.get(j)).toString());
				}
			}
		}
		return ret;
	}

	ArrayList getQAList(String value, String strnewline, String strtab){
		return expand(unescape(value, strnewline, strtab));
	}
}
