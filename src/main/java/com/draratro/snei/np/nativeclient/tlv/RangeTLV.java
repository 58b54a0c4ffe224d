/*
 * Decodes a list TLV whose body is an 8-byte header followed by child TLVs that all carry one
 * inner tag. The header holds the inner tag code, the element count, the start position and the
 * total count. pack takes the body length from the array size, reads the header, collects every
 * child with the inner tag, and throws if their number differs from the declared count. addTlv
 * lets elements be added by hand under the same single-tag rule.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

import java.util.ArrayList;
import java.util.List;

public class RangeTLV extends TLV {
	private Tag innerTag;
	private List<TLV> tlvList = null;
	/**
	 * Declared element count from the header. getCount reports the list size instead, which pack
	 * forces to equal this value.
	 */
	private int count = 0;// must get value from row binary
	private int start = 0;
	private int total = 0;

	public RangeTLV() {
		super(Tag.RANGE);
		this.tlvList = new ArrayList<TLV>();
	}

	public RangeTLV(Tag tag) {
		super(tag);
		this.tlvList = new ArrayList<TLV>();
	}

	/**
	 * Compares against innerTag, so setInnerTag must be called first; a child whose tag differs
	 * raises ERR_TAG_MISS_MATCH.
	 */
	public void addTlv(TLV tlv) throws NativeClientException {
		if(tlv.getTag() != this.innerTag) {
			throw new NativeClientException("ERR_TAG_MISS_MATCH" + ":" + tlv.getTag() + ":" + this.innerTag);
		}
		this.tlvList.add(tlv);
	}

	@Override
	protected int checkTagAndLength(byte[] bytes) throws NativeClientException {
		if(bytes == null) {
			throw new NativeClientException("ERR_BYTE_ARRAY_IS_NULL");
		}

		// 4-byte tag/length header
		if(bytes.length < 4) {
			throw new NativeClientException("ERR_BYTE_ARRAY_IS_TOO_SHORT");
		}
		// The body length is whatever follows the 4-byte header, not a length read from the bytes;
		// for example, a 20-byte array gives 16.
		int len = bytes.length - 4;
		Tag t = Tag.getTag(bytes);
		if(t != this.tag) {
			throw new NativeClientException("ERR_TAG_MISMATCH");
		}
		return len;
	}

	public int getCount() {
		return getCountOfElements();
	}

	public int getCountOfElements() {
		return this.tlvList.size();
	}

	public int getElementTagId() {
		return this.innerTag.getCode();
	}

	public Tag getInnerTag() {
		return this.innerTag;
	}

	public int getStart() {
		return getStartPosition();
	}

	public int getStartPosition() {
		return this.start;
	}

	public List<TLV> getTlvList() {
		return this.tlvList;
	}

	public int getTotal() {
		return getTotalCountOfResult();
	}

	public int getTotalCountOfResult() {
		return this.total;
	}

	@Override
	public int pack(byte[] bytes) throws NativeClientException  {
		int len = checkTagAndLength(bytes);
		this.bytes = bytes;
		int pos = 4;
		// child TLVs follow the 8-byte range header (inner tag, count, start, total)
		TLVParser parser = new TLVParser(bytes, pos + 8, this.protocolVersion);
		this.innerTag = Tag.getTag(BinaryUtil.getUInt16(bytes, pos));		
		pos += 2;
		// Resetting the list drops any elements added earlier through addTlv, leaving only the
		// children found in this array.
		this.tlvList = new ArrayList<TLV>();
		this.count = BinaryUtil.getUInt16(bytes, pos);
		pos += 2;
		this.start = BinaryUtil.getUInt16(bytes, pos);	
		pos += 2;
		this.total = BinaryUtil.getUInt16(bytes, pos);

		List<TLV> subTlvs = parser.getOptionalInstances(this.innerTag);
		for(TLV tlv : subTlvs) {
			this.tlvList.add(tlv);
		}
		// For example, a header count of 3 with only 2 matching children throws
		// ERR_CHILD_TVL_COUNT_MISS_MATCH:3:2.
		if(this.count != tlvList.size()) {
			throw new NativeClientException("ERR_CHILD_TVL_COUNT_MISS_MATCH" + ":" + this.count + ":" + tlvList.size());
		}
		return len;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setInnerTag(Tag innerTag) {
		this.innerTag = innerTag;
	}
	
	public void setStart(int start) {
		this.start = start;
	}
	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public String toTlvString(int initialIndent) {
		StringBuilder sb = super.toTlvHeaderString(initialIndent);
		
		String indentStr = super.getIndentStr(initialIndent);
		
		int nextIndent = initialIndent + 1;
		sb.append(indentStr).append("elementTagId:        " + this.innerTag + "\n");
		sb.append(indentStr).append("countOfElement:      " + this.count + "\n");
		sb.append(indentStr).append("startPosition:       " + this.start + "\n");
		sb.append(indentStr).append("totalCountOfResult:  " + this.total + "\n");
		for(TLV tlv : this.tlvList) {
			sb.append(tlv.toTlvString(nextIndent));
		}
		return sb.toString();
	}

}
