/*
 * Holds request URL templates as plain strings, with no methods. Most paths begin with "/" and use
 * %1$s, a java.util.Formatter positional placeholder, as a segment, so String.format(quoteTitle,
 * "seg") yields "/seg/{arg}/quoteTitle.php". The {arg} and {arg2} tokens are not format
 * specifiers, so formatting passes them through unchanged. Other entries are full http URLs, and
 * some start at the host with no scheme. Several end in "?", "=" or "page=", so a value is
 * appended straight after them.
 */
package app.request;

/**
 * Every field is public, static and not final, so any code may reassign a template and all later
 * readers see the new value.
 */
public class UrlConstants {

    /**
     * After formatting and the {arg} swap this is still only a path beginning with "/", with no
     * host.
     */
    static public String quoteTitle = "/%1$s/{arg}/quoteTitle.php";

    static public String quoteBidAsk = "/%1$s/{arg}/quoteBidAsk.php";

    static public String quoteTransChart = "/%1$s/{arg}/quoteTransChart.php";

    static public String quoteWholeDayTrans = "/%1$s/{arg}/quoteWholeDayTrans.php";

    static public String quoteTransTurnover = "/%1$s/{arg}/quoteTransTurnover.php";

    static public String quoteUnderlying = "/%1$s/{arg}/quoteUnderlying.php";

    static public String quoteStock = "/%1$s/{arg}/quoteStk.php";

    static public String quoteCbbc = "/%1$s/{arg}/quoteCbbc.php";

    static public String quoteInlineWarrant = "/%1$s/{arg}/quoteInlineWarrant.php";

    static public String quoteEtf = "/%1$s/{arg}/quoteETF.php";

    static public String quoteWarrant = "/%1$s/{arg}/quoteWarr.php";

    static public String quoteIndexBar = "/%1$s/{arg}/quoteIdxbar.php";

    static public String futureQuote = "/%1$s/{arg}/futureQuote.php";

    static public String hkShareStockCollapse = "/%1$s/{arg}/ashr_hkStockCollapse.php";

    static public String hkShareStockExpand = "/%1$s/{arg}/ashr_hkStockExpand.php";

    static public String aShareStockCollapse = "/%1$s/{arg}/ashr_aStockCollapse.php";

    static public String aShareStockExpand = "/%1$s/{arg}/ashr_aStockExpand.php";

    static public String watchlistHkStockCollapse = "/%1$s/{arg}/wl_hkStockCollapse.php";

    static public String watchlistHkStockExpand = "/%1$s/{arg}/wl_hkStockExpand.php";

    static public String watchlistAStockCollapse = "/%1$s/{arg}/wl_aStockCollapse.php";

    static public String watchlistAStockExpand = "/%1$s/{arg}/wl_aStockExpand.php";

    static public String marketHkStockCollapse = "/%1$s/{arg}/mkt_hkStockCollapse.php";

    static public String marketHkStockExpand = "/%1$s/{arg}/mkt_hkStockExpand.php";

    /**
     * Has no %1$s, so String.format returns it as is, because Formatter ignores surplus arguments.
     */
    static public String marketForex = "/content/{arg}/mkt_forex.php";

    static public String commonList = "/content/{arg}/commonList.php";

    static public String quota = "/%1$s/{arg}/quota.php";

    /**
     * The content_dl entries have a fixed first segment where the others have %1$s.
     */
    static public String marketIndexCollapseDownload = "/content_dl/{arg}/mkt_indexCollapse.php";

    static public String marketExchangeDownload = "/content_dl/{arg}/mkt_exchange.php";

    static public String marketAdrDownload = "/content_dl/{arg}/mkt_adr.php";

    static public String marketLeadStockDownload = "/content_dl/{arg}/mkt_leadStock.php";

    static public String marketEtfExpand = "/content_dl/{arg}/mkt_etfExpand.php";

    static public String marketDtdcDownload = "/content_dl/{arg}/mkt_dtdc.php";

    static public String marketAhDownload = "/content_dl/{arg}/mkt_ah.php";

    static public String marketWarrantExpand = "/%1$s/{arg}/mkt_warrantExpand.php";

    static public String marketCbbcExpand = "/%1$s/{arg}/mkt_cbbcExpand.php";

    static public String marketIndexExpand = "/%1$s/{arg}/mkt_indexExpand.php";

    static public String marketShortsellExpand = "/%1$s/{arg}/mkt_shortsellExpand.php";

    static public String marketIntervalExpand = "/%1$s/{arg}/mkt_intervalExpand.php";

