/*
 * Holds one security's quote snapshot as mostly string-valued fields, filled through setters or
 * public fields and read back through getters, with no parsing or arithmetic done here. Most
 * string fields start as "" in the no-argument constructor, a group of others start null, and the
 * code constructor chains to it before replacing only the code. The one piece of logic is change
 * tracking on the nominal: setNominal raises the changed flag when a non-empty stored value is
 * replaced by a different one, and the flag stays raised until setChange lowers it, as read by
 * isChange. clone gives a shallow copy and toString prints a fixed subset of fields.
 */
package app.model;

import com.talrotia.library.android.util.StringUtil;

import java.util.List;

import app.market.data.TransRecord;
import app.market.data.UpDownCount;

/**
 * Quote data structure.
 */
public class QuoteData implements Cloneable {
    public String availableTrDays;
    /**
     * Dirty flag for the nominal. Only setNominal raises it, when a non-empty stored value is
     * replaced by a different one, and setChange sets it either way; isChange reads it. Nothing
     * else in the class lowers it, so a caller that polls isChange must call setChange(false) to
     * detect the next change.
     */
    private boolean changed;
    private String hkIpDate;
    public String lastTradeDate;
    public String moneyness;
    /**
     * Private, reachable only through getMargin_ratio and setMargin_ratio; the constructor leaves
     * it null.
     */
    private String marginRatio;
    private String finStatus;
    private String toStrike;
    private String itrOtr;
    private String upDistrike;
    private String lowerDistrike;
    private String pReturn;
    private String secType;
    private String changeWithin5min;
    private String changeWithin15min;
    private String changeWithin30min;
    private String changeWithin1hr;
    private String depositRatio;
    private String fluc;
    private String vwap;
    /**
     * Up/down count object held by reference; it starts null and is only replaced through
     * setPriceUDStruct, so callers of getPriceUDStruct must allow for null.
     */
    private UpDownCount priceUdStruct;
    /**
     * Plain int with no range check; it starts at 0 and changes only through setSection.
     */
    private int section;
    /**
     * Holds whatever list reference setSpcl_last_trans received; the constructor leaves it null,
     * and clone shares the same list between the copies.
     */
    public List<TransRecord> spclLastTrans;
    public String eR;
    public String gearingR;
    public String gearingRPer;
    public String exPrice;
    /**
     * premium and sPremium are separate fields with separate accessors (getPremium versus
     * getS_Premium); only sPremium is given "" by the constructor, so premium reads null until it
     * is set.
     */
    public String premium;
    public String sPremium;
    public String oQty;
    public String oQtyPre;
    private String iv;
    public String delta;
    public String toCall;
    public String toCallPre;
    public String callPrice;
    public String isCalled;

    public String underlyChg;
    public String underlyChgPer;
    public String underlyNominal;

    public String limitUp;
    public String limitDown;
    public String spclOrder;
    public String event;
    public String esp;
    public String suspend;

    // ETF
    public String nav;
    public String etfPrem;
    public String estYield;

    /**
     * Because nominal is public, it can be assigned directly. That skips the comparison in
     * setNominal and so never raises the changed flag; use setNominal wherever change tracking
     * matters.
     */
    public String nominal;
    private boolean vcmIndicator;
    public String limitState;
    public String code;
    public String name;
    public String chg;
    public String chgPercent;
    public String high;
    public String low;
    public String prvClose;
    public String open;
    public String turnover;
    public String volume;
    public String noTrans;
    public String intradayChart;
    public String wkHigh52;
    public String wkLow52;
    public String mthHigh;
    public String mthLow;
    public String peRatio;
    public String shrHld;
    public String priceAvg;
    public String lpl;
    public String lplPre;
    public String mv;
    public String corderNo;
    public String date;
    public String handingFee;
    public String cost;
    public String belongOverview;
    public String shortSell;
    public String shortSellDate;
    public String adrChgPercent;
    public String adrPrvClose;
    public String adrChg;
    public String boardLot;
    public String currency;
    public String iep;
    public String iev;
    public String spread;
    public String mktCap;
    public String ashareEvent;
    public String yield;
    public String codeType;
    public String codeType4SzHk;
    public String szProInvester;
    public String aStock;
    public String bid;
    public String ask;
    public String volumeRatio;
    public String turnoverRate;

