/*
 * On a failed chart request, prints the Volley error and hides the fragment's loading view,
 * leaving the chart as it was.
 */
package com.talrotia.library.mq.quote.cnapp;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ChartErrorListener implements Response.ErrorListener {
    final ChartRequestTask requestTask;

    ChartErrorListener(ChartRequestTask requestTask) {
        this.requestTask = requestTask;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        requestTask.chartFrag.chartLoadingView.setVisibility(View.GONE);
    }
}
