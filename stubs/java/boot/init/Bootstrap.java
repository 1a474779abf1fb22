// Stand-in for boot.init.Bootstrap (an outside start-up hook): nothing to start here.
package boot.init;

public class Bootstrap {
    public static void start() {
    }
}