    /**
     * Stores a new nominal and flags a change only when a non-empty value is replaced by a
     * different one. Example: after construction nominal is "", so setNominal("10.50") stores it
     * without flagging; setNominal("10.60") then flags; a further setNominal("10.60") leaves the
     * flag raised, because it is never lowered here.
     */
    public void setNominal (String nominal) {
        // The emptiness test on the stored value keeps the first real price from counting as a
        // change. When the test passes, the argument is dereferenced through equals, so a null
        // argument then throws NullPointerException.
        if (!StringUtil.isEmpty(this.nominal))
            if (!nominal.equals(this.nominal))
                this.changed = true;
        // Assigned in every case, flagged or not, so the next call compares against this value.
        this.nominal = nominal;
    }

    /**
     * Gives most string fields "" so callers can concatenate or compare them without null checks.
     * Fields not listed here keep Java's default null, among them availableTrDays, hkIpDate,
     * lastTradeDate, marginRatio, the changeWithin group, depositRatio, fluc, vwap, eR, gearingR,
     * premium, oQty, iv, delta, toCall, callPrice, isCalled and the underly fields.
     */
    public QuoteData() {
        this.code = "";
        this.name = "";
        this.nominal = "";
        this.chg = "";
        this.chgPercent = "";
        this.high = "";
        this.low = "";
        this.prvClose = "";
        this.open = "";
        this.turnover = "";
        this.volume = "";
        this.noTrans = "";
        this.intradayChart = "";
        this.wkHigh52 = "";
        this.wkLow52 = "";
        this.mthHigh = "";
        this.mthLow = "";
        this.peRatio = "";
        this.shrHld = "";
        this.priceAvg = "";
        this.lpl = "";
        this.lplPre = "";
		this.mv = "";
        this.corderNo = "";
        this.date = "";
        this.handingFee = "";
        this.cost = "";
        this.belongOverview = "";
        this.shortSell = "";
        this.shortSellDate = "";
        this.adrChgPercent = "";
        this.adrPrvClose = "";
        this.adrChg = "";
        this.sPremium = "";
        this.boardLot = "";
        this.currency = "";
        this.iep = "";
        this.iev = "";
        this.spread = "";
        this.mktCap = "";
        this.ashareEvent = "";
        this.limitState = "";
        this.yield = "";
        this.codeType = "";
        this.codeType4SzHk = "";
        this.szProInvester = "";
        this.aStock = "";
        this.bid = "";
        this.ask = "";
        this.limitUp = "";
        this.volumeRatio = "";
        this.turnoverRate = "";
        this.limitDown = "";
        this.spclOrder = "";
        this.event = "";
        this.esp = "";
        this.suspend = "";
        //ETF
        this.nav = "";
        this.etfPrem = "";
        this.estYield = "";
        this.exPrice = "";
        this.moneyness = "";
        this.finStatus = "";
        this.toStrike = "";
        this.itrOtr = "";
        this.upDistrike = "";
        this.lowerDistrike = "";
        this.pReturn = "";
        this.secType = "";
        // Sets the non-string state explicitly: no pending change, section 0, no up/down struct
        // and vcmIndicator false.
        this.changed = false;
        this.section = 0;
        this.priceUdStruct = null;
        this.vcmIndicator = false;
    }

    /**
     * Runs the no-argument constructor first so every default above applies, then overwrites only
     * code; the argument is stored as given, null included.
     */
    public QuoteData (String code) {
        this();
        this.code = code;
    }

    /**
     * Uses Object.clone, a field-by-field shallow copy. Strings stay independent in practice
     * because they are immutable, but spclLastTrans and priceUdStruct refer to the same objects in
     * both copies, and the changed flag is copied as it stands.
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
    
    public String getAStock () {
		return this.aStock;
	}
	
	public String getAdrChg () {
		return this.adrChg;
	}
	
	public String getAdrChgPercent () {
		return this.adrChgPercent;
	}
	
	public String getAdrPrvClose () {
		return this.adrPrvClose;
	}
	
	public String getAshareEvent () {
		return this.ashareEvent;
	}
	
	public String getAsk () {
		return this.ask;
	}
	
	/**
	 * Reads the public availableTrDays field, which the constructor leaves null. Here and
	 * elsewhere, accessor names with underscores map onto camelCase fields.
	 */
	public String getAvailable_tr_days () {
		return this.availableTrDays;
	}
	
	public String getBelongOverview() {
        return belongOverview;
    }

