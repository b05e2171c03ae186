package com.talrotia.library.mq.bs.openacc.FormPartFM;

import android.content.Context;
import android.view.View;

/**
 * FormPartLayout calls getLayoutRes and onViewInit from its constructor, before subclass fields
 * are set. onViewReactionSet runs later, from a posted Runnable.
 */
interface ViewCallbacks
{
    // This method returns the layout resource ID for the root view of the form part layout
    int getLayoutRes();

    // This method is called right after the root view is inflated so you can
    // initialize instances of controls
    void onViewInit(Context context, View rootView);

    // This method is called *after* the root view is attached to the window so you can
    // safely reference it in methods like findViewById(), also in this method you can set
    // reactionalities to your views like: Listeners
    void onViewReactionSet(Context context, View rootView);

}
