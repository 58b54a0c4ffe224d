package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

/**
 * Order item TLV
 *
 */
public class OrderItemTLV extends TLV {

    /**
     * skuId length
     */
    private static final int SKU_ID_LENGTH = 57;
    /**
     * skuId
     */
    private String skuID = null;
    /**
     * orderId
     */
    private long orderId = 0;
    /**
     * orderItemId
     */
    private long orderItemId = 0;
    /**
     * total
     */
    private long total = 0;
    /**
     * subtotal
     */
    private long subtotal = 0;
    /**
     * tax
     */
    private long tax = 0;
    /**
     * productType
     */
    private long productType = 0;
    /**
     * fulfillmentStatus
     */
    private long fulfillmentStatus = 0;
    /**
     * skuDescription
     */
    private StringTLV skuDescription = null;
    /**
     * service provider
     */
    private StringTLV serviceProvider = null;
    /**
     * order item video sub info
     */
    private OrderItemVideoSubInfoTLV orderItemVideoSubInfo = null;
    /**
     * order item comic sub info
     */
    private OrderItemComicSubInfoTLV orderItemComicSubInfo = null;
    /**
     * product name
     */
    private StringTLV productName = null;
    /**
     * sku name
     */
    private StringTLV skuName = null;

    /**
     * Constructor with default TLV tag
     */
    public OrderItemTLV() {
        super(Tag.ORDER_ITEM_TLV);
    }

    /**
     * Constructor with specific TLV tag
     *
     * @param tag
     *            TLV tag
     */
    public OrderItemTLV(Tag tag) {
        super(tag);
    }

    /**
     * fulfillment Status
     */
    public long getFulfillmentStatus() {
        return fulfillmentStatus;
    }

    /**
     * get order id
     *
     * @return order id
     */
    public long getOrderId() {
        return orderId;
    }

    /**
     * order Item comic sub info TLV
     *
     * @return order comic sub info TLV
     */
    public OrderItemComicSubInfoTLV getOrderItemComicSubInfo() {
        return orderItemComicSubInfo;
    }

    /**
     * get order item id
     *
     * @return order item id
     */
    public long getOrderItemId() {
        return orderItemId;
    }

    /**
     * order Item video sub info TLV
     *
     * @return order Item video sub info TLV
     */
    public OrderItemVideoSubInfoTLV getOrderItemVideoSubInfo() {
        return orderItemVideoSubInfo;
    }

    /**
     * product name
     */
    public StringTLV getProductName() {
        return productName;
    }

    /**
     * product type
     *
     */
    public long getProductType() {
        return productType;
    }

    /**
     * get Service Provider
     *
     * @return service Provider TLV
     */
    public StringTLV getServiceProvider() {
        return serviceProvider;
    }

    /**
     * SKU description TLV
     *
     * @return SKU description
     */
    public StringTLV getSkuDescription() {
        return skuDescription;
    }

    /**
     * get skuID
     *
     * @return skuId string
     */
    public String getSkuID() {
        return skuID;
    }

    /**
     * sku name, return string tlv
     *
     */
    public StringTLV getSkuName() {
        return skuName;
    }

    /**
     * get sub total
     *
     * @return subtotal price
     */
    public long getSubtotal() {
        return subtotal;
    }

    /**
     * tax
     *
     */
    public long getTax() {
        return tax;
    }

    /**
     * get total
     *
     * @return total price
     */
    public long getTotal() {
        return total;
    }

