/*
 * Decodes the bytes of "lala" as UTF-8 one character at a time and prints the rebuilt string.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class StringInputStreamTest {

    public static void main(String[] args) throws IOException {
        InputStreamReader streamReader = new InputStreamReader(new ByteArrayInputStream("lala".getBytes()), "UTF-8");
        char[] cbuf = new char[1];
        StringBuilder stringBuilder = new StringBuilder();
        // read returns -1 at the end of the stream. With a one-character buffer each other call
        // fills exactly cbuf[0], which is then appended.
        while (streamReader.read(cbuf) > -1) {
            stringBuilder.append(cbuf[0]);
        }
        System.out.println(stringBuilder.toString());
    }

}
