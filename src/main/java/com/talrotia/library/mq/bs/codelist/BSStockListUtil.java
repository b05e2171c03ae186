/*
 * Keeps static, process-wide product tables and answers whether a quote code belongs to them. The
 * tables are loaded from XML product lists fetched through RequestCommand.
 * format_BSpreIPO_xml_to_Map parses a list into a map keyed by product_id. The two request methods
 * fill the tables asynchronously, and marginable products are split by exchange_code into one map
 * per market. The lookup methods rewrite a quote code into the "exchange_code:" key form before
 * checking a map, so they return false until the matching request has completed. The maps are only
 * ever added to, so repeated requests merge with earlier results.
 */
package com.talrotia.library.mq.bs.codelist;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.StringUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import model.MarginRatioInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BSStockListUtil {

	/**
	 * Entries come from iterating a HashMap's values, so the insertion order these LinkedHashMaps
	 * keep is that HashMap's iteration order, not the order of the XML.
	 */
	private static LinkedHashMap<String, MarginRatioInfo> marginableHkMap = new LinkedHashMap<>();
	private static LinkedHashMap<String, MarginRatioInfo> marginableShMap = new LinkedHashMap<>();
	private static LinkedHashMap<String, MarginRatioInfo> marginableSzMap = new LinkedHashMap<>();
	private static LinkedHashMap<String, MarginRatioInfo> marginableUsMap = new LinkedHashMap<>();
	private static LinkedHashMap<String, MarginRatioInfo> marginableIpoMap = new LinkedHashMap<>();
	private static LinkedHashMap<String, MarginRatioInfo> ccogMap = new LinkedHashMap<>();

	/**
	 * Each string must equal the exchange_code text in the product XML for routing to work. The
	 * lookups also build keys as this string plus ':' plus the code, which assumes product_id
	 * values have that form.
	 */
	public enum exchangeCode{
		HK("HKEX"), SH("SH-A"), SZ("SZ-A"), US("US"), IPO("PRE-IPO");
		public String exchange_code;
		exchangeCode(String exchange_code){
			this.exchange_code = exchange_code;
		}
	}

	/**
	 * Logs the exception and returns null on any parse failure. In format_BSpreIPO_xml_to_Map a
	 * null document ends in that method's catch, which leaves the result empty.
	 */
	private static Document parseXml(String xml) {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document doc;
		try {
			builder = builderFactory.newDocumentBuilder();
			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(xml));
			doc = builder.parse(inputSource);
		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}
		return doc;
	}

	/**
	 * Returns an empty map for empty input or on any exception; entries added before an exception
	 * are kept. A product with a repeated product_id replaces the earlier one.
	 */
	public static HashMap<String, MarginRatioInfo> format_BSpreIPO_xml_to_Map(String XMLString) {
		Log.d("TCP_IPO", "request = " + XMLString);
		HashMap<String, MarginRatioInfo> hashMap = new HashMap<String, MarginRatioInfo>() ;
		try{
			// Input exactly equal to this empty-products document skips parsing; any other
			// spelling of an empty list parses and yields no products.
			if(!TextUtils.isEmpty(XMLString) && !"<?xml version=\"1.0\" encoding=\"UTF-8\"?><products></products>".equals(XMLString)){
				Document doc = parseXml(XMLString);
				NodeList nodes = doc.getElementsByTagName("product");
				for(int i = 0; i<nodes.getLength(); i++){
					MarginRatioInfo m = new MarginRatioInfo();
					Node node = nodes.item(i);		
					if(node.getNodeType()==Node.ELEMENT_NODE){
						Element e = (Element)node;
						// Products without a product_id element are skipped. getElementsByTagName
						// matches descendants at any depth and only the first match is read.
						if(e.getElementsByTagName("product_id").getLength()>0 && e.getElementsByTagName("product_id").item(0)!=null){
							//product_id
							if(e.getElementsByTagName("product_id").getLength()>0 && e.getElementsByTagName("product_id").item(0)!=null){
								m.setProduct_id(e.getElementsByTagName("product_id").item(0).getTextContent());
							}
							//product_name
							if(e.getElementsByTagName("product_name").getLength()>0 && e.getElementsByTagName("product_name").item(0)!=null){
								m.setProduct_name(e.getElementsByTagName("product_name").item(0).getTextContent());
							}
							//exchange_code
							if(e.getElementsByTagName("exchange_code").getLength()>0 && e.getElementsByTagName("exchange_code").item(0)!=null){
								m.setExchange_code(e.getElementsByTagName("exchange_code").item(0).getTextContent());
							}
							//product_code
							if(e.getElementsByTagName("product_code").getLength()>0 && e.getElementsByTagName("product_code").item(0)!=null){
								m.setProduct_code(e.getElementsByTagName("product_code").item(0).getTextContent());
							}
							//product_name_gb
							if(e.getElementsByTagName("product_name_gb").getLength()>0 && e.getElementsByTagName("product_name_gb").item(0)!=null){
								m.setProduct_name_gb(e.getElementsByTagName("product_name_gb").item(0).getTextContent());
							}
							//product_name_big5
							if(e.getElementsByTagName("product_name_big5").getLength()>0 && e.getElementsByTagName("product_name_big5").item(0)!=null){
								m.setProduct_name_big5(e.getElementsByTagName("product_name_big5").item(0).getTextContent());
							}				
							//product_name_eng
							if(e.getElementsByTagName("product_name_eng").getLength()>0 && e.getElementsByTagName("product_name_eng").item(0)!=null){
								m.setProduct_name_eng(e.getElementsByTagName("product_name_eng").item(0).getTextContent());
							}
							//margin_ratio
							if(e.getElementsByTagName("margin_ratio").getLength()>0 && e.getElementsByTagName("margin_ratio").item(0)!=null){
								m.setMargin_ratio(e.getElementsByTagName("margin_ratio").item(0).getTextContent());
							}
							//deposit_ratio
							if(e.getElementsByTagName("deposit_ratio").getLength()>0 && e.getElementsByTagName("deposit_ratio").item(0)!=null){
								m.setDeposit_ratio(e.getElementsByTagName("deposit_ratio").item(0).getTextContent());
							}
							// Optional fields that are absent stay unset on m, and only product_id
							// is required.
							hashMap.put(m.getProduct_id(), m);
						}
					}
				}	
			}
		}catch(Exception e){
			Log.d("popup_error", e.getMessage());
		}
		return hashMap;
	}

	/**
	 * Fills the marginable maps from the product list: each product goes into the map of its
	 * exchange_code, keyed by its product_id ("HKEX:00700", "SH-A:600000", "US:AAPL", "PRE-IPO:09999").
	 */
	public static void requestMarginableStockList(){
		RequestCommand.send4StringCommon(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Products whose exchange_code matches none of the five enum values are dropped.
				// Each product keeps its product_id as its key in the per-market map.
				for (MarginRatioInfo m : format_BSpreIPO_xml_to_Map(response).values()) {
					String code = m.getExchange_code();
					if(exchangeCode.HK.exchange_code.equals(code)){
						marginableHkMap.put(m.getProduct_id(), m);
					}else if(exchangeCode.SH.exchange_code.equals(code)){
						marginableShMap.put(m.getProduct_id(), m);
					}else if(exchangeCode.SZ.exchange_code.equals(code)){
						marginableSzMap.put(m.getProduct_id(), m);
					}else if(exchangeCode.US.exchange_code.equals(code)){
						marginableUsMap.put(m.getProduct_id(), m);
					}else if(exchangeCode.IPO.exchange_code.equals(code)){
						marginableIpoMap.put(m.getProduct_id(), m);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("marginable", "marginableStockList: " + error);
			}
		}, "marginableStockList", "");
	}

	/**
	 * Fills the CCOG map from the broker's China Connect product list, keyed by product_id ("SH-A:600519",
	 * "SZ-A:000001"): the A-shares whose quotes come real-time from the A-share feed.
	 */
	public static void requestCCOGStockList(){
		RequestCommand.send4StringCommon(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// putAll overwrites entries with the same product_id and keeps the rest, so a
				// later list never removes products.
				ccogMap.putAll(format_BSpreIPO_xml_to_Map(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("ccog", "ccogStockList: " + error);
			}
		}, "ccogStockList", "");
	}

	/**
	 * Turns an "A." code into "SH." (codes starting with 6) or "SZ.",
	 * then returns the exchange-prefixed code if it is in the CCOG map,
	 * otherwise the code as it stands.
	 */
	public static String getBSCCOGCode(String code){
		if(TextUtils.isEmpty(code)){
			return code;
		}else{
			// Example: "A.600519" becomes "SH.600519", and "A.000001" becomes "SZ.000001". The
			// first digit alone picks the market.
			if(code.startsWith("A.")){
				String newCode = code.replace("A.", "");
				if(newCode.startsWith("6")){
					code = "SH"+"."+newCode;
				}else{
					code = "SZ"+"."+newCode;
				}
			}
			// Only a "SH." prefix is rewritten to "SH-A:". A code that starts with SH but has no
			// dot is looked up as it stands and returned unchanged on a miss.
			if(code.startsWith("SH")){
				String newCode = code.replace("SH.", exchangeCode.SH.exchange_code+":");
				if(ccogMap.containsKey(newCode))
					return newCode;
				else
					return code;
			}else if(code.startsWith("SZ")){
				String newCode = code.replace("SZ.", exchangeCode.SZ.exchange_code+":");
				if(ccogMap.containsKey(newCode))
					return newCode;
				else
					return code;
			}
		}
		// Codes with no SH, SZ or A. prefix come back untouched without any map check.
		return code;
	}

	/**
	 * Normalises the code the same way as getBSCCOGCode and reports whether the resulting key is
	 * in the CCOG map.
	 */
	public static boolean isCCOG(String code){
		if(TextUtils.isEmpty(code)){
			return false;
		}else{
			if(code.startsWith("A.")){
				String newCode = code.replace("A.", "");
				if(newCode.startsWith("6")){
					code = "SH"+"."+newCode;
				}else{
					code = "SZ"+"."+newCode;
				}
			}
			if(code.startsWith("SH")){
				String newCode = code.replace("SH.", exchangeCode.SH.exchange_code+":");
				return ccogMap.containsKey(newCode);
			}else if(code.startsWith("SZ")){
				String newCode = code.replace("SZ.", exchangeCode.SZ.exchange_code+":");
				return ccogMap.containsKey(newCode);
			}else{
				// Any other code is looked up in the CCOG map exactly as given.
				return ccogMap.containsKey(code);
			}
		}
	}
	/**
	 * Picks the market map from the code's form. SH and SZ prefixes go to the A-share maps, an
	 * all-numeric code goes to Hong Kong, and anything else goes to US. There is no "A." handling
	 * here.
	 */
	public static boolean isMarginable(String code){
		if(TextUtils.isEmpty(code)){
			return false;
		}else{
			String newCode = "";
			if(code.startsWith("SH")){
				newCode = code.replace("SH.", exchangeCode.SH.exchange_code+":");
				return marginableShMap.containsKey(newCode);
			}else if(code.startsWith("SZ")){
				newCode = code.replace("SZ.", exchangeCode.SZ.exchange_code+":");
				return marginableSzMap.containsKey(newCode);
			}else if(StringUtil.isNumeric(code)){
				// Example: a numeric code is passed through StringUtil.formatCode with width 5 and
				// prefixed with "HKEX:" before the lookup.
				newCode = exchangeCode.HK.exchange_code+":"+StringUtil.formatCode(code, 5);
				return marginableHkMap.containsKey(newCode);
			}else{
				// A code without a "US." prefix is looked up in the US map unchanged.
				newCode = code.replace("US.", exchangeCode.US.exchange_code+":");
				return marginableUsMap.containsKey(newCode);
			}
		}
	}
	/**
	 * Each getter returns the live static map, so a caller's changes affect the lookups above.
	 */
	public static LinkedHashMap<String, MarginRatioInfo> getCCOGMap() {
		return ccogMap;
	}
	public static LinkedHashMap<String, MarginRatioInfo> getMarginableStockMap_hk() {
		return marginableHkMap;
	}
	public static LinkedHashMap<String, MarginRatioInfo> getMarginableStockMap_ipo() {
		return marginableIpoMap;
	}
	public static LinkedHashMap<String, MarginRatioInfo> getMarginableStockMap_sh() {
		return marginableShMap;
	}
	public static LinkedHashMap<String, MarginRatioInfo> getMarginableStockMap_sz() {
		return marginableSzMap;
	}
	public static LinkedHashMap<String, MarginRatioInfo> getMarginableStockMap_us() {
		return marginableUsMap;
	}
}
