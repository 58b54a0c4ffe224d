package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Holds a wallet amount followed by a last-transaction timestamp, both read at fixed offsets after
 * the 4-byte start.
 */
public class WalletInfoTLV extends TLV {

  public static final int AMOUNT_LENGTH = 4;

  public static final int LAST_TRANSACTION_DATE_LENGTH = 8;

  private long amount = 0;

  private long lastTransactionDate = 0;

  /**
   * Constructor.
   */
  public WalletInfoTLV() {
    // Defaults the tag to WALLET_INFO_TLV. The other constructor lets the caller pick the tag.
    super(Tag.WALLET_INFO_TLV);
  }

  /**
   * Constructor.
   *
   * @param tag
   *          the TLV type
   */
  public WalletInfoTLV(final Tag tag) {
    super(tag);
  }

  /**
   * Gets the amount.
   *
   * @return the amount
   */
  public long getAmount() {
    return amount;
  }

  /**
   * Gets the last transaction date.
   *
   * @return the last transaction date
   */
  public long getLastTransactionDate() {
    return lastTransactionDate;
  }

  /**
   * Converts byte data to class members.
   *
   * @param data
   *          the byte buffer
   * @return the result of the base class pack
   * @throws NativeClientException
   *           the native client exception
   */
  @Override
  public int pack(final byte[] data) throws NativeClientException {
    int result = super.pack(data);
    // fields start at offset 4
    int cur = 4;
    // The amount occupies bytes 4 to 7 and the timestamp bytes 8 to 15, so pack reads up to byte
    // index 15.
    this.amount = BinaryUtil.getUInt32(data, cur);
    cur += AMOUNT_LENGTH;
    this.lastTransactionDate = BinaryUtil.getTimestamp(data, cur);

    return result;
  }

  /**
   * Converts data in object to printable string.
   *
   * @return readable data
   */
  @Override
  public String toTlvString(final int indent) {
    StringBuilder buf = super.toTlvHeaderString(indent);
    String indentStr = super.getIndentStr(indent);
    buf.append(indentStr).append("amount:              " + this.amount + "\n");
    // Printed as the raw number, unlike the Date-formatted timestamps elsewhere.
    buf.append(indentStr).append("lastTransactionDate: " + this.lastTransactionDate + "\n");

    return buf.toString();
  }
}
