package hr.taltalix.common.serialPort;

/**
 * Brzine serijskog porta u baudima (od 1200 do 115200). get vraca instancu za zadanu brzinu ili
 * null za nepodrzanu.
 */
public final class PortSpeed {

	private static final PortSpeed[] ALL = { new PortSpeed(1200), new PortSpeed(2400), new PortSpeed(4800),
			new PortSpeed(9600), new PortSpeed(19200), new PortSpeed(38400), new PortSpeed(57600), new PortSpeed(115200) };

	private final int speed;

	private PortSpeed(int speed) {
		this.speed = speed;
	}

	public int getSpeed() {
		return speed;
	}

	public static PortSpeed[] getAll() {
		return ALL.clone();
	}

	public static PortSpeed get(int speed) {
		for (PortSpeed portSpeed : ALL) {
			if (portSpeed.speed == speed) {
				return portSpeed;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return String.valueOf(speed);
	}
}
