/*
 * Static logging facade in which each level method forwards the category and the message unchanged
 * to the LogUtil method of the same name, while f chooses one of those methods from an integer
 * level.
 */
package tv.danmaku.cc.media.player.log;

public class CCLog {

    /**
     * Since f delegates to these same methods, a message logged through f ends up in the same
     * place as one logged by calling a level method directly.
     */
    public static void d(String cat, String logString) {
        LogUtil.d(cat, logString);
    }

    public static void t(String cat, String logString) {
        LogUtil.t(cat, logString);
    }

    public static void v(String cat, String logString) {
        LogUtil.v(cat, logString);
    }

    public static void w(String cat, String logString) {
        LogUtil.w(cat, logString);
    }

    public static void i(String cat, String logString) {
        LogUtil.i(cat, logString);
    }

    public static void e(String cat, String logString) {
        LogUtil.e(cat, logString);
    }

    // level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error, -1 time; anything else logs as debug
    public static void f(String cat, int level, String logString) {
        // The checks run in order and the final else catches every unlisted value, so no message
        // is dropped. For example, level 7 logs through d.
        if (level == 0) {
            v(cat, logString);
        } else if (level == 1) {
            d(cat, logString);
        } else if (level == 2) {
            i(cat, logString);
        } else if (level == 3) {
            w(cat, logString);
        } else if (level == 4) {
            e(cat, logString);
        } else if (level == -1) {
            t(cat, logString);
        } else {
            d(cat, logString);
        }
    }

}
