package app.chart;

/**
 * Restores the chart state and refreshes the chart once quote data is ready.
 */
class LoadFinishPoster implements Runnable {
    final QuoteDataRequester requester; // The parent request.
    LoadFinishPoster(QuoteDataRequester requester) {
        this.requester = requester;
    }

    @Override
    public void run() {
        // This runs on the handler thread. Saved state is restored first so the refresh applies to
        // it.
        requester.chartFragment.initChart(requester.bundle);
        requester.chartFragment.refreshChartData();
    }
}
