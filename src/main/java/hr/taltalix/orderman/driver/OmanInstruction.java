/*
 * Maps each instruction to its one-byte code, with lookups by code and by constant name, ignoring
 * case. Both lookups return null when nothing matches.
 */
package hr.taltalix.orderman.driver;

public enum OmanInstruction {
    ASCII_SCREEN_INSTR(0x10),
    KEYB_INSTR(0x20),
    KEYB_STRING_INSTR(0x21),
    TAG_DATA_INSTR(0x22),
    SCAN_DATA_INSTR(0x23),
    BLUETOOTH_INSTR(0x24),

    COM_DATA_INSTR(0x28),
    COM_STATUS_INSTR(0x29),
    COM_READY_INSTR(0x2A),
    COM_TIMEOUT_INSTR(0x2B),

    MACRO_DEFINE(0x2C),

    PROGRAM_KEY_INSTR(0x2D),

    /**
     * Because both constants share 0x30, findByHex(0x30) returns ORDERMAN_POWER_ON_INSTR, the
     * first one in declaration order.
     */
    ORDERMAN_POWER_ON_INSTR(0x30), //TERMINAL_POWER_ON_INSTR IS THE SAME!
    TERMINAL_POWER_ON_INSTR(0x30),

    RF_PRINTER_STATUS_INSTR(0x33),
    ORDERMAN_POWER_OFF_INSTR(0x34), //shutdown message


    ACK_INSTR(0x40),
    NAK_INSTR(0x41),

    HOST_LOGIN_INSTR(0x60),
    BOOT_REQ_INSTR(0x63),
    RESET_ORDERMAN_INSTR(0x65),

    ROUTER_CMD_INSTR(0x70),
    XMT_ROUTER_INSTR(0x71),

    BATCH_DATA_INSTR(0x8E),
    DATA_INSTR(0x8F),
    FAX_DATA_INSTR(0x90),
    OM_STATUS_INSTR(0x91),

    GET_VERSION_INSTR(0xF6),
    XMT_VERSION_INSTR(0xF7),

    XMT_MACRO_CHECKSUM_INSTR(0xFC);

    /**
     * The code that ChecksumCalculatorType0 packs into checksummed data and that findByHex
     * compares against.
     */
    public int hex;

    OmanInstruction(int hex) {
        this.hex = hex;
    }

    public static OmanInstruction findByHex(int b) {
        // Prints to standard output for four codes. 142 and 143 are BATCH_DATA_INSTR and
        // DATA_INSTR, while 209 and 233 match no constant, so for those the method returns null
        // after printing.
        if (b == 142 || b == 143 || b == 209 || b == 233)
            System.out.println("------------- NEW INSTRUCTION " + b);

        // Linear scan in declaration order, so the first constant with a matching code wins.
        for (int i = 0; i < OmanInstruction.values().length; i++) {
            if (OmanInstruction.values()[i].hex == b)
                return OmanInstruction.values()[i];
        }

        return null;
    }

    public static OmanInstruction findByName(String name) {
        for (int i = 0; i < OmanInstruction.values().length; i++) {
            if (OmanInstruction.values()[i].toString().equalsIgnoreCase(name))
                return OmanInstruction.values()[i];
        }

        return null;
    }
}
