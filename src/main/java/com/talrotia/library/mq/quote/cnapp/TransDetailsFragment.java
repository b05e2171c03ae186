/*
 * Lists individual trades for the parent fragment's stock, oldest first, keeping the list current
 * from a stream while older pages load on demand. transList is shared by three paths.
 * getMoreTranslData prepends CSV pages fetched before a given trade number. handleQuoteStruct
 * appends streamed records from field "82S1" and passes the previous close from field "49" to the
 * adapter. The list's load-more callback asks for the page before the first record. sendRequest
 * starts from an empty list and fetches the newest page, or in the ss quote mode only subscribes
 * to the stream, which removeRequest undoes.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talrotia.centaline.android.R;
import com.talrotia.library.android.util.AppUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.BaseRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;

import adapter.TradeListAdapter;

import app.log.ChartDataResponse;
import app.market.data.TransactionQueue;
import app.market.data.TransRecord;
import app.request.RequestApi;
import app.request.UsIndustryRequests;
import app.util.LoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TransDetailsFragment extends BaseRefreshFragment {

	private StockQuoteFragment2 parentFragment;
	
    private String stockCode;

    private View rootView;
    private MyListViewItemNoMove listView;
	private TradeListAdapter adapter;

	
	private List<TransRecord> transList = new ArrayList<TransRecord>();
	 
	 /**
	  * Number of records requested per page by getMoreTranslData.
	  */
	 int pageSize = 20;
    
    private void createFooterView() {
    	listView.SetOnLoadingMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadingMore() {
				// The first record is the oldest shown, so its trade number is the cursor for the
				// page before it.
				if(transList != null && transList.size()>0){
					TransRecord record = transList.get(0);
					if(record != null){
						getMoreTranslData(record.getTransNo());
					}
				}
			}
		});
    	listView.initFooterView(14, AppUtils.getString(R.string.com_talrotia_more_detail));
	}

    private void initViews() {

        TransTextView time = (TransTextView) rootView
                .findViewById(R.id.time);
        if (!ConfigurationUtils.isHkQuoteTypeSs()) {
        	time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.INVISIBLE);
        }

        listView = (MyListViewItemNoMove) rootView
                .findViewById(R.id.detail_listview);
        initPullToRefresh(rootView);
        // The list receives the swipe only when pull-to-refresh is enabled.
        if(swipe.getPullable()){
            listView.setSwipe(swipe);
        }
        listView.setFocusable(false);
        
        // Row height of 20 units, scaled by the app's resize factor and the screen density into
        // pixels.
        int itemHeight = (int)(20 * AppUtils.getResize() * AppUtils.density);
        LayoutInflater inflater = LayoutInflater.from(AppUtils.mainActivity);
        adapter = new TradeListAdapter(inflater, itemHeight, false);
        listView.setAdapter(adapter);
        
        createFooterView();
		
        AppUtils.reSizeView(rootView.findViewById(R.id.img_question_mark), 15, 15);
        View direction_ly = rootView.findViewById(R.id.direction_ly);
        direction_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ExplainDialog(AuxiliaryUtil.getCurActivity()).show();;
			}
		});
    }

    @Override
    public void handleQuoteStruct(QuoteStruct item, HashMap<String, Object> retMaps) {
        String code = item.getCode();
        // Structs for other codes are dropped before any UI change.
        if (!code.equals(stockCode)) {
            return;
        }
        setLoadingVisibility(false);
        Map<String, Object> newVals = item.getFieldValueMap();
        if (newVals.containsKey("49")) {
            // A missing or unparseable previous close is passed to the adapter as NaN.
            double cp = Double.NaN;
            if (newVals.get("49") != null) {
                cp = StringUtil.parseDouble(newVals.get("49").toString(), Double.NaN);
            }

            if (adapter != null) {
                adapter.setPrvClose(cp);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
        if (newVals.containsKey("82S1")) {
            if (newVals.get("82S1") != null && newVals.get("82S1") instanceof TransactionQueue) {
                TransactionQueue transactionList = (TransactionQueue) newVals.get("82S1");

                if (transactionList != null && transactionList.getTransQueueStruct() != null) {
                    Vector<TransRecord> transaction = transactionList.getTransQueueStruct();
                    if (transaction != null && transaction.size() > 0) {

                    	TransRecord lastTransRec = null;
                    	if(transList != null && transList.size()>0){
                    		lastTransRec = transList.get(transList.size()-1);
                    	}
                    	
                    	// Overlap case: the streamed batch starts at or before the last trade
                    	// already held. Walking back from the batch's end collects only newer
                    	// trades, and the reverse loop appends them in ascending order; last trade
                    	// 105 and a batch 103..108 append 106, 107, 108.
                    	if (lastTransRec != null && StringUtil.parseToInt(lastTransRec.getTransNo()) >= StringUtil.parseToInt(transaction.get(0).getTransNo())) {
                            List<TransRecord> message_ = new ArrayList<TransRecord>();
                            for (int i = transaction.size() - 1; i >= 0 && StringUtil.parseToInt(transaction.get(i).getTransNo()) > StringUtil.parseToInt(lastTransRec.getTransNo()); i--) {
                                message_.add(transaction.get(i));
                            }

                            for (int i = message_.size() - 1; i >= 0; i--) {
                            	transList.add(message_.get(i));
                            }
                        } else {

                        	// No held trades, or a batch wholly after them: the whole batch is
                        	// appended. The footer for older trades is shown only while the first
                        	// trade number is above 1.
                        	transList.addAll(transaction);
                            final boolean showFooter = (transList == null || transList.size() <= 0 || StringUtil.parseToInt(transList.get(0).getTransNo()) > 1);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setFooterViewVisibility(showFooter);
                                    listView.setLoadingView(false);
                                }
                            });
                        }
                    	
                    	// When trades were already held, the newest record is flagged with
                    	// setLasted.
                    	if (lastTransRec != null){
                    		if(transList != null && transList.size()>0){
                    			transList.get(transList.size()-1).setLasted(true);
                    		}
                    	}
                    }

                }
                // Marks that the trade list changed; handleUI checks this value against stockCode
                // before handing transList to the adapter.
                retMaps.put("82S1", code);
            }
        }
        isNeedRefresh = retMaps.size() > 0 ? true : false;

    }

    @Override
    public void handleUI(HashMap<String, Object> retMaps) {
        
        if(stockCode.equals(retMaps.get("82S1"))){
        	adapter.setList(transList);	
        }
    }

    @Override
    public boolean isAllStreaming() {
        return true;
    }

    @Override
    public void sendRequest(boolean isReconnect) {
        // In the ss quote mode trades come from a subscription that is not sent again on
        // reconnect; otherwise the previous close is requested once and the newest page is
        // fetched.
        if (ConfigurationUtils.isHkQuoteTypeSs()) {
            if (!isReconnect) {
                UsIndustryRequests.requestQuoteTransRecord(stockCode);
            }
        } else {
            RequestApi.requestTransDetsClose(new RefreshContentLibFragment.QuoteResponseListener() {
                @Override
                public void handleTime(String[] times) {

                }

                @Override
                public void handleQuoteData(QuoteQueue queue) {
                    if (queue.size() > 0) {
                        final HashMap<String, Object> retMaps = new HashMap<String, Object>();
                        // Each struct is applied directly by handleQuoteStruct; the collected map
                        // is not passed to handleUI here.
                        for (QuoteStruct item : queue.getQueue()) {
                            handleQuoteStruct(item, retMaps);
                        }
                    }
                }

                @Override
                public void errorResponse() {

                }
            }, stockCode);
            
            if(adapter != null){
            	// A new list replaces the old one before the fresh first page arrives, and the
            	// adapter is cleared on the handler thread.
            	transList = new ArrayList<TransRecord>();
	            mHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setList(transList);	
					}
				});
            }
            // A null trade number requests the latest page.
            getMoreTranslData(null);
        }
        if (parentFragment != null) {
            parentFragment.getNameBar();
        }

    }

    private void getMoreTranslData(final String transNo){
    	RequestApi.requestQuoteTransRecord(new ChartDataResponse(transNo) {
    			@Override
    			public void handleChartData(List<String> chartData) {
    				// Responses for the first page, which has no trade number, are always
    				// accepted; later pages only when their trade number matches the response's
    				// cacheKey.
    				if(TextUtils.isEmpty(transNo) || transNo.equals(cacheKey)){
	    				if (chartData != null) {
	    					List<TransRecord> records= new ArrayList<TransRecord>();
	    					for (int i = 0; i < chartData.size(); i++) {
	    						try {
	    							String[] field = StringUtil.buildCsvArray(chartData.get(i));
	        						// Rows need at least seven fields: time, trade number, type,
	        						// bid/ask flag, volume and price at indexes 1 to 6. A row that
	        						// throws while parsing is printed and skipped.
	        						if(field != null && field.length >=7){
	        							TransRecord transRecord = new TransRecord();
	        							// A five-digit time lacks its leading zero: 93015 becomes
	        							// 093015 and then 09:30:15.
	        							if(!TextUtils.isEmpty(field[1]) && field[1].length()==5){  // length = 5 , need with "0"
	        								field[1] = "0" + field[1];
	        							}
	        							transRecord.setTime(field[1].substring(0, 2) + ":" + field[1].substring(2, 4) +  ":" +field[1].substring(4));
	        							transRecord.setTransNo(field[2]);
	        							transRecord.setTransType(field[3]);
	        							transRecord.setBidAskFlag(field[4]);
	        							transRecord.setVolume(StringUtil.parseToLong(field[5]));
	        							transRecord.setPrice(StringUtil.parseDouble(field[6]));
	        							records.add(transRecord);
	        						}
	    						} catch (Exception e) {
	    							e.printStackTrace();
	    						}
							}
	    					if(records.size()>0){
	    						if(transList == null ){
	    							transList = new ArrayList<TransRecord>(records);
	    						}else{
	    							if(transList.size()==0){
	        							transList.addAll(records); 
        							}else{
	    								TransRecord lastTransRec = records.get((records.size()-1));
	        							TransRecord transRec = transList.get(0);
	        							// The page overlaps the list when its newest trade is at
	        							// or above the first held trade. The search from the end
	        							// finds the newest record older than that trade and
	        							// prepends records up to it: a list starting at 41 and a
	        							// page 30..45 prepend 30..40, and a page with nothing
	        							// older adds nothing.
	        							if(StringUtil.parseToInt(lastTransRec.getTransNo()) >= StringUtil.parseToInt(transRec.getTransNo())){
		    								int count = -1;
		        							for(int i = (records.size()-1) ; i >= 0; i--) {
		        								if(StringUtil.parseToInt(records.get(i).getTransNo()) < StringUtil.parseToInt(transRec.getTransNo())) {
		        									count = i;
		        									break;
		        								}
		                                    }
		        							if(count >= 0){
		        								List<TransRecord> moreList = records.subList(0, count +1);
		        								transList.addAll(0, moreList);
		        							}
	        							}else{
	        								transList.addAll(0, records);
	        							}
	        						}
	    						}
	    					}
	    					if(transList != null){
	    						// Older trades are assumed to remain while the first trade number
	    						// is above 1.
	    						boolean showFooter = (transList.size()!=0 && StringUtil.parseToInt(transList.get(0).getTransNo()) > 1);
	    						if(showFooter){
	    							listView.setFooterViewVisibility(true);
	    						}else{
	    							listView.setFooterViewVisibility(false);
	    						}
	    						
	    						adapter.setList(transList);
	    						listView.setLoadingView(false);
	    					}
	    					setLoadingVisibility(false);
	    					if (isRefreshing) {
	    						compeleteRefresh();
	    					}
	    				}
    				}
    			}
    		}, stockCode, transNo, pageSize);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_quote_trans_dets,
				container, false);

        initViews();
        return createView(rootView);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(listView != null){
            listView.setFooterViewVisibility(false);
        }

    }

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		parentFragment = (StockQuoteFragment2) getParentFragment();
		if (parentFragment != null) {
			stockCode = parentFragment.stockCode;
		}
	}

	@Override
	public void removeRequest() {
		// Outside the ss quote mode nothing is subscribed, so nothing is removed and the
		// superclass is not called.
		if(!ConfigurationUtils.isHkQuoteTypeSs()) {
			return;
		}
		super.removeRequest();
		UsIndustryRequests.removeQuoteTransRecord(stockCode);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		parentFragment = null;
	}
	
	 /**
	  * Centred dialog with a transparent window background, opened from direction_ly. It is 5/6 of
	  * the screen wide with integer division (1000 px gives 166 * 5 = 830) and closes on an
	  * outside touch or a tap on the close image.
	  */
	 class ExplainDialog extends Dialog{
		public ExplainDialog(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.explain_dialog_main_ly, null);
			setContentView(view);
			Window window = getWindow();
			window.setGravity(Gravity.CENTER);
			window.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = AuxiliaryUtil.getScreenWidth() / 6 * 5;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			setCanceledOnTouchOutside(true);
			AuxiliaryUtil.setTextSize(findViewById(R.id.content), 16f);
			ImageView img = (ImageView) findViewById(R.id.close);
			AuxiliaryUtil.reSizeView(img, 22, 22);
			img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ExplainDialog.this.dismiss();
					}
				});
		}
		
	}
}
