/*
 * Callback that receives each completed frame from TelegramAssembler as an int array whose values
 * lie in 0 to 255.
 */
package hr.taltalix.orderman.driver;

import java.util.EventListener;

public interface TelegramAssemblerListener extends EventListener {
    void telegramAssembled(int[] integers);
}