    public String getBid () {
		return this.bid;
	}
	
	public String getBoardLot() {
        return boardLot;
    }
    
	public String getCall_price() {
		return this.callPrice;
	}

    public String getChangewithin15min() {
        return changeWithin15min;
    }

    public String getChangewithin1hr() {
        return changeWithin1hr;
    }

    public String getChangewithin30min() {
        return changeWithin30min;
    }

    public String getChangewithin5min() {
        return changeWithin5min;
    }
    
    public String getChg () {
        return chg;
    }
    
    public String getChgPercent () {
        return chgPercent;
    }
    
    public String getCode () {
        return code;
    }
    
    public String getCodeType () {
		return this.codeType;
	}
	
	public String getCodeType4SZ_HK () {
		return this.codeType4SzHk;
	}
    
    public String getCorderNO () {
        return corderNo;
    }
    
    public String getCost () {
        return cost;
    }
    
    public String getCurrency () {
		return this.currency;
	}
    
	public String getDate () {
        return date;
    }
    
	public String getDeposit_ratio(){
        return this.depositRatio;
    }

    /**
     * Returns null until setDelta is called or the public field is assigned, because the
     * constructor does not initialise delta.
     */
    public String getDelta() { return this.delta; }

    public String getE_r() { return this.eR; }
    
    public String getEsp () {
		return this.esp;
	}
    
    public String getEst_yield () {
		return this.estYield;
	}
	
	public String getEtf_prem () {
		return this.etfPrem;
	}
	
	public String getEvent () {
		return this.event;
	}
    
	public String getEx_price () {
		return this.exPrice;
	}
	
    public String getFin_status() { 
		return finStatus;
	}
	
    public String getFluc(){
        return this.fluc;
    }
    
    public String getGearing_r() {
    	return this.gearingR;
    }
    
	public String getGearing_r_per() {
		return this.gearingRPer;
	}
	
    public String getHandingfee() {
        return handingFee;
    }

    public String getHigh() {
        return high;
    }
    
    public String getHk_ip_date(){
        return this.hkIpDate;
    }
    
	public String getIV() {
		return this.iv;
	}
	
	public String getIep() {
		return this.iep;
	}
	
	public String getIev() {
		return this.iev;
	}
  
    public String getIntradayChart() {
        return intradayChart;
    }
    
    public String getIs_called() {
    	return this.isCalled;
    }
    
    public String getItr_otr() { 
    	return itrOtr;
    }
    
    public String getLast_trade_date() { 
		return lastTradeDate;
	}
    
    public String getLimitState () {
		return this.limitState;
	}
	
	public String getLimit_down () {
		return this.limitDown;
	}
	
	public String getLimit_up () {
		return this.limitUp;
	}

    public String getLow() {
        return low;
    }
    
    public String getLower_distrike(){
        return this.lowerDistrike;
    }
    
    public String getLpl() {
        return lpl;
    }
    
    public String getLplPre() {
		return this.lplPre;
	}
    
    public String getMargin_ratio(){
        return marginRatio;
    }
    
    public String getMktCap () {
		return this.mktCap;
	}
    
    public String getMoneyness() {
        return this.moneyness;
    }
 	
    public String getMthHigh() {
        return this.mthHigh;
    }
    
    public String getMthLow() {
        return this.mthLow;
    }
    
	public String getMv() {
        return mv;
    }
      
    public String getName () {
        return name;
    }
    
    public String getNav () {
		return this.nav;
	}
  
    public String getNoTrans() {
        return noTrans;
    }
    
    /**
     * Returns the last value stored through setNominal or assigned directly to the public field,
     * and "" on a fresh object.
     */
    public String getNominal() {
        return nominal;
    }
    
    public String getO_qty () {
		return this.oQty;
	}
	
	public String getO_qty_pre () {
		return this.oQtyPre;
	}
	
    public String getOpen() {
        return open;
    }

    public String getP_return() { 
		return this.pReturn;
	}
    
    public String getPeRatio() {
        return peRatio;
    }

    /**
     * Unlike getS_Premium, this can return null on a fresh object because the constructor does not
     * initialise premium.
     */
    public String getPremium() {
        return this.premium;
    }
    
    public String getPriceAvg() {
        return priceAvg;
    }
    