    static public String stockNameContent = "/content/{arg}/stockName.php";

    /**
     * Unlike the "/" paths, this one already names its scheme and host.
     */
    static public String usStockName = "http://usquote.example/uscontent/{arg}/stockName.php";

    static public String commonSort = "/%1$s/{arg}/commonSort.php";

    static public String marketCommodity = "/content/{arg}/mkt_commodity.php";

    static public String quoteAShare = "/%1$s/{arg}/quoteAShare.php";

    static public String hksIndustryAdui = "/%1$s/{arg}/hks_industryADUI.php";

    static public String marginable = "/%1$s/{arg}/marginable.php";

    static public String usMarginable = "http://usquote.example/us%1$s/{arg}/marginable.php";

    static public String usQuoteFin = "http://usquote.example/us%1$s/{arg}/quoteFin.php";

    static public String usQuote = "http://usquote.example/us%1$s/{arg}/quoteUs.php";

    /**
     * Starts at the host with no scheme and no leading slash, unlike the http entries around it.
     */
    static public String usMarketStockCollapse = "usquote.example/us%1$s/{arg}/mkt_usStockCollapse.php";

    /**
     * A fixed "partner" segment stands where {arg} would be, and the trailing "?" leaves the query
     * to be appended.
     */
    static public String watchlistUsStockCollapse = "http://usquote.example/us%1$s/partner/wl_usStockCollapse.php?";

    static public String usCommonList = "usquote.example/uscontent/{arg}/commonList.php";

    static public String usCommonSort = "usquote.example/us%1$s/{arg}/commonSort.php";

    static public String usTradeStatus = "usquote.example/us%1$s/{arg}/us_tradeStatus.php";

    static public String usIndustryAdui = "usquote.example/us%1$s/{arg}/us_industryADUI.php";

    static public String usMarketLeadStock = "usquote.example/us%1$s/{arg}/mkt_leadStock.php";

    static public String usCommonIndustrySort = "usquote.example/us%1$s/{arg}/commonIndustrySort.php";

    /**
     * Like marketForex, this has a fixed content segment and no %1$s.
     */
    static public String futuresDaily = "/content/{arg}/futureDaily.php";

    static public String futuresUnderlying = "/content/{arg}/futUnderlying.php";

    static public String futuresMarketStatus = "/%1$s/{arg}/futMarketStatus.php";

    /**
     * Servlet address with neither a scheme nor any placeholder.
     */
    static public String futuresServlet = "chart.example/HttpServer/TransServer/servlet/FutServlet";

    static public String chartQuote = "/%1$s/{arg}/cht_quote.php";

    static public String usChartQuote = "usquote.example/us%1$s/{arg}/cht_quote.php";

    /**
     * Uses {arg2} rather than {arg} and already carries type=stock, so any further parameter needs
     * "&".
     */
    static public String popularityStockList = "http://content.example/content/{arg2}/popularity_list.php?type=stock";

    static public String newsList = "http://content.example/content/{arg2}/news_list.php";

    /**
     * Ends in "page=", so the page value is concatenated directly.
     */
    static public String dividend = "http://content.example/content/{arg2}/dividend.php?page=";

    static public String asMarketDividend = "http://content.example/content/{arg2}/as_market_dividend.php?page=";

    static public String usMarketDividend = "http://content.example/content/{arg2}/us_market_dividend.php?page=";

    static public String newsDetail = "http://content.example/content/{arg2}/news_detail.php";

    static public String indexes = "http://content.example/content/{arg}/indexes.php";

    static public String newsCommentary = "http://content.example/content/{arg2}/news_commentary.php";

    static public String newsMultilang = "http://content.example/content/{arg2}/news_multilang.php";

    static public String newsRelated = "http://content.example/content/{arg2}/news_related.php";

    static public String newsMarking = "http://content.example/content/{arg2}/news_marking.php";

    /**
     * Ends in "code=", and nothing here encodes the appended code.
     */
    static public String companyDividend = "http://content.example/content/{arg2}/compdividend.php?code=";

    static public String asQuoteDividend = "http://content.example/content/{arg2}/as_quote_dividend.php?code=";

    static public String usQuoteDividend = "http://content.example/content/{arg2}/us_quote_dividend.php?code=";

    static public String turnoverToday = "/%1$s/{arg}/turnoverToday.php";

    static public String turnoverHistory = "/%1$s/{arg}/turnoverHist.php";

    static public String upcomingIpoListing = "http://content.example/content/{arg2}/upcomingipo.php?type=listing";

    static public String upcomingIpoListed = "http://content.example/content/{arg2}/upcomingipo.php?type=listed";

