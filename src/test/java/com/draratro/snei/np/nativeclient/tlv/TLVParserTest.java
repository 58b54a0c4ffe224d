/*
 * Builds TLV byte streams by hand and feeds them to TLVParser and to a single StringTLV to check
 * how they decode. The first test reads each kind of value at its nesting level, in an order
 * different from the buffer. The other tests expect a NativeClientException when a mandatory tag
 * is absent or when a length or count disagrees with the bytes present. The helpers write every
 * element as a 2-byte tag, a 2-byte length and the value, all big-endian.
 */
package com.draratro.snei.np.nativeclient.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draratro.snei.np.nativeclient.NativeClientException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class TLVParserTest {

    /**
     * This version number is passed unchanged to every parser built in these tests.
     */
    private static final int VERSION = 16;

    /**
     * The length field is the total size of the concatenated parts. For example,
     * str(PRODUCT_ID_TLV, "P-1") yields the tag's two bytes, then 00 03, then the three value
     * bytes, seven bytes in all.
     */
    private static byte[] tlv(Tag tag, byte[]... parts) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            value.write(part, 0, part.length);
        }
        return concat(u16(tag.getCode()), u16(value.size()), value.toByteArray());
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Big-endian, keeping only the low 16 bits of the value; 42 becomes 00 2A.
     */
    private static byte[] u16(int v) {
        return new byte[] {(byte) (v >> 8), (byte) v};
    }

    /**
     * Big-endian, keeping only the low 32 bits; 4000000000 is 0xEE6B2800, so it becomes EE 6B 28
     * 00, a value above Integer.MAX_VALUE.
     */
    private static byte[] u32(long v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /**
     * The string is zero-padded to the given width; a string whose UTF-8 form is longer than the
     * width makes arraycopy throw.
     */
    private static byte[] fixed(String s, int width) {
        byte[] out = new byte[width];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, out, 0, b.length);
        return out;
    }

    private static byte[] str(Tag tag, String s) {
        return tlv(tag, s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] currency() {
        // A LIST value starts with the element tag's code and the element count, followed by the
        // elements themselves; here there are two top-up amounts.
        byte[] topups = tlv(Tag.LIST, u16(Tag.TOPUP_AMOUNT_TLV.getCode()), u16(2),
                tlv(Tag.TOPUP_AMOUNT_TLV, u32(500)), tlv(Tag.TOPUP_AMOUNT_TLV, u32(1000)));
        // The value is the currency code and symbol in 4-byte fields, a 2-byte decimal position,
        // five 4-byte numbers, then the top-up list and the two separator strings; the test reads
        // 15000 back as the maximum wallet balance.
        return tlv(Tag.CURRENCY_INFO_TLV, fixed("USD", 4), fixed("$", 4), u16(2), u32(100), u32(15000),
                u32(1), u32(0), u32(1), topups, str(Tag.THOUSAND_SEPARATER_TLV, ","),
                str(Tag.DECIMAL_LETTER_TLV, "."));
    }

    /** A response body: a RANGE of product ids, a LIST of currencies, a string and a number. */
    private static byte[] response() {
        // A RANGE value holds the element tag, the element count 2, then 10 and 42, which the test
        // reads back as the start position and the total count of results, followed by the
        // elements.
        byte[] range = tlv(Tag.RANGE, u16(Tag.PRODUCT_ID_TLV.getCode()), u16(2), u16(10), u16(42),
                str(Tag.PRODUCT_ID_TLV, "P-1"), str(Tag.PRODUCT_ID_TLV, "P-2"));
        byte[] list = tlv(Tag.LIST, u16(Tag.CURRENCY_INFO_TLV.getCode()), u16(1), currency());
        // a tag no client knows is skipped
        byte[] unknown = concat(u16(0x7FFF), u16(2), new byte[] {1, 2});
        // The sign-in string carries trailing NUL bytes that are read back without them, and the
        // sub-account number exercises an unsigned 32-bit read.
        return concat(range, unknown, list, str(Tag.SIGNIN_ID_TLV, "user@example\0\0"),
                tlv(Tag.SUB_ACCOUNT_TLV, u32(4000000000L)));
    }

    @Test
    public void readsEachKindAtItsLevelInAnyOrder() throws Exception {
        // Parsing starts at offset 0 of the whole response buffer.
        TLVParser parser = new TLVParser(response(), 0, VERSION);

        // The reads go in a different order from the buffer's, so lookups are by tag and not by
        // position.
        assertEquals(4000000000L, ((UInt32TLV) parser.getInstance(Tag.SUB_ACCOUNT_TLV)).getValue());
        assertEquals("user@example", ((StringTLV) parser.getInstance(Tag.SIGNIN_ID_TLV)).getValue());

        // With a second tag, the lookup picks the LIST whose elements carry that tag.
        ListTLV list = (ListTLV) parser.getInstance(Tag.LIST, Tag.CURRENCY_INFO_TLV);
        CurrencyInfoTLV currency = (CurrencyInfoTLV) list.getTlvList().get(0);
        assertEquals("USD", currency.getCurrencyCode());
        assertEquals("$", currency.getSymbol());
        assertEquals(2, currency.getDecimalPosition());
        assertEquals(15000, currency.getMaxWalletBalance());
        assertEquals(1, currency.getTaxColumnFlag());
        assertEquals(",", currency.getThousandSeparaterTLV().getValue());
        List<TLV> topups = currency.getTopupAmountList().getTlvList();
        // Top-ups are read back in buffer order, so index 1 is the second amount written, 1000.
        assertEquals(1000, ((UInt32TLV) topups.get(1)).getValue());

        RangeTLV range = (RangeTLV) parser.getInstance(Tag.RANGE);
        assertEquals(Tag.PRODUCT_ID_TLV, range.getInnerTag());
        assertEquals(10, range.getStartPosition());
        assertEquals(42, range.getTotalCountOfResult());
        assertEquals("P-2", ((StringTLV) range.getTlvList().get(1)).getValue());

        // The optional lookup returns null for a LIST of an element tag that is absent, where
        // getInstance would throw.
        assertNull(parser.getOptionalInstance(Tag.LIST, Tag.REWARD_INFO_TLV));
        // Only one LIST is found at the top level; the top-up LIST nested inside the currency is
        // not counted.
        assertEquals(1, parser.getInstances(Tag.LIST).size());
    }

    @Test
    public void missingMandatoryTagThrows() throws Exception {
        TLVParser parser = new TLVParser(response(), 0, VERSION);
        assertNull(parser.getOptionalInstance(Tag.ACCOUNT_INFO_TLV));
        try {
            parser.getInstance(Tag.ACCOUNT_INFO_TLV);
            fail();
        } catch (NativeClientException expected) {
            // The exception message names the missing tag, here ACCOUNT_INFO_TLV.
            assertTrue(expected.getMessage().contains("ACCOUNT_INFO_TLV"));
        }
        // a currency without its mandatory top-up list
        byte[] noTopups = tlv(Tag.CURRENCY_INFO_TLV, fixed("USD", 4), fixed("$", 4), u16(2), u32(1), u32(2),
                u32(1), u32(0), u32(1));
        try {
            // The constructor parses eagerly, so a currency lacking its nested mandatory LIST
            // fails at construction, not at lookup.
            new TLVParser(noTopups, 0, VERSION);
            fail();
        } catch (NativeClientException expected) {
            assertTrue(expected.getMessage().contains("LIST"));
        }
    }

    @Test
    public void lengthsThatDoNotMatchAreRefused() throws Exception {
        byte[] good = str(Tag.PRODUCT_ID_TLV, "P-1");
        // declared longer than the buffer
        byte[] overrun = good.clone();
        // Byte 3 is the low byte of the length field, so 00 03 becomes 00 09, which claims nine
        // value bytes where only three follow.
        overrun[3] = 9;
        try {
            new TLVParser(overrun, 0, VERSION);
            fail();
        } catch (NativeClientException expected) {
        }
        // a list whose count says more elements than it holds
        byte[] shortList = tlv(Tag.LIST, u16(Tag.PRODUCT_ID_TLV.getCode()), u16(2), good);
        try {
            new TLVParser(shortList, 0, VERSION);
            fail();
        } catch (NativeClientException expected) {
        }
        // a buffer packed directly whose length field disagrees with its size
        StringTLV direct = new StringTLV(Tag.PRODUCT_ID_TLV);
        try {
            // The header declares three value bytes, but the buffer carries four after it because
            // of the appended zero.
            direct.pack(concat(good, new byte[] {0}));
            fail();
        } catch (NativeClientException expected) {
        }
        // The same object still decodes a well-formed buffer after a refused pack.
        direct.pack(good);
        assertEquals("P-1", direct.getValue());
        assertSame(Tag.PRODUCT_ID_TLV, direct.getTag());
    }
}