    /**
     * Returns the stored reference itself, which is null until setPriceUDStruct is called.
     */
    public UpDownCount getPriceUDStruct() {
        return priceUdStruct;
    }
    
    public String getPrvClose() {
        return prvClose;
    }
    
    /**
     * Reads sPremium, which starts as "" rather than null.
     */
    public String getS_Premium() {
    	return this.sPremium;
    }
    
    public String getSec_type() { 
		return this.secType;
	}
    
    public int getSection () {
    	return this.section;
    }
    
    public String getShortSell() {
        return shortSell;
    }
    
    public String getShortSellDate() {
        return shortSellDate;
    }
    
    public String getShrHld() {
        return shrHld;
    }
    
    /**
     * Returns the list reference held in the field, so changes made through it are seen by this
     * object; null until set.
     */
    public List<TransRecord> getSpcl_last_trans () {
    	return this.spclLastTrans;
    }
    
    public String getSpcl_order() {
        return spclOrder;
    }
    
    public String getSpread() {
    	return spread;
    }
    
    public String getSuspend() {
		return this.suspend;
	}
    
    public String getSzProInvester() {
        return szProInvester;
    }
   
	public String getTo_call () { 
		return this.toCall;
	}
	
    public String getTo_call_pre () {
		return this.toCallPre;
	}
	
    public String getTo_strike() { 
		return this.toStrike;
	}
	
    public String getTurnover() {
        return turnover;
    }
    
    public String getTurnover_rate() {
        return turnoverRate;
    }
    
    public String getUnderly_chg() {
		return this.underlyChg;
	}
	
	public String getUnderly_chg_per() {
		return this.underlyChgPer;
	}
	
	public String getUnderly_nominal() {
		return this.underlyNominal;
	}
	
    public String getUp_distrike(){
        return this.upDistrike;
    }
    
    public boolean getVcmIndicator () {
    	return this.vcmIndicator;
    }
    
    public String getVolume() {
        return volume;
    }
    
    public String getVolume_ratio() {
		return this.volumeRatio;
	}
    
    public String getVwap(){
        return this.vwap;
    }

    public String getWkHigh52() {
        return wkHigh52;
    }
    
    public String getWkLow52() {
        return wkLow52;
    }
    
    public String getYield() {
        return yield;
    }
    

    /**
     * Reports the flag raised by setNominal or set by setChange; reading it does not clear it.
     */
    public boolean isChange () {
        return this.changed;
    }
    
    public void setAStock(String aStock) {
		this.aStock = aStock;
	}


	public void setAdrChg ( String adrChg ) {
        this.adrChg =  adrChg;
    }
    
    public void setAdrChgPercent ( String adrChgPercent ) {
        this.adrChgPercent =  adrChgPercent;
    }
    
    public void setAdrPrvClose ( String adrPrvClose ) {
        this.adrPrvClose = adrPrvClose;
    }
    
    public void setAshareEvent(String ashareEvent) {
		this.ashareEvent = ashareEvent;
	}
    
    public void setAsk ( String ask ) {
        this.ask = ask;
    }
    
    public void setAvailable_tr_days( String available_tr_days ){
        this.availableTrDays = available_tr_days;
    }
    
    public void setBelongOverview(String belongOverview) {
        this.belongOverview = belongOverview;
    }
    
    public void setBid (String bid) {
        this.bid = bid;
    }
   
    public void setBoardLot(String boardLot) {
        this.boardLot = boardLot;
    }

    public void setCall_price ( String call_price ) {
        this.callPrice = call_price;
    }
   
    /**
     * The only way to lower the changed flag. Passing true flags a change without touching
     * nominal.
     */
    public void setChange(boolean change) {
		this.changed = change;
	}
    
    public void setChangewithin15min( String changewithin15min){
        this.changeWithin15min = changewithin15min;
    }
    
    public void setChangewithin1hr( String changewithin1hr){
        this.changeWithin1hr = changewithin1hr;
    }
    
    public void setChangewithin30min( String changewithin30min){
        this.changeWithin30min = changewithin30min;
    }

    public void setChangewithin5min( String changewithin5min){
        this.changeWithin5min = changewithin5min;
    }

    public void setChg ( String chg ) {
        this.chg = chg;
    }
    
    public void setChgPercent ( String chgPercent ) {
        this.chgPercent = chgPercent;
    }
    
    public void setCode ( String code ) {
        this.code = code;
    }
    
    public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
    
