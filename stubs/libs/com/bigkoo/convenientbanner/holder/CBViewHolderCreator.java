// Stand-in for the bigkoo ConvenientBanner library (makes one Holder per page), written from its callers in this app.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    /** A new Holder (an implementation of holder.Holder) for one page. */
    H createHolder();
}
