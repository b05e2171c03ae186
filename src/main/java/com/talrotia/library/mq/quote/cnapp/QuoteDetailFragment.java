package com.talrotia.library.mq.quote.cnapp;

public class QuoteDetailFragment{
    private class ScrollTopShare extends QuoteBottomMenu.BottomMenuActions {
        ScrollTopShare(QuoteBottomMenu menu) {
            menu.super();
        }

        @Override
        public void onShare() {
            // Scrolls back to the top before the base share action runs.
            contentScrollView.scrollTo(0, 0);
            super.onShare();
        }
    }
}
