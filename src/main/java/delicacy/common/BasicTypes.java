/*
 * Packs primitive values, dates and strings into fixed-width byte fields and reads them back, and
 * also holds numeric type codes and the byte width of each fixed-size type. The integer routines
 * write the lowest byte first and read by walking from the highest index down, shifting the result
 * left by eight at each step. Floats and doubles go through the int and long routines as their
 * IEEE bit patterns, and dates as epoch milliseconds. Readers return zero when too few bytes
 * remain; writers check no bounds, so a short buffer throws ArrayIndexOutOfBoundsException.
 */
package delicacy.common;

import java.util.Date;

public class BasicTypes {

    public static final short BYTE_TYPE			= 0 	;
    public static final short SHORT_TYPE		= 1 	;
    public static final short INTEGER_TYPE		= 2 	;
    public static final short LONG_TYPE			= 3 	;
    public static final short DATE_TYPE			= 4 	;
    public static final short FLOAT_TYPE		= 5 	;
    public static final short DOUBLE_TYPE		= 6 	;
    public static final short STRING_TYPE		= 9 	;
    public static final short BOOLEAN_TYPE	    = 10 	;
    public static final short LIST_TYPE	        = 11 	;
    public static final short ARRAY_TYPE	    = 12 	;
    public static final short NUMBER_TYPE	    = 13 	;

    /**
     * Widths in bytes of the fixed-size fields the save methods write; DATE_LENGTH matches the
     * eight-byte millisecond value.
     */
    public static final short BYTE_LENGTH		= 1 	;
    public static final short SHORT_LENGTH		= 2 	;
    public static final short INTEGER_LENGTH	= 4 	;
    public static final short LONG_LENGTH		= 8 	;
    public static final short DATE_LENGTH		= 8 	;
    public static final short FLOAT_LENGTH		= 4 	;
    public static final short DOUBLE_LENGTH		= 8 	;

    /**
     * Each mask keeps only the low eight bits; MASK_8 is the int literal 0xFF widened to long. A
     * byte is sign-extended when widened, so without the mask 0x80 would become -128 and its set
     * high bits would spoil the bytes already shifted in.
     */
    public static final short  MASK_2 = 0x0FF;
    public static final int MASK_4 = 0x000000FF;
    public static final long MASK_8 = 0x000000FF;

    // Multi-byte values are stored little-endian (lowest byte first).
    public static short convertBytesToShort(byte[] barr) {
        // Returns 0 instead of throwing when fewer than two bytes are given; only the first two
        // bytes are read.
        if(barr.length < 2)
            return (short)0;
        short res = 0;
        // For {0x34, 0x12} the first pass takes 0x12, the second shifts it to 0x1200 and ORs in
        // 0x34, giving 0x1234.
        for(int i=1;i>=0;i--) {
            res = (short) (res << 8);
            short ss = barr[i];
            ss = (short) (ss & MASK_2);
                res = (short) (res | ss);
        }
        return res;
    }
    public static short convertBytesToShort(byte[] barr,int offset) {
        // Reads the two bytes starting at offset and returns 0 when fewer than two remain after
        // it.
        if(barr.length-offset < 2)
            return (short)0;
        short res = 0;
        for(int i=1;i>=0;i--) {
            res = (short) (res << 8);
            short ss = barr[i+offset];
            ss = (short) (ss & MASK_2);
                res = (short) (res | ss);
        }
        return res;
    }
    public static byte[] convertShortToBytes(short s) {
        byte[] res = new byte[2];
        // Keeps the low byte, then shifts right; 0x1234 gives {0x34, 0x12}. The arithmetic shift
        // copies the sign bit, but only the low byte of each step is stored.
        for(int i=0;i<2;i++) {
            res[i] = (byte) (s & MASK_2);
            s = (short) (s >> 8);
        }
        return res;
    }
    public static void saveShortToBuffer(short s,byte[] buff,int offset) {
        for(int i=0;i<2;i++) {
            buff[i+offset] = (byte) (s & MASK_2);
            s = (short) (s >> 8);
        }
    }

    public static int convertBytesToInt(byte[] barr) {
        if(barr.length < 4)
            return 0;
        int res = 0;
        for(int i=3;i>=0;i--) {
            res = res << 8;
            int ss = barr[i];
            ss = (ss & MASK_4);
                res = res | ss;
        }
        return res;
    }
    public static int convertBytesToInt(byte[] barr,int offset) {
        if(barr.length-offset < 4)
            return 0;
        int res = 0;
        for(int i=3;i>=0;i--) {
            res = res << 8;
            int ss = barr[i+offset];
            ss = (ss & MASK_4);
            res = res | ss;
        }
        return res;
    }
    public static byte[] convertIntToBytes(int s) {
        byte[] res = new byte[4];
        for(int i=0;i<4;i++) {
            res[i] = (byte) (s & MASK_4);
            s = s >> 8;
        }
        return res;
    }
    public static void saveIntToBuffer(int s,byte[] buff,int offset) {
        for(int i=0;i<4;i++) {
            buff[i+offset] = (byte) (s & MASK_4);
            s = s >> 8;
        }
    }

