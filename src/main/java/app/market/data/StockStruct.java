/*
 * Holds a stock code with Chinese and English names and picks a display name according to
 * SettingLibHelper.checkLan.
 */
package app.market.data;

import com.talrotia.library.external.utils.SettingLibHelper;

public class StockStruct {
	String code;
	String nameCh;
	String nameEn;

	public StockStruct(String code, String namech, String nameen) {
		this.code = code;
		this.nameCh = namech;
		this.nameEn = nameen;
	}

	public String getName() {
		// languages 0 and 1 prefer the Chinese name, language 2 the English one
		if(SettingLibHelper.checkLan(SettingLibHelper.TC) || SettingLibHelper.checkLan(SettingLibHelper.SC)){
			// An empty or null Chinese name falls back to the English one, so when both are
			// missing the result is whatever nameEn holds.
			return nameCh==null||nameCh.equals("")?nameEn:nameCh;
		} else if(SettingLibHelper.checkLan(SettingLibHelper.ENG)){
			return nameEn==null||nameEn.equals("")?nameCh:nameEn;
		}else{
			// Any other language returns nameEn with no fallback, which may be null.
			return nameEn;
		}
	}
	/**
	 * Leaves all fields null, so getCode returns null and so can getName.
	 */
	public StockStruct(){
		
	}
	
	public String getCode() {
		return code;
	}

	@Override
	public String toString() {

		StringBuffer result = new StringBuffer();
		result.append("StockStruct [");
		result.append("code=").append(code).append(", ");
		result.append("namech=").append(nameCh).append(", ");
		result.append("nameen=").append(nameEn).append("]");
		return result.toString();

	}
}