    /**
     * Stores into codeType4SzHk, the field read by getCodeType4SZ_HK.
     */
    public void setCodeType4SZ_HK(String czType) {
		this.codeType4SzHk = czType;
	}
    
    public void setCorderNO ( String corderNo ) {
        this.corderNo = corderNo;
    }
    
    public void setCost ( String cost ) {
        this.cost = cost;
    }
    
    /**
     * Stored unchanged, with no length check or trimming.
     */
    public void setCurrency(String s) {
		this.currency = s;
	}

    public void setDate ( String date ) {
        this.date = date;
    }
    
    public void setDeposit_ratio(String deposit_ratio){
        this.depositRatio = deposit_ratio;
    }
    
    public void setDelta(String delta) {
        this.delta = delta;
    }

    public void setE_r(String e_r) { this.eR = e_r; }
    
    public void setEsp (String esp) {
		this.esp = esp; 
	}
    
    public void setEst_yield (String est_yield) {
		this.estYield = est_yield; 
	}
	
	public void setEtf_prem (String etf_prem) {
		this.etfPrem = etf_prem; 
	}
	
	public void setEvent (String event) {
		this.event = event; 
	}
    
    public void setEx_price(String ex_price) {
		this.exPrice = ex_price;
	}
    
    public void setFin_status(String fin_status) { 
		this.finStatus = fin_status;
	}
	
    public void setFluc(String fluc){
        this.fluc = fluc;
    }
    
    public void setGearing_r(String gearing_r) {
    	this.gearingR = gearing_r;
    }
    
	public void setGearing_r_per(String gearing_r_per) {
		this.gearingRPer = gearing_r_per;
	}
    public void setHandingfee ( String handingfee ) {
        this.handingFee = handingfee;
    }

    public void setHigh ( String high ) {
        this.high = high;
    }
    
    public void setHk_ip_date(String hk_ip_date){
        this.hkIpDate = hk_ip_date;
    }
    
    /**
     * Stores into the private iv field read by getIV.
     */
    public void setIV (String IV) {
        this.iv = IV;
    }
    
    public void setIep (String iep) {
        this.iep = iep;
    }
    
    public void setIev (String iev) {
        this.iev = iev;
    }

    public void setIntradayChart ( String intradayChart ) {
        this.intradayChart = intradayChart;
    }

    public void setIs_called(String is_called) {
		this.isCalled = is_called;
	}
    
    public void setItr_otr(String itr_otr) { 
		this.itrOtr = itr_otr;
	}
    
    public void setLast_trade_date(String last_trade_date) { 
		this.lastTradeDate = last_trade_date;
	}
    
    public void setLimitState ( String limitState ) {
        this.limitState = limitState;
    }
    
    public void setLimit_down ( String limitDown ) {
        this.limitDown = limitDown;
    }
    
    public void setLimit_up ( String limitUp ) {
        this.limitUp = limitUp;
    }
    
    public void setLow (String low) {
        this.low = low;
    }
    public void setLower_distrike(String lower_distrike){
        this.lowerDistrike = lower_distrike;
    }
    
    public void setLpl (String lpl) {
        this.lpl = lpl;
    }
    
    public void setLplPre (String lplPre) {
		this.lplPre = lplPre;
	}
    
    public void setMargin_ratio(String margin_r){
        this.marginRatio = margin_r;
    }
      
    public void setMktCap ( String mktCap ) {
        this.mktCap = mktCap;
    }
    
    public void setMoneyness(String moneyness) {
        this.moneyness = moneyness;
    }
 	
    public void setMthHigh(String mthHigh) {
        this.mthHigh = mthHigh;
    }
    
    public void setMthLow(String mthLow) {
        this.mthLow = mthLow;
    }
    
    public void setMv (String mv) {
        this.mv = mv;
    }

    public void setName (String name) {
        this.name = name;
    }
    
    public void setNav ( String nav ) {
        this.nav = nav;
    }
    
    public void setNoTrans(String noTrans) {
        this.noTrans = noTrans;
    }
    
    public void setO_qty (String o_qty){
        this.oQty = o_qty;
    }
    
    public void setO_qty_pre (String o_qty_pre){
        this.oQtyPre = o_qty_pre;
    }

    public void setOpen(String open) {
        this.open = open;
    }
    
    public void setP_return(String p_return) { 
		this.pReturn = p_return;
	}
    
