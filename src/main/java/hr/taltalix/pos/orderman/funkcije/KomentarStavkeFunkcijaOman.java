/*
 * Attaches a comment to a bill item from the second inherited argument, as a PNG image when the
 * server-wide graphic input flag is on, otherwise as text.
 */
package hr.taltalix.pos.orderman.funkcije;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.model.KomentarStavkeFunkcija;
import hr.taltalix.pos.model.RacuniController;
import hr.taltalix.pos.orderman.OrdermanApplicationServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class KomentarStavkeFunkcijaOman extends KomentarStavkeFunkcija{
    public KomentarStavkeFunkcijaOman(String name) {
        super(name);
    }

    public void execute(RacuniController controller) throws UserException {
        if(OrdermanApplicationServer.isUseGrafickiUnosPoruke()){
            komentar(imageByteArray(), controller);
        }else if(null != getText()){
            komentar(getText(), controller);
        }
    }

    private String getText(){
        // A null second argument yields null; otherwise the text goes through
        // UtilitiesText.truncate with a limit of 200.
        if(null == arguments[1]) return null;

        return UtilitiesText.truncate((String)arguments[1], 200);
    }

    private byte[] imageByteArray(){
        // In graphic mode argument 1 must be a BufferedImage; an IOException while encoding is
        // rethrown unchecked.
        BufferedImage bufferedImage = (BufferedImage)arguments[1];

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufferedImage, "png", byteArrayOutputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return byteArrayOutputStream.toByteArray();
    }
}
