/*
 * Static helpers that pack and unpack byte-sized values: little-endian ints from byte values, ints
 * from bit flags in either order, single-bit reads, and signed-byte to unsigned-int conversion.
 */
package hr.taltalix.orderman.common;

public final class ByteUtilities {

	private ByteUtilities() {
	}
	
	public static int assembleBytes(int... bytes) {		
		int val = 0;
		// Byte i lands at bit 8*i, so the first argument is least significant: (0x34, 0x12) gives
		// 0x1234.
		for (int i = 0; i < bytes.length; i++){			
			val = (int) (val + ((long) bytes[i] << (8 * i)));
		}
		return val;
	}
	
	public static int[] disassembleBytes(int val) {
		return new int[] {
			first(val),
			second(val),
			third(val),
			fourth(val)			
		};
	}
	
	private static int first(int val) {
		return 	val & 0xFF;
	}
	private static int second(int val) {
		return 	(val & 0xFF00)		/ 0x100;
	}
	private static int third(int val) {
		return 	(val & 0xFF0000) 	/ 0x10000;
	}
	private static int fourth(int val){
		return	(val & 0xFF000000)	/ 0x1000000;		
	}
	
	/**
	 * bits[0] is the most significant: (true, false, true) gives 5.
	 */
	public static int assembleBitsMostFirst(boolean... bits) {
		int exp = 0;
		int val = 0;
		for (int i = bits.length - 1; i >= 0 ; i--) {
			val = (int) (val + (bits[i] 
	               ? Math.pow(2, exp) 
			       : 0));
			exp++;
		}
		return val;
	}
	
	/**
	 * bits[0] is the least significant: (true, true, false) gives 3.
	 */
	public static int assembleBitsLeastFirst(boolean... bits) {
		int val = 0;
		for (int i = 0; i < bits.length; i++) {
			val = (int) (val + (bits[i] 
		       		? Math.pow(2, i)
		       		: 0));
		}
		return val;
	}
	
	public static boolean bit(int data, int bit) {
		if (bit > 7 || bit < 0) {
			throw new IllegalArgumentException("Invalid bit position, must be 0-7.");			
		}
		if (data > 255 || data < 0){
			throw new IllegalArgumentException("Invalid byte value, must be 0-255");
		}
			
		// Masks the chosen bit and shifts it down to 0 or 1; data 5, bit 2 gives 4 >> 2 = 1, so
		// true.
		return ((data & (int) Math.pow(2, bit)) >> bit) == 1;
	}
	
	public static int[] bytes2Ints(byte[] bytes) {
		int[] ints = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			// Masking undoes sign extension, so byte -1 becomes 255.
			ints[i] = bytes[i] & 0xFF;
		}
		return ints;
	}
	
	public static byte[] ints2Bytes(int[] ints) {
		byte[] bytes = new byte[ints.length];
		for (int i = 0; i < ints.length; i++) {
			// The cast keeps only the low eight bits, so 255 becomes -1.
			bytes[i] = (byte) ints[i];
		}
		return bytes;
	}
}