    public static long convertBytesToLong(byte[] barr) {
        if(barr.length < 8)
            return 0L;
        long res = 0L;
        // The same scheme over eight bytes, which the double and date readers build on.
        for(int i=7;i>=0;i--) {
            res = res << 8;
            long ss = barr[i];
            ss = (ss & MASK_8);
                res = res | ss;
        }
        return res;
    }
    public static long convertBytesToLong(byte[] barr,int offset) {
        if(barr.length-offset < 8)
            return 0L;
        long res = 0L;
        for(int i=7;i>=0;i--) {
            res = res << 8;
            long ss = barr[i+offset];
            ss = (ss & MASK_8);
                res = res | ss;
        }
        return res;
    }
    public static byte[] convertLongToBytes(long s) {
        byte[] res = new byte[8];
        for(int i=0;i<8;i++) {
            res[i] = (byte) (s & MASK_8);
            s = s >> 8;
        }
        return res;
    }
    public static void saveLongToBuffer(long s,byte[] buff,int offset) {
        for(int i=0;i<8;i++) {
            buff[i+offset] = (byte) (s & MASK_8);
            s = s >> 8;
        }
    }

    public static double convertBytesToDouble(byte[] barr) {
        // The eight bytes are taken as the raw bits of a double, with no numeric conversion.
        long ll = convertBytesToLong(barr);
        return Double.longBitsToDouble(ll);
    }
    public static double convertBytesToDouble(byte[] barr,int offset) {
        long ll = convertBytesToLong(barr,offset);
        return Double.longBitsToDouble(ll);
    }
    public static byte[] convertDoubleToBytes(double s) {
        long ll = Double.doubleToLongBits(s);
        return convertLongToBytes(ll);
    }
    public static void saveDoubleToBuffer(double s,byte[] buff,int offset) {
        long ll = Double.doubleToLongBits(s);
        saveLongToBuffer(ll,buff,offset);
    }

    // A stored time of 0 stands for a null date.
    public static Date convertBytesToDate(byte[] barr) {
        long ll = convertBytesToLong(barr);
        // Since zero is kept for null, a Date at the epoch itself also reads back as null.
        if(ll == 0) return null;
        return new Date(ll);
    }
    public static Date convertBytesToDate(byte[] barr,int offset) {
        long ll = convertBytesToLong(barr,offset);
        if(ll == 0) return null;
        return new Date(ll);
    }
    public static byte[] convertDateToBytes(Date s) {
        long ll = 0;
        // A null date is written as zero, which the readers turn back into null.
        if(s != null)
            ll = s.getTime();
        return convertLongToBytes(ll);
    }
    public static void saveDateToBuffer(Date s,byte[] buff,int offset) {
        long ll = 0;
        if(s != null)
            ll = s.getTime();
        saveLongToBuffer(ll,buff,offset);
    }

    public static float convertBytesToFloat(byte[] barr) {
        int ll = convertBytesToInt(barr);
        return Float.intBitsToFloat(ll);
    }
    public static float convertBytesToFloat(byte[] barr,int offset) {
        int ll = convertBytesToInt(barr,offset);
        return Float.intBitsToFloat(ll);
    }
    public static byte[] convertFloatToBytes(float s) {
        int ll = Float.floatToIntBits(s);
        return convertIntToBytes(ll);
    }
    public static void saveFloatToBuffer(float s,byte[] buff,int offset) {
        int ll = Float.floatToIntBits(s);
        saveIntToBuffer(ll,buff,offset);
    }

    public static String convertBytesToString(byte[] barr) {
        // Decodes with the platform default charset, as convertStringToBytes encodes, so both
        // sides depend on the same default.
        return new String(barr);
    }
    public static String convertBytesToString(byte[] barr,int offset,int length) {
        // Copies exactly length bytes from offset and trims, which removes the space padding
        // saveStringToBuffer writes, along with any leading spaces or control characters.
        byte[] arr = new byte[length];
        for(int i=0;i<length;i++)
            arr[i] = barr[i+offset];
        return (new String(arr)).trim();
    }
    public static byte[] convertStringToBytes(String s) {
        return s.getBytes();
    }
    // Writes at most length bytes and pads the rest of the field with spaces.
    public static void saveStringToBuffer(String s,byte[] buff,int offset,int length) {
        int len;
        byte[] arr = null;
        if(s == null)
            len = 0;
        else {
            arr = s.getBytes();
            // The limit counts encoded bytes, not characters, so a longer string is cut at length
            // bytes; a null string writes only padding.
            len = arr.length > length ? length : arr.length;
        }

        for(int i=0;i<len;i++)
            buff[i+offset] = arr[i];
        byte space = 0x20;
        for(int i=len;i<length;i++)
            buff[i+offset] = space;
    }

    public static String getTypeName(int dataType) {
        switch (dataType) {
            case BYTE_TYPE: return "Byte";
            case SHORT_TYPE: return "Short";
            case INTEGER_TYPE: return "Integer";
            case LONG_TYPE: return "Long";
            case DATE_TYPE: return "Date";
            case FLOAT_TYPE: return "Float";
            case DOUBLE_TYPE: return "Double";
            case BOOLEAN_TYPE: return "Boolean";
            case LIST_TYPE: return "List";
            case ARRAY_TYPE: return "Array";
            case NUMBER_TYPE: return "Number";
            // STRING_TYPE, code 9, has no case of its own and reaches the default like any unknown
            // code.
            default: return "String";
        }
    }

}