    static public String brileRelAnalysis = "/%1$s/{arg}/fh_brileRelAnalysis.php";

    /**
     * Complete URL with a fixed query and no placeholder of either kind.
     */
    static public String pconlineIpInfo = "http://whois.pconline.com.cn/ipJson.jsp?ip=myip&json=true";

    static public String taobaoIpInfo = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";

    /**
     * No scheme, and it ends in "code=" for a directly appended code.
     */
    static public String moneyFlowServlet = "chart.example/HttpServer/TransServer/servlet/MoneyFlowServlet?code=";

    static public String transSummaryServlet = "http://chart.example/HttpServer/TransServer/servlet/TransSummaryServlet?code=";

    static public String awsScreenIndex = "http://screen.example/mobile/index.html";

    static public String quoteAhDtdc = "/%1$s/{arg}/quoteAHDTDC.php";

    /**
     * Ends in "lang=" after a fixed platform parameter.
     */
    static public String expertInfo = "http://www.quotes.example/apps/mobileapp/api/get_expert_info.php?platform=partner&lang=";
    
    static public String searchPortfolioServlet = "http://gateway.example/MessageManager/SearchPortfolioServlet";

    static public String mobilePortfolioServlet = "http://gateway.example/MessageManager/MobilePortfolioServlet";

    static public String deletePortfolioServlet = "http://gateway.example/MessageManager/DeletePortfolioServlet";

    /**
     * Host-first servlet address with no scheme, unlike its http neighbours.
     */
    static public String searchSystemMessageServlet = "gateway.example/MessageManager/SearchSystemMessageServlet";

    /**
     * Same shape as quoteTitle: one formatted segment, then {arg}.
     */
    static public String cbbcList = "/%1$s/{arg}/cbbcList.php";

    static public String cbbcOutstandingDistribution = "/%1$s/{arg}/cbbcOutstandingDistribution.php";

    static public String indexCbbcOutstandingDistribution = "/%1$s/{arg}/indexCbbcOutstandingDistribution.php";

    static public String warrList = "/%1$s/{arg}/warrList.php";

    static public String capitalFlow = "/%1$s/{arg}/capitalFlow.php";

    static public String tradeQuote = "/%1$s/{arg}/tradeQuote.php";

    static public String capitalFlowTitle = "/%1$s/{arg}/capitalFlowTitle.php";

    static public String marketWholeDayTrans = "/%1$s/{arg}/mkt_WholeDayTrans.php";

    /**
     * Host-first form with {arg2} and no scheme.
     */
    static public String intradayChart = "content.example/content/{arg2}/intraday_chart.php";

    static public String tqData="http://www.quotes.example/apps/tq/api/get_data.php";

    static public String brokerServlet = "http://iq.example/HttpServer/TransServer/servlet/BrokerServlet";

    static public String transExServlet = "http://chart.example/HttpServer/TransServer/servlet/TransExServlet";

    static public String summaryAdd = "/%1$s/{arg}/summary_add.php";

    static public String portfolioMemberList ="http://iq.example/HttpServer/PortfolioServer/servlet/PortfolioMemberList" ;

    static public String addPortfolioMember ="http://iq.example/HttpServer/PortfolioServer/servlet/AddPortfolioMember" ;

    static public String deletePortfolioMember ="http://iq.example/HttpServer/PortfolioServer/servlet/DelPortfolioMember" ;

    /**
     * Holds the same value as updatePortfolioMemberUrl2, but the two are separate fields, so
     * reassigning one leaves the other as it was.
     */
    static public String updatePortfolioMember ="http://iq.example/HttpServer/PortfolioServer/servlet/UpdatePortfolioMember" ;

    static public String updatePortfolioMemberUrl2 ="http://iq.example/HttpServer/PortfolioServer/servlet/UpdatePortfolioMember" ;

    /**
     * %1$s is the first segment after the host and partner is fixed, so no {arg} needs replacing.
     */
    static public String partnerMultiQuote = "http://quote.example/%1$s/partner/multiquote.php";

    static public String partnerUsMultiQuote="http://usquote.example/us%1$s/partner/multiquote.php";

    /**
     * Same shape as partnerUsMultiQuote, with "us" before the formatted segment.
     */
    static public String partnerUsTradeQuote="http://usquote.example/us%1$s/partner/tradeQuote.php";

    /**
     * The quote page whose reply starts with 8 time lines instead of 2 (RequestCommand
     * handleQuoteResult). No page of this app sends that layout, so none is named.
     */
    static public String forceRequestUrl = "";
}
