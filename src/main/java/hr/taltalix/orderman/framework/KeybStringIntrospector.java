package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;

/**
 * Klasa koja vrši introspekciju nad: • keyb Instrukcijom koja sadrži
 * skeniranju - kod koji se dobiva pritiskanjem tipki • keyb string
 * Instrukcijom koja sadrži string - kod koji se dobiva skeniranjem
 */
public abstract class KeybStringIntrospector extends AbstractBasicIntrospector {

    protected ScancodeKeycodePair[] scancodeKeycodePairs;

    public int getMode() {
        return this.telegram.getInstructionData()[0];
    }

    @Override
    public void setTelegram(Telegram telegram) {
        OmanInstruction instr = telegram.getInstruction();
        if (!instr.equals(OmanInstruction.KEYB_STRING_INSTR) && !instr.equals(OmanInstruction.KEYB_INSTR)) {
            return;
        }
        super.setTelegram(telegram);
        processScancodeKeycodePairs();
        process();
    }

    private void processScancodeKeycodePairs() {
        int[] instData = telegram.getInstructionData();
        scancodeKeycodePairs = new ScancodeKeycodePair[(instData.length - 1) / 2];
        int k = -1;
        for (int i = 1; i + 1 < instData.length; i += 2) {
            scancodeKeycodePairs[++k] = new ScancodeKeycodePair(instData[i], instData[i + 1]);
        }
    }

    protected abstract void process();

    /**
     * Provjerava je li zadnji kod u telegramu Enter (13).
     */
    public boolean isEnterLast() {
        int[] instData = telegram.getInstructionData();
        return (instData[instData.length - 1] == 13);
    }

    protected class ScancodeKeycodePair {

        public final int scancode;
        public final int keycode;

        public ScancodeKeycodePair(int scancode, int keycode) {
            this.scancode = scancode;
            this.keycode = keycode;
        }
    }
}
