package hr.taltalix.orderman.framework;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Enumerates supported port speeds.
 *
 */
public class PortSpeed implements Comparable<PortSpeed> {
    /**
     * The constructor is private, so these four are the only instances, and get() returns them by
     * identity.
     */
    public static final PortSpeed PS_115200 = new PortSpeed(115200);
    public static final PortSpeed PS_57600 = new PortSpeed(57600);
    public static final PortSpeed PS_19200 = new PortSpeed(19200);
    public static final PortSpeed PS_9600 = new PortSpeed(9600);

    private int speed;

    /**
     * Instantiates a new port speed.
     *
     * @param speed the speed to set
     */
    private PortSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Returns the speed represented by this instance in bauds.
     */
    public int getSpeed() {
        return speed;
    }

    // orders from fastest to slowest
    public int compareTo(PortSpeed o) {
        // The subtraction cannot overflow at these sizes. Example: comparing 9600 with 115200
        // gives 105600, which is positive, so 9600 sorts after 115200.
        return o.speed - speed;
    }

    public String toString() {
        return String.valueOf(speed);
    }

    /**
     * Returns a set of all available port speeds.
     *
     * @return a port speed array
     */
    public static PortSpeed[] getAll() {
        // A new array is built on each call, so callers may modify it.
        return new PortSpeed[]{PS_115200, PS_57600, PS_19200, PS_9600};
    }

    /**
     * Returns the port speed with the given value in bauds.
     *
     * @return the matching port speed or null if none matches
     */
    public static PortSpeed get(int portSpeed) {
        for (PortSpeed tmp : getAll()) {
            if (tmp.speed == portSpeed) {
                return tmp;
            }
        }
        // A speed other than the four listed gives null.
        return null;
    }

    /**
     * Returns a list of all available port speeds slower than or of same
     * speed as the given parameter, sorted from fastest to slowest.
     *
     * @return a port speed linked list
     */
    public static List<PortSpeed> getFrom(PortSpeed minimum) {
        // A null minimum throws NullPointerException. Example: getFrom(PS_19200) returns [19200,
        // 9600].
        List<PortSpeed> speeds = new LinkedList<PortSpeed>();
        for (PortSpeed tmp : getAll()) {
            if (tmp.speed <= minimum.speed) {
                speeds.add(tmp);
            }
        }
        Collections.sort(speeds);
        return speeds;
    }
}
