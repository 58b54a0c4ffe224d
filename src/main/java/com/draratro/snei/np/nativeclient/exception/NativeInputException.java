/*
 * Collects field validation failures for one bad request, keyed by field, with each field holding
 * its reasons in the order they were added.
 */
package com.draratro.snei.np.nativeclient.exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeInputException extends NativeServerException {

	private static final long serialVersionUID = 1L;

	private Map<InputFieldId, List<InputErrorReason>> inputErrors;

	public NativeInputException() {
		// Always reports NativeServerSpec.BAD_REQUEST, so getCode returns that spec's code.
		super(NativeServerSpec.BAD_REQUEST);
		inputErrors = new HashMap<InputFieldId, List<InputErrorReason>>();
	}

	public void addFieldError (InputFieldId inputFieldId, InputErrorReason reason) {
		List<InputErrorReason> reasons;
		
		// See if the list of errors exist already and add if necessary.
		if (inputErrors.containsKey(inputFieldId)) {
			reasons = inputErrors.get(inputFieldId);
		} else {
			reasons = new ArrayList<InputErrorReason> ();
		}
		
		reasons.add(reason);
		inputErrors.put(inputFieldId, reasons);
	}
	
	public List<InputErrorReason> getErrorCode (InputFieldId id) {
		return inputErrors.get(id);
	}
	
	public Set<InputFieldId> getFieldIds() {
		return inputErrors.keySet();
	}

	@Override
	public String getMessage() {
		StringBuilder sb = new StringBuilder();
		
		// HashMap iteration order is unspecified, so fields appear in no fixed order.
		for (InputFieldId id: inputErrors.keySet()) {
			sb.append("Field ID: " + id.getMessage());
			
			for (InputErrorReason reason : getErrorCode(id)) {
				sb.append(" Error: " + reason.getMessage());
			}
		}
		return sb.toString();
	}
}
