package hr.taltalix.pos.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * QR codes of fiscal receipts (e.g. the Austrian signature QR code) as PNG pictures.
 */
public final class QRCodeGenerator {

	private QRCodeGenerator() {
	}

	/**
	 * The text's QR code as a PNG picture of the given size in pixels (UTF-8, quiet zone of one
	 * module).
	 */
	public static byte[] generateQRCodeBytes(String text, int width, int height) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			MatrixToImageWriter.writeToStream(matrix, "PNG", png);
			return png.toByteArray();
		} catch (WriterException | IOException e) {
			throw new IllegalStateException("QR kod nije moguce izraditi: " + e.getMessage(), e);
		}
	}
}
