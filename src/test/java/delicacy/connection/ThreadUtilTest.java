/*
 * Checks ThreadUtil's lookup of live threads by name, its thread listing on standard output, its
 * timestamped file names and fixed folder paths, and how it finds the web application folder. The
 * thread test starts threads that block on a latch, so they stay findable until the finally block
 * releases and joins them. System.out is swapped only around the listing call and is restored
 * before any assertion can fail.
 */
package delicacy.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThreadUtilTest {

	@Test
	void namedThreadsAreFoundAndListed() throws Exception {
		// One count releases every started thread at once; until then each one waits in await, so
		// every lookup sees all four.
		CountDownLatch stop = new CountDownLatch(1);
		List<Thread> started = new ArrayList<>();
		// The names mix numeric and non-numeric suffixes under two prefixes, so both the prefix
		// filter and the suffix filter are exercised.
		for (String name : new String[] { "t9pool-1", "t9pool-x", "t9job-12", "t9pool-2" }) {
			Thread t = new Thread(() -> {
				try {
					stop.await();
				} catch (InterruptedException e) {
				}
			}, name);
			t.start();
			started.add(t);
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			List<String> names = new ArrayList<>();
			ThreadUtil.getNamedThreads("t9pool", "t9job").forEach(t -> names.add(t.getName()));
			names.sort(null);
			// only names ending in "-<number>" count
			assertEquals(List.of("t9job-12", "t9pool-1", "t9pool-2"), names);
			assertTrue(ThreadUtil.getNamedThreads("t9none").isEmpty());
			assertTrue(ThreadUtil.isNamedThreadExist("t9pool-x"));
			// isNamedThreadExist matches a whole name: t9pool-x is found even though
			// getNamedThreads leaves it out, while the bare prefix finds nothing.
			assertFalse(ThreadUtil.isNamedThreadExist("t9pool"));

			System.setOut(new PrintStream(buf, true));
			ThreadUtil.outputAllThread();
		} finally {
			System.setOut(out);
			// The latch is released before joining so each thread can return from await; joining
			// first would block forever.
			stop.countDown();
			for (Thread t : started) {
				t.join();
			}
		}
		String listing = buf.toString();
		// The listing starts with the system group, indents each nested group by one more tab and
		// puts each thread one tab below its group.
		assertTrue(listing.startsWith("system\n"), listing);
		assertTrue(listing.contains("\n\tmain\n"), listing);
		assertTrue(listing.contains("\t\tThread Name = [t9pool-x], ID = [" + started.get(1).getId() + "]\n"), listing);
		// After join the thread has ended, so its name no longer matches a live thread.
		assertFalse(ThreadUtil.isNamedThreadExist("t9pool-x"));
	}

	@Test
	void fileNamesCarryTheMillisecondStamp() {
		long before = System.currentTimeMillis();
		String contract = ThreadUtil.getFormalContractFile("pdf");
		String image = ThreadUtil.getImageFile("png", "IC01");
		long after = System.currentTimeMillis();
		// The contract name is the millisecond clock plus the extension, so its numeric part must
		// fall between the clock readings taken around the call.
		assertTrue(contract.matches("\\d+\\.pdf"), contract);
		long stamp = Long.parseLong(contract.substring(0, contract.length() - 4));
		assertTrue(stamp >= before && stamp <= after, contract);
		assertTrue(image.matches("IC01\\d+\\.png"), image);
		assertEquals("/files/FormalContractFile", ThreadUtil.getFormalContractFilePath());
		assertEquals("/files/IC01/InfoCode", ThreadUtil.getInfoCodeFilePath("IC01"));
	}

	@Test
	void realPathOfAFolderWithASpace(@TempDir Path tmp) throws Exception {
		Path classes = Files.createDirectories(tmp.resolve("my app/WEB-INF/classes"));
		URL[] urls = { classes.toUri().toURL(), ThreadUtil.class.getProtectionDomain().getCodeSource().getLocation(),
				LogManager.class.getProtectionDomain().getCodeSource().getLocation() };
		// The platform parent sees no application classes, so ThreadUtil is defined anew by this
		// loader from its own code source, with log4j beside it and the empty classes folder
		// first.
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			// toUri encodes the space as %20, so the expected folder two levels above
			// WEB-INF/classes, with a plain space, shows that the returned path is decoded.
			assertEquals(tmp.resolve("my app").toString(), loader.loadClass(ThreadUtil.class.getName()).getMethod("getRealPath").invoke(null));
		}
	}
}
