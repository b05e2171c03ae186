/*
 * Holds the Bollinger band settings, a moving-average period defaulting to 20 and a
 * standard-deviation multiple defaulting to 2.0; the two-argument constructor routes both through
 * the setters.
 */
package com.talrotia.library.chart.ui.ti.parameter;

import com.talrotia.library.chart.ui.ti.TiParameter;

public class BBollParameter extends TiParameter{
	/*	布林带 (BBoll) :
	 
	參 数 1.   MA   周 期      默认值为 20
	2.标准差 	   默许值 2
	 */
	int bollDays=20;
	double noStdDev=2.0;
	
	public BBollParameter(){}
	
	public BBollParameter(int days,double noStd){
		setBollDays(days);
		setNoStdDev(noStd);
	}
	
	public int getBollDays() {
		return bollDays;
	}

	public double getNoStdDev() {
		return noStdDev;
	}
	
	/**
	 * No range check, so zero or negative periods are kept as given.
	 */
	public void setBollDays(int days){
		bollDays = days;
	}
	
	public void setNoStdDev(double noStdDev){
		this.noStdDev = noStdDev;
	}
	

}
