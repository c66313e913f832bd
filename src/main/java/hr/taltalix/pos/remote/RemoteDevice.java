package hr.taltalix.pos.remote;

/**
 * POS server koji je moguć instalirati na neki uređaju koji je u mreži s uređajima na kojima se izvršava PosCashRegister
 * aplikacja.
 */
public interface RemoteDevice {
}
