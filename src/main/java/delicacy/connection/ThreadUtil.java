/*
 * Lists threads and thread groups by walking up from the current thread's group to the root and
 * enumerating from there. It also builds web-application paths and file names from the classpath
 * root location and DateUtil's time string. Thread lookups use arrays sized with a little slack
 * over the live counts.
 */
package delicacy.connection;

import delicacy.date.util.DateUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadUtil {
    private static final Logger LOGGER = LogManager.getLogger(ThreadUtil.class);

    /**
     * Climbs parent links until a group has no parent, which is the root of the whole thread group
     * tree.
     */
    public static ThreadGroup getTopGroup() {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        while (tg.getParent() != null) {
            tg = tg.getParent();
        }
        return tg;
    }

    /**
     * Appends one group per line, indented with one tab per level, and its own threads one tab
     * deeper. It then recurses into direct subgroups, one level further in.
     */
    public static void printThreadGroups(StringBuilder ss, ThreadGroup root, int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append("\t");
        }
        ss.append(String.format("%2$s%1$s\n", root.getName(), sb.toString()));

        // The active counts are only estimates, so ten extra slots are allowed; enumerate drops
        // any threads beyond the array length.
        Thread[] threads = new Thread[root.activeCount() + 10];
        int numThread = root.enumerate(threads, false);
        sb.append("\t");
        for (int i = 0; i < numThread; i++) {
            ss.append(String.format("%3$sThread Name = [%1$s], ID = [%2$d]\n", threads[i].getName(), threads[i].getId(), sb.toString()));
        }

        ThreadGroup[] tgs = new ThreadGroup[root.activeGroupCount() + 10];
        int numGroups = root.enumerate(tgs, false);
        for (int i = 0; i < numGroups; i++) {
            printThreadGroups(ss, tgs[i], level + 1);
        }

    }

    /**
     * A thread matches when its name starts with one of the given prefixes and the text after its
     * last '-' is all digits, e.g. prefix "pool" matches "pool-3". The break keeps a thread from
     * being added twice.
     */
    public static List<Thread> getNamedThreads(String... names) {
        List<Thread> result = new ArrayList();
        ThreadGroup root = getTopGroup();
        Thread[] threads = new Thread[root.activeCount() + 10];
        int numThreads = root.enumerate(threads);
        for (int i = 0; i < numThreads; i++) {
            for (String name : names) {
                if (threads[i].getName().startsWith(name)) {
                    int idx = threads[i].getName().lastIndexOf('-');
                    if (idx != -1) {
                        String poolNo = threads[i].getName().substring(idx + 1);
                        if (isNumeric(poolNo)) {
                            result.add(threads[i]);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * An empty string has no non-digit characters, so it counts as numeric and a name ending in
     * '-' still matches.
     */
    public static boolean isNumeric(String str) {
        int i = str.length();

        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Matches the whole name exactly, unlike getNamedThreads, which matches prefixes.
     */
    public static boolean isNamedThreadExist(String name) {
        ThreadGroup root = getTopGroup();
        Thread[] threads = new Thread[root.activeCount() + 10];
        int numThreads = root.enumerate(threads);
        for (int i = 0; i < numThreads; i++) {
            if (threads[i].getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void printAllThread() {
        try {
            StringBuilder ss = new StringBuilder();
            printThreadGroups(ss, getTopGroup(), 0);
            LOGGER.info(ss.toString());
        } catch (Exception ex) {
            LOGGER.info(ex.getMessage());
        }
    }

    public static void outputAllThread() {
        try {
            StringBuilder ss = new StringBuilder();
            printThreadGroups(ss, getTopGroup(), 0);
            System.out.println(ss.toString());
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
    /**
     * Takes the URI path of the classpath root and cuts it at "/WEB-INF", e.g.
     * "/app/WEB-INF/classes/" gives "/app"; outside a web layout the full path is returned.
     */
    public static String getRealPath() {
        String current = URI.create(ThreadUtil.class.getResource("/").toString()).getPath();
        int idx = current.indexOf("/WEB-INF");
        if (idx == -1) {
            return current;
        }
        return current.substring(0, idx);
    }

    public static String getRootCLassPath() {
        return getRealPath() + "/WEB-INF/classes";
    }

    public static String getRootLibPath() {
        return getRealPath() + "/WEB-INF/lib";
    }
    
    public static String getFilePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getRealPath());
        sb.append("/");
        sb.append(getFormalContractFilePath());
        return sb.toString();
    }

    public static String getFormalContractFilePath() {
        StringBuilder sb = new StringBuilder();
        sb.append("/files");
        sb.append("/FormalContractFile");
        return sb.toString();
    }

    /**
     * The name is DateUtil's string for the current time, then "." and the given type.
     */
    public static String getFormalContractFile(String fileType) {
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtil.getJavaScriptString(new Date())).append(".").append(fileType);
        return sb.toString();
    }

    public static String getQuotationNameFilePath(String infoCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(ThreadUtil.getRealPath());
        sb.append("/");
        sb.append(getInfoCodeFilePath(infoCode));
        return sb.toString();
    }

    public static String getInfoCodeFilePath(String infoCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("/files").append("/").append(infoCode);
        sb.append("/InfoCode");
        return sb.toString();
    }

    /**
     * Prefixes the time-based name with infoCode, so files for different codes created at the same
     * moment get different names.
     */
    public static String getImageFile(String fileType, String infoCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(infoCode);
        sb.append(DateUtil.getJavaScriptString(new Date())).append(".").append(fileType);
        return sb.toString();
    }

}
