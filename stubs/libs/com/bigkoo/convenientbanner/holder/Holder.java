// Stand-in for the bigkoo ConvenientBanner library (one page's view holder), written from its callers in this app.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    /** Makes the page's view; called once per holder, before UpdateUI. */
    View createView(Context context);

    /** Shows data, the item at position in the banner's list, on the view made by createView. */
    void UpdateUI(Context context, int position, T data);
}
