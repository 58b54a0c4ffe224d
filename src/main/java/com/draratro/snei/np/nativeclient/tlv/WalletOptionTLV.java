package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Holds two 4-byte flags read at fixed offsets after the 4-byte start.
 */
public class WalletOptionTLV extends TLV {

  public static final int FLAG_LENGTH = 4;

  private long autoDepositFlag = 0;

  private long commercePasswordFlag = 0;

  /**
   * Constructor.
   */
  public WalletOptionTLV() {
    // Defaults the tag to WALLET_OPTION_TLV. The other constructor lets the caller pick the tag.
    super(Tag.WALLET_OPTION_TLV);
  }

  /**
   * Constructor.
   *
   * @param tag
   *          the TLV type
   */
  public WalletOptionTLV(final Tag tag) {
    super(tag);
  }

  /**
   * Gets the auto deposit flag.
   *
   * @return the auto deposit flag
   */
  public long getAutoDepositFlag() {
    return autoDepositFlag;
  }

  /**
   * Gets the commerce password flag.
   *
   * @return the commerce password flag
   */
  public long getCommercePasswordFlag() {
    return commercePasswordFlag;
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
    // Both flags use FLAG_LENGTH: autoDepositFlag sits at bytes 4 to 7 and commercePasswordFlag at
    // bytes 8 to 11.
    this.autoDepositFlag = BinaryUtil.getUInt32(data, cur);
    cur += FLAG_LENGTH;
    this.commercePasswordFlag = BinaryUtil.getUInt32(data, cur);

    // The base class result is returned unchanged, and the bytes read here do not alter it.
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
    buf.append(indentStr).append("autoDepositFlag:     " + this.autoDepositFlag + "\n");
    buf.append(indentStr).append("commercePasswordFlag:" + this.commercePasswordFlag + "\n");

    return buf.toString();
  }
}