    public void setPeRatio(String peRatio) {
        this.peRatio = peRatio;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public void setPriceAvg ( String price_avg ) {
        this.priceAvg = price_avg;
    }
    
    /**
     * Keeps the caller's reference; null is accepted and restores the constructor's default.
     */
    public void setPriceUDStruct(UpDownCount priceUDStruct) {
        this.priceUdStruct = priceUDStruct;
    }
    
    public void setPrvClose(String prvClose) {
        this.prvClose = prvClose;
    }
   
    public void setS_Premium(String s_Premium) {
    	this.sPremium = s_Premium;
    }
    
    public void setSec_type(String sec_type) { 
		this.secType = sec_type;
	}
    
    public void setSection (int section) {
    	this.section = section;
    }
    
    public void setShortSell(String shortSell) {
        this.shortSell = shortSell;
    }
    
    public void setShortSellDate(String shortSellDate) {
        this.shortSellDate = shortSellDate;
    }
    
    public void setShrHld ( String shrHld ) {
        this.shrHld = shrHld;
    }
    
    /**
     * Keeps the caller's list reference, so later edits by the caller show through
     * getSpcl_last_trans.
     */
    public void setSpcl_last_trans (List<TransRecord> spcl_last_trans) {
    	this.spclLastTrans = spcl_last_trans;
    }
  
    public void setSpcl_order(String spcl_order) {
        this.spclOrder = spcl_order;
    }
    
    public void setSpread (String spread) {
		this.spread = spread; 
	}
    
    public void setSuspend (String suspend) {
		this.suspend = suspend; 
	}
    
    public void setSzProInvester(String szProInvester) {
		this.szProInvester = szProInvester;
	}
    
	public void setTo_call (String to_call) { 
		this.toCall = to_call;
	}
	
    public void setTo_call_pre (String to_call_pre) {
		this.toCallPre = to_call_pre;
	}
	
    public void setTo_strike(String to_strike) { 
		this.toStrike = to_strike;
	}
    
    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }
    
    public void setTurnover_rate(String turnover_rate) {
        this.turnoverRate = turnover_rate;
    }
    
    public void setUnderly_chg(String underly_chg) {
		this.underlyChg = underly_chg;
	}
	
	public void setUnderly_chg_per(String underly_chg_per) {
		this.underlyChgPer = underly_chg_per;
	}
	
	public void setUnderly_nominal(String underly_nominal) {
		this.underlyNominal = underly_nominal;
	}
	
    public void setUp_distrike(String up_distrike){
        this.upDistrike = up_distrike;
    }
    
    /**
     * The only setter for the private vcmIndicator, which the constructor sets to false.
     */
    public void setVcmIndicator(boolean vcmIndicator) {
    	this.vcmIndicator = vcmIndicator;
    }
    
	public void setVolume(String volume) {
        this.volume = volume;
    }
	
	public void setVolume_ratio(String volume_ratio) {
		this.volumeRatio = volume_ratio;
	}
	
    public void setVwap(String vwap){
        this.vwap = vwap;
    }
        
    public void setWkHigh52( String wkHigh52 ) {
        this.wkHigh52 = wkHigh52;
    }
    
    public void setWkLow52( String wkLow52 ) {
        this.wkLow52 = wkLow52;
    }
    
    public void setYield( String yield ) {
        this.yield = yield;
    }

    /**
     * Builds a one-line dump of just twelve fields, prefixed with PorDataStruct and separated by
     * ||. code is printed under the label Gcode and cost under presentValue. Example: new
     * QuoteData("700") prints
     * PorDataStruct{Gcode=700||name=||nominal=||shrHld=||priceAvg=||lpl=||lplPre=||mv=||corderNO=||handingfee=||presentValue=||belongOverview=}.
     */
    @Override
    public String toString() {
        // String concatenation prints any field that a setter has set to null as the text null.
        return "PorDataStruct{" + "Gcode=" + code + "||" + "name=" + name + "||" + "nominal=" + nominal + "||" + "shrHld=" + shrHld + "||" + "priceAvg=" + priceAvg + "||" + "lpl=" + lpl + "||" + "lplPre=" + lplPre + "||" + "mv=" + mv + "||" + "corderNO=" + corderNo + "||" + "handingfee=" + handingFee + "||" + "presentValue=" + cost + "||" + "belongOverview=" + belongOverview +"}";
    }
}