    /**
     * unpack
     * 
     * @see com.draratro.snei.np.nativeclient.tlv.TLV#pack(byte[])
     * @return value returned by TLV#pack
     * @throws NativeClientException
     *             if something happened
     */
    @Override
    public int pack(byte[] bytes) throws NativeClientException {
        // Decodes a fixed block and then nested TLVs. Each read moves index forward by the width
        // of the field just read, so adding or reordering a read shifts every later offset.
        int result = super.pack(bytes);
        int length;

        // fields follow the TLV header
        int index = 4;

        // The 4-byte header comes first, so skuID covers bytes 4 to 60. orderId starts at 61,
        // orderItemId at 69, total at 77, subtotal at 81 and tax at 85, which leaves the cursor at
        // 89.
        skuID = super.createString(bytes, index, SKU_ID_LENGTH);
        index += SKU_ID_LENGTH;
        // length is the 4-byte step. The two 64-bit ids advance by length + length, which is 8
        // bytes.
        length = 4;
        orderId = BinaryUtil.getLong64(bytes, index);
        index += length + length;
        orderItemId = BinaryUtil.getLong64(bytes, index);

        index += length + length;
        // total, subtotal and tax are read as signed 32-bit values, so they can be negative even
        // though the fields are long.
        total = BinaryUtil.getSignedInt32(bytes, index);
        index += length;
        subtotal = BinaryUtil.getSignedInt32(bytes, index);
        index += length;
        tax = BinaryUtil.getSignedInt32(bytes, index);

        index += length;// 89

        // productType is read only from protocol version 3 and fulfillmentStatus only from 15. A
        // field that is not read consumes no bytes and keeps 0. With both present the nested TLVs
        // begin at 97; with only productType they begin at 93.
        if (super.isSupportedVersion(3)) {
            // This is read as unsigned into a long, so values above 2^31 - 1 stay positive.
            productType = BinaryUtil.getUInt32(bytes, index);
            index += length;
        }

        if (super.isSupportedVersion(15)) {
            fulfillmentStatus = BinaryUtil.getUInt32(bytes, index);
            index += length;
        }
        // wrap cursor with index
        TLVParser parser = new TLVParser(bytes, index, super.protocolVersion);

        // The parser walks the nested TLVs from index onward, so these calls must follow wire
        // order. getInstance is used for members that must be present. The video and comic sub
        // infos go through getOptionalInstance and stay null when absent.
        skuDescription = (StringTLV) parser
                .getInstance(Tag.SKU_DESCRIPTION_TLV);

        // Below version 3 none of these nested members are read, and they remain null.
        if (super.isSupportedVersion(3)) {
            this.orderItemVideoSubInfo = (OrderItemVideoSubInfoTLV) parser
                    .getOptionalInstance(Tag.ORDER_ITEM_VIDEO_SUB_INFO_TLV);
            this.orderItemComicSubInfo = (OrderItemComicSubInfoTLV) parser
                    .getOptionalInstance(Tag.ORDER_ITEM_COMIC_SUB_INFO_TLV);
            productName = (StringTLV) parser
                    .getInstance(Tag.PRODUCT_NAME_TLV);
            skuName = (StringTLV) parser.getInstance(Tag.SKU_NAME_TLV);
            serviceProvider = (StringTLV) parser.getInstance(Tag.SP_NAME_TLV);
        }

        return result;
    }

    /**
     * String representation of OrderItemTLV
     *
     * @return String representation of OrderItemTLV
     */
    @Override
    public String toTlvString(final int level) {
        StringBuilder sb = super.toTlvHeaderString(level);
        String indent = super.getIndentStr(level);
        int l = level + 1;

        sb.append(indent).append(
                "skuId:           "
                        + skuID + "\n");
        sb.append(indent).append(
                "orderId:         "
                        + orderId + "\n");
        sb.append(indent).append(
                "orderItemId:     "
                        + orderItemId + "\n");
        sb.append(indent).append(
                "total:           "
                        + total + "\n");
        sb.append(indent).append(
                "subtotal:        "
                        + subtotal + "\n");
        sb.append(indent).append(
                "tax:             "
                        + tax + "\n");
        sb.append(indent).append(
                "productType:             "
                        + productType + "\n");
        // fulfillmentStatus is printed only under the same version condition that lets pack read
        // it.
        if (super.isSupportedVersion(15)) {
            sb.append(indent).append(
                    "fulfillmentStatus:\t\t\t\t" + 
                            fulfillmentStatus + "\n");
        }
        sb.append(indent).append(
                "skuDescription:  " + skuDescription.toTlvString(l)
                        + "\n");
        sb.append(indent).append(
                "serviceProvider: " + serviceProvider.toTlvString(l)
                        + "\n");

        if (super.isSupportedVersion(3)) {

            if (orderItemVideoSubInfo != null) {
                // Each sub info that is present raises the level by one. As a result, productName
                // and skuName are indented one or two levels deeper than skuDescription.
                l++;
                sb.append(indent).append(
                        "orderItemSubInfo:    "
                                + orderItemVideoSubInfo.toTlvString(l)
                                + "\n");
            }
            if (orderItemComicSubInfo != null) {
                l++;
                sb.append(indent).append(
                        "orderItemSubInfo:    "
                                + orderItemComicSubInfo.toTlvString(l)
                                + "\n");
            }
            sb.append(indent).append(
                    "productName:  " + productName.toTlvString(l)
                            + "\n");
            sb.append(indent).append(
                    "skuName:  " + skuName.toTlvString(l)
                            + "\n");
        }

        return sb.toString();
    }

}
