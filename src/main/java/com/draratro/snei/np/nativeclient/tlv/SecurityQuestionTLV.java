/*
 * Decodes a security question: a 4-byte identifier at offset 4 followed by a string TLV holding
 * its text, parsed from offset 8 with getInstance. The setters let a caller fill one without
 * bytes, and getId and getText delegate to the longer getters.
 */
package com.draratro.snei.np.nativeclient.tlv;

import com.draratro.snei.np.nativeclient.NativeClientException;
import com.draratro.snei.np.nativeclient.util.BinaryUtil;

public class SecurityQuestionTLV extends TLV {
	private long id = 0;
	private StringTLV text = null;

	public SecurityQuestionTLV() {
		super(Tag.SECURITY_QUESTION_TLV);
	}

	public SecurityQuestionTLV(Tag tag) {
		super(tag);
	}

	public long getId() {
		return getSecurityQuestionId();
	}

	public long getSecurityQuestionId() {
		return this.id;
	}

	public StringTLV getSecurityQuestionTextTLV() {
		return this.text;
	}

	public StringTLV getText() {
		return getSecurityQuestionTextTLV();
	}

	@Override
	public int pack(byte[] bytes) throws NativeClientException {

		int remain = super.pack(bytes);
		int pos = 4;
		this.id = BinaryUtil.getUInt32(bytes, pos);
		pos += 4;
		TLVParser parser = new TLVParser(bytes, pos, this.protocolVersion);
		this.text = (StringTLV)parser.getInstance(Tag.SECURITY_QUESTION_TEXT_TLV);
		return remain;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setText(StringTLV text) {
		this.text = text;
	}

	@Override
	public String toTlvString(int initialIndent) {
		StringBuilder sb = super.toTlvHeaderString(initialIndent);

		String indentStr = super.getIndentStr(initialIndent);
		sb.append(indentStr).append("id:              " + this.id + "\n");
		// text is used without a null check, so pack or setText must have set it before printing;
		// it is printed one indent level deeper.
		sb.append(indentStr).append("text:            " + this.text.toTlvString(initialIndent + 1) + "\n");
		return sb.toString();
	}

}
