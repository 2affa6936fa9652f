/*
 * Stand-in for CBViewHolderCreator of the "ConvenientBanner" carousel library
 * (com.bigkoo.convenientbanner), which no package registry serves. Written from this
 * project's callers, which implement it as a raw type returning a Holder for each page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    /** A new {@link Holder} for one page. */
    H createHolder();
}
