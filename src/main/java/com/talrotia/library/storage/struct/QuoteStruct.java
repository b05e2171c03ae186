package com.talrotia.library.storage.struct;

import java.util.HashMap;
import java.util.Map;

/**
 * One quote: the stock code and its field values, keyed by field id (or by the alias the
 * formatter gives it). Values are the raw FieldList of a reply until QuoteStructFormatter
 * replaces the map with the formatted values.
 */
public class QuoteStruct {

	private String code;
	private Map<String, Object> fieldValueMap = new HashMap<String, Object>();

	public QuoteStruct(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public Map<String, Object> getFieldValueMap() {
		return fieldValueMap;
	}

	public void setFieldValueMap(Map<String, Object> fieldValueMap) {
		this.fieldValueMap = fieldValueMap;
	}

	@Override
	public String toString() {
		return "QuoteStruct{" + code + "=" + fieldValueMap + "}";
	}
}
