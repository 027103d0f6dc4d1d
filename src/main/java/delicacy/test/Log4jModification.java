/*
 * Walks a source tree and rewrites each .java file that uses the org.apache.logging.log4j
 * LogManager or Logger imports or LogManager.getLogger calls so that it uses
 * org.apache.log4j.Logger instead. Each file is read fully into memory, transformed line by line
 * into a buffer, and written back over itself only when something changed; its path is printed at
 * that point.
 */
package delicacy.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class Log4jModification {
	public static void main(String[] args){
		try{
			File root=new File("F:\\systemwork\\delicacycore_oldversion");
			processFile(root);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
	}
	public static void processFile(File root)throws Exception{
		if(root.isDirectory()){
			if(root.getName().equals(".") || root.getName().equals("..")) return;
			if(root.getName().startsWith(".")) return;
			File[] files=root.listFiles();
			for(File f:files){
				processFile(f);
			}
		}
		else{
			String name=root.getName();
			if(!name.endsWith(".java")) return;
			String fullName=root.getAbsolutePath();
			// The whole file is read and closed before any writing, because the output goes back
			// to the same path.
			FileInputStream fis=new FileInputStream(fullName);
			InputStreamReader isr=new InputStreamReader(fis);
			LineNumberReader lnr=new LineNumberReader(isr);
			List<String> lines=new ArrayList<String>();
			String line=null;
			while((line=lnr.readLine())!=null){
				lines.add(line);
			}
			lnr.close();
			isr.close();
			fis.close();
			StringBuilder sb=new StringBuilder();
			boolean found=false;
			for(String l:lines){
				// The LogManager import becomes a Logger import, the old Logger import is dropped,
				// and getLogger calls are renamed in place; all other lines are copied.
				if(l.equals("import org.apache.logging.log4j.LogManager;")){
					sb.append(String.format("%1$s\n", "import org.apache.log4j.Logger;"));
					found=true;
				}
				else if(l.equals("import org.apache.logging.log4j.Logger;")){
					found=true;
				}
				else if(l.contains("LogManager.getLogger")){
					String ll=l.replace("LogManager.getLogger","Logger.getLogger");
					sb.append(String.format("%1$s\n", ll));
					found=true;
				}
				else
					sb.append(String.format("%1$s\n", l));
			}
			// Files without a match are neither printed nor rewritten.
			if(!found) return;
			System.out.println(root.getAbsolutePath());
			// Opening a PrintStream on the path truncates the file; every line is written back
			// ending in \n, whatever line ending it had before.
			PrintStream ps=new PrintStream(root.getAbsolutePath());
			ps.print(sb.toString());
			ps.close();
		}
	}
}
