/*
 * Holds the three MACD periods. The no-argument constructor sets the defaults 12, 26 and 9, while
 * the three-argument one stores its values unchanged.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class MacdParameter extends TiParameter {
	/*
	MACD :
	參 数 1.   MA 1 期      默认值：12
	2.    MA 2 期        默认值：26
	3.   DIFF 期           默认值：9
	 */
	
	private int iMacd1;
	private int iMacd2;
	private int iDiff;
	
	public MacdParameter(){
		iMacd1 = 12;
		iMacd2 = 26;
		iDiff = 9;
	}
	
	public MacdParameter(int iMacd1,int iMacd2,int iDiff){
		this.iMacd1 = iMacd1;
		this.iMacd2 = iMacd2;
		this.iDiff = iDiff;
	}
	
	/**
	 * Returns the third period, iDiff; accessor names drop the i prefix.
	 */
	public int getDiff() {
		return iDiff;
	}
	
	public int getMacd1() {
		return iMacd1;
	}
	
	public int getMacd2() {
		return iMacd2;
	}
	
	public void setDiff(int iDiff) {
		this.iDiff = iDiff;
	}
	
	public void setMacd1(int iMacd1) {
		this.iMacd1 = iMacd1;
	}
	
	public void setMacd2(int iMacd2) {
		this.iMacd2 = iMacd2;
	}
}
