/*
 * Formats an integer amount, scaled by 10 to the decimal position, as a currency string. It uses
 * the thousand separator, decimal letter, symbol, symbol position and spacing from a
 * CurrencyInfoTLV. Returns null when the TLV is null, when its thousand separator is not exactly
 * one character, or when no format symbols are available.
 */
package com.draratro.snei.vu.common;

import com.draratro.snei.np.nativeclient.tlv.CurrencyInfoTLV;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class CurrencyTranslator {

    /**
     * Groups the whole part in threes; its grouping character is replaced by the TLV separator
     * before formatting.
     */
    private static final String THOUSAND_FORMAT = "#,###";
    /**
     * Symbol position type (Pre-symbol).
     */
    private static final int SYM_POS_PRE = 0;
    /**
     * Symbol with space type (Need space).
     */
    private static final int SYM_SPC_NEED = 1;

    /**
     * exponential.
     */
    private static long pow(int b, int n) {
        long ret = 1;

        // A zero or negative exponent returns 1, so the amount is then not divided.
        if (n > 0) {
            for (int i = 0; i < n; i++) {
                ret *= b;
            }
        }

        return ret;
    }

    private static final int POS_CALC_BASE = 10;

    private CurrencyTranslator() {
    }

    /**
     * @param value value Integer value as currency
     * @param currencyInfo content of currencyInfoTlv
     * @return string format money value (ex $1,234.56)
     */
    public static String translateValue(final int value, final CurrencyInfoTLV currencyInfo) {
        // Widens to long and uses the long overload.
        return translateValue((long) value, currencyInfo);
    }

    /**
     * @param value
     *            value long value as currency
     * @return string format money value (ex $1,234.56)
     */
    public static String translateValue(long value, final CurrencyInfoTLV currencyInfo) {
        String s;

        if (currencyInfo == null) {
            s = null;
        } else {
            String thousandSeparater = "";
            if (currencyInfo.getThousandSeparaterTLV() != null) {
                thousandSeparater = currencyInfo.getThousandSeparaterTLV().getValue();
            }

            // Check thousand separater.
            if (thousandSeparater.length() != 1) {
                SolsLog.e("SOLS", "CurrencyTranslator:Thousand Separater error=" + thousandSeparater);
                s = null;
            } else {
                String decimalLetter = "";
                if (currencyInfo.getDecimalLetterTLV() != null) {
                    decimalLetter = currencyInfo.getDecimalLetterTLV().getValue();
                }

                int decimalPos = currencyInfo.getDecimalPosition();

                long position = pow(POS_CALC_BASE, decimalPos);
                // For 123456 at decimal position 2, position is 100, the whole part is 1234 and
                // the remainder is 56. With separator ',' and decimal letter '.', this gives
                // "1,234.56".
                long valUpper = value / position;

                String valLower = "";
                if (decimalPos > 0) {
                    // Builds a pattern such as %02d, so the fraction keeps leading zeros and
                    // remainder 5 prints as "05". abs drops the sign the remainder takes from a
                    // negative value.
                    String lowerFormatter = String.format(Locale.US, "%%0%dd", decimalPos);
                    valLower = String.format(lowerFormatter, Math.abs(value % position));
                }

                DecimalFormat decFmt = new DecimalFormat(THOUSAND_FORMAT);
                DecimalFormatSymbols fmtSym = decFmt.getDecimalFormatSymbols();

                if (fmtSym == null) {
                    s = null;
                } else {
                    // Set thousand separater.
                    fmtSym.setGroupingSeparator(thousandSeparater.charAt(0));
                    decFmt.setDecimalFormatSymbols(fmtSym);

                    String formatted = decFmt.format(valUpper);
                    // Division truncates toward zero, so -5 at position 2 gives whole part 0,
                    // which formats without a sign; the minus is added here to get "-0.05". For
                    // -123456 the whole part -1234 already carries the sign.
                    if (value < 0 && valUpper == 0) {
                        formatted = fmtSym.getMinusSign() + formatted;
                    }

                    // An absent decimal letter TLV leaves an empty letter, so the fraction digits
                    // follow the whole part directly.
                    if (decimalPos != 0) {
                        formatted += decimalLetter + valLower;
                    }

                    String withSpace;
                    if (currencyInfo.getSymbolWithSpace() == SYM_SPC_NEED) {
                        // Need space mode.
                        withSpace = " ";
                    } else {
                        // No space mode.
                        withSpace = "";
                    }

                    // With symbol "$" and the space flag set, pre-symbol mode gives "$ 1,234.56",
                    // and any other position value gives "1,234.56 $".
                    if (currencyInfo.getSymbolPosition() == SYM_POS_PRE) {
                        // Pre-symbol mode.
                        s = currencyInfo.getSymbol() + withSpace + formatted;
                    } else {
                        // Post-symbol mode.
                        s = formatted + withSpace + currencyInfo.getSymbol();
                    }
                }
            }
        }

        return s;
    }
}
