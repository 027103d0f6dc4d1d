/*
 * Walks a source tree and, in each .java file with a line containing "extends AbstractQuery",
 * replaces the multi-line body of getSQLText with a one-line getter returning __SQLText. Lines are
 * read into memory, copied into a byte buffer with the method swapped out, and the buffer is
 * written back over the file.
 */
package delicacy.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ModifyWorker {
	public static void main(String[] args){
		try{
			File root=new File("D:\\newwork\\ERP\\HPPOMPlatform\\Management\\POMPlatformService\\src");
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
			boolean found=false;
			for(String l:lines){
				if(l.contains("extends AbstractQuery")){
					found=true;
				}
			}
			if(!found) return;
			System.out.println(root.getAbsolutePath());
			ByteArrayOutputStream buff=new ByteArrayOutputStream();
			PrintStream ps=new PrintStream(buff);
			for(int i=0;i<lines.size();i++){
				String l=lines.get(i);
				// A signature line that already ends with a closing brace is treated as a complete
				// one-line method and copied unchanged.
				if(!l.contains("public String getSQLText()")||l.endsWith("}")){
					ps.println(l);
				}
				else{
					// skip the multi-line body up to the brace that closes it (inner blocks counted) and write a one-line getter instead
					int ii=i-1;
					// ii starts one line before the signature so the first pass counts the
					// signature itself. For example, "getSQLText() {" sets depth 1, "if(a){ b();
					// }" leaves it at 1, and "}" brings it to 0, which ends the loop. opened keeps
					// the loop running when the opening brace sits on a later line.
					int depth=0;
					boolean opened=false;
					do{
						ii++;
						for(char c:lines.get(ii).toCharArray()){
							if(c=='{'){
								depth++;
								opened=true;
							}
							else if(c=='}') depth--;
						}
					}while(!opened||depth>0);
					// i points at the closing-brace line, so the outer loop's increment resumes
					// after the method.
					i=ii;
					ps.println("\tpublic String getSQLText() { return __SQLText; }\n");
				}
			}
			ps.close();
			Files.write(root.toPath(), buff.toByteArray());
		}
	}
}
