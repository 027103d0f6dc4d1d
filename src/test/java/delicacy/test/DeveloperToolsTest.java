/*
 * Runs the developer tools over files in a temporary folder and checks what they rewrite, print or
 * skip: TestMain's HTML template and source rewrites, ModifyWorker's getSQLText replacement,
 * ClassFinder's jar search and Log4jModification. Helpers create files and jars together with
 * their parent folders, and capture standard output around a call, restoring System.out even when
 * the call throws. The folder walks are also given files under dot-folders and non-Java files, to
 * show that those are left alone.
 */
package delicacy.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeveloperToolsTest {

	@TempDir
	Path dir;

	/**
	 * Parent folders are created first, so a nested path such as src/a/One.java can be written in
	 * one call.
	 */
	private Path write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		Files.writeString(p, text);
		return p;
	}

	private interface Job {
		void run() throws Exception;
	}

	/**
	 * The capturing stream flushes automatically, so everything printed is already in the buffer
	 * once the job returns.
	 */
	private static String stdout(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	// main writes to the fixed path D:/docs/test001.html, which on Linux is a folder "D:" in the working folder
	@Test
	void testMainWritesTheContractTemplateInGbk() throws Exception {
		File drive = new File("D:");
		File docs = new File(drive, "docs");
		// Each folder is removed afterwards only if this test created it, so an existing D: folder
		// is left as it was found.
		boolean madeDrive = !drive.exists();
		boolean madeDocs = !docs.exists();
		docs.mkdirs();
		File out = new File(docs, "test001.html");
		try {
			TestMain.main(new String[0]);
			// The file is decoded as GBK; any other charset would garble the non-ASCII title.
			String html = new String(Files.readAllBytes(out.toPath()), Charset.forName("GBK"));
			assertTrue(html.startsWith("<head><meta http-equiv=Content-Type  content=\"text/html; charset=gb2312\" >"), html);
			assertTrue(html.contains("<font face=\"\u6977\u4f53\" >\u5408 \u4f5c \u534f \u8bae</font>"));
			for (String placeholder : new String[] { "\u7532\u65b9\uff1afirstParty", "strReplace", "totalAmount", "totalPreferentialAmount" }) {
				assertTrue(html.contains(placeholder), placeholder);
			}
			// The output ends with the platform line separator, not a bare newline.
			assertTrue(html.endsWith(System.lineSeparator()));
		} finally {
			out.delete();
			if (madeDocs) {
				docs.delete();
			}
			if (madeDrive) {
				drive.delete();
			}
		}
	}

	@Test
	void testMainRewritesAFolderOfJavaFiles() throws Exception {
		String one = "package a;\n"
				+ "import java.util.logging.Logger;\n"
				+ "// \u4e2d\u6587\n"
				+ "class One {\n"
				+ "\tprivate static final Logger LOG = java.util.logging.Logger.getLogger(One.class.getName());\n"
				+ "\tvoid f(String name, String other) {\n"
				+ "\t\tSC.debugger();\n"
				+ "\t\tString s = name.substring(1, 3);\n"
				+ "\t\tString t = other.substring(idx + 1, name.length() - 1) + name.substring(2);\n"
				+ "\t}\n"
				+ "}\n";
		Path p1 = write("src/a/One.java", one);
		Path p2 = write("src/b/Two.java", "import org.apache.log4j.Logger;\nclass Two { Logger l = Logger.getLogger(Two.class); }\n");
		Path hidden = write("src/.git/H.java", one);
		Path text = write("src/b/notes.txt", "SC.debugger(); s.substring(1, 2)\n");
		File root = dir.resolve("src").toFile();
		// The three passes run in order on the same tree. First, logger imports and getLogger
		// calls become log4j 2's LogManager. Then SC.debugger() lines are dropped. Finally,
		// two-argument substring calls become BaseHelpUtils.copyString with the target as the
		// first argument.
		TestMain.processFile(root);
		TestMain.removeDebugger(root);
		String log = stdout(() -> TestMain.replaceSubstring(root));
		// The one-argument name.substring(2) is kept, and so is the comment line with non-ASCII
		// text.
		assertEquals("package a;\n"
				+ "import org.apache.logging.log4j.LogManager;\n"
				+ "import org.apache.logging.log4j.Logger;\n"
				+ "// \u4e2d\u6587\n"
				+ "class One {\n"
				+ "\tprivate static final Logger LOG = LogManager.getLogger(One.class.getName());\n"
				+ "\tvoid f(String name, String other) {\n"
				+ "\t\tString s = BaseHelpUtils.copyString(name,1, 3);\n"
				+ "\t\tString t = BaseHelpUtils.copyString(other,idx + 1, name.length() - 1) + name.substring(2);\n"
				+ "\t}\n"
				+ "}\n", Files.readString(p1));
		assertEquals("import org.apache.logging.log4j.LogManager;\nimport org.apache.logging.log4j.Logger;\n"
				+ "class Two { Logger l = LogManager.getLogger(Two.class); }\n", Files.readString(p2));
		// A file under a dot-folder and a file not ending in .java both stay unchanged.
		assertEquals(one, Files.readString(hidden));
		assertEquals("SC.debugger(); s.substring(1, 2)\n", Files.readString(text));
		// replaceSubstring prints each changed line before and after the change.
		assertTrue(log.contains("Original : \t\tString s = name.substring(1, 3);\nNew One  : \t\tString s = BaseHelpUtils.copyString(name,1, 3);\n"), log);
	}

	@Test
	void modifyWorkerRewritesGetSqlTextOfQueries() throws Exception {
		Path q1 = write("src/q/Q1.java", "public class Q1 extends AbstractQuery {\n"
				+ "\tpublic String getSQLText() {\n\t\treturn \"select a \"\n\t\t\t+ \"from b\";\n\t}\n"
				+ "\tpublic int keep() { return 1; }\n}\n");
		Path q2 = write("src/q/Q2.java", "public class Q2 extends AbstractQuery {\n\tpublic String getSQLText() {\n\t\treturn \"select 1\";\n\t}\n}\n");
		// an inner block, and a closing brace on the line of the last statement
		Path q3 = write("src/q/Q3.java", "public class Q3 extends AbstractQuery {\n\tpublic String getSQLText() {\n\t\tif (all) {\n"
				+ "\t\t\treturn \"select a from b\";\n\t\t}\n\t\treturn \"select a from b where c = 1\"; }\n\tpublic int keep() { return 1; }\n}\n");
		String plainText = "public class Plain {\n\tpublic String getSQLText() {\n\t\treturn \"x\";\n\t}\n}\n";
		Path plain = write("src/q/Plain.java", plainText);
		// Only classes extending AbstractQuery change. Each getSQLText body, however it is laid
		// out, is replaced by a one-line getter of __SQLText followed by a blank line, and the
		// methods after it stay.
		ModifyWorker.processFile(dir.resolve("src").toFile());
		String getter = "\tpublic String getSQLText() { return __SQLText; }\n\n";
		assertEquals("public class Q1 extends AbstractQuery {\n" + getter + "\tpublic int keep() { return 1; }\n}\n", Files.readString(q1));
		assertEquals("public class Q2 extends AbstractQuery {\n" + getter + "}\n", Files.readString(q2));
		assertEquals("public class Q3 extends AbstractQuery {\n" + getter + "\tpublic int keep() { return 1; }\n}\n", Files.readString(q3));
		// Plain declares getSQLText too but extends nothing, so it is left as written.
		assertEquals(plainText, Files.readString(plain));
	}

	/**
	 * Each entry gets a single byte; names ending in a slash become directory entries.
	 */
	private Path jar(String name, String... entries) throws Exception {
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(p.toFile()))) {
			for (String e : entries) {
				jos.putNextEntry(new ZipEntry(e));
				jos.write(1);
				jos.closeEntry();
			}
		}
		return p;
	}

	@Test
	void classFinderPrintsTheJarsHoldingTheClass() throws Exception {
		Path with = jar("libs/sub/with.jar", "org/x/", "org/x/Wanted.class", "org/x/Other.class");
		Path without = jar("libs/without.jar", "org/x/Wanted.java", "org/x/WantedToo.class", "README");
		jar("libs/.cache/hidden.jar", "org/x/Wanted.class");
		Files.writeString(dir.resolve("libs/Wanted.class"), "not a jar");
		// Only with.jar holds org/x/Wanted.class. without.jar has the source and a class whose
		// name merely starts with Wanted, hidden.jar sits under a dot-folder, and the loose
		// Wanted.class is not a jar, so exactly one absolute path is printed.
		String out = stdout(() -> ClassFinder.processFile(dir.resolve("libs").toFile(), "org.x.Wanted"));
		assertEquals(with.toFile().getAbsolutePath() + System.lineSeparator(), out);
		// isJarIncludeClass maps the dotted class name to its .class entry path.
		assertTrue(ClassFinder.isJarIncludeClass(with.toFile(), "org.x.Other"));
		assertFalse(ClassFinder.isJarIncludeClass(without.toFile(), "org.x.Wanted"));
	}

	@Test
	void log4jModificationGoesBackToLog4j1() throws Exception {
		Path a = write("src/A.java", "package p;\n"
				+ "import org.apache.logging.log4j.LogManager;\n"
				+ "import org.apache.logging.log4j.Logger;\n"
				+ "class A { static final Logger LOG = LogManager.getLogger(A.class); }\n");
		String untouched = "package p;\nclass B { }\n";
		Path b = write("src/B.java", untouched);
		String out = stdout(() -> Log4jModification.processFile(dir.resolve("src").toFile()));
		// The LogManager import is dropped, the log4j 2 Logger import becomes log4j 1's, and
		// LogManager.getLogger becomes Logger.getLogger.
		assertEquals("package p;\n"
				+ "import org.apache.log4j.Logger;\n"
				+ "class A { static final Logger LOG = Logger.getLogger(A.class); }\n", Files.readString(a));
		assertEquals(untouched, Files.readString(b));
		// Only the changed file's path is printed; B has no logger, so it is neither rewritten nor
		// listed.
		assertEquals(a.toFile().getAbsolutePath() + System.lineSeparator(), out);
	}
}
