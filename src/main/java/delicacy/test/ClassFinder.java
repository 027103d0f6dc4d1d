/*
 * Searches a directory tree for jar files that contain a given fully qualified class and prints
 * the absolute path of each jar that does. main starts the walk from a fixed folder; processFile
 * recurses through directories, skipping any whose name starts with a dot, and passes each .jar
 * file to isJarIncludeClass, which reads entries until one matches.
 */
package delicacy.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

public class ClassFinder {
	public static void main(String[] args){
		try{
			File root=new File("C:\\systemwork\\libs");
			processFile(root,"org.apache.commons.lang3.SystemProperties");
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
	}
	public static void processFile(File root,String findClassName)throws Exception{
		if(root.isDirectory()){
			if(root.getName().equals(".") || root.getName().equals("..")) return;
			if(root.getName().startsWith(".")) return;
			File[] files=root.listFiles();
			for(File f:files){
				processFile(f,findClassName);
			}
		}
		else{
			String name=root.getName();
			if(!name.endsWith(".jar")) return;
			String fullName=root.getAbsolutePath();
			if(isJarIncludeClass(new File(fullName),findClassName)) 
				System.out.println(fullName);
		}
	}	
	
	public static boolean isJarIncludeClass(File file, String findName) throws IOException { 
		try(JarInputStream jis = new JarInputStream(new FileInputStream(file))){ 
		ZipEntry zn = null; 
		while ((zn = jis.getNextEntry()) != null) {
			if (zn.isDirectory()) continue;
			String className = zn.getName();
			// Converts an entry name such as org/x/Y.class to org.x.Y; nested classes keep their $
			// part, so they match only when searched as Outer$Inner.
			int idx = className.lastIndexOf("."); 
			if (idx == -1) continue; 
			String ext = className.substring(idx + 1); 
			if (!ext.equals("class")) continue; 
			className = className.substring(0, idx); 
			className = className.replaceAll("/", "."); 
			// Stops at the first match; try-with-resources closes the jar stream on every exit.
			if (className.equals(findName)) return true; 
		} 
		return false;
		}
	}
}
